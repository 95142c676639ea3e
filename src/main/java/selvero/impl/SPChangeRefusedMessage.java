package selvero.impl;

import java.io.Serializable;

/**
 * I am a message telling whoever sent me a SPChange that the change
 * was refused.
 * 
 */
class SPChangeRefusedMessage implements Serializable
{
	/** The refused SPChange. */
	private SPChange change;

	
	/**
	 * I am a new SPChangeRefusedMessage that's composed of a SPChange.
	 * @param change the refused change.
	 */
	public SPChangeRefusedMessage(SPChange change)
	{
		this.change = change;
	}
	
	
	/**
	 * @return the change represented by this message..
	 */
	public SPChange getChange()
	{
		return change;
	}
}

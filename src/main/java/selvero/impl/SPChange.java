package selvero.impl;

import selvero.Member;

import java.io.Serializable;

/**
 * I am a basic message that gets sent around from leader to leader when
 * changes occur to the SplitMember Group Detector's data.
 * 
 */
class SPChange implements Serializable
{
	/** One of the two SplitMembers in the change. */
	private Member m1;
	
	/** One of the two SplitMembers in the change. */
	private Member m2;
	
	/** True for connected, false for disconnected. */
	private boolean connected;

	
	/** I am a new SPChange between two SplitMembers.
	 * @param m1 SplitMember on one side of the change.
	 * @param m2 SplitMember on the other side of the change.
	 * @param connected true if they connected, false if they disconnected.
	 */
	public SPChange(Member m1, Member m2, boolean connected)
	{
		this.m1 = m1;
		this.m2 = m2;
		this.connected = connected;
	}
	
	
	/**
	 * @return the member that was m1 in the connection.
	 */
	public Member getM1()
	{
		return m1;
	}

	
	/**
	 * @return the member that was m2 in the connection.
	 */
	public Member getM2()
	{
		return m2;
	}
	
	
	/**
	 * @return whether the two members are connected or disconnected.
	 */
	public boolean getConnected()
	{
		return connected;
	}
	
	
	/**
	 * @return nicely formatted representation of me.
	 */
	public String toString()
	{
		return m1 + (connected? " connected to " : " disconnected from ") + m2;
	}
}

package selvero.impl;

import selvero.Member;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * I am a message from an SPLeader telling his followers about who else is in
 * his group and how those members interconnect.  I contain all the necessary
 * information about the group.
 * 
 */
class SPGroupChangeMessage implements Serializable
{
	// person sending this
	private Member sender;
	
	// leader of sender's group
	private Member leader;
	
	// list of members in leader's group (including leader)
	private Vector members;
	
	// who's connected to who in the group
	private Hashtable connections;
	
	// time of message creation
	private Date timestamp;
	
	
	/**
	 * I am a new SPGroupChangeMessage that's composed of leader, members, connections
	 * and a timestamp saying when I was made (at creation).
	 * @param leader Leader of the group that I'm telling about.
	 * @param members List of the members in the group that I'm telling about.
	 * @param connections Mapping of who's connected to who.
	 * @param sender Sender's member.
	 */
	public SPGroupChangeMessage(Member leader, Vector members,
			 				    Hashtable connections, Member sender)
	{
		this.leader = leader;
		this.members = members;
		this.connections = connections;
		timestamp = new Date();
		this.sender = sender;
	}
	
	
	/**
	 * I am a new SPGroupChangeMessage that's composed of leader and members.
	 * Connections are all set to empty.
	 * @param leader Leader of the group that I'm telling about.
	 * @param members List of the members in the group that I'm telling about.
	 * @param sender Sender's member.
	 */
	public SPGroupChangeMessage(Member leader, Vector members, Member sender)
	{
		this(leader, members, new Hashtable(), sender);
	}
	
	
	/** 
	 * @return the Member that I think is leading the group that I'm for.
	 */
	public Member getLeader()
	{
		return leader;
	}
	
	
	/**
	 * @return the list of Member's that I think are in the group I'm for.
	 */
	public Vector getMembers()
	{
		return members;
	}
	
	
	/**
	 * @return the Hashtable that maps who's connected to who in the group.
	 */
	public Hashtable getConnections()
	{
		return connections;
	}


	/**
	 * @return the Date of my creation.
	 */
	private Date getTimestamp()
	{
		return timestamp;
	}
	
	
	/**
	 * @return the Member who sent me.
	 */
	public Member getSender()
	{
		return sender;
	}
	
	
	/**
	 * @param message the message to compare against.
	 * @return True or false, depending on whether I'm more current than 
	 *         message.
	 */
	public boolean supercedes(SPGroupChangeMessage message)
	{
		return
			message == null ||
			!sender.equals(message.getSender()) ||
			timestamp.compareTo(message.getTimestamp()) > 0;
	}
}

package selvero.impl;

import selvero.Member;

import java.io.Serializable;

import location.Location;

/**
 * I am a beacon message broadcast by a particular Member in the Group 
 * Management framework.  I contain the Member, its location and whether
 * it is stopping.
 * 
 */
class MemberBeacon implements Serializable
{
    // Member whose beacon I represent
    private Member member;
    // location of MemberBeacon
    private Location location;
    // whether member is stopping
    private boolean stopping;
    
    /**
     * I am a new MemberBeacon for Member who's at location and might be 
     * stopping.
     * @param member Member whose beacon I represent.
     * @param location location of member beacon.
     * @param stopping whether or not Member is stopping.
     */
	public MemberBeacon(Member member, Location location, boolean stopping)
	{
		setMember(member);
        setLocation(location);
		setStopping(stopping);
	}
    
    
    /**
     * I am a new MemberBeacon for Member who's at location.  Won't be 
     * stopping.
     * @param member Member whose beacon I am.
     * @param location location of member beacon.
     */
    public MemberBeacon(Member member, Location location)
    {
        this(member, location, false);
    }
    
    
    /**
     * I am a new MemberBeacon for Member with no location.  Won't be
     * stopping.
     * @param member Member whose beacon I am.
     */
    public MemberBeacon(Member member)
    {
        this(member, null, false);
    }
    
    /**
     * I am a new MemberBeacon for Member with no location.
     * @param member Member whose beacon I am.
     * @param stopping whether or not Member is stopping.
     */
    public MemberBeacon(Member member, boolean stopping)
    {
        this(member, null, stopping);
    }
    
    
    /**
     * I set up new beacon information so I can recycle MemberBeacons.
     * @param member m the member whose beacon I represent.
     * @param location location of my beacon's member.
     */
    public void setBeacon(Member member, Location location)
    {
        setMember(member);
        setLocation(location);
    }
    
    
    /**
     * I set up new beacon information so I can recycle MemberBeacons.
     * @param member member whose beacon I represent.
     * @param location location of beaconed member.
     * @param stopping whether or not Member is stopping.
     */
    public void setBeacon(Member member, Location location, boolean stopping)
    {
        setMember(member);
        setLocation(location);
        setStopping(stopping);
    }

    
    /**
     * I set my Member.
     * @param member m I represent.
     */
    public void setMember(Member member)
    {
        this.member = member;
    }
    
    
    /**
     * I set my location.
     * @param location location I'm at.
     */
    public void setLocation(Location location)
    {
        this.location = location;
    }
    
    
    /**
     * I set my stopping status.
     * @param stopping whether or not Member is stopping.
     */
    public void setStopping(boolean stopping)
    {
    	this.stopping = stopping;
    }
    
    
    /**
     * @return my member's Member.
     */
    public Member getMember()
    {
        return member;
    }
    
    
    /**
     * @return my location, possibly null.
     */
    public Location getLocation()
    {
        return location;
    }
    
    
    /**
     * @return whether or not Member is stopping.
     */
    public boolean getStopping()
    {
    	return stopping;
    }
    
    
    /**
     * Check for equality by comparing my attributes.
     * @return true if all attributes of o and me are equal, false otherwise.
     */
    public boolean equals(Object o)
    {
        if (o instanceof MemberBeacon)
        {
            MemberBeacon mb = (MemberBeacon) o;
            return
                (mb.getMember().equals(member))
               && ((location == null)? mb.getLocation() == null :
            	   location.equals(mb.getLocation()))
                && (mb.getStopping() == stopping);
        }
        else
            return false;
    }
    
    
    /**
     * @return an integer summarizing this member.
     */
    public int hashCode()
    {
    	return (new Integer(member.hashCode()).toString() +
                (location == null? "" : location.toString()) +
                (stopping ? "1" : "0")).hashCode();
    }
    
    
    /**
     * @return string representation of this beacon.
     */
    public String toString()
    {
        String s = "";
        if (getStopping())
        	s = " stopping";
    	if (location != null)
            s = " @" + location.toString() + s;
        return "MB:" + member.toString() + s;
    }
}

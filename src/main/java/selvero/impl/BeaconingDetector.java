package selvero.impl;

import selvero.GroupChangedEvent;
import selvero.GroupChangedListener;
import selvero.GroupManager;
import selvero.Member;
import selvero.MemberDetector;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * I am a member detector that gets my membership info from 
 * MemberBeacons.  I make my own MemberBeacons and send them out on the
 * network, and I listen for others beacons and inform my Disseminator of
 * appearing and departing Members.
 * 
 */
public class BeaconingDetector extends MemberDetector 
    implements BeaconListener, GroupChangedListener
{
	/** My beacon/listener. */
	private BeaconServer beaconServer;
	/** My neighbors beacons.  Key is a Member, data is MemberBeacon. */
	private Hashtable neighborBeacons;
	/** True while I'm stopping; also used for synchronization. */
	private Boolean stopping;
	/** True once my group has cleared while I'm stopping. */
	private boolean groupCleared;
    /** Flag marks whether this should print debugging out or not. */
    private boolean debugging = false;
	
    
	/**
	 * I am the detector responsible for my disseminator.
	 * @param beaconPort the port that members use for sending beacons.
	 * @param beaconAddress the multicast address that members use for sending beacons.
	 * @param beaconPeriod the number of milliseconds between sending beacons.
	 */
	public BeaconingDetector(int beaconPort, String beaconAddress, int beaconPeriod)
	{
		log("Initializing.");
		
		InetAddress mcastAddress = null; 
		try
		{
			mcastAddress = InetAddress.getByName(beaconAddress);
		}
	    catch (UnknownHostException uhe)
	    {
	    	log("! Error getting symbolic mcast address !");
	    	uhe.printStackTrace();
	        System.exit(1);
	    }
	    
	    beaconServer = new BeaconServer(mcastAddress, beaconPort, true);
	    beaconServer.setPeriod(beaconPeriod);
		beaconServer.addBeaconListener(this);
	}

	
    /**
     * Starts or stops printing debugging out to the console.
     * @param debugging True if this should print debugging out.
     */
    public void setDebug(boolean debugging)
    {
        this.debugging = debugging;
    }
	
	
	/**
	 * Start beaconing and listening for others beacons.
	 */
	protected void start()
	{
		log("Starting");
		stopping = new Boolean(false);
		neighborBeacons = new Hashtable();
		
		// create my beacon, set it, and start sending it
		MemberBeacon beacon = 
			new MemberBeacon(GroupManager.getMember());
		beaconServer.setBeacon(beacon);
		beaconServer.start();
	}


	/**
	 * Stop beaconing and listening for others.
	 */
	protected void stop()
	{
		// mark that we're stopping now
        stopping = new Boolean(true);
        groupCleared = false;
		disseminator.addGroupChangedListener(this);
        
		// if I'm not alone in the group, then I need to tell
		// the others that I'm leaving
		if (neighborBeacons.size() > 1)
		{
			// send a note out that I'm done beaconing
			MemberBeacon beacon = 
				new MemberBeacon(GroupManager.getMember(), true);
			beaconServer.setBeacon(beacon);
			beaconServer.sendBeaconNow();
        	
			// wait until notified that I'm done beaconing (i.e. the group's
            // finished processing my departure).
			log("Stopping. Waiting for Group to clear.");
        	synchronized (stopping)
        	{
				try
				{
					while (!groupCleared)
						stopping.wait();
				}
				catch (InterruptedException ie)
				{
                    log("! Interrupted. Unable to stop cleanly !"); 
				}
        	}
		}

		beaconServer.stop();
		disseminator.removeGroupChangedListener(this);
		stopping = new Boolean(false); // just in case...
		log("Stopped");
	}


    /**
     * When the group's changed because I'm trying to leave,
     * I unblock the waiting stop().
     * @param evt the GroupChangedEvent indicating the group's new arrangement.
     */
    public void groupChanged(GroupChangedEvent evt)
    {
        Vector newGroup = evt.getNewGroup();
        synchronized (stopping)
        {
            // we're the only one left and we're trying to stop
            if (newGroup.size() <= 1 && stopping.booleanValue())
            {
                log("Successfully left group.  Unblocking");
                groupCleared = true;
                stopping.notify();
            }
        }
    }


	/**
	 * A beacon from some member has come in.  
	 * @param memberBeaconEvent the beacon event that's come in.
	 */
	public void newMemberBeacon(BeaconEvent memberBeaconEvent)
	{	
		MemberBeacon mb = memberBeaconEvent.getBeacon();
		Member m = mb.getMember();
		boolean engageable = !mb.getStopping();
		
		// if this member didn't used to be a neighbor and is new,
		// report that he's arrived
		if (!neighborBeacons.containsKey(m) && engageable)
		{
			// I'm not stopping now, so welcome them
			if (!stopping)
			{
				log("Discovered neighbor - " + m);
				neighborBeacons.put(m, mb);
				reportArriving(m);
			}
		}
		
		// if m is a neighbor that's stopping, report that he's departed
		else if (neighborBeacons.containsKey(m) && !engageable)
		{
			log("Neighbor stopping - " + m);
			neighborBeacons.remove(m);
			reportDeparting(m);
		}

		// update member's info if he's still a neighbor
		else if (neighborBeacons.containsKey(m) && engageable)
            neighborBeacons.put(m, mb);
	}
	
	
	/**
	 * report to my Disseminator new neighbor m
	 * @param member the new neighbor.
	 */
	private void reportArriving(Member member)
	{
		Member arriving[] = new Member[1];
		arriving[0] = member;
		
		if (!reportChange(arriving, null))
			log("Arrive failed: " + member);
	}

	
	/**
	 * report to my Disseminator departed neighbor m
	 * @param member Departing neighbor.
	 */
	private void reportDeparting(Member member)
	{
		Member departing[] = new Member[1];
		departing[0] = member;

		if (!reportChange(null, departing))
			log("Depart failed: " + new Vector(Arrays.asList(departing)));
	}
    
    
    /**
     * Tells me to print msg if I've been set to do so.
     * @param msg Message to print out.
     */
    private void log(String msg)
    {
        if (debugging)
            GroupManager.print("BeaconingDetector: " + msg);
    } 
}

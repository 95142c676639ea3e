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

import location.Location;
import location.LocationEvent;
import location.LocationGenerator;
import location.LocationListener;

/**
 * I am a member detector that gets notified of Member appearances and departures
 * based on MemberBeacons.  I compute my own safe distance based on the tracking
 * system I'm using (via a multitude of tracking system parameters), as well as
 * network latency.  Basically, I use the range, speed, beaconing period and
 * network latency to pick a distance within which neighbors are engaged.
 * <p>
 * I need the following parameters:
 * <ul>
 * <li> Beaconing Port
 * <li> Beaconing Address
 * <li> Beaconing Period
 * <li> Range I think this Group Member should have
 * <li> Max Speed of Group Member
 * <li> Comm Latency (put whatever value you think the network will behave with)
 * <LI> LocationGenerator that can locate my Group Member for me
 * </ul>
 * 
 */
public class SafeDistanceDetector extends MemberDetector
    implements BeaconListener, LocationListener, GroupChangedListener
{
	/** My beacon/listener. */
	private BeaconServer beaconServer;
	/** My neighbors beacons.  Key is a Member, data is MemberBeacon. */
	private Hashtable neighborBeacons;
	/** My location. */
	private Location location;
	/** What I get my location from. */
	private LocationGenerator locationGenerator;
	/** The distance within which I engage a neighbor. */
	private double safeDistance;
	/** True while I'm stopping; also used for synchronization. */
	private Boolean stopping;
	/** True once my group has cleared while I'm stopping. */
	private boolean groupCleared;
    /** Flag marks whether this should print debugging out or not. */
    private boolean debugging = false;
	
    
	/**
	 * I am a new detector for my disseminator.  I should figure out a safe
	 * distance to operate based on our range, the highest amount of time between
	 * beacons, and our network latency.
	 * @param beaconPort the port that members use for sending beacons.
	 * @param beaconAddress the multicast address that members use 
     *            for sending beacons.
	 * @param beaconPeriod the number of milliseconds between sending beacons.
	 * @param range the range of the tracking system.
	 * @param maxSpeed the maximum speed that our group member travels at.
	 * @param networkLatency our measured latency between reception and
     *            transmission.
	 * @param locationGenerator where our location info comes from.
	 */
	public SafeDistanceDetector(int beaconPort, String beaconAddress, 
			int beaconPeriod, double range, 
			double maxSpeed, double networkLatency, 
			LocationGenerator locationGenerator)
	{
		log("Initializing.");
		
		// compute a safe distance on which to operate: the range less
		// the distance two members can close in beacon and network delays
        safeDistance = range - 
		    2.0 * maxSpeed / 1000.0 * (2 * beaconPeriod + 7.0 * networkLatency);
		
		// get the location stuff set up
		this.locationGenerator = locationGenerator;
		if (locationGenerator.getLocation() != null)
			this.location = locationGenerator.getLocation().getLocation();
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
		MemberBeacon beacon = new MemberBeacon(GroupManager.getMember(), location);
		beaconServer.setBeacon(beacon);
		beaconServer.start();
		locationGenerator.addLocationListener(this);
	}


	/**
	 * Stop beaconing and listening for others.
	 */
	protected void stop()
	{
		// mark that we're stopping now
		stopping = new Boolean(true);
		groupCleared = false;
		locationGenerator.removeLocationListener(this);
		disseminator.addGroupChangedListener(this);
			
		// send a note out that I'm done beaconing if I have neighbors
		if (neighborBeacons.size() > 1)
		{
			MemberBeacon beacon = 
				new MemberBeacon(GroupManager.getMember(), location, true);
			beaconServer.setBeacon(beacon);
			beaconServer.sendBeaconNow();
        	
			// wait until notified that I'm done beaconing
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
		stopping = new Boolean(false);
		log("Stopped");
	}
	
	
	/**
	 * When my location changes,
	 * I replace MemberBeacon with new location and send.
	 * @param event Location event that's come in.
	 */
	public void locationChanged(LocationEvent event)
	{
        if (event.getLocation() == null)
            location = null;

		// if we have a new location...
		else if (
			// ...and have no previous location
              (location == null)
            
			// ...or our new location is different
            || (location.distance(event.getLocation()) > 0))
		{
            // make sure we know about our location
            location = event.getLocation();

			MemberBeacon beacon = 
				new MemberBeacon(GroupManager.getMember(), location);
			beaconServer.setBeacon(beacon);
			beaconServer.sendBeaconNow();
            log("Location changed to: " + location);
		}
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
                stopping.notifyAll();
            }
        }
    }


	/**
	 * A beacon from some member has come in.  
	 * Check against our location and neighbors and 
     * report.
	 * @param memberBeaconEvent Raw beacon event that's come in.
	 */
	public void newMemberBeacon(BeaconEvent memberBeaconEvent)
	{	
		MemberBeacon mb = memberBeaconEvent.getBeacon();
		Member m = mb.getMember();
		Location beaconLoc = mb.getLocation();
		boolean closeEnough = (location != null) 
                && (beaconLoc != null)
                && (location.distance(beaconLoc) <= safeDistance);
		boolean engageable = closeEnough && (!mb.getStopping());
		
		// if this member didn't used to be a neighbor and is close enough
		// and not stopping, report that he's arrived
		if (!neighborBeacons.containsKey(m) && engageable)
		{
			// not stopping now, so welcome them
			if (!stopping)
			{
				log("Discovered neighbor - " + m);
				neighborBeacons.put(m, mb);
				reportArriving(m);
			}
		}
		
		// if m is a neighbor that's out of range or stopping,
		// report that he's departed
		else if (neighborBeacons.containsKey(m) && !engageable)
		{
			if (!closeEnough)
                log("Neighbor out of range - " + m);
            else
                log("Neighbor stopping - " + m);
            neighborBeacons.remove(m);
			reportDeparting(m);
		}

		// update member's info if he's still in range
		else if (neighborBeacons.containsKey(m) && engageable)
            neighborBeacons.put(m, mb);
	}
	
	
	/**
	 * Report right now to my Disseminator new neighbor m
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
	 * Report right now to my Disseminator departed neighbor m
	 * @param member the departing neighbor.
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
            GroupManager.print("SafeDistanceDetector: " + msg);
    }
}

package selvero;

import selvero.impl.SafeDistanceDetector;
import selvero.impl.SinglePhaseDisseminator;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

import location.Latitude;
import location.LocationGenerator;
import location.Longitude;
import location.generators.FakeGPSMonitor;

/**
 * Joins a member detector to a disseminator. It forwards group changes to its own listeners only
 * when the membership really differs, and can hold them back while updates are suppressed.
 */
public class GroupManager implements GroupChangedListener {
    ///////////////////////////////////////////////////////////////////////////
    // Private Data
    ///////////////////////////////////////////////////////////////////////////
    private MemberDetector detector; // Detects who's al;ive
    private GroupDisseminator disseminator; // Communicates group changes
    private Vector members = new Vector(); // All current group members - excludes me
    private Vector groupChangedListeners = new Vector(); // Objects that are notified on group changes
    private boolean suppressUpdates;  
    private GroupChangedEvent pendingUpdate; // If supporessing, last group change event
    private boolean sendSelfEngagement = false;
	
	// my group manager address/port
    private static Member me = new Member(null,0);

    // Debugging configuration
    private boolean debugging = false;
	
    static class TestFrame extends JFrame implements GroupChangedListener,
                                                     ActionListener {
		GroupManager g;
        MemberDetector md;
        GroupDisseminator gd;
        int serverPort;
        LocationGenerator lg;
        double safe;
		
		public TestFrame(int sp, LocationGenerator lg, double safe) {
			super();
			this.serverPort = sp;
            this.lg = lg;
            this.safe = safe;
			this.setTitle("GroupMember Tester");
			this.getContentPane().setLayout(new GridLayout(5,1));
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					actionPerformed(new ActionEvent(this,0,"exit"));
				}
			});
			JButton startButton = new JButton("Start");
				startButton.setActionCommand("start");
				startButton.addActionListener(this);
				this.getContentPane().add(startButton);
			JButton stopButton = new JButton("Stop");
				stopButton.setActionCommand("stop");
				stopButton.addActionListener(this);
				this.getContentPane().add(stopButton);
            JButton pauseButton = new JButton("Pause");
				pauseButton.setActionCommand("pause");
				pauseButton.addActionListener(this);
				this.getContentPane().add(pauseButton);
            JButton resumeButton = new JButton("Resume");
				resumeButton.setActionCommand("resume");
				resumeButton.addActionListener(this);
				this.getContentPane().add(resumeButton);
            JButton exitButton = new JButton("Exit");
				exitButton.setActionCommand("exit");
				exitButton.addActionListener(this);
				this.getContentPane().add(exitButton);
			this.pack();
			this.setLocation(255,20);
			this.show();
			this.log("Ready.");
		}
		
		public void actionPerformed(ActionEvent ae) {
			if (ae.getActionCommand().equals("start")) {
				if (this.g == null) {
                    // Start builds a new detector, disseminator and manager only if none exists.
                    // Repeated clicks do nothing.
                    this.md = new SafeDistanceDetector(
                                        6001,"230.0.0.1",1000,this.safe,0.0,0.0,this.lg);
                    ((SafeDistanceDetector) this.md).setDebug(true);
					this.gd = new SinglePhaseDisseminator(1);
                    ((SinglePhaseDisseminator) this.gd).setDebug(true);
					this.g = new GroupManager(this.serverPort,md,gd,true);
					this.g.addGroupChangedListener(this);
                    this.g.setDebug(true);
					this.g.connect();
					this.log("***GroupManager started***");
				}
			} else if (ae.getActionCommand().equals("stop") || ae.getActionCommand().equals("exit")) {
				if (this.g != null) {
					this.g.disconnect();
					this.g = null; this.md = null; this.gd = null;
					this.log("***GroupManager stopped***");
				}
			} else if (ae.getActionCommand().equals("resume")) {
                if (this.g != null) {
                    this.g.connect();
                    this.log("***GroupManager resumed***");
                }
            } else if (ae.getActionCommand().equals("pause")) {
                if (this.g != null) {
                    this.g.disconnect();
                    this.log("***GroupManager paused***");
                }
            }
            // Exit first runs the stop branch above, then ends the JVM.
            if (ae.getActionCommand().equals("exit")) { System.exit(0); }
		}
		
		public void groupChanged(GroupChangedEvent gce) {
			this.log("\n|||---> New Group: " + gce.getNewGroup());
		}
		
		private void log(String msg) {
			System.out.println("GM Tester: " + msg);
			System.out.flush();
		}
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////
    private static void setMember(Member m) { me = m; }
	
	///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    public GroupManager (int selveroPort,
            MemberDetector detector, GroupDisseminator dissem, boolean sendSEng) {
		
		InetAddress myAddress = null;
		// Get InetAddress and set as me
		try {
			// If this fails, myAddress stays null and Member replaces it with 0.0.0.0.
			myAddress = InetAddress.getLocalHost();
		} catch (Exception e) { e.printStackTrace(); }
		setMember(new Member(myAddress, selveroPort));
		
        this.sendSelfEngagement = sendSEng;
        // Wired up before any activation, since MemberDetector.setDisseminator refuses while the
        // detector is active. The result is not checked here.
        this.detector = detector; this.detector.setDisseminator(dissem);
        this.disseminator = dissem; this.disseminator.addGroupChangedListener(this);
    }
    
    /** Turns debugging on/off
     * @param dbgSetting If true turns debugging on.
     */
    public void setDebug(boolean dbgSetting) { this.debugging = dbgSetting; }

	/** Starts the group manager. */
    public void connect() {
        // The disseminator starts first, because attemptChangeGroup drops changes while it is
        // inactive. disconnect stops them in the reverse order.
        this.disseminator.activate(); this.detector.activate();
    }
    
    /** Stops the group manager and relinquishes all connections */
    public void disconnect() {
		this.log("Deactivating detector");

        this.detector.deactivate();
		this.log("Deactivating disseminator");

		this.disseminator.deactivate();

    }
    
    /** Prevents the current members from being notified that the group has
     *  changed via GroupChangeEvents.
     */
    public void suppressUpdates() { this.pendingUpdate = null;
         // Clearing pendingUpdate means only events fired from now on can be held back.
         this.suppressUpdates = true; }
    
    /** Causes the current members to be notified that the group has changed.
     */
    public void resumeUpdates() {
        this.log("Resuming updates");
        this.suppressUpdates = false;
        // Only the last event fired while suppressed is delivered. Earlier ones were overwritten
        // in fireGroupChangedEvent.
        if (this.pendingUpdate != null) {
            this.log("firing group update changed event");
            this.fireGroupChangedEvent(this.pendingUpdate);
        }
        this.pendingUpdate = null;
        this.log("Updates resumed");
    }
	
    /** Gets the member (address/port) of this group manager.
     * @return The local member.
     */
    public static Member getMember() { return me; }
	
    /** Gets the current member detector.
     * @return The current detector.
     */
    public MemberDetector getDetector() { return this.detector; }
    
    /**
     * Sets detector -- Can only be done while the current detector is not active
     */
    public boolean setDetector (MemberDetector m) {
        // The new detector is accepted only while the current one is inactive. It is given the
        // current disseminator.
        if (! this.detector.isActive()) {
            this.detector = m; this.detector.setDisseminator(this.disseminator);
            return true;
        } else { return false; }
    }
    
    /** Gets the current group disseminator.
     * @return The current disseminator.
     */
    public GroupDisseminator getDisseminator() { return this.disseminator; }
    
    /**
     * Sets disseminator -- Can only be done when both modules are not active
     */
    public boolean setDisseminator (GroupDisseminator d) {
        // Both must be inactive, because the detector holds a reference to the disseminator it
        // reports to.
        if (! this.detector.isActive() && ! this.disseminator.isActive()) {
            this.disseminator = d;
            this.disseminator.addGroupChangedListener(this);
            this.detector.setDisseminator(this.disseminator);
            return true;
        } else { return false; }
    }
    
    /**
     * Keeps members equal to the last group that differed from it. An event whose group matches
     * the current members is ignored entirely.
     */
    public void groupChanged (GroupChangedEvent gce) {
        this.log("processing group changed event");
        Vector newGroup = gce.getNewGroup();
        // See if this is really a news size
        boolean groupChanged = newGroup.size() != this.members.size();
        if (! groupChanged) { // Size isn't different; check composition
            // Since same size, if containment is false than there is at least one new member
            groupChanged = ! this.members.containsAll(newGroup);
        }
        if (groupChanged) {
            this.log("This group is different, notify listeners");
            // Self-engagement means the new group is exactly the old members plus this manager.
            // For example, members {A,B} and a new group {A,B,me} gives true.
            Vector membersPlusMe = (Vector) this.members.clone();
            membersPlusMe.add(this.me);

            boolean isSelfEngagement =
                newGroup.size() == membersPlusMe.size() && membersPlusMe.containsAll(newGroup);
            
            // Separate copy to prevent concurrent modifications of external updates
            this.members = (Vector) newGroup.clone();

            // members is updated either way. Only the notification of a self-engagement depends on
            // sendSelfEngagement.
            if (! isSelfEngagement || this.sendSelfEngagement) {
                this.log("firing group changed event");
                this.fireGroupChangedEvent(gce);
            } else {
                this.log("listeners not notified of self engagement");
            }
        }
    }
    
    /** Adds a new listener of GroupChangedEvents
     * @param pgcl The new listener
     */
    public void addGroupChangedListener(GroupChangedListener pgcl) {
        if (! this.groupChangedListeners.contains(pgcl)) {
            this.groupChangedListeners.add(pgcl);
        }
    }

    /** Removes a specific listener
     * @param pgcl The listener to remove
     */
    public void removeGroupChangedListener(GroupChangedListener pgcl) {
        this.groupChangedListeners.remove(pgcl);
    }

    /* Notify all interested parties that a the group has changed
     */
    private void fireGroupChangedEvent(GroupChangedEvent pgce) {
        // While suppressed, the event is stored instead of delivered, replacing any earlier
        // pending one.
        if (! this.suppressUpdates) {
            this.log("updating " + this.groupChangedListeners.size() +" listeners");
            for (int i = 0; i < this.groupChangedListeners.size(); ++i) {
                GroupChangedListener pgcl =
                    (GroupChangedListener) this.groupChangedListeners.get(i);
                pgcl.groupChanged(pgce);
            }
        } else { this.log("suppressing updates");  this.pendingUpdate = pgce; }
    }
	
	/** 
	 * Prints a debug message prefixed with this class name, if debugging is on.
	 */
	private void log (String msg) {
	    if (this.debugging) {
	    	print("GroupManager: " + msg);
		}
	}

	/** 
	 * Prints out a string prefixed with the package name.
	 */
	public static void print (String msg) {
		System.out.println("selvero:" + msg);
		System.out.flush();
	}

	public static void main(String[] args) {
		
        // Make the location generator
		LocationGenerator lg = new FakeGPSMonitor(500L,new Latitude(0,0.0,Latitude.NORTH), new Longitude(0,0.0,Longitude.WEST));
        
        // Parametrize the SafeDistance detector
        double safedist = 200000.0;
		
		// The first argument, if given, replaces the default port. A non-numeric value throws
		// NumberFormatException.
		int serverPort = 33339;
		if (args.length > 0) {
			serverPort =  Integer.parseInt(args[0]);
		}
		
		new TestFrame(serverPort, lg, safedist);
	}
}

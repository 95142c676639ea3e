/*
 * Keeps each member's view of its group as an undirected graph: a table from each member to the
 * members it is connected to. One leader per group owns the full graph and broadcasts it. Local
 * connection changes enter a change queue. A follower batches them to its leader. The leader
 * applies them, merges another group through a GetLeader, LeaderAddress and GroupInfo exchange, or
 * splits the graph into connected pieces. A listener thread handles group-change messages itself
 * and hands all others to a message queue thread. Both queue threads pause while the shared
 * disengaging flag is raised, and only an accepted group change lowers it.
 */
package selvero.impl;

import selvero.GroupChangedEvent;
import selvero.GroupDisseminator;
import selvero.GroupManager;
import selvero.Member;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;

public class SinglePhaseDisseminator extends GroupDisseminator {


    // Port this disseminator listens on
    private int disseminatorPort;

    // The difference in port number for disseminator messages
    // and detector messages (arbitrary)
    private int portOffset;

    // This Member's Threads
    private MessageListener messageListener;
    private ProcessMessageQueue processMessageQueue;
    private ConnectionChangeQueue connectionChangeQueue;

    // The Leader of this group
    private Member leader;

    // The hashtable of connections
    private Hashtable connections;

    // States the system is engaging in
    private Member engaging = null;   // If not null, engaging with Member engaging
    /**
     * Used both as a flag and as a monitor. Each raise stores a new Boolean object, so waiters
     * lock the exact object that was raised. processGroupChangeMessage stores a new false object
     * before notifying the old one.
     */
    private Boolean disengaging = new Boolean(false);

    // How long I wait for a new Member to answer my GetLeaderMessage (ms)
    private static final long ENGAGE_TIMEOUT = 10000;

    // The last GroupChangeMessage accepted
    private SPGroupChangeMessage lastGroupChangeMessage;

    // Debugging
    DebugFrame debugFrame;
    private boolean debugging = false;


    /**
     * Only stores the offset; ports, threads and the connection table are set up by start.
     */
    public SinglePhaseDisseminator(int portOffset) {
        this.portOffset = portOffset;
    }

    /**
     * Turning debugging on builds the window at once from whatever connections holds, which is
     * null before start; turning it off disposes the window. The same flag also gates log output.
     */
    public void setDebug(boolean debugging) {
        this.debugging = debugging;
        if(debugging && debugFrame == null) {
            debugFrame = new DebugFrame(this, connections);
        } else if(!debugging && debugFrame != null) {
            debugFrame.dispose();
            debugFrame = null;
        }
    }

    /**
     * Must run before changeGroup, since it creates the queue thread that method enqueues on.
     * disseminatorPort is set before the listener starts because the listener binds to it.
     */
    protected void start() {
        log("Starting");

        // Bind to portOffset above this Member's Detector port
        disseminatorPort = GroupManager.getMember().getPort() + portOffset;

        // Begin with just this Member in the connections and leader
        leader = GroupManager.getMember();
        connections = new Hashtable();
        // The self entry makes a lone member a group of one, so the first event and
        // partitionGroups both see this member as a key.
        Vector leaderGroup = new Vector();
        leaderGroup.add(leader);
        connections.put(leader, leaderGroup);

        messageListener = new MessageListener(this);
        messageListener.start();

        processMessageQueue = new ProcessMessageQueue(this);
        processMessageQueue.start();

        connectionChangeQueue = new ConnectionChangeQueue(this);
        connectionChangeQueue.start();

        // Fire initial GroupChangedEvent
        fireGroupChangedEvent(new Vector(connections.keySet()));

        // Give the GUI window its data
        if(debugFrame != null) {
            debugFrame.updateConnections(connections);
            debugFrame.updateGroup(leaderGroup, GroupManager.getMember());
        }

        // Needed to create GUI upon restart
        if(debugging && debugFrame == null) {
            debugFrame = new DebugFrame(this, connections);
        }
    }

    /**
     * When this member still leads others, it hands the group to a successor and waits until its
     * own one-member group comes back before halting threads; otherwise it only halts them.
     */
    protected void stop() {
        // If not the only member left, try leaving group
        if(isLeader() && connections.size() > 1) {  // This is a failure on the Detector's part
            log("Detector failed to leave group!  Removing self.");

            // First, determine new model leader & remove self from all groups
            Member me = GroupManager.getMember();

            // Get other leader to send out new group
            Vector members = new Vector(connections.keySet());
            // Starts from the first key that is not me, then keeps the greatest by compareTo among
            // the rest. For example, keys [me, B, A] with B greater than A start at index 1 (B),
            // and neither B nor A beats B, so B is chosen.
            Member newLeader = (Member)members.get(members.firstElement().equals(me) ? 1 : 0);
            for(int i=1; i < members.size(); i++) {
                Member m = (Member)members.get(i);
                if(!m.equals(me) && m.compareTo(newLeader) > 0) {
                    newLeader = m;
                }
            }

            log("Designating new leader: " + newLeader);

            // Remove self from model
            connections.remove(me);
            Enumeration keys = connections.keys();
            while(keys.hasMoreElements()) {
                Vector memberList = (Vector)connections.get(keys.nextElement());
                if(memberList != null) {
                    // Vector.remove drops only the first match, so the loop repeats until no copy
                    // is left.
                    while(memberList.contains(me)) {
                        memberList.remove(me);
                    }
                }
            }
            members.remove(me);

            // Send out new group
            sendOutGroup(connections, newLeader, members);

            // Tell self to disengage
            Vector selfGroup = new Vector();
            selfGroup.add(me);
            Hashtable selfConnections = new Hashtable();
            selfConnections.put(me, selfGroup);

            // Raised before locking and before sending. processGroupChangeMessage on the listener
            // thread must take this same monitor, so it cannot clear the flag until wait has
            // released the lock, and the reply cannot be missed.
            disengaging = new Boolean(true);
            synchronized(disengaging) {
                sendOutGroup(selfConnections, me, selfGroup);

                if(disengaging) {
                    try {
                        // Only processGroupChangeMessage notifies this monitor, so stopping
                        // depends on this member's own self-addressed group change reaching its
                        // listener.
                        disengaging.wait();
                    } catch(InterruptedException ie) {
                        log("! Unable to leave group !");
                    }
                }
            }

        }

        log("Stopping");

        log("Creating Thread to Dispose debugFrame");
        if(debugFrame != null) {
            // The window is disposed and the field nulled on a new thread that stop does not wait
            // for; start relies on that null to rebuild the window on restart.
            Thread guiDispose = new Thread() { public void run() {
                debugFrame.dispose();
                debugFrame = null;
            }};
            guiDispose.start();
        }

        log("Halting Listener & Queues");
        // halt closes the server socket to break accept. The queues end only after draining what
        // they already hold, and only the two queue threads are joined, not the listener.
        messageListener.halt();
        processMessageQueue.finish();
        connectionChangeQueue.finish();
        try {
            processMessageQueue.join();
            connectionChangeQueue.join();
        } catch(InterruptedException e) {
            log("! Interrupted while waiting for Queues to finish !");
        }
        processMessageQueue = null;
        connectionChangeQueue = null;

        log("Stopped");
    }

    /**
     * Read by the change queue thread on every pass to choose between applying changes and
     * forwarding them.
     */
    private boolean isLeader() {
        return GroupManager.getMember().equals(leader);
    }


    /**
    * Queues connection changes between this Member and the given Members.
    * @param arriving the members newly connected to this Member
    * @param departing the members no longer connected to this Member
    */

    public void changeGroup(Member[] arriving, Member[] departing) {
        // This member is recorded as m1 of every change, so a refused change is sent back here.
        connectionChangeQueue.enqueue(GroupManager.getMember(), arriving, departing);
    }


    // Processes as Leader
    private void processConnectionChangesMessage(SPConnectionChangesMessage m) {
        SPChange[] arriving = m.getArriving();
        SPChange[] departing = m.getDeparting();
        // Changes forwarded by a follower join this leader's own queue and are applied by its
        // change queue thread.
        connectionChangeQueue.enqueue(arriving, departing);
    }

    /**
     * A refused change goes back on the arrive or depart queue according to its connected flag. It
     * is then forwarded or applied again on a later pass, under whatever leader is current then.
     */
    private void processChangeRefusedMessage(SPChangeRefusedMessage message) {
        SPChange change = message.getChange();
        log("Requeueing Refused Change - " + change);
        SPChange[] thisChange = new SPChange[1];
        thisChange[0] = change;
        if(change.getConnected()) {
            connectionChangeQueue.enqueue(thisChange, new SPChange[0]);
        } else {
            connectionChangeQueue.enqueue(new SPChange[0], thisChange);
        }
    }

    /**
     * Runs on the change queue thread as leader. If exactly one endpoint is missing from
     * connections, that member is joining from outside, and the leader engages it. If both
     * endpoints are present, only an edge is added. If neither is present, the change is refused
     * to m1.
     */
    private void processArriving(SPChange arrive) {
        log("Starting to process arrival");
        Member m1 = arrive.getM1();
        Member m2 = arrive.getM2();

        Member newMember = null;

        if(!connections.containsKey(m1)) {
            newMember = m1;
        }
        if(connections.containsKey(m2) == false) {
            // Both endpoints are unknown here, so the reporter m1 gets the change back and
            // requeues it.
            if(newMember != null) {
                log("Refused arrival " + arrive);
                sendMessage(m1, new SPChangeRefusedMessage(arrive));
                return;                 // Only send one refusal
            } else {
                newMember = m2;
            }
        }

        if(newMember != null) {
            // Add the connection
            addConnection(m1, m2);
            // Engaging and locked before asking, so the answer can't come before I wait
            engaging = newMember;
            synchronized(engaging) {
                log("Sending GetLeaderMessage to new Member - " + newMember);
                sendMessage(newMember, new SPGetLeaderMessage(GroupManager.getMember()));
                try {
                    // While this thread waits, the GroupInfo merge runs on the message queue
                    // thread and the resulting group change on the listener thread. Only a group
                    // change listing newMember wakes this wait early; otherwise the timeout ends
                    // it.
                    engaging.wait(ENGAGE_TIMEOUT);
                } catch(InterruptedException ie) {
                    log("! Unable to enage with " + newMember + " !");
                }
                engaging = null;
            }
        } else {
            // Both are already in the group, just add a connection
            log("Just adding connection");
            addConnection(m1, m2);
        }
    }

    /**
     * Receives the change queue's own departQueue and empties it, so every departure pending at
     * call time is applied in one batch before the split check.
     */
    private void processDeparting(Vector departing) {
        // Remove appropriate references
        for(int i=0; i < departing.size(); i++) {
            SPChange depart = (SPChange)departing.get(i);
            Member m1 = depart.getM1();
            Member m2 = depart.getM2();
            Vector c1 = (Vector)connections.get(m1);
            Vector c2 = (Vector)connections.get(m2);
            // A missing endpoint is tolerated; only a change naming two members both unknown here
            // is refused, to its reporter m1.
            if(c1 != null) {
                c1.remove(m2);
            }
            if(c2 != null) {
                c2.remove(m1);
            }

            if(c1==null && c2==null) {
                log("Refused departure " + depart);
                sendMessage(m1, new SPChangeRefusedMessage(depart));
            }

            // Removing at i and stepping back keeps the index on the next element, so the vector
            // ends empty.
            departing.remove(i--);
        }

        // Determine whether the group has split
        Vector newGroups = partitionGroups();          // group data partitioned by current leaders

        // If we got more than one group, send out the new ones
        if(newGroups.size() > 1) {
            log("Splitting group");

            if(disengaging) log("!!! disengaging already set!");
            // Raised before any group is sent, so both queue threads pause until this member's own
            // new group arrives.
            disengaging = new Boolean(true);

            for(int i=0; i < newGroups.size(); i++) {
                Vector group = (Vector)newGroups.get(i);
                log("Group " + i + " = " + group);

                // Index 0 of each partition holds its connection table. Once it is removed, index
                // 0 is the partition's leader, because getGroupOfMember adds the leader first.
                Hashtable groupConns = (Hashtable)group.remove(0);

                sendOutGroup(groupConns, (Member)group.get(0), group);
            }

            // This leader lies in one of the partitions, so one of the messages just sent comes
            // back to it and lowers the flag.
            synchronized(disengaging) {
                if(disengaging) {
                    try {
                        disengaging.wait();
                    } catch(InterruptedException ie) {
                        log("! Unable to split group !");
                    }
                }
            }
            log("Completed group split.");
        }
    }

    /**
     * Splits connections into connected components. Each round takes the greatest remaining member
     * by compareTo as leader and gathers everything reachable from it, emptying a shallow copy
     * while connections keeps its keys. Each result is a Vector of the component table, the
     * leader, then the other members. For example, with C > B > A, edges A-B and a lone C yield
     * C's component first, then B's with B before A.
     */
    private Vector partitionGroups() {
        Vector groups = new Vector();
        Hashtable membersLeft = new Hashtable(connections);
        while(!membersLeft.isEmpty()) {
            Vector nextGroup = new Vector();
            Hashtable nextConns = new Hashtable();
            nextGroup.add(nextConns);

            // Pick group's leader
            Vector members = new Vector(membersLeft.keySet());
            Member nextLeader = (Member)members.firstElement();
            for(int i=1; i < members.size(); i++) {
                Member m = (Member)members.get(i);
                if(m.compareTo(nextLeader) > 0) {
                    nextLeader = m;
                }
            }

            getGroupOfMember(nextLeader, nextGroup, membersLeft, nextConns);
            groups.add(nextGroup);
        }
        return groups;
    }

    // Recursive depth-first search
    private void getGroupOfMember(Member m, Vector g, Hashtable table, Hashtable newTable) {
        g.add(m);

        Vector neighbors = (Vector)table.get(m);
        if(neighbors == null) {
            return;
        }

        // Put this Member connections into new table and remove from old
        newTable.put(m, table.remove(m));

        for(int i=0; i < neighbors.size(); i++) {
            if(g.contains(neighbors.get(i))==false) {
                getGroupOfMember((Member)neighbors.get(i), g, table, newTable);
            }
        }
    }

    // Processes as Non-leader
    private void processLeaderAddressMessage(SPLeaderAddressMessage message) {
        Member otherLeader = message.getLeader();
        // Send my group data
        if(GroupManager.getMember().compareTo(otherLeader) < 0) {
            log("Got LeaderAddressMessage.  Sending GroupInfoMessage");
            sendMessage(otherLeader, new SPGroupInfoMessage(connections));
        } else {
            log("Got LeaderAddressMessage.  Awaiting GroupInfoMessage");
        }
        log("Other leader is " + otherLeader);
    }

    // Processes as Leader
    private void processGroupInfoMessage(SPGroupInfoMessage message) {
        log("Got GroupInfoMessage.  Sending out group");

        // Join the two groups
        Hashtable connections2 = message.getConnections();
        Vector members2 = new Vector(connections2.keySet());
        for(int i=0; i < members2.size(); i++) {
            Member member = (Member)members2.get(i);
            Vector neighbors = (Vector)connections2.get(member);
            for(int j=0; j < neighbors.size(); j++) {
                addConnection(member, (Member)neighbors.get(j));
            }
        }

        // Send out the joined group
        Vector members = new Vector(connections.keySet());
        sendOutGroup(connections, GroupManager.getMember(), members);
    }

    // Processes as Non-leader
    private void processGetLeaderMessage(SPGetLeaderMessage message) {
        log("Got GetLeaderMessage.  Sending LeaderAddressMessage");
        log("Other Member is " + message.getRequester());
        sendMessage(message.getRequester(), new SPLeaderAddressMessage(leader));
    }

    /**
     * Runs on the listener thread. It adopts the leader and table carried by the message, and
     * wakes an engaging wait if the engaged member is now listed. It then lowers disengaging,
     * refreshes the window and fires the event.
     */
    private void processGroupChangeMessage(SPGroupChangeMessage message) {
        log("Got GroupChangeMessage.  Firing GroupChangedEvent");
        leader = message.getLeader();

        connections = message.getConnections();
        Vector newMembers = message.getMembers();

        // DEBUGGING
        if(isLeader()) {
            log("I'm the leader.  Connections = " + connections);
        } else {
            log("I'm a follower.  Members = " + newMembers);
        }

        // Engaging code
        if(engaging != null) {
            synchronized(engaging) {
                if(newMembers.contains(engaging)) {
                    log("Finished engaging with " + engaging + ".");
                    engaging.notifyAll();
                }
            }
        }

        // Disengaging code
        synchronized(disengaging) {
            if(disengaging) {
                log("Finished disengaging.");
                // The new false object is stored before the old monitor is notified. A queue
                // thread that later locks the old object fails its identity check with the field
                // and does not wait on it.
                Object temp = disengaging;
                disengaging = new Boolean(false);
                temp.notifyAll();
            }
        }


        // Update displays
        if(debugFrame != null) {
            debugFrame.updateGroup(newMembers, leader);
            debugFrame.updateConnections(connections);
        }

        // Notify listeners
        fireGroupChangedEvent(newMembers);
    }

    /**
     * Records the edge in both directions and ignores duplicates, creating a neighbour list for a
     * member not yet in connections. addConnection(A, A) gives A a single self-entry, because the
     * second check finds it already present.
     */
    private void addConnection(Member m1, Member m2) {
        // Add to Leader's connections
        if(connections.containsKey(m1)==false) {
            Vector v = new Vector();
            v.add(m2);
            connections.put(m1, v);
        } else if(((Vector)connections.get(m1)).contains(m2)==false) {
            ((Vector)connections.get(m1)).add(m2);
        }
        if(connections.containsKey(m2)==false) {
            Vector v = new Vector();
            v.add(m1);
            connections.put(m2, v);
        } else if(((Vector)connections.get(m2)).contains(m1)==false) {
            ((Vector)connections.get(m2)).add(m1);
        }
    }

    /**
     * Only the leader's message carries the connection table; followers get the leader and the
     * member list alone. This member is named as sender in both messages.
     */
    private void sendOutGroup(Hashtable gconns, Member gleader, Vector gmembers) {
        // Send connections to leader
            SPGroupChangeMessage message = new SPGroupChangeMessage(gleader, gmembers, gconns, GroupManager.getMember());
            sendMessage(gleader, message);
        // Send out to followers
            message = new SPGroupChangeMessage(gleader, gmembers, GroupManager.getMember());
            Vector followers = new Vector(gmembers);
            followers.remove(gleader);           // Notice leaders warned before followers
            sendMessage(followers, message);
    }

    // Sends message to Member receiver
    private void sendMessage(Member receiver, Serializable message) {
        try {
            // Create a connection
            Socket socket = new Socket(receiver.getAddress(), receiver.getPort() + portOffset);
            try{
                // Send the message
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(message);
            } finally {
                // Close the connection
                socket.close();
            }
        } catch(ConnectException ce) {
            log("! Failed to send message "+ message + " to " + receiver + " !");
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // Send a message to all Members in receivers
    private void sendMessage(Vector receivers, Serializable message) {
        for(int i=0; i < receivers.size(); i++) {
            sendMessage((Member)receivers.get(i), message);
        }
    }


    /**
    * The processMessage method is called by the MessageListener and the
    * ProcessMessageQueue to process a message received from another Member.
    * @param message the contents of the messages just read in
    */
    private void processMessage(Object message) {

        // Group changes reach this method from the listener thread and every other type from the
        // message queue thread, so it runs on two threads.
        if(message instanceof SPGroupChangeMessage) {
            SPGroupChangeMessage m = (SPGroupChangeMessage)message;
            // A group change is applied only if supercedes reports it newer than the last accepted
            // one, which it then replaces.
            if(m.supercedes(lastGroupChangeMessage)) {
                lastGroupChangeMessage = m;
                processGroupChangeMessage(m);
            } else {
                log("Threw out a superceded GroupChangeMessage");
            }

        } else if(message instanceof SPConnectionChangesMessage) {
            processConnectionChangesMessage((SPConnectionChangesMessage)message);

        } else if (message instanceof SPChangeRefusedMessage) {
            processChangeRefusedMessage((SPChangeRefusedMessage)message);

        } else if(message instanceof SPGetLeaderMessage) {
            processGetLeaderMessage((SPGetLeaderMessage)message);

        } else if(message instanceof SPLeaderAddressMessage) {
            processLeaderAddressMessage((SPLeaderAddressMessage)message);

        } else if(message instanceof SPGroupInfoMessage) {
            processGroupInfoMessage((SPGroupInfoMessage)message);

        } else {
            log("! Got unrecognized message - " + message + " !");
        }
    }

    /**
     * Wraps the member list in a GroupChangedEvent with this disseminator as source and hands it
     * to the base class for delivery.
     */
    protected void fireGroupChangedEvent(Vector members) {
        log("***GroupChangedEvent*** - " + members);
        GroupChangedEvent event = new GroupChangedEvent(this, members);
        super.fireGroupChangedEvent(event);
    }


    /*
     * MessageListener is a Thread that is started when the disseminator is
     * started.  It listens for messages, processing GroupChangeMessages
     * directly and putting the rest in a queue to be processed.
     */
     private static class MessageListener extends Thread {
        /**
         * Holds this thread while listening. halt sets it to null, which both ends the loop and
         * marks a SocketException from accept as a shutdown.
         */
        private Thread running;
        private ServerSocket ss;
        private final SinglePhaseDisseminator disseminator;

        public MessageListener(SinglePhaseDisseminator disseminator) {
            this.disseminator = disseminator;
            running = this;
        }

        public void run() {
            Socket socket = null;
            Thread thisThread = Thread.currentThread();
            try {
                // Binding happens on the listener thread, so start can return before the port is
                // open. A bind failure ends only this thread.
                ss = new ServerSocket(disseminator.disseminatorPort);
            } catch(IOException ioe) {
                ioe.printStackTrace();
                disseminator.log("! MessageListener failed to run !");
                return;
            }

            while(running == thisThread) {
                try {
                    try {
                        socket = ss.accept();
                    } catch (SocketException e) {
                        // halt closes ss, which makes a blocked accept throw here.
                        if (running == null) {
                            break;
                        } else {
                            e.printStackTrace();
                        }
                    }

                    try {
                        Object message = null;
                        // Only class names accepted by isMessageClass are resolved. Any other
                        // class aborts the read with InvalidClassException, which the outer catch
                        // prints before the next accept.
                        ObjectInputStream in = new ObjectInputStream(socket.getInputStream()) {
                            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if(!isMessageClass(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "Unexpected class in message");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        message = in.readObject();

                        // Group changes bypass the message queue. That queue waits while
                        // disengaging is raised, and only processGroupChangeMessage lowers it, so
                        // queueing them there would leave the queue waiting indefinitely.
                        if(message instanceof SPGroupChangeMessage) {
                            disseminator.processMessage(message);
                        } else {
                            disseminator.processMessageQueue.enqueue(message);
                        }

                    } finally {
                        socket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Messages consist of this package's classes and core java types
        private static boolean isMessageClass(String name) {
            int dims = 0;
            while(dims < name.length() && name.charAt(dims) == '[') {
                dims++;
            }
            if(dims > 0) {
                if(dims >= name.length() || name.charAt(dims) != 'L') {
                    return true;    // array of primitives
                }
                name = name.substring(dims + 1, name.length() - 1);
            }
            return name.startsWith("selvero.")
                || (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0)
                || name.startsWith("java.util.")
                || name.startsWith("java.net.");
        }

        /**
         * Clears running before interrupting and closing ss, so the exception accept then throws
         * is read as a shutdown.
         */
        public void halt() {
            Thread temp = running;
            running = null;
            try {
                temp.interrupt();
                ss.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // This is the mailbox for messages
    // Pauses while disengaging
    private static class ProcessMessageQueue extends Thread {
        private Vector messageQueue;
        private boolean running;
        private Object lock;
        private final SinglePhaseDisseminator disseminator;

        private ProcessMessageQueue(SinglePhaseDisseminator disseminator) {
            this.disseminator = disseminator;
            messageQueue = new Vector();
            lock = new Object();
        }

        public void run() {
            running = true;

            while(running) {
                synchronized(lock) {
                    // The emptiness check and the wait share lock with enqueue's notify, so a
                    // message added after the check still wakes this wait.
                    if(running && messageQueue.isEmpty()) {
                        try {
                            lock.wait();
                        } catch(InterruptedException e) {
                            disseminator.log("! ProcessMessageQueue interrupted !");
                        }
                    }
                }

                // Drains everything queued before rechecking running, so after finish the messages
                // already queued are still processed before run returns.
                while(!messageQueue.isEmpty()) {
                    Boolean disengaging = disseminator.disengaging;
                    synchronized(disengaging) {
                        // The local copy is locked and then compared with the field. If
                        // disengaging was replaced in between, this object has already been
                        // notified and waiting on it would never end.
                        if(disengaging && disengaging == disseminator.disengaging) {
                            disseminator.log("Received " + ((messageQueue.get(0)).getClass().getName()) + " while disengaging. Paused.");
                            try {
                                disengaging.wait();
                            } catch(InterruptedException e) {
                                disseminator.log("! ProcessMessageQueue interruptedwaiting for disengage !");
                            }
                            disseminator.log("Unpausing ProcessMessageQueue.");
                        }
                    }
                    // remove(0) takes the oldest message, so arrival order is kept.
                    disseminator.processMessage(messageQueue.remove(0));
                }
            }
        }

        public void enqueue(Object message) {
            messageQueue.add(message);
            synchronized(lock) {
                lock.notifyAll();
            }
        }

        /**
         * The notify wakes a thread waiting on an empty queue so it sees running is false. It does
         * not wake a thread paused on disengaging.
         */
        public void finish() {
            running = false;
            synchronized(lock) {
                lock.notifyAll();
            }
        }
    }


    // This is the mailbox for messages of connectionChanges
    // Pauses while disengaging
    private static class ConnectionChangeQueue extends Thread {
        private Vector arriveQueue; // Vector of SPChanges
        private Vector departQueue; // Vector of SPChanges
        private boolean running;
        private Object lock;
        private final SinglePhaseDisseminator disseminator;

        private ConnectionChangeQueue(SinglePhaseDisseminator disseminator) {
            this.disseminator = disseminator;
            arriveQueue = new Vector();
            departQueue = new Vector();
            lock = new Object();
        }

        public void run() {
            running = true;

            while(running) {
                synchronized(lock) {
                    if(running && departQueue.isEmpty() && arriveQueue.isEmpty()) {
                        try {
                            lock.wait();
                        } catch(InterruptedException e) {
                            disseminator.log("! ConnectionChangeQueue interrupted !");
                        }
                    }
                }

                while(!departQueue.isEmpty() || !arriveQueue.isEmpty()) {
                    Boolean disengaging = disseminator.disengaging;
                    synchronized(disengaging) {
                        // Same identity check as the message queue, so no change is applied or
                        // forwarded while a split or a leave is in progress.
                        if(disengaging && disengaging == disseminator.disengaging) {
                            disseminator.log("ConnectionChangeQueue Paused.");
                            try {
                                disengaging.wait();
                            } catch(InterruptedException e) {
                                disseminator.log("! ConnectionChangeQueue interruptedwaiting for disengage !");
                            }
                            disseminator.log("Unpausing ConnectionChangeQueue.");
                        }
                    }

                    // Process as leader if it's possible
                    if(disseminator.isLeader()) {

                        // Departures go first and all at once, but only one arrival is handled per
                        // pass. Departures queued during an engagement are therefore applied
                        // before the next arrival.
                        if(!departQueue.isEmpty()) {
                            disseminator.log("Processing departing - " + departQueue);
                            disseminator.processDeparting(departQueue);
                        }
                        if(!arriveQueue.isEmpty()) {
                            disseminator.log("Processing arriving  - " + arriveQueue.get(0));
                            disseminator.processArriving((SPChange)arriveQueue.remove(0));
                        }

                        // Update displays
                        if(disseminator.debugFrame != null) {
                            disseminator.debugFrame.updateConnections(disseminator.connections);
                        }

                    } else {
                        // Send connectionChanges to leader
                        disseminator.log("Sending connection changes to leader - ");
                        disseminator.log("    arriving  - " + arriveQueue);
                        disseminator.log("    departing - " + departQueue);

                        // Everything queued so far goes into one SPConnectionChangesMessage, which
                        // the leader adds to its own queue.
                        SPChange[] arrive = new SPChange[arriveQueue.size()];
                        SPChange[] depart = new SPChange[departQueue.size()];
                        arrive = (SPChange[])arriveQueue.toArray(arrive);
                        depart = (SPChange[])departQueue.toArray(depart);
                        SPConnectionChangesMessage message = new SPConnectionChangesMessage(arrive, depart);
                        disseminator.sendMessage(disseminator.leader, message);

                        // Clear what was sent; changes enqueued meanwhile stay
                        arriveQueue.subList(0, arrive.length).clear();
                        departQueue.subList(0, depart.length).clear();
                    }
                }
            }
        }

        /**
         * Turns local member arrays into changes with sender as m1, and with the connected flag
         * true for arrivals and false for departures.
         */
        public void enqueue(Member sender, Member[] arriving, Member[] departing) {
            disseminator.log("Enqueing connections from " + sender + " - ");
            disseminator.log("    arriving  - " + new Vector(Arrays.asList(arriving)));
            disseminator.log("    departing - " + new Vector(Arrays.asList(departing)));
            for(int i=0; i < arriving.length; i++) {
                arriveQueue.add(new SPChange(sender, arriving[i], true));
            }
            for(int i=0; i < departing.length; i++) {
                departQueue.add(new SPChange(sender, departing[i], false));
            }
            synchronized(lock) {
                lock.notifyAll();
            }
        }

        /**
         * Adds already built changes, from a follower's batch or a refusal, unchanged and in
         * order.
         */
        public void enqueue(SPChange[] arriving, SPChange[] departing) {
            disseminator.log("Enqueuing SPChanges");
            disseminator.log("    arriving  - " + new Vector(Arrays.asList(arriving)));
            disseminator.log("    departing - " + new Vector(Arrays.asList(departing)));

            arriveQueue.addAll(Arrays.asList(arriving));
            departQueue.addAll(Arrays.asList(departing));
            synchronized(lock) {
                lock.notifyAll();
            }
        }

        public void finish() {
            running = false;
            synchronized(lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Silent unless setDebug turned debugging on; output goes through GroupManager.print with the
     * class name as prefix.
     */
    private void log(String msg) {
        if(debugging) {
            GroupManager.print("SinglePhaseDisseminator: " + msg);
        }
    }

    /**
     * Window showing the group in the top list and the flattened connection table in the bottom
     * one; it is built by setDebug or start and refreshed after changes.
     */
    static class DebugFrame extends JFrame {
        JList connectionsList;
        JList membersList;

        private final SinglePhaseDisseminator disseminator;

        public DebugFrame(SinglePhaseDisseminator disseminator, Hashtable connections) {
            super("Group Info");
            this.disseminator = disseminator;

            connectionsList = new JList();
            membersList = new JList();
            GridBagLayout gbl = new GridBagLayout();
            getContentPane().setLayout(gbl);
            // The members row gets 0.2 of the spare height and the connections row 0.8.
            GridBagConstraints c = new GridBagConstraints(1,1, 1,1, 1.0,.2, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
            gbl.setConstraints(membersList, c);
            getContentPane().add(membersList);
            c = new GridBagConstraints(1,2, 1,1, 1.0,.8, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0);
            gbl.setConstraints(connectionsList, c);
            getContentPane().add(connectionsList);
            Vector v = new Vector();
            v.add(GroupManager.getMember());
            updateGroup(v ,GroupManager.getMember());
            if(connections != null) {
                updateConnections(connections);
            }
            // Closing the window ends the whole JVM, not just this frame.
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            pack();
            setLocation(375, 20);
            setSize(400,550);
            show();
            disseminator.log("DebugFrame initialized.");
        }

        /**
         * Flattens the table into one list: each member, followed by one " -> " line per
         * neighbour.
         */
        public void updateConnections(Hashtable connections) {
            Vector v = new Vector();
            Enumeration members = connections.keys();
            while(members.hasMoreElements()) {
                Object m = members.nextElement();
                v.add(m);
                Vector neighbors = (Vector)connections.get(m);
                for(int i=0; i < neighbors.size(); i++) {
                    v.add(" -> " + ((Member)neighbors.get(i)).toString());
                }
            }
            connectionsList.setListData(v);
        }

        /**
         * Builds the member list with warnings first, the leader marked *, this member marked -
         * when it is not the leader, then the rest. For example, group [A, B, C] with leader C and
         * this member A gives [*C, -A, B]. The marked entries are strings, so removing the Member
         * objects leaves only B unmarked.
         */
        public void updateGroup(Vector group, Member leader) {
            Vector group2 = new Vector();
            if(!group.contains(leader)) {
                group2.add("! Leader not in group !");
            }
            if(!group.contains(GroupManager.getMember())) {
                group2.add("! Me not in group !");
            }
            group2.add("*" + leader);
            if(!disseminator.isLeader()) {
                group2.add("-" + GroupManager.getMember());
            }
            group2.addAll(group);
            group2.remove(leader);
            group2.remove(GroupManager.getMember());
            membersList.setListData(group2);
        }
    }
}

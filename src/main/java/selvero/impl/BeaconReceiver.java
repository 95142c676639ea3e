package selvero.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * I listen for MemberBeacons on a multicast interface and inform
 * beaconListeners when I receive them.  This class is threaded.
 * 
 */
class BeaconReceiver
{
	/**
	 * ReceiverListener listens for multicast beacon packets.  
	 * 
	 */
	private static class ReceiverListener extends Thread
	{
		/**
		 * the BeaconReceiver I listen for.
		 */
		private final BeaconReceiver receiver;
		
		
		/**
		 * I am a new ReceiverListener.
		 * @param receiver the BeaconReceiver I listen for.
		 */
		private ReceiverListener(BeaconReceiver receiver)
		{
			this.receiver = receiver;
		}
		
		
		/**
		 * @param name the name of a class found in a beacon packet.
		 * @return true if the class belongs to what a MemberBeacon is made of.
		 */
		private static boolean isBeaconClass(String name)
		{
			String n = name;
			boolean isArray = false;
			while (n.startsWith("["))
			{
				n = n.substring(1);
				isArray = true;
			}
			if (isArray && n.length() == 1)
				return true;
			if (isArray && n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
			int dot = n.lastIndexOf('.');
			String pkg = (dot < 0) ? "" : n.substring(0, dot);
			return pkg.equals("java.lang") || pkg.equals("java.util")
				|| pkg.equals("java.net")
				|| pkg.equals("selvero") || pkg.startsWith("selvero.")
				|| pkg.equals("location") || pkg.startsWith("location.");
		}
		
		
	    /**
	     * Listen for and react to multicast beacon packets.
	     */
	    public void run()
	    {
	        try
	        {
	        	// start the multicast listener
	            receiver.mSocket = new MulticastSocket(receiver.mcastPort);
	            receiver.mSocket.joinGroup(receiver.mcastAddress);
	        }
	        catch (IOException ioe)
	        {
	            System.out.println("Trouble opening multicast port at "
	                               + receiver.mcastAddress + ":" 
	                               + receiver.mcastPort);
	            ioe.printStackTrace();
	            System.exit(1);
	        }
	
	        
	        Thread thisThread = Thread.currentThread();
	        
	        // loop while my thread is active
	        while (receiver.receiverThread == thisThread)
	        {
	            try
	            {
	            	// create a datagram for the multicast packet
	                byte buf[] = new byte[1000];
	                DatagramPacket packet = 
	                   new DatagramPacket(buf, buf.length);
	                // and get the packet
	                receiver.mSocket.receive(packet);
	                
	                // only handle non-empty packets once I've been started
	                if (receiver.started && packet.getLength() > 0)
	                {
                        // set up an object stream for reading the object
	                	ByteArrayInputStream bistream =
		                    new ByteArrayInputStream(packet.getData());
	                	ObjectInputStream ois = 
	                		new ObjectInputStream(bistream)
	                		{
	                			protected Class resolveClass(ObjectStreamClass desc)
	                				throws IOException, ClassNotFoundException
	                			{
	                				if (!isBeaconClass(desc.getName()))
	                					throw new InvalidClassException(desc.getName(),
	                						"not part of a member beacon");
	                				return super.resolveClass(desc);
	                			}
	                			
	                			protected Class resolveProxyClass(String[] interfaces)
	                				throws IOException, ClassNotFoundException
	                			{
	                				throw new InvalidClassException(
	                					"proxy classes are not part of a member beacon");
	                			}
	                		};
	                    
                        // read in the beacon
                        MemberBeacon beacon = (MemberBeacon) ois.readObject();
                        if (receiver.receiveOwn
                            || !packet.getAddress().equals(receiver.localHost))
                        {
		                    // wrap the beacon in an event and queue it
	                        receiver.log("Received multicast beacon packet: \n" + 
		                           "\t" + beacon + "\n" +
		                           "\tfrom: " + packet.getAddress());
		                    BeaconEvent beaconEvent = 
		                       receiver.makeBeaconEvent(beacon);
		                    receiver.beaconEventQueue.enqueue(beaconEvent);
	                    }
                        
	                    ois.close();
	                    bistream.close();
	                }
	            }
	            
	            catch (SocketException se)
	            {
	                se.printStackTrace();
	            }
	            catch (InvalidClassException ice)
	            {
	                receiver.log("Ignored multicast packet: " + ice.getMessage());
	            }
	            catch (IOException ioe)
	            {
	                System.out.println("Trouble reading multicast message");
	                ioe.printStackTrace();
	            }
	            catch (ClassNotFoundException cnfe)
	            {
	                System.out.println("Class missing while reading " +
	                                   "mcast packet");
	                cnfe.printStackTrace();
	            }
	            catch (ClassCastException cce)
	            {
	                receiver.log("Ignored multicast packet: " + cce.getMessage());
	            }
	        }
	    }	
	}
	
	
	/**
	 * I am a queue for handling beacon events in a way that prevents the 
	 * BeaconReceiver from getting flooded with them.  If we did all
	 * the processing in the BeaconReceiver thread, we'd quite likely
	 * clobber the socket receive buffer and the OS would drop packets.
	 * 
	 */
	private static class BeaconEventQueue extends Thread
	{
		/**
		 * The Vector acting as a queue.
		 */
		private Vector queue;
		
		/**
		 * An object used for synchronization.
		 */
		private Object lock;
		
		/**
		 * The BeaconReceiver I am responsible for.
		 */
		private final BeaconReceiver receiver;
		
		
		/**
		 * I am a new BeaconEventQueue for a BeaconReceiver.
		 * @param receiver the BeaconReceiver responsible for this queue.
		 */
		private BeaconEventQueue(BeaconReceiver receiver)
		{
			this.receiver = receiver;
			queue = new Vector();
			lock = new Object();
		}
		
		
		/**
		 * Listen for new BeaconEvents to be enqueued, and pass them all
		 * on to the BeaconReceiver to notify its listeners.  Block when waiting.
		 * 
		 * @see java.lang.Thread#run()
		 */
		public void run()
		{
			while (true) // acts as daemon thread
			{
				// wait for something to happen if there's nothing in the queue
				synchronized (lock)
				{
					if (queue.isEmpty())
					{
						try
						{
							lock.wait();
						}
						catch (InterruptedException e)
						{
							receiver.log("! BeaconEventQueue interrupted !");
						}
					}
				}
				
				// process all beacon events that are in the queue without
				// holding the lock, so enqueueing isn't blocked meanwhile.
				while (!queue.isEmpty())
				{
					// dequeue a single beacon event...
					receiver.notifyBeaconListeners((BeaconEvent) queue.remove(0));
				}
			}
		}
		
		
		/**
		 * I add a BeaconEvent to this queue.
		 * @param event Beacon event to be added.
		 */
		public void enqueue(BeaconEvent event)
		{
			queue.add(event);
			synchronized (lock)
			{
				lock.notifyAll();
			}
		}
	}
	
	
	// This is a reference to the thread that is listening for beacons. 
    private ReceiverListener receiverThread = null;
    // Listeners to notify when beacons come in.
    private Vector beaconListeners = new Vector();
    // The multicast address to listen on.
    private InetAddress mcastAddress = null;
    // The multicast port number.
    private int mcastPort = 0;
    // The local host's address.
    private InetAddress localHost = null;
    // The socket to listen on.
    private MulticastSocket mSocket = null;
    // True if I am supposed to receive my own beacons as well.
    private boolean receiveOwn;
    // True if I've started, false otherwise.
    private volatile boolean started = false;
    // Queue for holding beacon events.
    private BeaconEventQueue beaconEventQueue;


    /**
     * I am a new BeaconReceiver.  I listen on multicast address maddress for
     * beacons on port mport.
     * 
     * @param maddress The multicast address to listen to.
     * @param mport The port on which the beacon multicasts come in.
     * @param receiveOwn True if I'm supposed to receive own beacons as well, false otherwise.
     */
    public BeaconReceiver(InetAddress maddress, int mport, boolean receiveOwn)
	{
        mcastAddress = maddress;
        mcastPort = mport;
        this.receiveOwn = receiveOwn;
        
        // what is our address?
	    try
	    {
	    	localHost = InetAddress.getLocalHost(); 
	    }
	    catch (UnknownHostException uhe)
	    {
	       System.out.println("Problems identifying local host");
	       uhe.printStackTrace();
	       System.exit(1);
	    }	    
	    
	    // create the beaconEventQueue
	    this.beaconEventQueue = new BeaconEventQueue(this);
	    beaconEventQueue.start();
	    
        // create and start new receiverThread
        receiverThread = new ReceiverListener(this);
        receiverThread.start();   
	}
    
    
    /**
     * I am a new BeaconReceiver.  I listen on multicast address maddress for
     * beacons on port mport.  I don't receive my own beacons.
     * 
     * @param maddress The multicast address to listen to.
     * @param mport The port on which the beacon multicasts come in.
     */
    public BeaconReceiver(InetAddress maddress, int mport)
	{
        this(maddress, mport, false);
	}


	/**
     * @return my multicast address.
     */
    public InetAddress getMcastAddress()
	{
        return mcastAddress;
	}


    /**
     * @return my multicast port.
     */
    public int getMcastPort()
	{
        return mcastPort;
	}


    /**
     * Add beaconListener to the list of listeners.
     * @param beaconListener a new BeaconListener to add.
     */
    public void addBeaconListener(BeaconListener beaconListener)
	{
        beaconListeners.add(beaconListener);
	}
    
    
    /**
     * Remove beaconListener from the list of listeners.
     * @param beaconListener the BeaconListener to be removed.
     */
    public void removeBeaconListener(BeaconListener beaconListener)
	{
        beaconListeners.remove(beaconListener);
	}
    
    
    /** 
     * Notify all beaconListeners of the new beacon.
     * @param evt the BeaconEvent with beacon.
     */
    public void notifyBeaconListeners(BeaconEvent evt)
    {
        Vector listeners = new Vector(beaconListeners);
        for (int i = 0; i< listeners.size(); i++)
            ((BeaconListener) listeners.elementAt(i))
                .	newMemberBeacon(evt);
        log("Notified listeners of new beacon.");
    }
    
    
    /**
     * @param beacon the MemberBeacon for the event.
     * @return a new BeaconEvent for the beacon that I'm responsible for.
     */
    public BeaconEvent makeBeaconEvent(MemberBeacon beacon)
    {
        return new BeaconEvent(this, beacon); 
    }
    
    
    /**
     * Start handling received beacons.
     */
    public synchronized void start()
    {
        started = true;
    }
    
    
    /**
     * Stop handling received beacons.
     */
    public synchronized void stop()
    {
        started = false;
    }
    
    
    /**
     * Debugging output hook; currently prints nothing.
     * @param msg debugging msg.
     */
    private void log(String msg)
    {
    }
}

package selvero.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * I send a MemberBeacon as one multicast packet, whenever I'm asked to and
 * every period milliseconds while I'm started.  This class is threaded.
 * 
 */
class BeaconSender
{
	/**
	 * SenderThread sends my beacon every period until I'm stopped.
	 * 
	 */
	private static class SenderThread extends Thread
	{
		/**
		 * the BeaconSender I send for.
		 */
		private final BeaconSender sender;
		
		
		/**
		 * I am a new SenderThread.
		 * @param sender the BeaconSender I send for.
		 */
		private SenderThread(BeaconSender sender)
		{
			this.sender = sender;
		}
		
		
		/**
		 * Send the beacon, then wait a period, while I'm the sender's thread.
		 */
		public void run()
		{
			Thread thisThread = Thread.currentThread();
			while (sender.senderThread == thisThread)
			{
				sender.sendBeacon();
				synchronized (sender)
				{
					try
					{
						if (sender.senderThread == thisThread)
							sender.wait(sender.period);
					}
					catch (InterruptedException ie)
					{
						sender.log("! SenderThread interrupted !");
					}
				}
			}
		}
	}
	
	
	// This is a reference to the thread that is sending beacons.
	private SenderThread senderThread = null;
	// The beacon to send.
	private MemberBeacon beacon = null;
	// The multicast address to send to.
	private InetAddress mcastAddress = null;
	// The multicast port number.
	private int mcastPort = 0;
	// Milliseconds between two beacons.
	private int period = 1000;
	// The socket to send on.
	private MulticastSocket mSocket = null;


	/**
	 * I am a new BeaconSender.  I send beacons to multicast address
	 * maddress on port mport.
	 * 
	 * @param maddress The multicast address to send to.
	 * @param mport The port to which the beacons go.
	 */
	public BeaconSender(InetAddress maddress, int mport)
	{
		mcastAddress = maddress;
		mcastPort = mport;
		try
		{
			mSocket = new MulticastSocket();
		}
		catch (IOException ioe)
		{
			System.out.println("Trouble opening multicast socket for "
			                   + mcastAddress + ":" + mcastPort);
			ioe.printStackTrace();
			System.exit(1);
		}
	}
	
	
	/**
	 * Set the MemberBeacon that I send.
	 * @param beacon the new beacon.
	 */
	public void setBeacon(MemberBeacon beacon)
	{
		this.beacon = beacon;
	}
	
	
	/**
	 * @return the beacon I send.
	 */
	public MemberBeacon getBeacon()
	{
		return beacon;
	}
	
	
	/**
	 * Set how often, in milliseconds, I send my beacon once I'm started.
	 * @param period Beaconing period, in milliseconds.
	 */
	public synchronized void setPeriod(int period)
	{
		this.period = period;
	}
	
	
	/**
	 * Start sending my beacon every period.
	 */
	public synchronized void start()
	{
		if (senderThread == null)
		{
			senderThread = new SenderThread(this);
			senderThread.start();
		}
	}
	
	
	/**
	 * Stop sending my beacon every period.
	 */
	public synchronized void stop()
	{
		senderThread = null;
		notifyAll();
	}
	
	
	/**
	 * Send my beacon now, as one packet; without a beacon I send nothing.
	 */
	public void sendBeacon()
	{
		MemberBeacon mb = beacon;
		if (mb == null)
			return;
		try
		{
			ByteArrayOutputStream bostream = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bostream);
			oos.writeObject(mb);
			oos.close();
			byte buf[] = bostream.toByteArray();
			mSocket.send(new DatagramPacket(buf, buf.length, mcastAddress, mcastPort));
			log("Sent multicast beacon packet: " + mb);
		}
		catch (IOException ioe)
		{
			System.out.println("Trouble sending multicast beacon");
			ioe.printStackTrace();
		}
	}
	
	
	/**
	 * Debugging output hook; currently prints nothing.
	 * @param msg debugging msg.
	 */
	private void log(String msg)
	{
	}
}

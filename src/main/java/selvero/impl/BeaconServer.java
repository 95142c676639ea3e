package selvero.impl;

import java.net.InetAddress;

/**
 * I am the class responsible for dealing with all aspects of sending and
 * receiving beacons.  I deal with the main beaconing buisness: my beacon,
 * how often to send, etc.
 * 
 */
class BeaconServer
{
	/** My local beaconSender. */
	private BeaconSender beaconSender = null;
	
	/** My local beaconReceiver. */
	private BeaconReceiver beaconReceiver = null;


	/**
	 * I am a new BeaconServer, all ready to send and listen for beacons.
	 * @param mcastAddress the multicast address on which I listen.
	 * @param mcastPort the port on which I receive beacon packets.
	 * @param receiveOwn True if I'm supposed to receive own beacons as well, false otherwise.
	 */
	public BeaconServer(InetAddress mcastAddress, int mcastPort, boolean receiveOwn)
	{
		// create and start a BeaconReceiver for listening for beacons
		beaconReceiver = 
			new BeaconReceiver(mcastAddress, mcastPort, receiveOwn);
		
		// create a BeaconSender for loudly broadcasting my beacon
		beaconSender = new BeaconSender(mcastAddress, mcastPort);
	}
	
	
	/**
	 * Set the MemberBeacon that I send in my beacons.
	 * @param beacon the new beacon to be used in my beacons.
	 */
	public void setBeacon(MemberBeacon beacon)
	{
		beaconSender.setBeacon(beacon);
	}
	
	
	/**
	 * @return the beacon my sender holds.
	 */
	public MemberBeacon getBeacon()
	{
		return beaconSender.getBeacon();
	}
	
	
	/**
	 * Set the beaconing period to how often in milliseconds I send beacons
	 * once I'm started.
	 * @param period Beaconing period, in milliseconds.
	 */
	public void setPeriod(int period)
	{
		beaconSender.setPeriod(period);
	}
	
	
	/**
	 * Start listening for received beacons. 
	 */
	public void startReceiver()
	{
		beaconReceiver.start();
	}
	
	
	/**
	 * Stop listening for received beacons.
	 */
	public void stopReceiver()
	{
		beaconReceiver.stop();
	}
	
	
	/** 
	 * Start sending my beacons out.
	 */
	public void startSender()
	{
		beaconSender.start();
	}
	
	
	/**
	 * Stop sending my beacons out.
	 */
	public void stopSender()
	{
		beaconSender.stop();
	}
	
	
	/**
	 * Start sending my beacons out and listening for other beacons.
	 */
	public void start()
	{
		startReceiver();
		startSender();
	}


	/**
	 * Stop sending my beacons out and listening for other beacons.
	 */
	public void stop()
	{
		stopSender();
		stopReceiver();
	}
	
	
	/**
	 * Send a beacon now.
	 */
	public void sendBeaconNow()
	{
		beaconSender.sendBeacon();
	}
	
	
	/**
	 * Add beaconListener to the list of listeners.
	 * @param beaconListener a new BeaconListener to add.
	 */
	public void addBeaconListener(BeaconListener beaconListener)
	{
		beaconReceiver.addBeaconListener(beaconListener);
	}
	
	
	/**
	 * Remove beaconListener from the list of listeners.
	 * @param beaconListener the BeaconListener to be removed.
	 */
	public void removeBeaconListener(BeaconListener beaconListener)
	{
		beaconReceiver.removeBeaconListener(beaconListener);
	}

}

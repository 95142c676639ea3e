package selvero.impl;

import java.util.EventObject;

/**
 * I am an event for carrying member beacons.  (Sort of like a DatagramPacket.)
 * 
 */
class BeaconEvent extends EventObject
{
    private MemberBeacon beacon;


    /**
     * I am a new BeaconEvent.
     * @param beaconReceiver the source of the beacon beaconyness ;)
     * @param beacon the new beacon.
     */
    public BeaconEvent(BeaconReceiver beaconReceiver, MemberBeacon beacon)
    {
        super(beaconReceiver);
        this.beacon = beacon;
    }

    
    /** 
     * @return the MemberBeacon that came in with this event.
     */
    public MemberBeacon getBeacon()
    {
        return beacon;
    }


    /** 
     * @return the MemberBeacon of this event, formatted for printing.
     */
    public String toString()
    {
        return beacon.toString();
    }

}

package selvero.impl;

import java.util.EventListener;

/**
 * I am a listener for beacon events.
 * 
 */ 
interface BeaconListener extends EventListener
{

    public void newMemberBeacon(BeaconEvent memberBeaconEvent);

}

package location;

import java.util.EventListener;

/**
 * This is an Listener for the $GPGGA service of the GPSMonitor.
 */

public interface GpsInfoListener extends EventListener {

	/**
	 * Receives each GpsInfoEvent once it has been distributed, only after the server has booted.
	 */
	public void newGpsInfo(GpsInfoEvent gpsinfo);

}

package location;

/**
 *  Interface to communicate with the GPSReceiverSettingsDialog
 */

public interface GPSReceiverUser {

	/**
	 * Called by GPSReceiverSettingsDialog when OK is pressed, with settings that passed its
	 * checks.
	 */
	public void setGPSReceiverSettings(GPSReceiverSettings s);

}

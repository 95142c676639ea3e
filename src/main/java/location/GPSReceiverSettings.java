package location;

/**
 * This is an data class to store GPS Receiver Settings. 
 * It is a wrapper for a baud and a Port String.
 */

public class GPSReceiverSettings {

	String baud;
	String port;

	public GPSReceiverSettings(String baud, String port) {
		this.baud = baud;
		this.port = port;

	}

	public String getPort() {
		return port;
	}

	/**
	 * Parses the stored text on every call, so a non-numeric baud throws NumberFormatException.
	 */
	public int getBaud() {

		return new Integer(baud).intValue();
	}

	public String toString() {
		return baud + ", " + port;

	}
}

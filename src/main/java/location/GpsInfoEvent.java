/*
 * Carries the fix-quality code, the fix-mode code and the satellite counts from a GPS info report
 * as raw strings. It also holds a list of Satellite objects that the sender adds one by one after
 * construction. The getters and toString turn the codes into readable labels.
 */
package location;

import java.util.EventObject;
import java.util.Vector;

/**
 * Event which is thrown by the GPSMonitor and includes the $GPGGA Infos.
 */

public class GpsInfoEvent extends EventObject {

	String data_validity;
	String mode;
	String viewedSat;
	String usedSat;
        /**
         * A raw Vector filled only through addSatellite, so getSatellite can cast each element to
         * Satellite.
         */
        Vector SatVector;
	
	public GpsInfoEvent(Object src, String data_validity, String mode, String viewedSat, String usedSat) {
		super(src);

		this.data_validity = data_validity;
		this.mode = mode;
		this.viewedSat = viewedSat;
		this.usedSat = usedSat;
		SatVector = new Vector();
	}
        
        public void addSatellite(Satellite sat){
            
            SatVector.add(sat);
            
        }

	/**
	 * i must lie between 0 and numberOfSatellites() - 1, or Vector.get throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Satellite getSatellite(int i){
            
            return (Satellite)SatVector.get(i);
            
        }
        
        public int numberOfSatellites(){
        
        return SatVector.size();
        
        }
        
	/**
	 * Maps codes "0" to "3"; for example, "2" gives "Valid DGPS". Any other code gives "ERROR!",
	 * and a null code throws NullPointerException.
	 */
	public String getData_validity() {
            String validity = "ERROR!";
            if(data_validity.equals("0")) validity = "Invalid";
            if(data_validity.equals("1")) validity = "Valid SPS";
            if(data_validity.equals("2")) validity = "Valid DGPS";
            if(data_validity.equals("3")) validity = "Valid PPS";
            return validity;
	}
        
	/**
	 * Only "1", "2" and "3" are known; anything else yields "ERROR", without the exclamation mark
	 * used for validity.
	 */
	public String getMode() {
            String modes = "ERROR";
            if(mode.equals("1")) modes = "No Fix";
            if(mode.equals("2")) modes = "2D";
            if(mode.equals("3")) modes = "3D";
            return modes;
	}
	public String getUsedSat() {
            return usedSat;
	}
	public String getViewedSat() {
            return viewedSat;
	}

	/**
	 * Repeats both mappings; the Vector prints each Satellite through its own toString.
	 */
	public String toString() {
            String validity = "ERROR!";
            if(data_validity.equals("0")) validity = "Invalid";
            if(data_validity.equals("1")) validity = "Valid SPS";
            if(data_validity.equals("2")) validity = "Valid DGPS";
            if(data_validity.equals("3")) validity = "Valid PPS";

            String modes = "ERROR";
            if(mode.equals("1")) modes = "No Fix";
            if(mode.equals("2")) modes = "2D";
            if(mode.equals("3")) modes = "3D";

            return ("Validity of data: " + validity
                     + "\nGps mode: " + modes
                     + "\nNumber of viewed Satellites: " + viewedSat
                     + "\nNumber of used Satellites: " + usedSat
                     + "\nSatellites: " + SatVector
                     );
	}
}

/*
 * Mutable record of one satellite's ID, elevation, azimut and SNR, all kept as strings. The last
 * three are "0" until set.
 */
package location;

/**
 * This is an object for storing information of a specific
 * satellite. Generally only used with the GpsInfoListener.
 */

public class Satellite {
    
    private String ID;
    private String elevation;
    private String azimut;
    private String SNR;
    
    public Satellite(String id) {
        
        // Makes a separate String; a null id throws NullPointerException.
        ID = new String(id);
        elevation = "0";
        azimut = "0";
        SNR = "0";
    }
    
    public String getAzimut() {
        
        return azimut;
    }
    
    public String getElevation() {
        
        return elevation;
    }
    
    public String getID() {
        
        return ID;
    }
    
    public String getSNR() {
        
        return SNR;
    }
    
    public void setAzimut(String value) {
        
        azimut = value;
    }
    
    public void setElevation(String value) {
        
        elevation = value;
    }
    
    public void setSNR(String value) {
        
        SNR = value;
    }
    
    public String toString() {
        
        // This is the text that GpsInfoEvent.toString shows for each satellite in its list.
        return  "Satellite No.: " + ID + "  Elevation: " +
                elevation + "  Azimut: " + azimut + "  SNR: " + SNR;
    }
}

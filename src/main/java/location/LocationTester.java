/*
 * Console test program: it asks whether to use a real or fake generator, configures and boots the
 * shared LocationServer, then prints every location and GPS info event it receives.
 */
package location;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LocationTester implements LocationListener, GpsInfoListener, GPSReceiverUser {
	
    LocationServer ls = LocationServer.getServer();
    GPSReceiverSettings s;

    public LocationTester()
    {
		
	
	//Selectable generator types
	Object[] possibleValues = { "Real", "Fake"};
	String selectedValue = (String)JOptionPane.showInputDialog(null,
		"Choose Location Generator Type", "Choose Type",
		JOptionPane.INFORMATION_MESSAGE, null,
		possibleValues, possibleValues[0]);
		
	// showInputDialog returns null when the choice is cancelled, and then nothing is set up.
	if (selectedValue != null)
	{
	
	if (selectedValue.equals("Real")) {
			// The dialog is modal, so this line blocks until OK has set s through
			// setGPSReceiverSettings.
			new GPSReceiverSettingsDialog( new JFrame(), this);
			
			// Reads s only after the dialog has closed.
			ls.setLocationGenerator(new location.generators.
	  			RealGPSMonitor(s.getPort(), s.getBaud()));
	  		} else {
			location.generators.FakeGPSMonitor fgm =
	  		new location.generators.FakeGPSMonitor();
	  
	  		ls.setLocationGenerator(fgm);
	    
	  		// Built from fgm; no reference to it is kept.
	  		new location.generators.FakeSatelliteInfoGenerator(fgm);
			}
		
		ls.boot();
		
		
		// Listeners are added after boot, so events fired in between are not printed.
		ls.addLocationListener(this);
		ls.addGpsInfoListener(this);
		}
		
	}

	public void setGPSReceiverSettings(GPSReceiverSettings s) {
		this.s = s;
	}
	
    public void locationChanged(LocationEvent le)
    {
	log("\n\n" + le.toString());
    }

    public void newGpsInfo(GpsInfoEvent gpsinfo) {
	log("\n\n" + gpsinfo.toString());
    }

    private void log(String msg)
    {
	System.out.println(msg);
	System.out.flush();
    }
	
   public static void main(String [] args) {
	 new LocationTester();
	}
}

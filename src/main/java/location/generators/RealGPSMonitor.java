package location.generators;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

import location.GpsInfoEvent;
import location.GpsInfoListener;
import location.Latitude;
import location.Location;
import location.LocationEvent;
import location.LocationGenerator;
import location.LocationListener;
import location.Longitude;
import location.Satellite;

/**
 * This class extracts Location information from a GPS device using the
 * NMEA protocol. It does this by reading sequences from the GPS which start
 * with '$' and end with the carriage return character. The sequence starting
 * with the '$' and ending with the CR will be called the "Sentence" from here
 * on out (to avoid possible name confusion).
 */
public class RealGPSMonitor implements LocationGenerator,
        SerialPortEventListener {
    /** needed to get inputStream */
    private InputStream inputStream;

    /** Used to read bytes from the inputStream */
    private InputStreamReader inputSR;

    private SerialPort serialPort;

    /** Vector to hold the LocationListener objects */
    private java.util.Vector listeners = new java.util.Vector();

    /**
     * Vector to hold the GpsInfoListener objects
     */
    private java.util.Vector gps_listeners = new java.util.Vector();

    private boolean done = false;

    public RealGPSMonitor(String commName, int baud) {
        boolean found = false;
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();

        // Traverse all of the ports until we find the one we want
        while (portList.hasMoreElements()) {
            CommPortIdentifier portId = (CommPortIdentifier)
                    portList.nextElement();

            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                if (portId.getName().equals(commName)) {
                    // Found the desired port
                    found = true;

                    // Get a handle to the port
                    try {
                        serialPort = (SerialPort)
                                portId.open("NmeaSerialReader", 2000);
                    } catch (PortInUseException e) {
                        System.out.println
                                ("The requested port is already in use.");

                        // Exits the whole JVM with status 0 when the port cannot be opened.
                        System.exit(0);
                    }

                    // Get an InputStream for the port
                    try {
                        inputStream = serialPort.getInputStream();
                    } catch (IOException e) {
                        System.out.println
                                ("InputStream could not be created: "
                                        + "IOException");

                        System.exit(0);
                    }

                    // Need to know when data is available from the port
                    serialPort.notifyOnDataAvailable(true);

                    // Set the parameters of the port
                    try {
                        serialPort.setSerialPortParams
                                (baud, 8, SerialPort.STOPBITS_1,
                                        SerialPort.PARITY_NONE);

                    } catch (UnsupportedCommOperationException e) {
                        System.out.println
                                ("The port's attributes could not be set.");

                        System.exit(0);
                    }

                    // Now that we have the InputStream declare a Reader
                    inputSR = new InputStreamReader(inputStream);

                    // Add a listener to the port
                    try {
                        // Registered last, after inputSR exists, because serialEvent reads through
                        // inputSR as soon as events arrive.
                        serialPort.addEventListener(this);
                    } catch (TooManyListenersException e) {
                        System.out.println
                                ("Listener could not be added to the port: "
                                        + "TooManyListenersException");

                        System.exit(0);
                    }
                }
            }
        }

        // A missing port only shows a message. The object is still created with serialPort and
        // inputStream left null, so kill() then has nothing to close.
        if (!found) {
            System.out.println("Specified port not found");
            javax.swing.JOptionPane.showMessageDialog
                    (null, "Specified Port Not Found",
                            "Fatal Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
        }

        return;
    }

    /**
     * Adds the LocationListener object passed as an argument to the
     * java.util.Vector "listeners". This method is used to add LocationListener
     * objects to this generator.
     *
     * @param ll Object that implements the LocationListener interface. Objects
     *           of this type are added to the "listeners" data member of
     *           this generator so that they will be informed if it
     *           detects a change in location.
     */
    public void addLocationListener(LocationListener ll) {
        listeners.add(ll);
    }

    /**
     * Removes the LocationListener object passed as an argument from the
     * java.util.Vector "listeners". This method is used to remove
     * LocationListener objects from this generator. This would remove
     * the LocationListener passed in if and only if the specified Object
     * was already listed in the "listeners" java.util.Vector.
     *
     * @param ll Object which implements the LocationListener interface. If
     *           this Object is found in the listeners java.util.Vector it will
     *           be removed.
     */
    public void removeLocationListener(LocationListener ll) {
        listeners.remove(ll);
    }

    /**
     * Adds the GpsInfoListener object passed as an argument to the
     * java.util.Vector "gps_listeners". This method is used to add
     * GpsInfoListener objects to this generator.
     *
     * @param gps Object that implements the GpsInfoListener interface.
     *            Objects of this type are added to the "gps_listeners"
     *            data member of this generator so that they will be informed
     *            if it detects a change in its GPS information.
     */
    public void addGpsInfoListener(GpsInfoListener gps) {
        gps_listeners.add(gps);
    }

    /**
     * Removes the GpsInfoListener object passed as an argument from the
     * java.util.Vector "gps_listeners". This method is used to remove
     * GpsInfoListener objects from this generator. This would remove
     * the GpsInfoListener passed in if and only if the specified Object
     * was already listed in the "gps_listeners" java.util.Vector.
     *
     * @param gps Object which implements the GpsInfoListener interface. If
     *            this Object is found in the gps_listeners java.util.Vector it
     *            will be removed.
     */
    public void removeGpsInfoListener(GpsInfoListener gps) {
        gps_listeners.remove(gps);
    }

    /** Closes the input stream and the serial port */
    public void kill() {
        if (serialPort == null)
            return;
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        serialPort.close();
    }

    public LocationEvent getLocation() {
        return prevLE;
    }
    LocationEvent prevLE;

    /**
     * Collects satellites from every $GPGSV sentence and is cleared only after each $GPRMC
     * broadcast, so one event carries all GSV pages since the previous RMC.
     */
    Vector Sat = new Vector(); // To store satellite info
    String viewedSat; // # of satellites being viewed
    /**
     * These defaults are what broadcasts carry until the first $GPGGA or $GPGSA sets them.
     * viewedSat and usedSat stay null until then.
     */
    String validity = "0"; // Flag showing whether GPS fix is valid.
    String usedSat; // # of satellites being used
    double altitude;
    String mode = "1"; // Flag showing the Position/Dimension of the GPS
	String time;
	boolean isValid;
	Latitude latitude= null;
	Longitude longitude = null;
	double mps;
	double course;
	Date date = null;

    /**
     * Called only from the $GPRMC branch. It combines the newest RMC position with validity,
     * usedSat and altitude from $GPGGA, mode from $GPGSA and the satellites from $GPGSV, whichever
     * of those have arrived so far.
     */
    void broadcastInformation()
    {// Create a LocationEvent Object and fill it with data we collected.
	 // Create a GpsInfoEvent Object and fill it with data we collected.

	 LocationEvent le = new LocationEvent(this,
 			(latitude == null) ? null : new location.Location(latitude, longitude),
						date
						, (mps), (altitude),
 			(course), isValid);
			GpsInfoEvent gpsinfo = new GpsInfoEvent(this, validity, mode,
					viewedSat, usedSat);

// Add the satellites we found to the GpsInfoEvent
	 for (int i = 0; i < Sat.size(); i++)
			gpsinfo.addSatellite((Satellite) Sat.elementAt(i));

// Now that we have everything figure out spread the information around
// to all of our listeners.
	 for (int i = 0; i < listeners.size(); i++)
 ((LocationListener) listeners.elementAt(i)).locationChanged(le);

	 for (int i = 0; i < gps_listeners.size(); i++)
 ((GpsInfoListener) gps_listeners.elementAt(i)).newGpsInfo(gpsinfo);

	 prevLE = le;
	}
	
    /**
     * StringTokenizer returns the commas as tokens, so each present field is one value token
     * followed by its own "," token, while an empty field yields only ",". For example,
     * "$GPGGA,,5" gives "$GPGGA", ",", ",", "5". This is why the code below reads two tokens per
     * field and checks for "," before consuming a trailing comma.
     */
    private void parseString (String readSentence) {
		// This will break through readSentence by the comma delimiter,
		// and will also provide a token so we can distinguish the data
		// in between
	 StringTokenizer st = new StringTokenizer(readSentence,",",true);
	 // The first token is the sentence ID, such as "$GPRMC", and it selects one of the branches
	 // below.
	 String token = st.nextToken();
		
		/* MessageID: GPGSV protocol header, status of the satellites in view,
		   e.g. $GPGSV,3,1,10,04,57,115,09,22,54,214,31,30,50,064,18,26,32,231,34*70 */
		if (token.equals("$GPGSV")){
			/* total number of GSV messages and message number */
			for (int i=0;i<4;i++)
				token=st.nextToken();
			
			/* total number of SVs in view */
			token=st.nextToken();
			token=st.nextToken();
			viewedSat=token;
			token=st.nextToken();
			// Reads at most four satellites per sentence, and stops once five or fewer tokens
			// remain, which is too few for another satellite group.
			for (int i=0; i<4 && st.countTokens()>5; i++){
				/* satellite pseudorandom noise (PRN) code number */
				token=st.nextToken();
				Sat.add(new Satellite(token));
				/* vertical angle of satellite */
				token=st.nextToken();
				token=st.nextToken();
				if (!token.equals(",")){
					/* A present value is followed by its own comma */
					((Satellite) Sat.lastElement()).setElevation(token);
					token=st.nextToken();
				}
				/* satellite azimuth angle */
				token=st.nextToken();
				if (!token.equals(",")){
					/* A present value is followed by its own comma */
					((Satellite) Sat.lastElement()).setAzimut(token);
					token=st.nextToken();
				}
				
				/* signal-to-noise ratio */
				token=st.nextToken();
				// The SNR is the last field, so it may carry the checksum, as in "34*70". If the
				// SNR is empty, the only token left is "*70".
				if (!token.equals(",") && token.charAt(0)!='*'){
					/* Here we have to do some trimming in order
						for the SNR value to be useful */
					char[] c=new char[token.length()];
					int j;
					// Copies characters up to the first '*', so "34*70" becomes "34".
					for (j=0; j<token.length();j++){
						if (token.charAt(j)=='*')
							break;
						c[j]=token.charAt(j);
					}
					char[] c1=new char[j];
					System.arraycopy(c,0,c1,0,j);
					token = String.valueOf(c1);
					
					((Satellite) Sat.lastElement()).setSNR(token);
					// The final SNR has no comma after it, so only take another token if one
					// exists.
					if(st.hasMoreTokens())
						token=st.nextToken();
				}
				
			}//for i
		}//if GPGSV		
	    
		/* MessageID: GPRMC protocol header */
		if (token.equals("$GPRMC")){
			/* UTC time hhmmss */
			token=st.nextToken();
			time=st.nextToken();
			/* status, A = valid */
			token=st.nextToken();
			token=st.nextToken();
			// Reset on every RMC, so only a status of exactly "A" counts as valid.
			isValid=false;
			if (token.equals("A"))
				isValid=true;
			/* latitude, ddmm.mmmm; without a fix it is empty, like the other position fields */
			token=st.nextToken();
			token=st.nextToken();
			if (token.equals(",")){
				// That comma ends the empty latitude, the next two end its direction and the
				// longitude; the comma after the empty longitude direction is read with the speed,
				// as in a full sentence. The event then carries no location.
				token=st.nextToken();
				token=st.nextToken();
				latitude=null;
				longitude=null;
			}
			else{
				Double lat=new Double(token);
				// The cast binds before the division, so 4807.038 gives (int)4807.038 / 100 = 48
				// degrees, and lt = 7.038 minutes.
				int degrees=(int)lat.doubleValue()/100;
				double lt=lat-100*degrees;
				/* latitude direction N/S */
				token=st.nextToken();
				token=st.nextToken();
				// Any value other than "N" gives SOUTH.
				if (token.equals("N"))
					latitude=new Latitude(degrees, lt, Latitude.NORTH);
				else
					latitude=new Latitude(degrees, lt, Latitude.SOUTH);
				/* longitude, dddmm.mmmm */
				token=st.nextToken();
				token=st.nextToken();
				Double lon=new Double(token);
				// "01131.000" gives 11 degrees and lg = 31.0 minutes.
				degrees=(int)lon.doubleValue()/100;
				double lg=lon-100*degrees;
				/* longitude direction E/W */
				token=st.nextToken();
				token=st.nextToken();
				if (token.equals("E"))
					longitude=new Longitude(degrees, lg, Longitude.EAST);
				else
					longitude=new Longitude(degrees, lg, Longitude.WEST);
			}
			/* speed over ground in knots, converted to m/s */
			token=st.nextToken();
			token=st.nextToken();
			if (token.equals(",")){
				mps=0.0;
			}
			else{
				// Converts knots to metres per second, e.g. 22.4 knots * 0.514 = 11.51 m/s. An
				// empty field gives 0.0.
				mps=new Double(token)*0.514;
				token=st.nextToken();
			}
			/* track made good, degrees */
			token=st.nextToken();
			if (token.equals(",")){
				course=0.0;
			}
			else{
				course=new Double(token);
				token=st.nextToken();
			}
			/* date, ddmmyy */
			token=st.nextToken();
			try {
				// Joins date ddmmyy and time hhmmss, e.g. "230394" + "123519" gives
				// "230394123519", read as UTC. On a ParseException the previous date is kept.
				SimpleDateFormat utc=new SimpleDateFormat("ddMMyyHHmmss");
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				date=utc.parse(token+time);
			} catch (ParseException pe) {
				pe.toString();
				pe.printStackTrace();
			}
			// Now we have everything we need to pass to our listeners. Then go ahead
			// and broadcast that information.
			broadcastInformation();
			// Clear out array for next set of data.
			Sat.removeAllElements();
		}//if GPRMC

		/* MessageID: GPGGA protocol header, some other info about the GPS' accuracy */
		if (token.equals("$GPGGA")){
			/* time, latitude and longitude with their directions, through the comma before the
			   fix status; without a fix the position fields are empty */
			for (int i=0;i<6;)
				if (st.nextToken().equals(","))
					i++;
			
			/* fix status */
			token=st.nextToken();
			validity=token;
			/* number of satellites used */
			token=st.nextToken();
			token=st.nextToken();
			usedSat=token;
			/* horizontal dilution of position */
			token=st.nextToken();
			token=st.nextToken();
			// A present HDOP value still has its comma to consume; an empty one was only the
			// comma.
			if (!token.equals(","))
				token=st.nextToken();
			/* altitude; an empty field leaves only the comma */
			token=st.nextToken();
			if (token.equals(","))
				altitude=0.0;
			else
				altitude=new Double(token);
		}//if GPGGA
			
		/* MessageID: GPGSA protocol header */
		if (token.equals("$GPGSA")){
			// Skips the comma, the selection-mode field and its comma, leaving the fix-mode value
			// next.
			for (int i=0;i<3;i++)
				token=st.nextToken();
			
			/* fix mode */
			token=st.nextToken();
			mode = token;
			
		}
		
	}//private void parseString (String readSentence)
	
	private boolean start = false;
	private int safe = 3;

	/**
	 *
	 * <p>
	 * Method is called whenever a SerialPortEvent occurs. It reads the buffer
	 * and gathers a Sentence until the carriage return is
	 * encountered. Then it calls the parseString() method to determine which
	 * GPS sentence (GGA, RMC, ...) was sent and how to interpret the sentence.
	 *
	 * <p>
	 * Note this assumes that the characters in the string will be of the type
	 * Char (each character is 1 byte) and not Unicode.
	 *
	 * @param event SerialPortEvent which triggered the call.
	 */
	public void serialEvent(SerialPortEvent event) {
	    
	
		// Check to see what happened to the serial port
		switch(event.getEventType()) {
			
			case SerialPortEvent.DATA_AVAILABLE:
			String readSentence = "";
			char[] readChar = new char[1];
			int intIgnored = 0;
			char currentChar;
			
			try {
				while(inputSR.ready()) {
					intIgnored = inputSR.read(readChar, 0, 1);
					currentChar = readChar[0];
					
					// Ignore characters until a $ is found
					while (currentChar != '$') {
						intIgnored = inputSR.read(readChar, 0, 1);
						currentChar = readChar[0];
					}
					readSentence += '$';
					
					// Read until a carriage return is found.
					while (true) {
						intIgnored = inputSR.read(readChar, 0, 1);
						currentChar = readChar[0];
						
						if (currentChar == '\r') {
							// Keep only the part starting at the last '$'
							int c= readSentence.lastIndexOf("$");
							if (c!=0)
							readSentence=readSentence.substring(c);
						
							// Parse the string we read to deduce what it is.
							// The first sentences are skipped until three
							// $GPGGA sentences have been seen.
							try{
								// Until three $GPGGA sentences have been seen, every sentence is
								// dropped. The third $GPGGA is the first one parsed, and
								// everything after it is parsed.
								if(!start){
									StringTokenizer st = new StringTokenizer(readSentence,",");
									String token = st.nextToken();
									// The safe != 0 check keeps the counter from going below zero.
									if (token.equals("$GPGGA")&&safe!=0)
										safe--;
									if (safe==0){
										start=true;
										parseString(readSentence);
									}
								}
								else{
									parseString(readSentence);
								}
									readSentence = "";
									// Reads and discards the character after '\r', which in NMEA
									// is the line feed.
									currentChar = (char)inputSR.read();
									break;
							}
							catch(Exception e){
								e.printStackTrace();
								// Keeps reading characters into the same readSentence. The '\r'
								// itself is not appended, because continue skips the append.
								continue;
							}
						}
						
						readSentence += currentChar;
					}
				} // while inputSR.ready()
			}
			// Catch exceptions...
			
			// IOException
			catch (IOException e) {
				e.printStackTrace();
			} // NumberFormatException
			catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			
		}//switch event.getEvenType
		return;
	} // serialEvent()
	

	
} // RealGPSMonitor Class

/*
 * Simulates a GPS receiver: a timer broadcasts the current latitude and longitude as a
 * LocationEvent every interval milliseconds, while FakeGPSgui or other code in the package moves
 * that position by fixed steps. Each broadcast goes to every registered LocationListener, then to
 * every GpsInfoListener with the last GpsInfoEvent given to setGPSInfo, and is kept as the
 * previous event for speed calculation and getLocation. The stepping methods, reset, setGPSInfo
 * and the broadcast all synchronize on the monitor, so a step and a tick never run at the same
 * time. kill stops the timer and closes the window if one was opened.
 */
package location.generators;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import location.GpsInfoEvent;
import location.GpsInfoListener;
import location.Latitude;
import location.Location;
import location.LocationEvent;
import location.LocationGenerator;
import location.LocationListener;
import location.Longitude;

public class FakeGPSMonitor implements LocationGenerator, Serializable{
   public static final Latitude DEFAULT_LATITUDE = new Latitude(38,38.8935,Latitude.NORTH);
   public static final Longitude DEFAULT_LONGITUDE = new Longitude(90,18.389986,Longitude.WEST);
   public static final double DEFAULT_LAT_STEP_SIZE = .000045;
   public static final double DEFAULT_LONG_STEP_SIZE = .000045;
   public static final long DEFAULT_INTERVAL = 1000;
   
   /**
    * Milliseconds between broadcasts; java.util.Timer rejects a period of zero or less, so this
    * must be positive.
    */
   long interval = 0;
   Timer timer;
   FakeGPSgui gui;
   Vector listeners = new Vector();
   
   /**
    * Position the next broadcast reports; the stepping methods change it in place and reset
    * replaces it.
    */
   Latitude currLat;
   Latitude defaultLat;
   Longitude currLong;
   Longitude defaultLong;
   double latStep;
   double longStep;
   
   /**
    * Last broadcast event, null until the first tick; calcSpeed measures from it and getLocation
    * returns it.
    */
   LocationEvent prevLE;
   
	private Vector gps_listeners= new Vector();
	GpsInfoEvent gpsinfo = new GpsInfoEvent(this,"1","1","10","5");
	
   public FakeGPSMonitor(){
      this(DEFAULT_INTERVAL);
   }
   
   public FakeGPSMonitor(boolean showGUI){
      this(DEFAULT_INTERVAL,DEFAULT_LATITUDE,DEFAULT_LONGITUDE,
                                         DEFAULT_LAT_STEP_SIZE,
                                         DEFAULT_LONG_STEP_SIZE,
        showGUI);
   }
   
   public FakeGPSMonitor(long updatePeriod){
      this(updatePeriod, DEFAULT_LATITUDE,DEFAULT_LONGITUDE,
                              DEFAULT_LAT_STEP_SIZE,
                              DEFAULT_LONG_STEP_SIZE, true);
   }
   
   public FakeGPSMonitor(long updatePeriod, double latStep, double longStep){
      this(updatePeriod, DEFAULT_LATITUDE,DEFAULT_LONGITUDE,
                              latStep, longStep,true);
   }
   
   public FakeGPSMonitor(long updatePeriod,
                                       Latitude defaultLat,
                                       Longitude defaultLong){
      this(updatePeriod, defaultLat,defaultLong, DEFAULT_LAT_STEP_SIZE,
                                                 DEFAULT_LONG_STEP_SIZE, true);
   }
      
   public FakeGPSMonitor(long interval,
                            Latitude defaultLat,
                            Longitude defaultLong,
                            double latStep,
                            double longStep,
                            boolean showGUI){
      
      this.interval = interval;
      this.defaultLat = defaultLat;
      this.defaultLong = defaultLong;
      this.latStep = latStep;
      this.longStep = longStep;
      
      // The current position starts as new objects built from the defaults, because changeBy later
      // modifies currLat and currLong in place.
      currLat = new Latitude(defaultLat);
      currLong = new Longitude(defaultLong);
      
      if(showGUI)
         gui = new FakeGPSgui(this, currLat, currLong);
      
      // A non-daemon timer thread keeps the JVM running until kill cancels it, and delay 0 makes
      // the first broadcast fire at once, possibly before this constructor returns.
      timer = new Timer(false);
      timer.scheduleAtFixedRate(new LocationTimer(this),0,interval);
   }

   public void addLocationListener(LocationListener ll){
      listeners.add(ll);
   }

   public void removeLocationListener(LocationListener ll){
      listeners.remove(ll);
   }
   
   public void addGpsInfoListener(GpsInfoListener gps){
		gps_listeners.add(gps);
	}
	
	public void removeGpsInfoListener(GpsInfoListener gps){
		gps_listeners.remove(gps);
	}
   
   public void kill(){
      timer.cancel();
      if(gui != null)
         gui.dispose();
   }
   
   Latitude getDefaultLatitude(){
      return defaultLat;
   }
   
   Longitude getDefaultLongitude(){
      return defaultLong;
   }
   
   /**
    * The GUI's reset button calls this; the next-position labels are refreshed so the window shows
    * what the next tick will report.
    */
   synchronized void reset(){
      currLat = new Latitude(defaultLat);
      currLong = new Longitude(defaultLong);
      gui.updateNxtLat(currLat);
      gui.updateNxtLong(currLong);
   }
   
   synchronized void incLat(){
      currLat.changeBy(latStep);
      gui.updateNxtLat(currLat);
   }
   
   synchronized void decLat(){
      currLat.changeBy(-latStep);
      gui.updateNxtLat(currLat);
   }
   
   synchronized void incLong(){
      currLong.changeBy(longStep);
      gui.updateNxtLong(currLong);
   }
   
   synchronized void decLong(){
      currLong.changeBy(-longStep);
      gui.updateNxtLong(currLong);
   }
   
   /**
    * Speed is the distance from the previous event's location divided by the elapsed seconds,
    * using only the seconds and milliseconds of each timestamp; before any broadcast it is 0.
    * Units follow whatever Location.distance returns.
    */
   double calcSpeed(Location currLoc, Date time){
      if(prevLE == null)
         return 0;
      
      double dist = currLoc.distance(prevLE.getLocation());
      Calendar currCal = new GregorianCalendar();
      currCal.setTime(time);
      Calendar prevCal = new GregorianCalendar();
      prevCal.setTime(prevLE.getDate());
      double currTime = currCal.get(Calendar.SECOND) +
                        currCal.get(Calendar.MILLISECOND)/1000.0;
                        
      double prevTime = prevCal.get(Calendar.SECOND) +
                        prevCal.get(Calendar.MILLISECOND)/1000.0;
      // Example: previous at 58.5 s and current at 0.5 s of the next minute give -58, which is
      // corrected to 2 s below.
      double sec = currTime - prevTime;
      // seconds wrap around at each new minute
      if(sec < 0)
         sec += 60;
      
       return dist/sec;
   }
   
   public synchronized void setGPSInfo(GpsInfoEvent gpsinfo){
      this.gpsinfo = gpsinfo;
   }
   
   synchronized void broadcastInformation(){
      Location currLoc = new Location(currLat, currLong);
      Date date = new Date(System.currentTimeMillis());
      double altitude = 0.0;
      double course = 0;
      boolean validity = true;
      // Altitude and course are fixed at zero and the fix is always marked valid; only position,
      // time and speed vary between events.
      LocationEvent le = new LocationEvent(this, currLoc, date,calcSpeed(currLoc,date),altitude,course,validity);
      
      for(int i=0; i < listeners.size(); i++)
         ((LocationListener)listeners.elementAt(i)).locationChanged(le);
      for(int i=0; i < gps_listeners.size(); i++)
			((GpsInfoListener)gps_listeners.elementAt(i)).newGpsInfo(gpsinfo);
      
      // This is stored only after notifying, so a listener calling getLocation inside
      // locationChanged still gets the previous event.
      prevLE = le;
   }
   
   public LocationEvent getLocation(){
   	return prevLE;
   }
   
   /**
    * Static nested task that forwards each timer tick to broadcastInformation, which then runs on
    * the timer thread.
    */
   private static class LocationTimer extends TimerTask{
      FakeGPSMonitor fgm;
      public LocationTimer(FakeGPSMonitor fgm){ this.fgm = fgm; }
      
      public void run(){
         fgm.broadcastInformation();
      }
   }
}

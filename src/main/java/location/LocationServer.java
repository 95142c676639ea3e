/*
 * A single shared hub that subscribes to one LocationGenerator and passes each location and GPS
 * info event on to its own listener lists. setLocationGenerator must be called before boot, since
 * later calls are ignored. Events that arrive before boot completes are dropped.
 */
package location;

import java.io.Serializable;

import location.generators.FakeGPSMonitor;

public class LocationServer implements Serializable, LocationListener, GpsInfoListener {
    private LocationGenerator lg = null;
    /**
     * Created eagerly when the class loads; the private constructor means getServer is the only
     * way to obtain it.
     */
    private static final LocationServer server = new LocationServer();
    private boolean booted = false;

    private java.util.Vector listeners;
    private java.util.Vector gps_listeners;
    
    private LocationServer()
    {
	listeners = new java.util.Vector();
	gps_listeners = new java.util.Vector();
    }

    public void setLocationGenerator(LocationGenerator lg)
    {
	// Once booted, the generator can no longer be replaced.
	if (!booted)
	  this.lg = lg;
    }
    
    public void locationChanged(LocationEvent le)
    {
	if (isBooted())
	  distributeLocation(le);
    }

    /**
     * Shares the lock with add and remove, so the list cannot change mid-loop. Each listener runs
     * while that lock is held.
     */
    private synchronized void distributeLocation(LocationEvent le)
    {
	for (int i = 0; i < listeners.size(); i++)
	  {
	     LocationListener ll = (LocationListener)listeners.get(i);
	     ll.locationChanged(le);
	  }
    }

    public void newGpsInfo(GpsInfoEvent gpsinfo) {
	if (isBooted())
	  distributeInfo(gpsinfo);
    }
    
    private synchronized void distributeInfo(GpsInfoEvent gpsinfo)
    {
	for (int i = 0; i < gps_listeners.size(); i++)
	  {
	     GpsInfoListener l = (GpsInfoListener)gps_listeners.get(i);
	     l.newGpsInfo(gpsinfo);
	  }
    }

    public boolean isBooted()
    {
	return booted;
    }
    
    public void boot()
    {
	// Falls back to a fake monitor at its default interval when no generator was set.
	if (lg == null)
	  lg = new FakeGPSMonitor(FakeGPSMonitor.DEFAULT_INTERVAL);

	lg.addLocationListener(this);
	lg.addGpsInfoListener(this);

	// Set only after both registrations, so events fired during registration fail the isBooted
	// check and are dropped.
	booted = true;
    }

    public synchronized void addLocationListener(LocationListener ll)
    {
	listeners.add(ll);
    }

    public synchronized void removeLocationListener(LocationListener ll)
    {
	listeners.remove(ll);
    }

    public synchronized void addGpsInfoListener(GpsInfoListener gpsinfo)
    {
	gps_listeners.add(gpsinfo);
    }

    public synchronized void removeGpsInfoListener(GpsInfoListener gpsinfo)
    {
	gps_listeners.remove(gpsinfo);
    }

    public static LocationServer getServer()
    {
	return server;
    }

}

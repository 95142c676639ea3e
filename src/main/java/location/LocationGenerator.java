package location;

/**
 * Source of location and GPS info events. Listeners registered here are called when the generator
 * has new data, until kill stops the events.
 */
public interface LocationGenerator {

    /*
     * Adds a listener to fire new location events to.
     *
     * @param ll The listeneer to fire events to
     */
    public void addLocationListener(LocationListener ll);

    /**
     * Removes a listener from the list of location listeners
     */
    public void removeLocationListener(LocationListener ll);

   /**
    * Adds an info listener to the list of listeners
    *
    *@param Listener A gps info listener
    */
    public void addGpsInfoListener(GpsInfoListener Listener);
    
   /**
    * Removes an info listener from the list of listeners
    *
    *@param Listener A gps info listener
    */
   public void removeGpsInfoListener(GpsInfoListener Listener);

   /**
    *@return The last read location location event
    */
   public LocationEvent getLocation();

   /**
    * Kills the location generator.  It will no longer send events
    */
   public void kill();
}

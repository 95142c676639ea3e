package location;

import java.io.Serializable;

public class Longitude implements Serializable, java.lang.Cloneable {
   public static final int EAST = 0;
   public static final int WEST = 1;

   static final double MAX_LOG = 180;
   static final double MIN_LOG = -180;
   
   private double log;
  
   /**
    * Creates a new longitude
    *
    *@param degrees Degrees (in base 360, ie between -360 and +360)
    *@param minutes minutes (ie between 0 and 60)
    *@param hemisphere One of {EAST, WEST}
    */
   public Longitude(int degrees, double minutes, int hemisphere)
     {
	log = degrees + minutes/60.0;
	if (hemisphere == WEST)
	  log = -log;
     }

   /**
    * Creates a new Longitude with the same values as log
    *
    *@param log A Longitude
    */
   public Longitude(Longitude log)
     {
	this(log.toSexagesimal());
     }

   /**
    * Creates a new Longitude with log degrees (positive to the east), 
    * in sexagesimal form.
    */    
   public Longitude(double log)
     {
	this.log = log;
     }

   /**
    * Gets the sexagesimal (i.e. degrees + decimal) equivalent
    *
    *@return The longitude represented in terms of sexagesimal units
    *        (ie positive = east, 49.5 = 49 degrees 30 minutes east of
    *        the prime meridian)
    */
    public double toSexagesimal()
     {
	return log;
     }

    /**
     * Exact double comparison, so values that differ only by rounding are not equal.
     */
    public boolean equals(Object o)
     {
	if (o instanceof Longitude)
	  return (log == ((Longitude)o).toSexagesimal());
	else
	  return false;
     }

    /**
     * @return The number of degrees in the longitude.  ie example would return 30
     *         for 30 degrees 59.7 minutes from the prime meridian.  Result is in 
     *         terms of base 360.
     */
    public int getDegrees()
     {	
	// Abs is taken before truncation. For example, -30.995 gives 30, and getMinutes then gives
	// 59.7.
	return (int)Math.abs(log);
     }
   
    /**
     * @return The number of minutes in the longitude.  For example, this would
     *         return 59.7 for 30 degrees 59.7 minutes.
     */
    public double getMinutes()
     {
	return (Math.abs(log)-getDegrees())*60;
     }

    /**
     *@return One of {EAST, WEST}, indicating the hemisphere of the longitude
     */
    public int getHemisphere()
     {
	// Exactly 0 (the prime meridian) is reported as WEST.
	if (log > 0)
	  return EAST;
	else
	  return WEST;
     }

    /**
     * Increases the longitude by deltaLat degrees, the limits are upheld by wrapping around
     */
    public void changeBy(double deltaLat)
     {
	// Wraps only once, from one limit to the other. For example, 175 + 10 gives -175.
	log += deltaLat;

	if (log > MAX_LOG)
	  log = MIN_LOG + (log - MAX_LOG);
	else if (log < MIN_LOG)
	  log = MAX_LOG + (log - MIN_LOG);
	
     }
   
    public String toString()
     {
	if (getHemisphere() == WEST)
	    return getDegrees() + " " + getMinutes() + "' W";
	else
	    return getDegrees() + " " + getMinutes() + "' E";
     }
   

    public Object clone()
     {
	return new Longitude(log);
     }
}

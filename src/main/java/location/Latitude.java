package location;

import java.io.Serializable;

public class Latitude implements Serializable, java.lang.Cloneable{
   public static final int NORTH = 0;
   public static final int SOUTH = 1;

   final static double MAX_LAT = 90;
   final static double MIN_LAT = -90;

   private double lat;
   /*
    * lat is totally signed (+ = North) and uses the Sexagesimal form
    * (ie degrees plus decimal fractions of a degree)
    */
  
   /**
    * Creates a new latitude.
    *
    *@param degrees Degrees (in base 360, ie between -360 and +360)
    *@param minutes minutes (ie between 0 and 60)
    *@param hemisphere One of {SOUTH, NORTH}
    */
   public Latitude(int degrees, double minutes, int hemisphere)
     {
	// Degrees and minutes are taken as magnitudes and the hemisphere supplies the sign. For
	// example, 30 degrees, 30 minutes and SOUTH give -30.5. Any hemisphere value other than SOUTH
	// counts as north.
	lat = degrees + minutes/60.0;
	if (hemisphere == SOUTH)
	  lat = -lat;
     }

   /**
    * Creates a new Latitude with the same values as lat
    *
    *@param lat A Latitude
    */
   public Latitude(Latitude lat)
     {
	this(lat.toSexagesimal());
     }

   /**
    * Creates a new Latitude with lat degrees (positive to the north), 
    * in sexagesimal form.
    */
   public Latitude(double lat)
     {
	this.lat = lat;
     }

   /**
    * Gets the sexagesimal (ie degrees + decimal) equivelent
    *
    *@return The latitude represented in terms of sexagesimal units
    *        (ie positive = north, 49.5 = 49 degrees 30 minutes north of
    *        the equator)
    */
   public double toSexagesimal()
     {
	return lat;
     }

   /**
    * Exact double comparison, so values that differ only by rounding are not equal.
    */
   public boolean equals(Object o)
     {
	if (o instanceof Latitude)
	  return (lat == ((Latitude)o).toSexagesimal());
	else
	  return false;
     }

   /**
    *@return The number of degrees in the latitude.  ie example would return 30
    *        for 30 degrees 59.7 minutes from the equator.  Result is in terms
    *        of base 360.
    */
   public int getDegrees()
     {	
	// The cast truncates toward zero before abs. For example, -30.995 gives 30, and getMinutes
	// then gives 59.7.
	return Math.abs((int)lat);
     }
   
   /**
    *@return The number of minutes in the latitude.  For example, this would
    *        return 59.7 for 30 degrees 59.7 minutes.
    */
   public double getMinutes()
     {
	return (Math.abs(lat)-getDegrees())*60;
     }

   /**
    *@return One of {NORTH, SOUTH}, indicating the hemisphere of the latitude
    */
   public int getHemisphere()
     {
	// Exactly 0 (the equator) is reported as SOUTH.
	if (lat > 0)
	  return NORTH;
	else
	  return SOUTH;
     }

   /**
    * Increases the latitude by deltaLat degrees, the limits are upheld by wrapping around
    */
   public void changeBy(double deltaLat)
     {
	// Wraps only once, from one limit to the other. For example, 85 + 10 gives -85.
	lat += deltaLat;

	if (lat > MAX_LAT)
	  lat = MIN_LAT + (lat - MAX_LAT);
	else if (lat < MIN_LAT)
	  lat = MAX_LAT + (lat - MIN_LAT);
	
     }

   public String toString()
     {
	if (getHemisphere() == NORTH)
	  return getDegrees() + " " + getMinutes() + "' N";
	else
	  return getDegrees() + " " + getMinutes() + "' S";
     }

   public Object clone()
     {
	  return new Latitude(lat);
     }
}

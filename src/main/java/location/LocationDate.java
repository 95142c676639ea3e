package location;

import java.io.Serializable;

/**
 * Time of day only, stored as seconds since midnight.
 */
public class LocationDate implements Serializable {
   int numSeconds;

   /**
    * Creates a new LocationDate
    *
    *@param dt The desired time, in the format ######.  The first two digits
    *          are the hours (00-23), the next two are the minutes (00-59),
    *          the last two are the seconds (00-59).  For example, 12:45:16 PM
    *          would look like 124516.  "#" represents a digit.
    */
   public LocationDate(int dt)
     {
	// Splits hhmmss by repeated division by 100. For example, 124516 gives 16 s, 45 min and 12 h,
	// so 45916 seconds.
	int seconds = dt % 100;
	
	dt = dt/100;

	int minutes = dt % 100;
	
	dt = dt/100;

	int hours = dt;

	numSeconds = seconds + minutes*60 + hours*(60*60);
     }

   public boolean equals(Object o)
     {
	if (o instanceof LocationDate)
	  {
	     LocationDate ld = (LocationDate)o;
	     return (numSeconds == ld.getSeconds());
	  }
	else
	  return false;
     }

   public int getSeconds()
     {
	return numSeconds;
     }

   public String toString()
     {
	return "" + numSeconds;
     }
}

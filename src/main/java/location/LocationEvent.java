/*
 * An event describing one fix: location, timestamp, speed in metres per second, altitude, course
 * in degrees and a validity flag. equals compares all six values. clone gives a copy whose date
 * and location can be changed without touching the original.
 */
package location;

import java.util.EventObject;

public class LocationEvent extends EventObject implements java.lang.Cloneable {
    Location location;
    java.util.Date date;
    double speed; //metters per second
    double altitude; //meters
    double course; //degress
    boolean isValid;
    
    public LocationEvent(Object source, Location newLocation, java.util.Date date,
			double speed, double altitude, double course, boolean isValid)
    {
	super(source);
	
	this.location = newLocation;
	this.date = date;
	this.speed = speed;
	this.altitude = altitude;
	this.course = course;
	this.isValid = isValid;
    }

    public boolean equals(Object o)
    {
	if (o == null || !(o instanceof LocationEvent)) return false;

	LocationEvent le = (LocationEvent)o;

	// location and date must be non-null here, or a NullPointerException follows. The doubles are
	// compared exactly.
	return (location.equals(le.getLocation()))
	  && (date.equals(le.getDate()))
	  && (speed == le.getSpeed())
	  && (altitude == le.getAltitude())
	  && (course == le.getCourse())
	  && (isValid == le.isValid());
    }
    
    public Location getLocation()
    {
	return location;
    }

    public java.util.Date getDate()
    {
	return date;
    }

    public double getSpeed()
    {
	return speed;
    }

    public double getAltitude()
    {
	return altitude;
    }

    public double getCourse()
    {
	return course;
    }

    public boolean isValid()
    {
	return isValid;
    }
    
    public String toString()
    {
	// The validity flag is left out of the text.
	return "Location: " + location + ",\nDate: " + date
	  + ",\nSpeed: " + speed + "m/s,\nAltitude: " + altitude + "m,\nCourse: " + course + "deg";
    }

    public Object clone()
    {
	LocationEvent le = null;
	try
	{
	    // Object.clone works because the class implements Cloneable. The mutable Date and Location
	    // are then swapped for their own copies.
	    le = (LocationEvent)super.clone();
	    
	    if (le.date != null) le.date = (java.util.Date)le.date.clone();
	    if (le.location != null) le.location = (Location)le.location.clone();
	}
	catch (CloneNotSupportedException ex)
	{
	    // The trace is printed and null is returned.
	    ex.printStackTrace();
	}

	return le;
    }
	
    
}

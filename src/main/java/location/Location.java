package location;

import java.io.Serializable;

/**
 * Latitude and longitude are cloned on the way in, so later changes to the caller's objects do not
 * move this location. The getters return the internal objects, so changeBy on them does.
 */
public class Location implements Serializable, java.lang.Cloneable {
    private Latitude latitude;
    private Longitude longitude;

    /**
     * Creates a new location
     *
     *@param lat Initial latitude
     *@param lon Initial longitude
     */
    public Location(Latitude lat, Longitude lon)
    {
	latitude = (Latitude)lat.clone();
	longitude = (Longitude)lon.clone();
    }

    //copy constructor
    public Location(Location loc)
    {
	this(loc.getLatitude(), loc.getLongitude());
    }

    public boolean equals(Object o)
    {
	if (o == null || !(o instanceof Location)) return false;

	Location loc = (Location)o;

	// Exact double equality of both coordinates.
	return (loc.getLatitude().equals(latitude))
	  && (loc.getLongitude().equals(longitude));
    }
    
    public Latitude getLatitude()
    {
	return latitude;
    }

    public Longitude getLongitude()
    {
	return longitude;
    }

    public double getX()
    {
	return longitude.toSexagesimal();
    }
    
    public double getY()
    {
	return latitude.toSexagesimal();
    }

    public String toString()
    {
	return "(" + latitude + ", " + longitude + ")";
    }
     
    /**
     * Returns metres. Both latitudes are made geocentric, and each point's radius on the ellipsoid
     * is raised by C15. The points are placed in a meridian plane for the vertical part. The
     * longitude gap is spanned as an arc of the mean planar radius, and the two parts are combined
     * by Pythagoras. For example, 1 degree of longitude on the equator is about 111,325 m.
     */
    public double distance(Location l) {
        final double C13 = 6378137; //a - Heavenly Body Dimension, Mean Earth Radius - Equatorial [m]
        final double C14 = 6356752.3142; //b - Heavenly Body Dimension, Mean Earth Radius - Polar [m]
        final double C15 = 334.9; //h - Height of location's sea level above surface [m]
        double B1 = this.getY(); //Latitude (B) of test point P
        double C1 = this.getX(); //Longitude (C) of test point P
        double B2 = l.getY(); //Latitude (B) of test point Q
        double C2 = l.getX(); //Longitude (C) of test point Q
        double B3 = Math.atan(C14*C14/(C13*C13) * Math.tan((B1*Math.PI/180)))*180/Math.PI; //Geocentric Latitude B1 [deg]
        double B4 = Math.atan(C14*C14/(C13*C13) * Math.tan((B2*Math.PI/180)))*180/Math.PI; //Geocentric Latitude B2 [deg]
        double B6 = Math.pow(1/((Math.pow(Math.cos((B3*Math.PI/180)),2)/Math.pow(C13,2)) + (Math.pow(Math.sin((B3*Math.PI/180)),2)/Math.pow(C14,2))),0.5) + C15; //r1 [m]
        double B7 = Math.pow(1/((Math.pow(Math.cos((B4*Math.PI/180)),2)/Math.pow(C13,2)) + (Math.pow(Math.sin((B4*Math.PI/180)),2)/Math.pow(C14,2))),0.5) + C15; //r2 [m]
        double B9 = B6*Math.cos((B3*Math.PI/180)); //X1 [m]
        double C9 = B6*Math.sin((B3*Math.PI/180)); //Y1 [m]
        double B10 = B7*Math.cos((B4*Math.PI/180)); //X2 [m]
        double C10 = B7*Math.sin((B4*Math.PI/180)); //Y2 [m]
        double B12 = Math.pow((Math.pow((B9-B10),2)+Math.pow((C9-C10),2)),0.5); //Vertical distance [m]
        // The shorter way round, so the gap across the 180 degree meridian stays small.
        double B13 = 2*Math.PI*(((B9+B10)/2)/360)*Math.min(Math.abs(C1-C2), 360-Math.abs(C1-C2)); //Horizontal distance [m]
        double B15 = Math.pow((Math.pow(B12,2)+Math.pow(B13,2)),0.5); //distance [m]
        return B15;	
    }

       
    /**
     * Deep copy of both coordinates. The class is Cloneable, so the empty catch is not reached by
     * super.clone.
     */
    public Object clone()
    {
	Location loc = null;
	
	try
	{
	    loc = (Location)super.clone();
	    if (loc.latitude != null) loc.latitude = (Latitude)loc.latitude.clone();
	    if (loc.longitude != null) loc.longitude = (Longitude)loc.longitude.clone();
	}
	catch (CloneNotSupportedException ex)
	{
	}
	
	return loc;
    }
}

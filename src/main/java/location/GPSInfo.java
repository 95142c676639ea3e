/*
 * Holds one parsed GPS fix: position, speed in knots, time of day and a validity flag. It also
 * converts the speed to other units on demand.
 */
package location;

/**
 * GPSInfo holds the data of rmc-sentences of data pakets which are send by GPS receivers.
 */


class GPSInfo {
    private Latitude latitude;
    private Longitude longitude;
    private double knots;

    private LocationDate date;
    private boolean validity;

    public GPSInfo(Latitude latitude, Longitude longitude, double knots,
                   LocationDate date, boolean validity) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.knots = knots;
        this.date = date;
        this.validity = validity;
    }

    /**
     * Latitude and longitude are rebuilt as new objects, but the same LocationDate instance is
     * shared with info.
     */
    public GPSInfo(GPSInfo info) {
        this(new Latitude(info.getLatitude()),
             new Longitude(info.getLongitude()),
             info.getKnots(), info.getDate(),
             info.getValidity()
        );
    }

    public Latitude getLatitude() {
        return latitude;
    }

    public Longitude getLongitude() {
        return longitude;
    }

    public double getKnots() {
        return knots;
    }

    public LocationDate getDate() {
        return date;
    }

    public boolean getValidity() {
        return validity;
    }

    /**
     * Dividing by 0.868976 turns knots into miles per hour; 10 knots gives about 11.51 mph.
     */
    public double getMPH() {
        return knots / .868976;
    }

    /**
     * 10 knots times 1.852 gives 18.52 km/h.
     */
    public double getKPH() {
        return knots * 1.852;
    }

    /**
     * Longitude comes before latitude here, the reverse of Location.toString.
     */
    public String toString() {
        return "(" + longitude + ", " + latitude + "), "
                + knots + ", " + date + ", " + validity;
    }

}

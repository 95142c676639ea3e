/*
 * Tests the value types of the location package. Latitude and Longitude keep degrees, minutes and
 * a hemisphere, and toSexagesimal gives a signed decimal value that is negative for south and
 * west; changeBy wraps past the limits. Location.distance is symmetric and in metres. GPSInfo
 * converts knots, LocationDate reads an hhmmss number, and GpsInfoEvent turns numeric codes into
 * text.
 */
package location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class LocationValuesTest {

    @Test
    void latitudeAndLongitudeTakeTheirSignFromTheHemisphere() {
        Latitude south = new Latitude(30, 30.0, Latitude.SOUTH);
        // 30 degrees 30 minutes is 30 + 30/60 = 30.5, negated for the south.
        assertEquals(-30.5, south.toSexagesimal(), 1e-12);
        assertEquals(30, south.getDegrees());
        assertEquals(30.0, south.getMinutes(), 1e-9);
        assertEquals(Latitude.SOUTH, south.getHemisphere());
        assertEquals("30 30.0' S", south.toString());
        assertEquals("48 30.0' N", new Latitude(48, 30.0, Latitude.NORTH).toString());

        Longitude west = new Longitude(11, 15.0, Longitude.WEST);
        assertEquals(-11.25, west.toSexagesimal(), 1e-12);
        assertEquals(Longitude.WEST, west.getHemisphere());
        assertEquals("11 15.0' W", west.toString());
        assertEquals("11 15.0' E", new Longitude(11, 15.0, Longitude.EAST).toString());
    }

    @Test
    void changeByWrapsAtTheLimits() {
        Latitude lat = new Latitude(85.0);
        // 85 plus 10 passes 90 and is expected to come out as -85. Changing by -10 from there
        // gives 85 again.
        lat.changeBy(10.0);
        assertEquals(-85.0, lat.toSexagesimal(), 1e-9);
        lat.changeBy(-10.0);
        assertEquals(85.0, lat.toSexagesimal(), 1e-9);

        Longitude lon = new Longitude(175.0);
        // 175 + 10 = 185 passes 180 and is expected as -175, which is 185 - 360.
        lon.changeBy(10.0);
        assertEquals(-175.0, lon.toSexagesimal(), 1e-9);
        lon.changeBy(-10.0);
        assertEquals(175.0, lon.toSexagesimal(), 1e-9);
    }

    @Test
    void distanceIsInMetres() {
        Location origin = new Location(new Latitude(0.0), new Longitude(0.0));
        Location east = new Location(new Latitude(0.0), new Longitude(1.0));
        // One degree of longitude at the equator is about 111.3 km, so the expected distance is
        // 111325 metres within 200.
        assertEquals(111325, origin.distance(east), 200);
        assertEquals(origin.distance(east), east.distance(origin), 1e-6);
        assertEquals(0.0, origin.distance(new Location(origin)), 1e-9);
        assertEquals(new Location(origin), origin);
        assertNotEquals(east, origin);
    }

    @Test
    void gpsInfoConvertsKnots() {
        GPSInfo info = new GPSInfo(new Latitude(0.0), new Longitude(0.0), 10.0, new LocationDate(0), true);
        // At 1.852 km per knot, 10 knots is 18.52 km/h. At about 1.15078 miles per knot it is
        // about 11.5078 mph.
        assertEquals(18.52, info.getKPH(), 1e-9);
        assertEquals(11.5078, info.getMPH(), 1e-3);
    }

    @Test
    void locationDateCountsSecondsOfTheDay() {
        // 124516 reads as 12:45:16, so the seconds of the day are 12*3600 + 45*60 + 16 = 45916.
        assertEquals(12 * 3600 + 45 * 60 + 16, new LocationDate(124516).getSeconds());
        assertEquals(new LocationDate(10), new LocationDate(10));
    }

    @Test
    void gpsInfoCodesMapToText() {
        // The first string argument is the validity code: codes 0 to 3 map to these names by
        // index, and code 4 gives "ERROR!".
        String[] validities = { "Invalid", "Valid SPS", "Valid DGPS", "Valid PPS" };
        for (int i = 0; i < validities.length; i++) {
            assertEquals(validities[i], new GpsInfoEvent(this, "" + i, "1", "8", "5").getData_validity());
        }
        assertEquals("ERROR!", new GpsInfoEvent(this, "4", "1", "8", "5").getData_validity());
        // The second argument is the mode code: 1, 2 and 3 give No Fix, 2D and 3D, and 4 gives
        // ERROR.
        assertEquals("No Fix", new GpsInfoEvent(this, "0", "1", "8", "5").getMode());
        assertEquals("2D", new GpsInfoEvent(this, "0", "2", "8", "5").getMode());
        assertEquals("3D", new GpsInfoEvent(this, "0", "3", "8", "5").getMode());
        assertEquals("ERROR", new GpsInfoEvent(this, "0", "4", "8", "5").getMode());

        GpsInfoEvent info = new GpsInfoEvent(this, "2", "3", "8", "5");
        Satellite sat = new Satellite("07");
        sat.setSNR("39");
        info.addSatellite(sat);
        assertEquals(1, info.numberOfSatellites());
        assertEquals("39", info.getSatellite(0).getSNR());
        // For codes 2 and 3 with 8 viewed and 5 used, toString gives validity, mode, viewed count,
        // used count and the satellite list, one per line.
        assertEquals("Validity of data: Valid DGPS\nGps mode: 3D\nNumber of viewed Satellites: 8"
                + "\nNumber of used Satellites: 5\nSatellites: [" + sat + "]", info.toString());
    }
}

/*
 * Feeds RealGPSMonitor a recorded run of NMEA sentences. The directory set in the javax.comm.dir
 * property is where it finds the port, read from the file named after it. The test expects, in
 * order: a valid location with speed, course, altitude and date from the 123519 fix; info built
 * from that fix's mode and satellite data; an invalid location with zero speed and course; info
 * with no satellites; a location with no position; and info marked Invalid. A second test opens a
 * port with no file and expects a "Fatal Error" window.
 */
package location.generators;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import location.GpsInfoEvent;
import location.LocationEvent;
import location.Satellite;
import location.SwingLookup;

/** The Real feed, with a recorded NMEA file as the port COM6. */
class RealFeedTest {
    static final String NMEA =
        "$GPGGA,120000,4807.038,N,01131.000,E,1,03,0.9,100.0,M,46.9,M,,*47\r\n"
        + "$GPRMC,120000,V,1000.000,N,02000.000,E,001.0,001.0,010100,003.1,W*6A\r\n"
        + "$GPGGA,120001,4807.038,N,01131.000,E,1,03,0.9,100.0,M,46.9,M,,*47\r\n"
        + "$GPGSA,A,2,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39\r\n"
        + "$GPGGA,123519,4807.038,N,01131.000,E,2,08,0.9,545.4,M,46.9,M,,*47\r\n"
        + "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39\r\n"
        + "$GPGSV,1,1,02,01,40,083,46,02,,308,41*75\r\n"
        + "$GPRMC,123519,A,4807.038,S,01131.000,W,022.4,084.4,230394,003.1,W*6A\r\n"
        + "$GPRMC,123520,V,4807.038,N,01131.000,E,,,230394,003.1,W*6A\r\n"
        + "$GPGGA,123521,,,,,0,00,,,M,,M,,*66\r\n"
        + "$GPGSV,1,1,01,03,10,100,20*75\r\n"
        + "$GPRMC,123521,V,,,,,,,230394,,*6A\r\n";

    /**
     * JUnit creates a new temporary directory for each test, and each file in it is read as the
     * port of the same name.
     */
    @TempDir
    Path ports;

    @Test
    @Timeout(30)
    void nmeaSentencesBecomeLocationAndGpsInfoEvents() throws Exception {
        Files.writeString(ports.resolve("COM6"), NMEA);
        System.setProperty("javax.comm.dir", ports.toString());
        // Setting the default time zone to GMT+02:00 checks that the date does not follow the
        // local zone. The fix time is still expected as 12:35:19 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        BlockingQueue<LocationEvent> locations = new LinkedBlockingQueue<>();
        BlockingQueue<GpsInfoEvent> infos = new LinkedBlockingQueue<>();

        RealGPSMonitor monitor = new RealGPSMonitor("COM6", 4800);
        monitor.addLocationListener(locations::add);
        monitor.addGpsInfoListener(infos::add);

        LocationEvent le = locations.poll(5, SECONDS);
        // 4807.038,S is 48 degrees 7.038 minutes south, so latitude is -(48 + 7.038/60).
        // 01131.000,W gives -(11 + 31/60) for longitude.
        assertEquals(-(48 + 7.038 / 60), le.getLocation().getY(), 1e-9);
        assertEquals(-(11 + 31.0 / 60), le.getLocation().getX(), 1e-9);
        // Speed arrives as 022.4 knots and is expected in metres per second, 22.4 * 0.514.
        assertEquals(22.4 * 0.514, le.getSpeed(), 1e-9);
        assertEquals(84.4, le.getCourse(), 1e-9);
        // Altitude 545.4 comes from the GGA sentence with the same fix time, since the RMC
        // sentence carries no altitude.
        assertEquals(545.4, le.getAltitude(), 1e-9);
        assertEquals(Date.from(Instant.parse("1994-03-23T12:35:19Z")), le.getDate());
        assertTrue(le.isValid());

        GpsInfoEvent info = infos.poll(5, SECONDS);
        assertEquals("Valid DGPS", info.getData_validity());
        assertEquals("3D", info.getMode());
        // Counts are kept as the text of their fields, so "08" keeps its leading zero.
        assertEquals("08", info.getUsedSat());
        assertEquals("02", info.getViewedSat());
        assertEquals(2, info.numberOfSatellites());
        Satellite first = info.getSatellite(0);
        assertEquals("01", first.getID());
        assertEquals("40", first.getElevation());
        assertEquals("083", first.getAzimut());
        assertEquals("46", first.getSNR());
        Satellite second = info.getSatellite(1);
        // The second satellite has an empty elevation field, which is expected as "0".
        assertEquals("0", second.getElevation());
        assertEquals("308", second.getAzimut());
        assertEquals("41", second.getSNR());

        LocationEvent empty = locations.poll(5, SECONDS);
        // The RMC sentence with status V and empty speed and course fields gives an invalid event
        // with 0.0 for both.
        assertEquals(0.0, empty.getSpeed());
        assertEquals(0.0, empty.getCourse());
        assertFalse(empty.isValid());
        assertEquals(0, infos.poll(5, SECONDS).numberOfSatellites());

        // no fix: empty position fields, an event without location all the same
        LocationEvent noFix = locations.poll(5, SECONDS);
        assertNull(noFix.getLocation());
        assertFalse(noFix.isValid());
        GpsInfoEvent noFixInfo = infos.poll(5, SECONDS);
        assertEquals("Invalid", noFixInfo.getData_validity());
        assertEquals(1, noFixInfo.numberOfSatellites());
        // No location events come after the last sentence, and getLocation returns the last event
        // sent.
        assertNull(locations.poll(500, MILLISECONDS));
        assertSame(noFix, monitor.getLocation());
        monitor.kill();
    }

    @Test
    @Timeout(30)
    void aMissingPortIsReported() throws Exception {
        // No COM7 file is written in the directory, so opening that port fails.
        System.setProperty("javax.comm.dir", ports.toString());
        Thread opening = new Thread(() -> new RealGPSMonitor("COM7", 4800));
        opening.start();
        // The constructor runs on its own thread, and the test closes the Fatal Error window it
        // brings up; join then expects that thread to end.
        SwingLookup.window("Fatal Error").dispose();
        opening.join();
    }
}

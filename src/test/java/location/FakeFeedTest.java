/*
 * Wires the LocationServer singleton to a FakeGPSMonitor and a FakeSatelliteInfoGenerator, then
 * checks what its two listener queues receive. Before boot, neither queue gets anything. After
 * boot, a location event from the monitor carries the default position with zero speed, altitude
 * and course. A GPS info event arrives with "Valid SPS" and 10 viewed satellites. Later info
 * events come from the satellite generator, with between 5 and 15 viewed satellites.
 */
package location;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import location.generators.FakeGPSMonitor;
import location.generators.FakeSatelliteInfoGenerator;

/** The Fake feed as LocationTester wires it. */
class FakeFeedTest {

    @Test
    @Timeout(30)
    void serverRelaysFakeLocationsAndSatelliteInfoOnlyAfterBoot() throws Exception {
        LocationServer ls = LocationServer.getServer();
        BlockingQueue<LocationEvent> locations = new LinkedBlockingQueue<>();
        BlockingQueue<GpsInfoEvent> infos = new LinkedBlockingQueue<>();
        ls.addLocationListener(locations::add);
        ls.addGpsInfoListener(infos::add);

        FakeGPSMonitor fgm = new FakeGPSMonitor();
        ls.setLocationGenerator(fgm);
        FakeSatelliteInfoGenerator satellites = new FakeSatelliteInfoGenerator(fgm);
        // Waiting 1.5 seconds with no event shows that a generator set before boot is not relayed
        // yet.
        assertNull(locations.poll(1500, MILLISECONDS));
        assertNull(infos.poll());

        ls.boot();
        LocationEvent le = locations.poll(3, SECONDS);
        assertNotNull(le);
        assertSame(fgm, le.getSource());
        assertEquals(FakeGPSMonitor.DEFAULT_LATITUDE, le.getLocation().getLatitude());
        assertEquals(FakeGPSMonitor.DEFAULT_LONGITUDE, le.getLocation().getLongitude());
        assertNotNull(le.getDate());
        assertEquals(0.0, le.getSpeed());
        assertEquals(0.0, le.getAltitude());
        assertEquals(0.0, le.getCourse());

        // The first info event is expected to report 10 viewed satellites, a fixed count, while
        // later ones vary.
        GpsInfoEvent first = infos.poll(3, SECONDS);
        assertEquals("Valid SPS", first.getData_validity());
        assertEquals("10", first.getViewedSat());
        GpsInfoEvent later = first;
        // Polls until an info event arrives that is a different object from the first one, each
        // poll waiting up to 8 seconds.
        while (later == first) {
            later = infos.poll(8, SECONDS);
        }
        assertNotSame(first, later);
        assertSame(satellites, later.getSource());
        int viewed = Integer.parseInt(later.getViewedSat());
        assertTrue(viewed >= 5 && viewed <= 15);
        fgm.kill();
    }
}

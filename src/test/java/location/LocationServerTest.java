/*
 * Boots the LocationServer singleton with no generator set, and expects it to relay location
 * events from a FakeGPSMonitor of its own, about one second apart. Once the server is booted,
 * setLocationGenerator with another monitor has no effect, and a removed listener gets nothing
 * more. After the monitor is killed no more events arrive, and the last one received is the
 * monitor's current location.
 */
package location;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import location.generators.FakeGPSMonitor;

class LocationServerTest {

    @Test
    @Timeout(30)
    void bootWithoutGeneratorRelaysAFakeMonitorUntilKilled() throws Exception {
        LocationServer ls = LocationServer.getServer();
        BlockingQueue<LocationEvent> kept = new LinkedBlockingQueue<>();
        BlockingQueue<LocationEvent> removed = new LinkedBlockingQueue<>();
        LocationListener removedListener = removed::add;
        ls.addLocationListener(kept::add);
        ls.addLocationListener(removedListener);

        ls.boot();
        assertTrue(ls.isBooted());
        LocationEvent le = kept.poll(3, SECONDS);
        assertNotNull(le);
        LocationGenerator lg = (LocationGenerator) le.getSource();
        assertTrue(lg instanceof FakeGPSMonitor);

        // once booted, another generator is ignored
        FakeGPSMonitor other = new FakeGPSMonitor(false);
        ls.setLocationGenerator(other);

        ls.removeLocationListener(removedListener);
        removed.clear();
        LocationEvent next = kept.poll(3, SECONDS);
        // Two successive events are expected 1000 ms apart, give or take 200.
        assertEquals(1000, next.getDate().getTime() - le.getDate().getTime(), 200);
        // The source is still the first monitor, so the generator set after boot was ignored.
        assertSame(lg, next.getSource());

        lg.kill();
        other.kill();
        // The wait lets any event already under way arrive. The queue is then drained, so last
        // ends up as the final event delivered.
        Thread.sleep(1500);
        LocationEvent last = next;
        while (!kept.isEmpty()) {
            last = kept.poll();
        }
        assertSame(last, lg.getLocation());
        assertTrue(removed.isEmpty());
        // A further 1.5 seconds with no event shows the killed monitor sends nothing more.
        assertNull(kept.poll(1500, MILLISECONDS));
    }
}

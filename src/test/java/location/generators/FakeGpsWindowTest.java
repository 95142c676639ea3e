/*
 * Drives the FakeGPSMonitor window and checks that its buttons, arrow keys and reset button move
 * the next position, held in currLat and currLong, one step at a time from where the previous move
 * left it. Presses first go through doClick on the event thread. A real mouse click and real key
 * presses through java.awt.Robot then show that arrow keys still work when a button has focus. The
 * next-position labels must match the monitor, and a location event broadcast afterwards must
 * carry the new position, with the current-position label updated to match.
 */
package location.generators;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import location.LocationEvent;
import location.SwingLookup;

class FakeGpsWindowTest {
    /**
     * East, west and the arrow keys are expected to move longitude by this same step size.
     */
    static final double STEP = FakeGPSMonitor.DEFAULT_LAT_STEP_SIZE;
    final double lat0 = FakeGPSMonitor.DEFAULT_LATITUDE.toSexagesimal();
    final double lon0 = FakeGPSMonitor.DEFAULT_LONGITUDE.toSexagesimal();

    @Test
    @Timeout(30)
    void buttonsAndArrowKeysMoveTheNextPositionAndTheBroadcastCarriesIt() throws Exception {
        FakeGPSMonitor fgm = new FakeGPSMonitor();
        FakeGPSgui gui = fgm.gui;
        BlockingQueue<LocationEvent> events = new LinkedBlockingQueue<>();
        fgm.addLocationListener(events::add);

        SwingUtilities.invokeAndWait(() -> gui.nb.doClick());
        // The moves add up: north gives (lat0+S, lon0), then south-west gives (lat0, lon0-S), then
        // north-east gives (lat0+S, lon0), where S is STEP.
        assertNext(fgm, lat0 + STEP, lon0);
        SwingUtilities.invokeAndWait(() -> gui.swb.doClick());
        assertNext(fgm, lat0, lon0 - STEP);
        SwingUtilities.invokeAndWait(() -> gui.neb.doClick());
        assertNext(fgm, lat0 + STEP, lon0);

        // a real click leaves the focus on the east button; the arrow key still moves north
        Robot robot = new Robot();
        click(robot, gui.eb);
        assertNext(fgm, lat0 + STEP, lon0 + STEP);
        // each key is released at once, before the display's auto-repeat starts
        robot.keyPress(KeyEvent.VK_UP);
        robot.keyRelease(KeyEvent.VK_UP);
        robot.waitForIdle();
        robot.keyPress(KeyEvent.VK_LEFT);
        robot.keyRelease(KeyEvent.VK_LEFT);
        robot.waitForIdle();
        // Up, then left, from (lat0+S, lon0+S) gives (lat0+2S, lon0).
        assertNext(fgm, lat0 + 2 * STEP, lon0);
        assertEquals(fgm.currLat.toString(), gui.nxtLatLabel.getText());
        assertEquals(fgm.currLong.toString(), gui.nxtLongLabel.getText());

        events.clear();
        // The first event after the clear is dropped because it may have been built before the
        // last move; the second one is checked.
        events.poll(3, SECONDS);
        LocationEvent le = events.poll(3, SECONDS);
        assertEquals(lat0 + 2 * STEP, le.getLocation().getY(), 1e-9);
        assertEquals(lon0, le.getLocation().getX(), 1e-9);
        // An empty invokeAndWait lets label updates already queued on the event thread run before
        // the label is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(le.getLocation().getLatitude().toString(), gui.currLatLabel.getText());

        SwingUtilities.invokeAndWait(() -> SwingLookup.component(gui, AbstractButton.class, b -> b.getText().equals("Reset Position")).doClick());
        assertNext(fgm, lat0, lon0);
        fgm.kill();
    }

    /**
     * Compares the monitor's next position, not a broadcast one, with the expected decimal
     * degrees.
     */
    private void assertNext(FakeGPSMonitor fgm, double lat, double lon) {
        assertEquals(lat, fgm.currLat.toSexagesimal(), 1e-9);
        assertEquals(lon, fgm.currLong.toSexagesimal(), 1e-9);
    }

    private static void click(Robot robot, JButton b) {
        robot.waitForIdle();
        Point p = b.getLocationOnScreen();
        robot.mouseMove(p.x + b.getWidth() / 2, p.y + b.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }
}

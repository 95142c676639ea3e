/*
 * Drives InputDialog with a real mouse and keyboard through java.awt.Robot, in three rounds:
 * clicking OK, pressing Enter on a focused OK button, and clicking Cancel. Each round builds the
 * dialog off the test thread with ask, so the test can act on it while it is open. The test then
 * finds the dialog by its title with await, fills its field and presses a button. OK and Enter
 * must give the typed text with isOK true. Cancel must give isOK false and a null input, even
 * though text was typed.
 */
package calvovo.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import location.SwingLookup;

class InputDialogTest {

    @Test
    @Timeout(30)
    void okOrEnterGivesTheTextAndCancelGivesNone() throws Exception {
        Robot robot = new Robot();

        CompletableFuture<InputDialog> typed = ask();
        InputDialog dialog = await();
        dialog.field.setText("COM6");
        click(robot, button(dialog, "OK"));
        InputDialog done = typed.get(5, TimeUnit.SECONDS);
        assertTrue(done.isOK());
        assertEquals("COM6", done.getInput());

        CompletableFuture<InputDialog> entered = ask();
        dialog = await();
        dialog.field.setText("4800");
        Button ok = button(dialog, "OK");
        ok.requestFocus();
        // The delay lets the focus request take effect before Enter is pressed, so the key goes to
        // the OK button.
        robot.delay(300);
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        assertEquals("4800", entered.get(5, TimeUnit.SECONDS).getInput());

        CompletableFuture<InputDialog> cancelled = ask();
        dialog = await();
        dialog.field.setText("typed");
        click(robot, button(dialog, "Cancel"));
        done = cancelled.get(5, TimeUnit.SECONDS);
        assertFalse(done.isOK());
        assertNull(done.getInput());
    }

    private static CompletableFuture<InputDialog> ask() {
        return CompletableFuture.supplyAsync(() -> new InputDialog(new Frame(), "Port", "Port:"));
    }

    /**
     * window waits until a window titled "Port" is showing. The extra 300 ms lets it finish
     * appearing before its field and buttons are used.
     */
    private static InputDialog await() throws InterruptedException {
        Window dialog = SwingLookup.window("Port");
        Thread.sleep(300);
        return (InputDialog) dialog;
    }

    private static Button button(Container c, String label) {
        return SwingLookup.component(c, Button.class, b -> b.getLabel().equals(label));
    }

    /**
     * Clicks the centre of c in screen coordinates. It then waits for the event queue to go idle,
     * so the click is handled before the test goes on.
     */
    private static void click(Robot robot, Component c) {
        Point p = c.getLocationOnScreen();
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }
}

/*
 * Checks that GPSReceiverSettingsDialog passes settings to its callback only when the input is
 * accepted. The dialog is built on its own thread; the test finds it by title, types a port and a
 * baud rate, and presses OK. For each refused entry it closes the "Error" window that appears.
 * ttyS0, a negative baud and a non-numeric baud are all refused, so the callback stays unset. COM3
 * at 9600 is passed on, and the building thread then ends.
 */
package location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class GPSReceiverSettingsDialogTest {

    @Test
    @Timeout(30)
    void okPassesOnlyACommPortAndANonNegativeBaud() throws Exception {
        AtomicReference<GPSReceiverSettings> settings = new AtomicReference<>();
        Thread asking = new Thread(() -> new GPSReceiverSettingsDialog(new JFrame(), settings::set));
        asking.start();
        GPSReceiverSettingsDialog dialog = (GPSReceiverSettingsDialog) SwingLookup.window("GPS ReceiverSettings");

        enter(dialog, "ttyS0", "4800");
        SwingLookup.window("Error").dispose();
        enter(dialog, "COM3", "-1");
        SwingLookup.window("Error").dispose();
        enter(dialog, "COM3", "fast");
        SwingLookup.window("Error").dispose();
        assertNull(settings.get());

        enter(dialog, "COM3", "9600");
        // join returns once the dialog thread has finished, after the valid entry is accepted.
        asking.join();
        assertEquals("COM3", settings.get().getPort());
        assertEquals(9600, settings.get().getBaud());
    }

    /** Types port and baud into the dialog and presses OK, which may open a modal error. */
    private static void enter(GPSReceiverSettingsDialog dialog, String port, String baud) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            dialog.portTF.setText(port);
            dialog.baudTF.setText(baud);
        });
        // OK is pressed with invokeLater, not invokeAndWait. A refused entry opens a modal Error
        // dialog, and that would hold up invokeAndWait until the dialog was closed.
        SwingUtilities.invokeLater(() -> SwingLookup.component(dialog, AbstractButton.class, b -> b.getText().equals("OK")).doClick());
    }
}

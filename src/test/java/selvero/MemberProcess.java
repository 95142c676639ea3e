package selvero;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import location.Latitude;
import location.Longitude;
import location.SwingLookup;
import location.generators.FakeGPSMonitor;
import selvero.impl.BeaconingDetector;
import selvero.impl.SinglePhaseDisseminator;

/**
 * One group member in a JVM of its own, as GroupManager.main makes it, driven by lines on stdin.
 * Arguments: port, then "safe" and the longitude and longitude step in degrees (a TestFrame with
 * its own FakeGPSMonitor at latitude 0), or "beacon" (a BeaconingDetector, no location).
 * Commands: start, stop, pause, resume, exit, east (clicks the Fake GPS window's east button),
 * info (prints the Group Info window's lists) and junk (sends datagrams that hold no beacon to the
 * beacon port); each is answered by "done" and the command. The JVM ends with its input.
 */
public class MemberProcess {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        GroupManager.TestFrame frame = null;
        GroupManager manager = null;
        if (args[1].equals("safe")) {
            FakeGPSMonitor fgm = new FakeGPSMonitor(500L, new Latitude(0.0),
                    new Longitude(Double.parseDouble(args[2])), FakeGPSMonitor.DEFAULT_LAT_STEP_SIZE,
                    Double.parseDouble(args[3]), true);
            frame = new GroupManager.TestFrame(port, fgm, 200000.0);
        } else {
            manager = new GroupManager(port, new BeaconingDetector(6001, "230.0.0.1", 1000),
                    new SinglePhaseDisseminator(1), true);
            manager.addGroupChangedListener(gce -> System.out.println("New Group: " + gce.getNewGroup()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String cmd; (cmd = in.readLine()) != null; ) {
            if (cmd.equals("east")) {
                Window window = SwingLookup.window("Fake GPS Unit");
                SwingUtilities.invokeAndWait(() -> SwingLookup.component(window, AbstractButton.class,
                        b -> b.getActionCommand().equals("east")).doClick());
            } else if (cmd.equals("junk")) {
                ByteArrayOutputStream string = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(string)) {
                    out.writeObject("no beacon");
                }
                try (DatagramSocket socket = new DatagramSocket()) {
                    InetAddress group = InetAddress.getByName("230.0.0.1");
                    socket.send(new DatagramPacket(new byte[] { 1, 2, 3 }, 3, group, 6001));
                    socket.send(new DatagramPacket(string.toByteArray(), string.size(), group, 6001));
                }
            } else if (cmd.equals("info")) {
                StringBuilder sb = new StringBuilder("Info:");
                Window window = SwingLookup.window("Group Info");
                SwingUtilities.invokeAndWait(() -> lists(window, sb));
                System.out.println(sb);
            } else if (frame != null) {
                frame.actionPerformed(new ActionEvent(frame, 0, cmd));
            } else if (cmd.equals("start")) {
                manager.connect();
            } else if (cmd.equals("stop")) {
                manager.disconnect();
            }
            System.out.println("done " + cmd);
        }
        System.exit(0);
    }

    private static void lists(Container c, StringBuilder sb) {
        for (Component child : c.getComponents()) {
            if (child instanceof JList) {
                ListModel m = ((JList) child).getModel();
                sb.append(" |");
                for (int i = 0; i < m.getSize(); i++) { sb.append(' ').append(m.getElementAt(i)); }
            } else if (child instanceof Container) {
                lists((Container) child, sb);
            }
        }
    }
}

/*
 * Stand-in for the javax.comm serial port API, which no registry serves: a
 * port is a file in one folder (see below).  Only what
 * location.generators.RealGPSMonitor uses is here.
 */
package javax.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Names a serial port.  The ports are the files of the folder given by the
 * system property javax.comm.dir (default /dev): the file COM6 there, a
 * device, a pseudo-terminal, a FIFO or a plain file of recorded NMEA text,
 * is the port COM6.
 */
public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;

    /** Names of the ports open now. */
    static final Set<String> openPorts = new HashSet<String>();

    private final File file;

    private CommPortIdentifier(File file) {
        this.file = file;
    }

    public static Enumeration getPortIdentifiers() {
        Vector ports = new Vector();
        File[] files = new File(System.getProperty("javax.comm.dir", "/dev")).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory())
                    ports.add(new CommPortIdentifier(files[i]));
            }
        }
        return ports.elements();
    }

    public int getPortType() {
        return PORT_SERIAL;
    }

    public String getName() {
        return file.getName();
    }

    /**
     * Opens the port's file for reading.  A port already open is refused.
     */
    public CommPort open(String appName, int timeout) throws PortInUseException {
        synchronized (openPorts) {
            if (!openPorts.add(getName()))
                throw new PortInUseException();
        }
        try {
            return new SerialPort(getName(), new FileInputStream(file));
        } catch (FileNotFoundException e) {
            synchronized (openPorts) {
                openPorts.remove(getName());
            }
            throw new PortInUseException();
        }
    }
}

/*
 * Stand-in for the javax.comm serial port API, which no registry serves: the
 * port reads the file that CommPortIdentifier names.  Only what
 * location.generators.RealGPSMonitor uses is here.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.TooManyListenersException;

/**
 * A serial port read from a file.  Once a listener is added and
 * notifyOnDataAvailable(true) set, a daemon thread sends it DATA_AVAILABLE
 * events while bytes wait to be read, until close().
 */
public class SerialPort extends CommPort {
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final String name;
    private final InputStream in;
    private volatile boolean open = true;
    private volatile boolean notify = false;
    private SerialPortEventListener listener;
    private int baud, dataBits, stopBits, parity;

    SerialPort(String name, InputStream in) {
        this.name = name;
        this.in = in;
    }

    public InputStream getInputStream() throws IOException {
        return in;
    }

    public void notifyOnDataAvailable(boolean enable) {
        notify = enable;
    }

    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (baud < 1)
            throw new UnsupportedCommOperationException();
        this.baud = baud;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    public synchronized void addEventListener(SerialPortEventListener l)
            throws TooManyListenersException {
        if (listener != null)
            throw new TooManyListenersException();
        listener = l;
        Thread poller = new Thread("SerialPort " + name) {
            public void run() {
                poll();
            }
        };
        poller.setDaemon(true);
        poller.start();
    }

    private void poll() {
        while (open) {
            try {
                Thread.sleep(50);
                while (open && notify && in.available() > 0)
                    listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
            } catch (IOException e) {
                return;
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void close() {
        open = false;
        try {
            in.close();
        } catch (IOException e) {
        }
        synchronized (CommPortIdentifier.openPorts) {
            CommPortIdentifier.openPorts.remove(name);
        }
    }
}

/*
 * Stand-in for the javax.comm serial port API, which no registry serves.
 * Only what location.generators.RealGPSMonitor uses is here.
 */
package javax.comm;

import java.util.EventObject;

/**
 * An event on a serial port.  DATA_AVAILABLE is the only kind sent here.
 */
public class SerialPortEvent extends EventObject {
    public static final int DATA_AVAILABLE = 1;

    private final int eventType;

    public SerialPortEvent(SerialPort source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}

/*
 * Stand-in for the javax.comm serial port API, which no registry serves.
 * Only what location.generators.RealGPSMonitor uses is here.
 */
package javax.comm;

import java.util.EventListener;

/**
 * Receives the events of a serial port.
 */
public interface SerialPortEventListener extends EventListener {
    public void serialEvent(SerialPortEvent event);
}

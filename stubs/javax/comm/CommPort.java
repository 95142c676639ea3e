/*
 * Stand-in for the javax.comm serial port API, which no registry serves: a
 * port is a file in one folder (see CommPortIdentifier).  Only what
 * location.generators.RealGPSMonitor uses is here.
 */
package javax.comm;

/**
 * A communications port.  SerialPort is the only kind there is here.
 */
public abstract class CommPort {
}

/*
 * Stand-in for the javax.comm serial port API, which no registry serves.
 * Only what location.generators.RealGPSMonitor uses is here.
 */
package javax.comm;

/**
 * Thrown when a port that is already open is opened again.
 */
public class PortInUseException extends Exception {
}

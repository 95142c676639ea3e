/*
 * Stand-in for the javax.comm serial port API, which no registry serves.
 * Only what location.generators.RealGPSMonitor uses is here.
 */
package javax.comm;

/**
 * Thrown when a port's settings cannot be applied.
 */
public class UnsupportedCommOperationException extends Exception {
}

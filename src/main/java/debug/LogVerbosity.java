/*
 * Log levels from NONE to VERBOSE, in order of increasing detail.
 */
package debug;

public enum LogVerbosity {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}

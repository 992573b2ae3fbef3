/*
 * Holds a log level, WARN until set; the field is volatile, so other threads see a new level.
 */
package debugimpl;

import debug.LogVerbosity;

public class DebugSettingsImpl {
    private volatile LogVerbosity logLevel = LogVerbosity.WARN;

    public LogVerbosity getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogVerbosity logLevel) {
        this.logLevel = logLevel;
    }
}

/*
 * Wraps a shared log4j logger behind a per-instance switch and minimum level, so callers log
 * through info or error and only messages that pass the switch and threshold reach log4j. forceLog
 * skips both checks.
 */
package ai.caltevik.apisuite.mirror.agent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SDKLogger {

    /**
     * Static, so every SDKLogger instance writes to the same log4j logger and only its own flag
     * and level differ.
     */
    private static final Logger log = LogManager.getLogger(SDKLogger.class);

    public enum LogLevel { DEBUG, INFO, WARN, ERROR }

    private final boolean loggingEnabled;
    private final LogLevel logLevel;

    public SDKLogger(final boolean loggingEnabled, final LogLevel logLevel) {
        this.loggingEnabled = loggingEnabled;
        this.logLevel = logLevel;
    }

    public void info(final String message) {
        if (canLog(LogLevel.INFO)) {
            log.info(message);
        }
    }

    public void error(final String message) {
        if (canLogError()) {
            log.error(message);
        }
    }

    public void error(final String message, final Throwable throwable) {
        if (canLogError()) {
            log.error(message, throwable);
        }
    }

    public boolean canLogError() {
        return canLog(LogLevel.ERROR);
    }

    /**
     * Logs the message even when logging is disabled or set to a higher level
     */
    public void forceLog(final String message) {
        log.info(message);
    }

    /**
     * Compares enum order DEBUG < INFO < WARN < ERROR; with logLevel WARN, INFO gives a negative
     * result and is dropped, while ERROR passes, and when loggingEnabled is false nothing passes.
     */
    private boolean canLog(final LogLevel level) {
        return loggingEnabled && level.compareTo(logLevel) >= 0;
    }
}

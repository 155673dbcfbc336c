package com.telteria.client.utilities;

import java.util.logging.Level;

/**
 * Writes through the java.util.logging logger named after the component, at INFO.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    public Logger(String component) {
        // Loggers built with the same component name share one underlying logger.
        this.logger = java.util.logging.Logger.getLogger(component);
    }

    public boolean isLoggingEnabled() {
        // Follows the level set for this logger or its parents.
        return logger.isLoggable(Level.INFO);
    }

    public void log(String message) {
        logger.info(message);
    }
}

/*
 * Wraps one java.util.logging logger named com.fr in a single shared instance; both error methods
 * log at SEVERE, and the second also records the throwable's stack trace.
 */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's log, over java.util.logging under the name com.fr.
 */
public class FRLogger {

    private static final FRLogger LOGGER = new FRLogger();

    private final Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}

package com.fenvolin.lib.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the base framework's logger factory (not served by any registry): one Logger per
 * tag.
 */
public final class LoggerFactory {
    private static final Map<String, Logger> LOGGERS = new HashMap<>();

    private LoggerFactory() {
    }

    public static synchronized Logger getLogger(String tag) {
        Logger logger = LOGGERS.get(tag);
        if (logger == null) {
            logger = new Logger(tag);
            LOGGERS.put(tag, logger);
        }
        return logger;
    }
}

package com.fenvolin.qualator.buyer.util;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * Stand-in for the buyer app's log utility (not served by any registry): the app-wide logger,
 * tag "buyer".
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static Logger getLogger() {
        return LoggerFactory.getLogger("buyer");
    }
}

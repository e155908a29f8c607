package com.jalnelix.android.wdb.business.tool;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the host app's number formatting helper (not served by any registry).
 */
public final class NumberParser {
    private NumberParser() {
    }

    /** value / divisor as plain text with at most two decimals and no trailing zeros: (1990, 100) gives "19.9". */
    public static String parseDivision(long value, int divisor) {
        return BigDecimal.valueOf(value)
                .divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }
}

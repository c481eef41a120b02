/*
 * Stand-in for the platform's number helper: whether a text is a decimal number, and such a text
 * rounded (half up) to a number of decimals.
 */
package com.misara.cbb.sdk.number;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public final class NumberUtils {
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

    private NumberUtils() {
    }

    public static boolean isDigit(String value) {
        return value != null && DECIMAL.matcher(value.trim()).matches();
    }

    public static String format(String value, int scale) {
        return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}

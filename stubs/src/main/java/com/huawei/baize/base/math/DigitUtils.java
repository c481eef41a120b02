/*
 * Stand-in for the platform's digit checks: whether a text is a whole number of digits, "0" included.
 */
package com.huawei.baize.base.math;

import java.util.regex.Pattern;

public final class DigitUtils {
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    private DigitUtils() {
    }

    /**
     * True for a non-empty run of digits ("0", "4", "12"); false for null, signs, blanks and other text.
     */
    public static boolean isDigitAllowZero(String value) {
        return value != null && DIGITS.matcher(value).matches();
    }
}

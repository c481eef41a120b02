/*
 * Stand-in for the platform's number-text checks: whether a text is a plain decimal number.
 */
package com.huawei.baize.base.math;

import java.util.regex.Pattern;

public final class DigitFloatUtils {
    private static final Pattern REAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

    private DigitFloatUtils() {
    }

    /**
     * True for an integer or decimal such as "12", "-3.5" or ".5"; false for null and other text.
     */
    public static boolean isReal(String value) {
        return value != null && REAL.matcher(value).matches();
    }
}

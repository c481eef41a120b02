/*
 * Stand-in for the platform's input checks: digit strings, numbers, and text that is safe inside
 * an SQL condition.
 */
package com.misara.cbb.sdk.check;

import java.util.regex.Pattern;

public final class SecurityCheck {
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    /**
     * Plain text (letters, digits, space and _ . : % - / , ( )), optionally in single quotes.
     */
    private static final Pattern SQL_TEXT = Pattern.compile("'?[\\p{L}\\p{N}_ .:%/,()-]*'?");

    private SecurityCheck() {
    }

    public static boolean isDigits(String value) {
        return value != null && DIGITS.matcher(value).matches();
    }

    public static boolean isNumber(String value) {
        return value != null && NUMBER.matcher(value.trim()).matches();
    }

    /**
     * True for text that cannot end a quoted SQL literal or start a comment or a new statement.
     */
    public static boolean isSqlStr(String value) {
        return value != null && SQL_TEXT.matcher(value).matches() && !value.contains("--");
    }
}

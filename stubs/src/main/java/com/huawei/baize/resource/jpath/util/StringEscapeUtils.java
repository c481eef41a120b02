/*
 * Stand-in for the platform's escape helpers: undoes JSON string escapes (\" \\ \n \\uXXXX ...).
 */
package com.huawei.baize.resource.jpath.util;

public final class StringEscapeUtils {
    private StringEscapeUtils() {
    }

    public static String unescape(String text) {
        return org.apache.commons.text.StringEscapeUtils.unescapeJson(text);
    }
}

/*
 * Stand-in for the platform's column name helper. Inventory columns are named r<resType>_p<property>
 * and data columns r<resType>_i<indicator> (either letter case); parsing gives {resType, id}.
 */
package com.misara.cbb.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NameUtil {
    private static final Pattern INV_COL = Pattern.compile("[rR](\\d+)_[pP](\\d+)");

    private static final Pattern DATA_COL = Pattern.compile("[rR](\\d+)_[iI](\\d+)");

    private NameUtil() {
    }

    public static boolean isInvColName(String name) {
        return name != null && INV_COL.matcher(name).matches();
    }

    public static String[] parseInvColName(String name) {
        return parse(INV_COL, name);
    }

    public static boolean isDataColName(String name) {
        return name != null && DATA_COL.matcher(name).matches();
    }

    public static String[] parseDataColName(String name) {
        return parse(DATA_COL, name);
    }

    private static String[] parse(Pattern pattern, String name) {
        if (name == null) {
            return null;
        }
        Matcher m = pattern.matcher(name);
        return m.matches() ? new String[] {m.group(1), m.group(2)} : null;
    }
}

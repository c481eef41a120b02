/*
 * Stand-in for the platform's string conversions: a list joined into one text.
 */
package com.huawei.baize.base.string;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class StringConvertUtils {
    private StringConvertUtils() {
    }

    /**
     * The entries joined with the separator; "" for a null or empty list.
     */
    public static String listToString(List<String> list, String separator) {
        if (list == null) {
            return "";
        }
        return StringUtils.join(list, separator);
    }
}

/*
 * Stand-in for the report framework's time display helper: an epoch-millisecond time as the text
 * shown in exports, "yyyy/MM/dd HH:mm:ss ZZZ" in the JVM's time zone.
 */
package com.ralledor.framework.report.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public final class TimeUtil {
    private static final String FORMAT = "yyyy/MM/dd HH:mm:ss ZZZ";

    private TimeUtil() {
    }

    /**
     * A negative time is refused, so the callers fall back to their own pattern.
     */
    public static String getFormatTime(long time) throws ServiceException {
        if (time < 0) {
            throw new ServiceException("invalid time: " + time);
        }
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(time));
    }
}

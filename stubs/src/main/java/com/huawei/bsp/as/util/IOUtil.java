/*
 * Stand-in for the platform's IO helpers: closes a stream and ignores any failure.
 */
package com.huawei.bsp.as.util;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

public final class IOUtil {
    private IOUtil() {
    }

    /**
     * Closes the stream if not null; an IOException on close is dropped.
     */
    public static void closeIgnoringException(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }
}

package com.misara.app.report.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流关闭工具类
 */
public final class IOUtil {
    private IOUtil() {
    }

    /**
     * 关闭资源。A null resource is skipped and an IOException on close is dropped, so this can run
     * in a finally block.
     *
     * @param resource 待关闭的资源
     */
    public static void closeResource(Closeable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (IOException e) {
            // nothing left to do with a stream that cannot be closed
        }
    }
}

/*
 * Stand-in for the report framework's thread-bound request context: the REST resources put the
 * HttpContext of the call they serve here, so code further down the same thread can read it.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.roa.common.HttpContext;

public final class ThrdHttpContext {
    private static final ThreadLocal<HttpContext> CONTEXT = new ThreadLocal<>();

    private ThrdHttpContext() {
    }

    public static void setHttpContext(HttpContext context) {
        CONTEXT.set(context);
    }

    public static HttpContext getHttpContext() {
        return CONTEXT.get();
    }

    public static void removeHttpContext() {
        CONTEXT.remove();
    }
}

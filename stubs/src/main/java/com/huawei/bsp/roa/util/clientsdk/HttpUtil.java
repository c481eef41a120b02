/*
 * Stand-in for the platform's client SDK HTTP helper: picks the Content-Type of a request.
 */
package com.huawei.bsp.roa.util.clientsdk;

public final class HttpUtil {
    private static final String JSON = "application/json";

    private HttpUtil() {
    }

    /**
     * The first JSON type among the given ones, else the first one, else application/json.
     */
    public static String selectHeaderContentType(String[] contentTypes) {
        if (contentTypes == null || contentTypes.length == 0) {
            return JSON;
        }
        for (String type : contentTypes) {
            if (type != null && type.toLowerCase(java.util.Locale.ROOT).matches("application/(.+\\+)?json.*")) {
                return type;
            }
        }
        return contentTypes[0];
    }
}

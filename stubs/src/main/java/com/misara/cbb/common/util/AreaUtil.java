/*
 * Stand-in for the platform's area helper: the city (area) the caller works in, taken from the
 * request's "cityName" parameter; null when none is given (no area filter).
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.roa.common.HttpContext;

public final class AreaUtil {
    private AreaUtil() {
    }

    public static String getArea(HttpContext context) {
        String city = context.getHttpServletRequest().getParameter("cityName");
        return city == null || city.isEmpty() ? null : city;
    }
}

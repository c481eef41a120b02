/*
 * Copies the user's time-display cookies from the current request into a single Redis map entry as
 * UTF-8 JSON. setTimeFormat keeps only the six listed cookie names, and it still writes an empty
 * JSON object when none are present. Every call overwrites the same fixed key and field, so the
 * last caller's values replace earlier ones.
 */
package com.huawei.nce.reportservice.util;

import com.huawei.bsp.redis.oper.MapOper;
import com.huawei.bsp.roa.common.HttpContext;
import com.misara.cbb.common.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

public final class TimeFormatUtil {
    private static final MapOper<byte[]> PROXY = new MapOper<>("reportrdb", "reportrdb");

    private TimeFormatUtil() {

    }

    public static void setTimeFormat(HttpContext context) {
        List<String> cookieKey = Arrays.asList("timemode", "format", "user_time_a_lang", "user_time_show_dst",
            "timezone", "timezoneoffset");
        Cookie[] cookies = context.getHttpServletRequest().getCookies();
        Map<String, String> cookieMap = new HashMap<>();
        if (cookies != null) {
            for (Cookie cookie: cookies) {
                if (cookieKey.contains(cookie.getName())) {
                    // If a cookie name appears twice, the later value wins.
                    cookieMap.put(cookie.getName(), cookie.getValue());
                }
            }
        }
        PROXY.put("timeCookieMap", "timeCookieMap", JsonUtil.toJson(cookieMap).getBytes(StandardCharsets.UTF_8));
    }

}

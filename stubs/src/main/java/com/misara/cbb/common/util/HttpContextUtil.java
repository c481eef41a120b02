/*
 * Stand-in for the platform's request helper: the signed-in user and the caller's address of a
 * request, and its body. The user comes from the "userId" header (and "userName" when sent, else
 * the user id), as the other sign-in stand-ins read it.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.roa.common.HttpContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public final class HttpContextUtil {
    private HttpContextUtil() {
    }

    public static String getUserID(HttpContext context) {
        return context.getHttpServletRequest().getHeader("userId");
    }

    public static String getUserName(HttpContext context) {
        return getUserName(context.getHttpServletRequest());
    }

    public static String getUserName(HttpServletRequest request) {
        String name = request.getHeader("userName");
        return name == null || name.isEmpty() ? request.getHeader("userId") : name;
    }

    public static String getLoginAddress(HttpServletRequest request) {
        return request.getRemoteAddr();
    }

    /**
     * The request body as UTF-8 text.
     */
    public static String getRawContent(HttpContext context) {
        try {
            return IOUtils.toString(context.getHttpServletRequest().getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Stand-in for the web framework's safe HTTP helpers: a redirect that refuses a location carrying
 * line breaks (header injection).
 */
package com.huawei.wsf.core;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import com.huawei.org.owasp.esapi.errors.AccessControlException;

public final class HWHttpUtilities {
    private HWHttpUtilities() {
    }

    public static void sendRedirect(HttpServletResponse response, String location)
            throws IOException, AccessControlException {
        if (location == null || location.indexOf('\r') >= 0 || location.indexOf('\n') >= 0) {
            throw new AccessControlException("redirect refused: invalid location");
        }
        response.sendRedirect(location);
    }
}

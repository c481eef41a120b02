/*
 * Stand-in for the sign-in platform's token manager: reads the token of a request from its
 * headers, "userId" (the header the project's own code reads for the user) and "projectId".
 * A request without a userId header carries no token (null).
 */
package com.huawei.cloudsop.common.tokenhelper.token;

import javax.servlet.http.HttpServletRequest;

import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;

public final class CommonTokenManager {
    private static final CommonTokenManager INSTANCE = new CommonTokenManager();

    private CommonTokenManager() {
    }

    public static CommonTokenManager getInstanse() {
        return INSTANCE;
    }

    public OMToken parserOMToken(HttpServletRequest request) throws AuthServiceException {
        if (request == null) {
            throw new AuthServiceException("no request to read the token from");
        }
        String userId = request.getHeader("userId");
        if (userId == null || userId.isEmpty()) {
            return null;
        }
        return new OMToken(userId, request.getHeader("projectId"));
    }
}

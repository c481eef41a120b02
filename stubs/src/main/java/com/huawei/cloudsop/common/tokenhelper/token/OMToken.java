/*
 * Stand-in for the sign-in platform's token: the signed-in user and the project (region) they work in.
 */
package com.huawei.cloudsop.common.tokenhelper.token;

public class OMToken {
    private final String userID;

    private final String projectId;

    public OMToken(String userID, String projectId) {
        this.userID = userID;
        this.projectId = projectId;
    }

    public String getUserID() {
        return userID;
    }

    public String getProjectId() {
        return projectId;
    }
}

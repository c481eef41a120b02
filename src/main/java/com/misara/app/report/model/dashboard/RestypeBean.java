/*
 * Pairs a resource type id with its display name in two plain string fields with getters and
 * setters.
 */
package com.misara.app.report.model.dashboard;

public class RestypeBean {
    private String resName;

    private String resTypeID;

    public String getResName() {
        return resName;
    }

    public String getResTypeID() {
        return resTypeID;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setResTypeID(String resTypeID) {
        this.resTypeID = resTypeID;
    }
    
}

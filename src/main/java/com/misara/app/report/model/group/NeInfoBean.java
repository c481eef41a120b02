/*
 * Holds one element's uuid and its display name as plain strings with getters and setters.
 */
package com.misara.app.report.model.group;

public class NeInfoBean {

    private String uuid;
    
    private String showName;

    public String getUuid() {
        return uuid;
    }

    public String getShowName() {
        return showName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

}

/*
 * Holds a subnet's uuid and display name and the id of its parent subnet. Because the parent is a
 * plain string, callers link subnets into a hierarchy by matching ids.
 */
package com.misara.app.report.model.group;

public class SubnetInfoBean {
    private String uuid;

    private String showName;

    private String parentSubnetID;

    public String getUuid() {
        return uuid;
    }

    public String getShowName() {
        return showName;
    }

    public String getParentSubnetID() {
        return parentSubnetID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setParentSubnetID(String parentSubnetID) {
        this.parentSubnetID = parentSubnetID;
    }
}

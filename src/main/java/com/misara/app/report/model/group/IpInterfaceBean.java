/*
 * Describes one change to a resource's grouping. It holds the resource uuid, the new and old group
 * names, and two flags: one for deleting the group and one for deleting the resource. These are
 * plain accessors only; nothing here ties the flags to the names or checks them against each
 * other.
 */
package com.misara.app.report.model.group;

public class IpInterfaceBean {
    private String uuid;
    
    private String newGroupName;
    
    private String oldGroupName;
    
    /**
     * Because the boolean field is prefixed with is, its accessors are isDeletegroup and
     * setDeletegroup, and bean tools see the property as deletegroup.
     */
    private boolean isDeletegroup;
    
    private boolean isDeleteRes;

    public String getUuid() {
        return uuid;
    }


    public String getNewGroupName() {
        return newGroupName;
    }

    public String getOldGroupName() {
        return oldGroupName;
    }


    public boolean isDeletegroup() {
        return isDeletegroup;
    }


    public boolean isDeleteRes() {
        return isDeleteRes;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setNewGroupName(String newGroupName) {
        this.newGroupName = newGroupName;
    }

    public void setOldGroupName(String oldGroupName) {
        this.oldGroupName = oldGroupName;
    }


    public void setDeletegroup(boolean isDeletegroup) {
        this.isDeletegroup = isDeletegroup;
    }


    public void setDeleteRes(boolean isDeleteRes) {
        this.isDeleteRes = isDeleteRes;
    }
}

/*
 * Links a resource type and its display name to one indicator id and indicator name. It is a plain
 * holder with four string fields and matching accessors. It has no annotations, so any JSON
 * mapping follows the bean property names.
 */
package com.misara.app.report.model.dashboard;

public class MapCfgBean {
    private String resType;
    private String resTypeName;
    private String indiID;
    private String indiName;

    public String getResType() {
        return resType;
    }

    public String getResTypeName() {
        return resTypeName;
    }

    public String getIndiID() {
        return indiID;
    }

    public String getIndiName() {
        return indiName;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setResTypeName(String resTypeName) {
        this.resTypeName = resTypeName;
    }

    public void setIndiID(String indiID) {
        this.indiID = indiID;
    }

    public void setIndiName(String indiName) {
        this.indiName = indiName;
    }
}

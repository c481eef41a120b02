package com.misara.app.report.model.iweb;

/**
 * Sort order of an iweb query: the indicator or property id to sort by, and the order type
 * (ascending or descending).
 */
public class IwebOrder {
    private String type;
    private String name;

    @Override
    public String toString() {
        return "IwebOrder type=" + type + ", name=" + name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.misara.app.report.model.historydata;

/**
 * One export formula: the id of the column it fills and the method that computes it.
 */
public class Formula {
    private String id;
    private String method;

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}

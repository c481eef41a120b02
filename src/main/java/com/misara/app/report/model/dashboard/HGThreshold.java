/*
 * Carries two threshold strings, hStr and gStr, behind plain accessors; DashboardTopN holds one of
 * these as its threshold.
 */
package com.misara.app.report.model.dashboard;

public class HGThreshold {
    String hStr;
    String gStr;

    public String gethStr() {
        return hStr;
    }

    public void sethStr(String hStr) {
        this.hStr = hStr;
    }

    public String getgStr() {
        return gStr;
    }

    public void setgStr(String gStr) {
        this.gStr = gStr;
    }
}

/*
 * Holds a list of ResIndicatorData readings together with one HGThreshold and a long time value.
 * It has plain getters and setters and no logic, so callers fill all three and read them back as
 * one unit.
 */
package com.misara.app.report.model.dashboard;

import java.util.List;

public class DashboardTopN {
    List<ResIndicatorData> indiData;
    HGThreshold throldValue;
    long time;

    public List<ResIndicatorData> getIndiData() {
        return indiData;
    }

    public HGThreshold getThroldValue() {
        return throldValue;
    }

    public long getTime() {
        return time;
    }

    public void setIndiData(List<ResIndicatorData> indiData) {
        this.indiData = indiData;
    }

    public void setThroldValue(HGThreshold throldValue) {
        this.throldValue = throldValue;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

/*
 * Carries one timestamped peak-utilization sample: busy-period averages and maxima for utilization
 * and speed, with plain getters and setters. PeakUtilizationResult keeps a list of these as its
 * dataSet.
 */
package com.misara.app.report.model.historydata.ringdata;

public class PeakUtilizationASGData {
    // 时间戳
    private long   time = 0L;
    /**
     * Every metric starts at 0.0, so a sample whose values are never set reports zeros instead of
     * failing on a missing value.
     */
    private double utilizationBusyAverage = 0.0;
    private double speedBusyAverage = 0.0;
    private double utilizationMax = 0.0;
    private double speedMax = 0.0;

    // Getter
    public long getTime() {
        return this.time;
    }

    public double getUtilizationBusyAverage() {
        return this.utilizationBusyAverage;
    }

    public double getSpeedBusyAverage() {
        return this.speedBusyAverage;
    }

    public double getUtilizationMax() {
        return this.utilizationMax;
    }

    public double getSpeedMax() {
        return this.speedMax;
    }

    // Setter
    public void setTime(long time) {
        this.time = time;
    }

    public void setUtilizationBusyAverage(double utilizationBusyAverage) {
        this.utilizationBusyAverage = utilizationBusyAverage;
    }

    public void setSpeedBusyAverage(double speedBusyAverage) {
        this.speedBusyAverage = speedBusyAverage;
    }

    public void setUtilizationMax(double utilizationMax) {
        this.utilizationMax = utilizationMax;
    }

    public void setSpeedMax(double speedMax) {
        this.speedMax = speedMax;
    }
}

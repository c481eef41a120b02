/*
 * Holds one sample: a nullable Double value at a long time, optionally labelled with a ring name.
 * The two-argument constructor leaves ringName null. There is no no-argument constructor, so every
 * instance starts with a value and a time.
 */
package com.misara.app.report.model.historydata;

public class DataTimePoint {
    private Double val;

    private long time;

    private String ringName;

    public DataTimePoint(Double val,long time){
        this.val = val;
        this.time = time;
    }

    public DataTimePoint(Double val,long time,String ringName){
        this.val = val;
        this.time = time;
        this.ringName = ringName;
    }

    public Double getVal() {
        return val;
    }

    public long getTime() {
        return time;
    }

    public String getRingName() {
        return ringName;
    }

    public void setVal(Double val) {
        this.val = val;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }
}

package com.misara.app.report.model.historydata.ringdata;

import java.util.ArrayList;
import java.util.List;

public class RingConvergencePieChartData {
    String       sampleTitle   = "";
    int          numberOnePart        ;
    List<String> ringIDLst     = new ArrayList<String>();
    int          ringType             ;

    /**
     * @param sampleTitle the sampleTitle to set
     */
    public void setSampleTitle(String sampleTitle) {
        this.sampleTitle = sampleTitle;
    }

    /**
     * Builds a range label with Double.toString, e.g. 0.0 and 30.0 give "0.0-30.0"; a null
     * argument throws NullPointerException.
     */
    public void setSampleTitle(Double lowData, Double highData) {
        this.sampleTitle = lowData.toString() + "-" + highData.toString();
    }

    /**
     * Appends to the current list, which after setRingIDLst is the caller's own list; a null list
     * set there makes this throw.
     */
    public void addRingID(String ringID) {
        ringIDLst.add(ringID);
    }

    /**
     * @return the sampleTitle
     */
    public String getSampleTitle() {
        return this.sampleTitle;
    }

    /**
     * @return the numberOnePart
     */
    public int getNumberOnePart() {
        return this.numberOnePart;
    }

    /**
     * @return the ringIDLst
     */
    public List<String> getRingIDLst() {
        // Returns the live list, so changes made through it change this object.
        return this.ringIDLst;
    }

    /**
     * @return the ringType
     */
    public int getRingType() {
        return this.ringType;
    }

    /**
     * @param numberOnePart the numberOnePart to set
     */
    public void setNumberOnePart(int numberOnePart) {
        this.numberOnePart = numberOnePart;
    }

    /**
     * @param ringIDLst the ringIDLst to set
     */
    public void setRingIDLst(List<String> ringIDLst) {
        this.ringIDLst = ringIDLst;
    }

    /**
     * @param ringType the ringType to set
     */
    public void setRingType(int ringType) {
        this.ringType = ringType;
    }

}

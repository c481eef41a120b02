/*
 * Holds the inputs of a query: i, p and o condition lists, a resource object id and type id, a
 * period array, and a numeric date range. Only the period array is copied on both set and get, so
 * callers cannot change the stored array through a reference they hold. The lists are stored and
 * returned as given.
 */
package com.ralledor.app.sbf.report.bean;

import java.util.Arrays;
import java.util.List;

/**
 * i， p， o， period等属性对象类
 *
 */
public class QueryCondition {
    private List<ICondition> iCondition;

    private List<ICondition> pCondition;

    private List<OCondition> oCondition;

    private String resObjId;

    private String[] period;

    /**
     * dateFrom and dateTo are primitive doubles, so when they are unset they read as 0.0 rather
     * than null.
     */
    private double dateFrom;

    private double dateTo;

    private String resTypeId;

    public List<ICondition> getiCondition() {
        return iCondition;
    }

    public void setiCondition(List<ICondition> iCondition) {
        this.iCondition = iCondition;
    }

    public List<ICondition> getpCondition() {
        return pCondition;
    }

    public void setpCondition(List<ICondition> pCondition) {
        this.pCondition = pCondition;
    }

    public List<OCondition> getoCondition() {
        return oCondition;
    }

    public void setoCondition(List<OCondition> oCondition) {
        this.oCondition = oCondition;
    }

    /**
     * When period is null this returns a one-element array holding "", so a caller always gets at
     * least one element; for example, after setPeriod(null), getPeriod() returns {""}.
     */
    public String[] getPeriod() {
        if (null != period) {
            return Arrays.copyOf(period, period.length);
        }
        return new String[]{""};
    }

    /**
     * A non-null array is copied, so later edits to the caller's array do not reach this object;
     * null is stored as null, and getPeriod turns it into the {""} default.
     */
    public void setPeriod(String[] period) {
        if (null != period) {
            this.period = Arrays.copyOf(period, period.length);
        }else {
            this.period = null;
        }
    }

    public String getResObjId() {
        return resObjId;
    }

    public void setResObjId(String resObjId) {
        this.resObjId = resObjId;
    }

    public double getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(double dateFrom) {
        this.dateFrom = dateFrom;
    }

    public double getDateTo() {
        return dateTo;
    }

    public void setDateTo(double dateTo) {
        this.dateTo = dateTo;
    }

    public String getResTypeId() {
        return resTypeId;
    }

    public void setResTypeId(String resTypeId) {
        this.resTypeId = resTypeId;
    }
}

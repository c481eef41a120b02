/*
 * Extends the shared history-data request with top-N and paging fields. It can copy only the
 * inherited query fields into a plain HistoryDataReq. It can also slide the requested time window
 * back so that it ends at the latest time for which data exists. The period is mapped to a "w",
 * "M" or "d" unit for that lookup.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.misara.app.report.datasource.TimeDataSource;
import com.misara.cbb.data.history.HistoryDataReq;

public class PeakUtilizationOfASGReq extends HistoryDataReq {
    //每分钟
    private static final int UINT_MINTUE = 60;
    //每周
    private static final int UINT_WEEK = 10080;
    //每月
    private static final int UINT_MONTH = 43200;

    //TopValue
    private int topValue;
    //指标页码
    private int pageNumber;
    //每页记录数
    private int displayLength;


    /**
     * Builds a fresh HistoryDataReq from the nine inherited query fields. topValue, pageNumber and
     * displayLength are not part of the copy.
     */
    public HistoryDataReq getFather() {
        HistoryDataReq father = new HistoryDataReq();
        father.setEndTime(this.getEndTime());
        father.setFilter(this.getFilter());
        father.setIndicators(this.getIndicators());
        father.setOrder(this.getOrder());
        father.setPeriod(this.getPeriod());
        father.setProperties(this.getProperties());
        father.setRange(this.getRange());
        father.setStartTime(this.getStartTime());
        father.setType(this.getType());
        return father;
    }

    /**
     * Keeps the window length but moves the window earlier when the latest available time is
     * before the requested end. For example, start 1000, end 5000 and latest 4000 give start 0 and
     * end 4000.
     */
    public void setReqEffectiveTime() {
        Long endTime = this.getEndTime();
        Long startTime = this.getStartTime();
        Long timeInterval = endTime - startTime;
        TimeDataSource tds = new TimeDataSource();
        Long endT = tds.getLatestDateTime(this.getType(), this.getPeriodUnit(this.getPeriod()));
        // A result of -1 means no latest time was found, and the window stays as given. A latest
        // time at or after the requested end also leaves it unchanged.
        if (!endT.equals(-1L) && endT < endTime) {
            Long startT = endT - timeInterval;
            this.setStartTime(startT);
            this.setEndTime(endT);
        }
    }

    /**
     * 判断时间粒度是周，天还是月
     * 周: 返回w
     * 月：返回M
     * 日：返回d
     *
     * @param period 时间粒度
     * @return 时间粒度
     */
    private String getPeriodUnit(int period) {
        String unit = "d";
        // The period is divided by 60 before the comparison. So 604800 gives 10080 and maps to
        // "w", 2592000 gives 43200 and maps to "M", and any other value maps to "d".
        int unitNum = period / UINT_MINTUE;

        if (unitNum == UINT_WEEK) {
            unit = "w";
        } else if (unitNum == UINT_MONTH) {
            unit = "M";
        } else {
            unit = "d";
        }

        return unit;
    }

    public int getTopValue() {
        return topValue;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getDisplayLength() {
        return displayLength;
    }

    public void setTopValue(int topValue) {
        this.topValue = topValue;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setDisplayLength(int displayLength) {
        this.displayLength = displayLength;
    }
}

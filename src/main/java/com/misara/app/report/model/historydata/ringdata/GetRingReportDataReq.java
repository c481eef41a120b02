/*
 * History-data request that adds a list of ring IDs; getFather returns a plain HistoryDataReq
 * carrying the inherited query fields only.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.misara.cbb.data.history.HistoryDataReq;

import java.util.List;

/**
 * 获取环上报数据请求
 */
public class GetRingReportDataReq extends HistoryDataReq{

    /**
     * 环ID列表
     */
    private List<String> ringIDLst;

    /**
     * Copies the nine inherited values through getters and setters; ringIDLst stays behind on this
     * object.
     */
    public HistoryDataReq getFather(){
        HistoryDataReq father = new HistoryDataReq();
        father.setEndTime(getEndTime());
        father.setFilter(getFilter());
        father.setIndicators(getIndicators());
        father.setOrder(getOrder());
        father.setPeriod(getPeriod());
        father.setProperties(getProperties());
        father.setRange(getRange());
        father.setStartTime(getStartTime());
        father.setType(getType());

        return father;
    }

    public List<String> getRingIDLst() {
        return ringIDLst;
    }

    public void setRingIDLst(List<String> ringIDLst) {
        this.ringIDLst = ringIDLst;
    }
}

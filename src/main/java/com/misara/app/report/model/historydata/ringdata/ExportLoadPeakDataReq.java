/*
 * Extends the inherited export request with one int, selectLevel, which defaults to 0 and has a
 * plain getter and setter.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.misara.app.report.model.historydata.ExportHisDataReq;

/**
 *@Description: 导出环高负荷数据请求
 */
public class ExportLoadPeakDataReq extends ExportHisDataReq {

    /**
     * 选择告警级别
     */
    private int selectLevel;

    public int getSelectLevel() {
        return selectLevel;
    }

    public void setSelectLevel(int selectLevel) {
        this.selectLevel = selectLevel;
    }
}

/*
 * Response wrapper holding one list of RingReportData entries, with a plain getter and setter.
 */
package com.misara.app.report.model.historydata.ringdata;

import java.util.List;

/**
 * 获取环上报数据响应
 */
public class GetRingReportDataRsp {

    /**
     * 环上报数据列表
     */
    private List<RingReportData> reportDataLst;

    public List<RingReportData> getReportDataLst() {
        return reportDataLst;
    }

    public void setReportDataLst(List<RingReportData> reportDataLst) {
        this.reportDataLst = reportDataLst;
    }
}

/*
 * Mutable bean with plain getters and setters holding a convergence ring export's file name,
 * column headers and its GetRingReportDataReq query.
 */
package com.misara.app.report.model.historydata.ringdata;

import java.util.List;

/**
 * 导出环汇聚比报表请求：文件名、表头和环上报数据查询
 */
public class ExptConvgencyRingReportDataReq {

    private String fileName;

    /**
     * The setter stores the caller's list itself, so later changes to that list show here.
     */
    private List<String> headers;

    private GetRingReportDataReq queryReq;

    public String getFileName() {
        return fileName;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public GetRingReportDataReq getQueryReq() {
        return queryReq;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void setQueryReq(GetRingReportDataReq queryReq) {
        this.queryReq = queryReq;
    }
}

/*
 * Mutable bean with plain getters and setters holding a top-N export's file name, column headers
 * and the top-N query it wraps.
 */
package com.misara.app.report.model.historydata;

import com.misara.cbb.data.history.HistoryTopDataReq;

import java.util.List;

/**
 * File name and header list for a top-N export, plus the top-N query it wraps.
 */
public class ExportReportTopNDataReq {
    private String fileName;
    /**
     * setHeaders keeps the caller's list rather than copying it, so later changes to that list
     * show here.
     */
    private List<String> headers;
    /**
     * Null until setQueryReq is called; getQueryReq returns it unchecked.
     */
    private HistoryTopDataReq queryReq;

    public String getFileName() {
        return fileName;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public HistoryTopDataReq getQueryReq() {
        return queryReq;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void setQueryReq(HistoryTopDataReq queryReq) {
        this.queryReq = queryReq;
    }
}

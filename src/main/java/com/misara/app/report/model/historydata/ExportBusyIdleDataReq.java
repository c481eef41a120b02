/*
 * Requests an export of busy/idle history data: the output file name, the column headers and the
 * HistoryBusyIdleReq to run. getHistoryDataReq exposes the plain history request held inside that
 * query.
 */
package com.misara.app.report.model.historydata;

import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;

import java.util.List;

public class ExportBusyIdleDataReq {
    private String fileName;
    private List<String> headers;
    private HistoryBusyIdleReq queryReq;

    /**
     * Delegates to queryReq without a check, so calling it before setQueryReq throws a
     * NullPointerException.
     */
    public HistoryDataReq getHistoryDataReq(){
        return queryReq.getHistoryDataReq();
    }
    public String getFileName() {
        return fileName;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public HistoryBusyIdleReq getQueryReq() {
        return queryReq;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void setQueryReq(HistoryBusyIdleReq queryReq) {
        this.queryReq = queryReq;
    }
}

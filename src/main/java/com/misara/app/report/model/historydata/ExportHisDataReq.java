/*
 * Requests an export of history data to a file. It carries the HistoryDataReq to run, the file
 * name and type, column headers, chart entries, string metadata and title maps, and a period text.
 * The class only has accessors and sets no defaults, so every field stays null until set.
 */
package com.misara.app.report.model.historydata;

import com.misara.cbb.data.history.HistoryDataReq;

import java.util.List;
import java.util.Map;

public class ExportHisDataReq {

    private String           fileName;
    private List<String>     headers;
    private HistoryDataReq   queryReq;
    private String           fileType;
    /**
     * Chart entries are plain strings; this class does not read or interpret them.
     */
    private List<String>     charts;
    private Map<String,String> metadata;
    private String            periodText;
    /**
     * The title is a string-to-string map instead of a single string, so callers can carry several
     * title entries.
     */
    private Map<String, String> title;

    public String getFileName() {
        return fileName;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public HistoryDataReq getQueryReq() {
        return queryReq;
    }

    public String getFileType() {
        return fileType;
    }

    public List<String> getCharts() {
        return charts;
    }

    public Map<String,String> getMetadata() {
        return metadata;
    }

    public String getPeriodText() {
        return periodText;
    }

    public Map<String, String> getTitle() {
        return title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void setQueryReq(HistoryDataReq queryReq) {
        this.queryReq = queryReq;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setCharts(List<String> charts) {
        this.charts = charts;
    }

    public void setMetadata(Map<String,String> metadata) {
        this.metadata = metadata;
    }

    public void setPeriodText(String periodText) {
        this.periodText = periodText;
    }

    public void setTitle(Map<String, String> title) {
        this.title = title;
    }
}

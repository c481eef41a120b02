/*
 * Holds a tabular response made of a total count, column header names, rows of string cells and a
 * status text; Jackson skips unknown JSON properties when it reads one.
 */
package com.misara.app.report.resource.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryDataCSVRsp {

    private long total;
    private List<String> header;
    /**
     * Each inner list is one row of cell strings, and nothing here checks that a row's length
     * matches header.
     */
    private List<List<String>> datas;
    private String statusInfo;

    public long getTotal() {
        return total;
    }
    public List<String> getHeader() {
        return header;
    }
    public List<List<String>> getDatas() {
        return datas;
    }
    public String getStatusInfo() {
        return statusInfo;
    }
    public void setTotal(long total) {
        this.total = total;
    }
    public void setHeader(List<String> header) {
        this.header = header;
    }
    public void setDatas(List<List<String>> datas) {
        this.datas = datas;
    }
    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }
}

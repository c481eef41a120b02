/*
 * Groups several ExportGroupReportReq entries to be exported together under one file name, with an
 * ifNeedTimeAdapt flag. The request list starts empty, but setReqList accepts any list, including
 * null.
 */
package com.misara.app.report.model.historydata;

import java.util.ArrayList;
import java.util.List;

/**
 *@Description: 统一详单传参
 */
public class ExportGroupReportsReq {
    private String fileName;
    private boolean ifNeedTimeAdapt;
    private List<ExportGroupReportReq> reqList = new ArrayList<>();

    public String getFileName() {
        return fileName;
    }

    public boolean isIfNeedTimeAdapt() {
        return ifNeedTimeAdapt;
    }

    public List<ExportGroupReportReq> getReqList() {
        return reqList;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIfNeedTimeAdapt(boolean ifNeedTimeAdapt) {
        this.ifNeedTimeAdapt = ifNeedTimeAdapt;
    }

    public void setReqList(List<ExportGroupReportReq> reqList) {
        this.reqList = reqList;
    }
}

/*
 * Plain bean holding a resType string and a topNVlaue count; both are reference types, so each
 * reads null until its setter runs.
 */
package com.misara.app.report.model.historydata.videoexperiencedata;

public class TopNValueModel {
    private String resType;
    private Integer topNVlaue;

    public String getResType() {
        return resType;
    }

    public Integer getTopNVlaue() {
        return topNVlaue;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setTopNVlaue(Integer topNVlaue) {
        this.topNVlaue = topNVlaue;
    }

}

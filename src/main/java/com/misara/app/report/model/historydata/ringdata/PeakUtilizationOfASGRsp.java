/*
 * Holds the response for a peak-utilization top-N query: the total record count and the page of
 * PeakUtilizationResult entries. Both start empty, at 0 and an empty list.
 */
package com.misara.app.report.model.historydata.ringdata;

import java.util.ArrayList;
import java.util.List;

public class PeakUtilizationOfASGRsp {
    // TOP记录总条数
    private int total = 0;
    // 峰值利用率查询返回结果的List集合
    private List<PeakUtilizationResult> resultList = new ArrayList<>();

    // Getter
    public int getTotal() {
        return this.total;
    }

    public List<PeakUtilizationResult> getResultList() {
        return this.resultList;
    }

    // Setter
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * The list reference is replaced as given, so passing null makes getResultList return null.
     */
    public void setResultList(List<PeakUtilizationResult> resultList) {
        this.resultList = resultList;
    }
}

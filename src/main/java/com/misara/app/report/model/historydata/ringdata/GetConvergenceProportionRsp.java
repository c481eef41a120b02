/*
 * Response holding pie-chart data together with a merged list of the ring IDs drawn from it.
 */
package com.misara.app.report.model.historydata.ringdata;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取收敛度占比信息响应
 */
public class GetConvergenceProportionRsp {

    /**
     * 饼状图数据列表
     */
    private List<RingConvergencePieChartData> dataLst;

    /**
     * 环ID列表
     */
    private List<String> ringIDLst = new ArrayList<>();

    /**
     * Appends each chart's ring IDs to ringIDLst in first-seen order, skipping nulls and IDs
     * already present, and never clears the list first. Charts with [a, b] and [b, c] give [a, b,
     * c], and a second call adds to that.
     */
    public void setDataLst(List<RingConvergencePieChartData> dataLst) {
        this.dataLst = dataLst;
        for (RingConvergencePieChartData pieCharData : dataLst) {
            for (String ringID : pieCharData.getRingIDLst()) {
                if (ringID == null) {
                    continue;
                }

                if (!ringIDLst.contains(ringID)) {
                    ringIDLst.add(ringID);
                }
            }
        }
    }

    public List<RingConvergencePieChartData> getDataLst() {
        return dataLst;
    }

    public List<String> getRingIDLst() {
        return ringIDLst;
    }

    public void setRingIDLst(List<String> ringIDLst) {
        this.ringIDLst = ringIDLst;
    }
}

/*
 * Extends the history data request with the statistics to compute, the grouping keys and a having
 * expression. The stat list starts as null, while groupBy starts as an empty list.
 */
package com.misara.app.report.resource.pojo;

import com.misara.app.report.model.historydata.Stat;
import com.misara.cbb.data.history.HistoryDataReq;

import java.util.ArrayList;
import java.util.List;

public class AnalyzeDataReq extends HistoryDataReq{

    private List<Stat> stat;
    private List<String> groupBy = new ArrayList<>();
    private String having;

    /**
     * Creates the list on first use, so getStat returns null until addStat or setStat has been
     * called.
     */
    public void addStat(Stat oneStat) {
        if (null == stat) {
            stat = new ArrayList<>();
        }
        stat.add(oneStat);
    }
    public List<Stat> getStat() {
        return stat;
    }
    public List<String> getGroupBy() {
        return groupBy;
    }
    public String getHaving() {
        return having;
    }
    public void setStat(List<Stat> stat) {
        this.stat = stat;
    }
    public void setGroupBy(List<String> groupBy) {
        this.groupBy = groupBy;
    }
    public void setHaving(String having) {
        this.having = having;
    }
}

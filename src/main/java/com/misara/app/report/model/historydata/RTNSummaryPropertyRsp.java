package com.misara.app.report.model.historydata;

import java.util.Map;

/**
 * Value scopes of the indicators of one RTN summary table, keyed by indicator, e.g.
 * "[1, 5, 10]"; total is the number of indicators.
 */
public class RTNSummaryPropertyRsp {
    private int total;
    private Map<String, Object> resultList;

    public int getTotal() {
        return total;
    }

    public Map<String, Object> getResultList() {
        return resultList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setResultList(Map<String, Object> resultList) {
        this.resultList = resultList;
    }
}

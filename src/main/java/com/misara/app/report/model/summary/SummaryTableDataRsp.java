/*
 * Response bean for table results: an int total, an effectiveQueryTime, a list of
 * SummaryTableIndisDataInfo rows and an Error. total and effectiveQueryTime start at 0 and data
 * and error start null. Nothing links total to data.size(), since each is set separately, so the
 * two may differ.
 */
package com.misara.app.report.model.summary;

import java.util.List;

public class SummaryTableDataRsp {
    private int total;
    private long effectiveQueryTime;
    private List<SummaryTableIndisDataInfo> data;
    private com.misara.app.report.model.common.Error error;

    public int getTotal() {
        return total;
    }

    public long getEffectiveQueryTime() {
        return effectiveQueryTime;
    }

    public List<SummaryTableIndisDataInfo> getData() {
        return data;
    }

    public com.misara.app.report.model.common.Error getError() {
        return error;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setEffectiveQueryTime(long effectiveQueryTime) {
        this.effectiveQueryTime = effectiveQueryTime;
    }

    public void setData(List<SummaryTableIndisDataInfo> data) {
        this.data = data;
    }

    public void setError(com.misara.app.report.model.common.Error error) {
        this.error = error;
    }
}

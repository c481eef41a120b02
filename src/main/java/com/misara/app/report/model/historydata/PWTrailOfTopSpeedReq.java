/*
 * History-data request extended with top-N, paging and display-length settings, plus a way to turn
 * it back into a plain base request.
 */
package com.misara.app.report.model.historydata;

import com.misara.cbb.data.history.HistoryDataReq;

import lombok.Getter;
import lombok.Setter;

/**
 * 保护组业验报告——流量Top趋势分析请求
 */
@Getter
@Setter
public class PWTrailOfTopSpeedReq extends HistoryDataReq {
    /**
     * Unless the caller sets them, these default to top 10, page 1 and 20 per display.
     */
    private int topValue=10;
    private int pageNumber=1;
    private int displayLength=20;

    /**
     * The returned request is a new HistoryDataReq holding only the nine inherited settings, so
     * the three fields above are left out.
     */
    public HistoryDataReq getFather(){
        HistoryDataReq historyDataReq=new HistoryDataReq();
        historyDataReq.setEndTime(this.getEndTime());
        historyDataReq.setFilter(this.getFilter());
        historyDataReq.setIndicators(this.getIndicators());
        historyDataReq.setOrder(this.getOrder());
        historyDataReq.setPeriod(this.getPeriod());
        historyDataReq.setProperties(this.getProperties());
        historyDataReq.setRange(this.getRange());
        historyDataReq.setStartTime(this.getStartTime());
        historyDataReq.setType(this.getType());
        return  historyDataReq;
    }

}

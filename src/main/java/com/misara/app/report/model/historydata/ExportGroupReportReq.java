/*
 * Extends HistoryDataReq with a report name, headers, formulas and export-task info for one
 * grouped report. getDealFormula turns the formulas into an id-to-method map. setReqEffectiveTime
 * slides the inherited start and end times back so the window ends at the latest time that has
 * data, keeping its length. The inherited period picks the time unit used for that lookup.
 */
package com.misara.app.report.model.historydata;

import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.cbb.data.history.HistoryDataReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class ExportGroupReportReq extends HistoryDataReq {

    private String reportName;
    /**
     * headers and formula start as empty lists, but their setters accept any list, including null.
     */
    private List<String> headers = new ArrayList<>();
    private List<Formula> formula =  new ArrayList<>();
    private ExportReportInfo exportReportInfo;

    /**
     * Returns null rather than an empty map when formula is null or empty. When two formulas share
     * an id, the later method wins.
     */
    public Map<String, String> getDealFormula() {
        if (CollectionUtils.isEmpty(formula)) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        for (Formula f : formula) {
            map.put(f.getId(), f.getMethod());
        }
        return map;
    }

    public void setReqEffectiveTime(){

        Long endTime =  getEndTime();
        Long startTime =  getStartTime();
        // The window length is preserved; for example, start 10000 and end 14000 give an interval
        // of 4000.
        Long timeInterval = endTime - startTime;
        TimeDataSource tds = new TimeDataSource();
        // A TimeDataSource is created on each call and asked for the newest data time for this
        // request's type and period unit.
        Long endT =  tds.getLatestDateTime(this.getType(),getPeriodUnit(this.getPeriod()));
        // The value -1 means no latest time was found. The window only moves when the latest time
        // is earlier than the requested end; for example, a latest time of 12000 against an end of
        // 14000 gives start 8000 and end 12000.
        if(endT != -1 && endT < endTime) {
            Long startT = endT - timeInterval;
            setStartTime(startT);
            setEndTime(endT);
        }
    }

    /**
     * 根据查询数据的数据类型多少分钟一个点
     * 时间单位
     */
    private String getPeriodUnit(int period){
        // unitNum is period / 60 with integer division. Only 1440 maps to d, 10080 to w and 43200
        // to M; for example, a period of 604800 gives 10080 and w. Every other value falls back to
        // d.
        String unit = "d";
        int unitNum = period/60;
        if (unitNum == 60 * 24) {
            unit = "d";
        } else if (unitNum == 60 * 24 * 7) {
            unit = "w";
        } else if (unitNum == 60 * 24 * 30) {
            unit = "M";
        } else {
            unit = "d";
        }

        return unit;

    }

    public String getReportName() {
        return reportName;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<Formula> getFormula() {
        return formula;
    }

    public ExportReportInfo getExportReportInfo() {
        return exportReportInfo;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void setFormula(List<Formula> formula) {
        this.formula = formula;
    }

    public void setExportReportInfo(ExportReportInfo exportReportInfo) {
        this.exportReportInfo = exportReportInfo;
    }
}

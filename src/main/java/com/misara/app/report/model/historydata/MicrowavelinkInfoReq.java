package com.misara.app.report.model.historydata;

import com.misara.app.report.datasource.TimeDataSource;
import com.misara.cbb.data.history.HistoryDataReq;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 微波链路信息查询请求
 */
@Getter
@Setter
public class MicrowavelinkInfoReq extends HistoryDataReq {

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 表单头
     */
    private List<String> headers;

    /**
     * 文件类型
     */
    private String fileType;

    /**
     * 设置查询时间范围
     */
    public void setReqEffectiveTime() {
        // Moves the requested window back to the newest available data while keeping its length:
        // start 40000, end 50000 and latest 45000 give start 35000, end 45000.
        Long endTime = this.getEndTime();
        Long startTime = this.getStartTime();
        Long timeInterval = endTime - startTime;
        TimeDataSource tds = new TimeDataSource();
        Long endT = tds.getLatestDateTime(this.getType(), getPeriodUnit(this.getPeriod()));
        // A latest time of -1, or one not before the requested end, leaves the window unchanged.
        if (endT != -1L && endT < endTime) {
            Long startT = endT - timeInterval;
            setStartTime(startT);
            setEndTime(endT);
        }
    }

    /**
     * 根据周期(秒)获取时间单位
     */
    private String getPeriodUnit(int period) {
        String unit = "d";
        // Period is in seconds, so dividing by 60 gives minutes: 604800 s gives 10080, which maps
        // to w. Any minute count other than the three listed falls back to d.
        int unitNum = period / 60;
        if (unitNum == 1440) {
            unit = "d";
        } else if (unitNum == 10080) {
            unit = "w";
        } else if (unitNum == 43200) {
            unit = "M";
        } else {
            unit = "d";
        }
        return unit;
    }
}

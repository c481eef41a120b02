package com.misara.app.report.model.historydata;

import lombok.Getter;
import lombok.Setter;

/**
 * 保护组业验报告 --流量Top趋势分析数据
 */
@Getter
@Setter
public class PWTrailOfTopSpeedData {
    /**
     * time is a primitive and defaults to 0; the Double rates may be null.
     */
    private long time;	//时间
    private Double rateBusyAverage;	//忙时流量平均值
    private Double peakRate;	//峰值速率
    private Double ringPeakRate;	//环峰值速率
    private Double ringPeakUtilization;	//环峰值利用率
    
}

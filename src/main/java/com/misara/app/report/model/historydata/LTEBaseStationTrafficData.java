/*
 * Holds one time point of traffic measurements for a base-station port, as rates and utilizations;
 * the values are boxed Doubles, so any of them may be null.
 */
package com.misara.app.report.model.historydata;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LTEBaseStationTrafficData {
    /**
     * 时间
     */
    private long time;

    /**
     * 端口忙时均值
     */
    private Double rateBusyAverage;

    /**
     * 端口峰值
     */
    private Double peakRate;

    /**
     * 忙时均值利用率
     */
    private Double busyAverageBroadbandUtilization;

    /**
     * 峰值利用率
     */
    private Double peakBroadbandUtilization;

    /**
     * 接入环峰值流量
     */
    private Double ringPeakRate;

    /**
     * 接入环峰值利用率
     */
    private Double ringPeakUtilization;
}

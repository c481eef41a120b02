/*
 * Holds traffic figures for one province and city as a mutable bean, with Lombok @Data generating
 * getters, setters, equals, hashCode and toString for every field.
 */
package com.misara.app.report.model.historydata;

import lombok.Data;

/**
 * Because equals and hashCode cover all fields, two records are equal only when the location and
 * every count and rate match.
 */
@Data
public class GroupTrafficData {
    private String province;
    private String city;

    /**
     * Counts and volume totals start at zero rather than null, so callers can add to them without
     * null checks.
     */
    private Integer cGERingorLinkNum = 0;
    private Integer c10GERingorLinkNum = 0;
    private Integer cothersNum = 0;
    private Integer caccessPointNum = 0;
    private Double caccessVolumeTotal = 0.0;

    private Integer a10GringNum = 0;
    private Integer a40GringNum = 0;
    private Integer a100GringNum = 0;
    private Integer aothersNum = 0;
    private Integer aaccessPointNum = 0;
    private Double aaccessVolumeTotal = 0.0;

    private Integer r10GringNum = 0;
    private Integer r40GringNum = 0;
    private Integer r100GringNum = 0;
    private Integer rothersNum = 0;
    private Integer rcorePointNum = 0;
    private Double rcoreVolumeTotal = 0.0;

    //日最忙小时平均利用率计算使用
    private Double caccessDayBusyAvgSpeed;
    /**
     * Unlike the totals above, these busy-hour fields have no initializer and stay null until set.
     */
    private Double caccessDayBusyMaxSpeed;
    private Double caccessDayBusyAvgUtilisation;
    private Double caccessDayBusyMaxUtilisation;
    private Double aaccessDayBusyAvgSpeed;
    private Double aaccessDayBusyMaxSpeed;
    private Double aaccessDayBusyAvgUtilisation;
    private Double aaccessDayBusyMaxUtilisation;
    private Double raccessDayBusyAvgSpeed;
    private Double raccessDayBusyMaxSpeed;
    private Double raccessDayBusyAvgUtilisation;
    private Double raccessDayBusyMaxUtilisation;
}

/*
 * Per-province, per-city PTN traffic record with one set of service counts and bandwidth/traffic
 * figures for LTE and a matching set for group services; Lombok @Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.misara.app.report.model.historydata;

import lombok.Data;

/**
 * PTN业务流量数据
 */
@Data
public class PTNServiceTrafficData {
    private String province;
    private String city;
    /**
     * Numeric fields start at zero, not null, so they can be unboxed or added to before any value
     * is set.
     */
    private Integer lteQosNum=0;    //LTE-Qos业务数
    private Integer lteNoQosNum=0;  //LTE-NoQos业务数
    private Integer ltenumberOfService=0;
    private Double ltesumOfBW=0.0;
    private Double lteBusyTraffic=0.0;
    private Double ltePeakTraffic=0.0;
    private Double lteBusyBW=0.0;
    private Double ltePeakBW=0.0;
    private Integer groupQosNum=0;
    private Integer groupNoQosNum=0;
    private Integer groupnumberOfService=0;
    private Double groupsumOfBW=0.0;
    private Double groupBusyTraffic=0.0;
    private Double groupPeakTraffic=0.0;
    private Double groupBusyBW=0.0;
    private Double groupPeakBW=0.0;
}

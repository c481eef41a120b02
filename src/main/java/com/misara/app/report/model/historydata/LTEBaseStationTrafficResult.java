/*
 * Describes one object in the traffic result: identity and location fields, CIR and PIR, and its
 * data points. The id is read and written under the JSON key resID.
 */
package com.misara.app.report.model.historydata;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import java.util.List;

@Data
public class LTEBaseStationTrafficResult {
    /** 资源ID*/
    @JsonProperty("resID")
    private String resId;

    /** 名称*/
    private String showName;

    /** 端口类型*/
    private String pwType;

    /** 省份*/
    private String provincial;

    /** 站点名称*/
    private String siteName;

    /** 接入环名称*/
    private String accessRingName;

    /** 地市*/
    private String city;

    /** CIR*/
    private Double cir;

    /** PIR*/
    private Double pir;

    /** UUID*/
    private String uuid;

    /**
     * Time series for this object, one LTEBaseStationTrafficData entry per time point.
     */
    private List<LTEBaseStationTrafficData> dataSet;
}

/*
 * Per-resource top-speed trend result, with location, ring and CIR/PIR details next to its
 * time-series points.
 */
package com.misara.app.report.model.historydata;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import java.util.List;

/**
 * @description: 保护组业验报告 --流量Top趋势分析结果
 */
@Data
public class PWTrailOfTopSpeedResult {
    /**
     * Jackson reads and writes this field under the key resID.
     */
    @JsonProperty("resID")
    private String resId;	//资源ID
    private String showName;	//资源显示名
    private String pwType;	//保护组类型
    private String provincial;	//区域值
    private String city;	//城市
    private String siteName;	//站点名称
    private String accessRingName;   //环名
    private Double cir;
    private Double pir;

    private String uuid;
    private List<PWTrailOfTopSpeedData> dataSet;

    
}

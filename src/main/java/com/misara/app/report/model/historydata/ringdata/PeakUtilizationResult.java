/*
 * Holds one ring's peak-utilization result, with Lombok @Data accessors. It carries the ring's
 * identity and location, capacity type, child-ring count, LTE and OLT access flags with node
 * counts, service condition, and its PeakUtilizationASGData samples.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data public class PeakUtilizationResult {
    /**
     * Serialized and deserialized under the JSON key resID.
     */
    @JsonProperty("resID")
    private String  resId       ;
    private String  ringName    ;
    private String  ringType    ;
    private String  provincial  ;
    private String  city        ;
    // 环容量类型
    private String  ringCapacityType   ;
    // 子环个数
    private int childRingCount    ;
    // 是否接入4G
    private String  isAccessLTE    ;
    // 4G节点个数
    private int     numberOfLTEServer;
    // 是否接入OLT
    private String  isAccessOLT    ;
    // OLT节点个数
    private int     numberOfOLTServer;
    // 业务情况
    private String  serviceCondition;
    // 峰值利用率,聚合环结果数据集
    private List<PeakUtilizationASGData> dataSet     ;
}

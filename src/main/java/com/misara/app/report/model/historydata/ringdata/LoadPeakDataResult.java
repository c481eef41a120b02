/*
 * Holds one ring's load-peak result: resource ID, ring name and type, current bandwidth, alarm
 * counts by severity, city, a UUID and a list of LoadPeakData samples. Lombok @Data generates the
 * getters, setters, equals, hashCode and toString.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data public class LoadPeakDataResult {
    /**
     * Jackson reads and writes this field under the JSON key resID, not resId.
     */
    @JsonProperty("resID") private String       resId            ;
    private                String       ringName         ;
    //环类型
    private                String       ringType         ;
    //当前带宽
    private                String       ringBW           ;
    private                int          alarmCount       ;
    private                int          critialAlarmCount;
    private                int          majorAlarmCount  ;
    private                int          minorAlarmCount  ;
    /**
     * Starts as an empty list, so samples can be added without a null check.
     */
    private                List<LoadPeakData> dataSet    = new ArrayList<>();
    private                String       uuid             ;
    private                String       city             ;
}

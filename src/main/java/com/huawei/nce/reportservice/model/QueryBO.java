/*
 * Carries one report query: name, start and end times, period, city and a map of extra conditions,
 * with a hand-written string form.
 */
package com.huawei.nce.reportservice.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Description: Query business object
 */
@Data
public class QueryBO {

    private String reportName;

    private long startTime;

    private long endTime;

    private long period;

    private String cityName;

    /**
     * Starts as an empty HashMap so conditions can be added right away; toString calls toString on
     * it, so it must not be set to null.
     */
    private Map<String, Object> extraCondition = new HashMap<>();

    /**
     * Replaces the Lombok toString, listing fields in a fixed order with reportName quoted and
     * cityName last.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QueryBO{");
        sb.append("reportName='").append(reportName).append('\'');
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", period=").append(period);
        sb.append(", extraCondition=").append(extraCondition.toString());
        sb.append(", cityName=").append(cityName);
        sb.append('}');
        return sb.toString();
    }
}

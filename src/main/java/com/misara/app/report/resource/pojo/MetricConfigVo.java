/*
 * Describes one metric's data type, unit, visibility, sorting, precision and group aggregation;
 * Lombok's @Data adds setters, equals, hashCode and toString.
 */
package com.misara.app.report.resource.pojo;

import lombok.Data;

@Data
public class MetricConfigVo {
    private String metricId;
    private String dataType;
    private String unit;
    /**
     * Lombok drops the is prefix of boolean fields, so the generated setters are setVisable and
     * setSortable.
     */
    private boolean isVisable;
    private boolean isSortable;
    private int precision;
    private String groupAggregationType;

    public String getMetricId() {
        return metricId;
    }

    public String getDataType() {
        return dataType;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isVisable() {
        return isVisable;
    }

    public boolean isSortable() {
        return isSortable;
    }

    public int getPrecision() {
        return precision;
    }

    public String getGroupAggregationType() {
        return groupAggregationType;
    }

}

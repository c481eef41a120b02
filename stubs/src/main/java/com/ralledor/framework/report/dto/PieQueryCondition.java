/*
 * Stand-in for the report framework's PieQueryCondition: the query of a pie chart, one
 * aggregated indicator of a resource type split into groups by a property, with an optional
 * history filter (JSON text), sort direction and top N.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PieQueryCondition {
    private String resTypeID;

    private String indicatorID;

    /**
     * "property" when the value is read from the inventory, otherwise an indicator kind letter.
     */
    private String indicatorType;

    private String aggregateFunc;

    /**
     * The history filter as JSON text.
     */
    private String filter;

    private GroupConf groupConf;

    private String sortType;

    private Integer topN;

    private String queryType;

    private String defaultPeriod;

    /**
     * How the pie is split: the property that groups, display names per group value and the
     * groups always shown.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GroupConf {
        private String groupByProperty;

        private Map<String, String> groupsNameMap;

        private List<String> presettingGroups;
    }
}

/*
 * Stand-in for the report framework's SingleReportTemplate: one report of an export, as a report
 * template describes it (name, ds, chart_type, namemap, formula, query_condition) plus the label
 * of the exported period.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleReportTemplate {
    private String name;

    private DsDescDto ds;

    @JsonProperty("chart_type")
    @JsonAlias("chartType")
    private String chartType;

    /**
     * The columns: each map names one column (i_id, p_id or o_id) and its showName.
     */
    @JsonProperty("namemap")
    @JsonAlias("nameMap")
    private List<Map<String, String>> nameMap;

    private List<Map<String, String>> formula;

    private String periodLabel;

    @JsonProperty("query_condition")
    @JsonAlias("queryCondition")
    private QueryConditionDto queryCondition;
}

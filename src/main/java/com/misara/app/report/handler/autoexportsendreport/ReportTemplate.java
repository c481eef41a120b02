/*
 * Holds a report template read from JSON for automatic export and sending, with its name, export
 * file name, dataset description, chart type, indicator name mappings, formulas and query
 * condition. Jackson fills it through the annotated setters and skips any JSON property that has
 * no mapping here. Several JSON keys differ from the Java names: chart_type, namemap and
 * query_condition. Each getter returns the stored reference, so a caller that changes a returned
 * list or map also changes this template.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralledor.framework.report.dto.DsDescDto;

import java.util.List;
import java.util.Map;

/**
 * 自动导出发送--报表模板类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportTemplate {

    @JsonProperty("name")
    private String name;

    @JsonProperty("exportName")
    private String exportName;

    /**
     * Nested JSON object bound to the framework's DsDescDto; stays null when the key is absent.
     */
    @JsonProperty("ds")
    private DsDescDto ds;

    /**
     * The JSON key is snake_case while the field is camelCase, so the same key is repeated on the
     * setter to keep both directions consistent.
     */
    @JsonProperty("chart_type")
    private String chartType;

    /**
     * The key is all lowercase; each list entry is a string-to-string map as supplied in the JSON.
     */
    @JsonProperty("namemap")
    private List<Map<String, String>> nameMap;

    @JsonProperty("formula")
    private List<Map<String, String>> formula;

    /**
     * Bound from the nested query_condition object; null when the template JSON has no such key.
     */
    @JsonProperty("query_condition")
    private QueryCondition queryCondition;

    /**
     * 获取报表模板名称
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * 获取导出文件名称
     *
     * @return exportName
     */
    public String getExportName() {
        return exportName;
    }

    /**
     * 获取基础数据集描述信息
     *
     * @return ds
     */
    public DsDescDto getDs() {
        return ds;
    }

    /**
     * 获取图表类型
     *
     * @return chartType
     */
    public String getChartType() {
        return chartType;
    }

    /**
     * 获取指标中文名称
     *
     * @return nameMap
     */
    public List<Map<String, String>> getNameMap() {
        return nameMap;
    }

    /**
     * 获取计算指标计算公式
     *
     * @return formula
     */
    public List<Map<String, String>> getFormula() {
        return formula;
    }

    /**
     * 获取查询条件
     *
     * @return queryCondition
     */
    public QueryCondition getQueryCondition() {
        return queryCondition;
    }

    /**
     * 设置报表模板名称
     *
     * @param name 模板名称
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置导出文件名称
     *
     * @param exportName 导出文件名称
     */
    @JsonProperty("exportName")
    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    /**
     * 设置基础数据集描述信息
     *
     * @param ds 基础数据集描述信息
     */
    @JsonProperty("ds")
    public void setDs(DsDescDto ds) {
        this.ds = ds;
    }

    /**
     * 设置图表类型
     *
     * @param chartType 图表类型
     */
    @JsonProperty("chart_type")
    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * 设置指标中文名称
     *
     * @param nameMap 中文名称
     */
    @JsonProperty("namemap")
    public void setNameMap(List<Map<String, String>> nameMap) {
        this.nameMap = nameMap;
    }

    /**
     * 设置计算指标计算公式
     *
     * @param formula 计算公式
     */
    @JsonProperty("formula")
    public void setFormula(List<Map<String, String>> formula) {
        this.formula = formula;
    }

    /**
     * 设置查询条件
     *
     * @param queryCondition 查询条件
     */
    @JsonProperty("query_condition")
    public void setQueryCondition(QueryCondition queryCondition) {
        this.queryCondition = queryCondition;
    }
}

/*
 * Jackson-bound template definition: a name, a Ds value, a chart type, a list of Namemap entries,
 * untyped link and formula values, a QueryCondition, and a ReportClassInfo. The JSON keys
 * chart_type, namemap and query_condition are bound on both the field and the setter. Other keys
 * bind by field name, and unknown keys are ignored. Nested objects and the list are stored and
 * returned by reference, not copied.
 */
package com.ralledor.app.sbf.report.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.clouddragon.utrafficreportservice.model.ReportClassInfo;

import java.util.List;

/**
 * 模板实体对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateInput {

    private String name;

    private Ds ds;

    @JsonProperty("chart_type")
    private String chartType;

    /**
     * The all-lowercase key "namemap" maps to nameMap, and each element is read as a Namemap with
     * its own snake_case keys.
     */
    @JsonProperty("namemap")
    private List<Namemap> nameMap;

    /**
     * link and formula are declared as Object, so Jackson fills them with whatever the JSON holds:
     * maps for objects, lists for arrays, or plain scalars.
     */
    private Object link;

    private Object formula;

    /**
     * Read into QueryCondition, whose setPeriod copies the incoming period array.
     */
    @JsonProperty("query_condition")
    private QueryCondition queryCondition;

    private ReportClassInfo classInfo;

    public String getName() {
        return name;
    }

    public Ds getDs() {
        return ds;
    }

    public String getChartType() {
        return chartType;
    }

    public List<Namemap> getNameMap() {
        return nameMap;
    }

    public Object getLink() {
        return link;
    }

    public Object getFormula() {
        return formula;
    }

    public QueryCondition getQueryCondition() {
        return queryCondition;
    }

    public ReportClassInfo getClassInfo() {
        return classInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDs(Ds ds) {
        this.ds = ds;
    }

    @JsonProperty("chart_type")
    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    @JsonProperty("namemap")
    public void setNameMap(List<Namemap> nameMap) {
        this.nameMap = nameMap;
    }

    public void setLink(Object link) {
        this.link = link;
    }

    public void setFormula(Object formula) {
        this.formula = formula;
    }

    @JsonProperty("query_condition")
    public void setQueryCondition(QueryCondition queryCondition) {
        this.queryCondition = queryCondition;
    }

    public void setClassInfo(ReportClassInfo classInfo) {
        this.classInfo = classInfo;
    }
}

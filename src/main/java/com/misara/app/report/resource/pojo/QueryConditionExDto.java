/*
 * Extends QueryConditionDto with OLAP blocks, calculation entries, a merge policy string and
 * row-seeker entries, each bound to a JSON name through @JsonProperty. Unknown properties are
 * ignored instead of failing deserialization.
 */
package com.misara.app.report.resource.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralledor.framework.report.dto.QueryConditionDto;

import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryConditionExDto extends QueryConditionDto {

    @JsonProperty("olap")
    private List<OlapCondition> olap;
    @JsonProperty("calculate")
    private List<HashMap<String, String>> calculate;
    @JsonProperty("mergePolicy")
    private String mergePolicy;
    /**
     * The annotation fixes the JSON key as "rowseeker", so renaming the field or its accessors
     * leaves the wire format unchanged.
     */
    @JsonProperty("rowseeker")
    private List<HashMap<String, String>> rowseeker;

    public List<OlapCondition> getOlap() {
        return olap;
    }

    public List<HashMap<String, String>> getCalculate() {
        return calculate;
    }

    public String getMergePolicy() {
        return mergePolicy;
    }

    public List<HashMap<String, String>> getRowseeker() {
        return rowseeker;
    }

    @JsonProperty("olap")
    public void setOlap(List<OlapCondition> olap) {
        this.olap = olap;
    }

    @JsonProperty("calculate")
    public void setCalculate(List<HashMap<String, String>> calculate) {
        this.calculate = calculate;
    }

    @JsonProperty("mergePolicy")
    public void setMergePolicy(String mergePolicy) {
        this.mergePolicy = mergePolicy;
    }

    @JsonProperty("rowseeker")
    public void setRowseeker(List<HashMap<String, String>> rowseeker) {
        this.rowseeker = rowseeker;
    }


}

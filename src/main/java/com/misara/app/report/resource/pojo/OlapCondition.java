/*
 * Carries one OLAP query block: a type, the dimension names to group by, statistic entries as
 * string maps, and filters that map keys to ConditionDto. @JsonProperty on both the fields and the
 * setters binds each JSON name explicitly.
 */
package com.misara.app.report.resource.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralledor.framework.report.dto.ConditionDto;

import java.util.HashMap;
import java.util.List;

public class OlapCondition {
    @JsonProperty("type")
    private String type;
    @JsonProperty("groupBy")
    private List<String> groupBy; //维度参数集合
    @JsonProperty("stat")
    private List<HashMap<String, String>> stat; //度量参数集合
    @JsonProperty("filter")
    private List<HashMap<String, ConditionDto>> filter; //条件参数集合

    public String getType() {
        return type;
    }

    public List<String> getGroupBy() {
        return groupBy;
    }

    public List<HashMap<String, String>> getStat() {
        return stat;
    }

    public List<HashMap<String, ConditionDto>> getFilter() {
        return filter;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("groupBy")
    public void setGroupBy(List<String> groupBy) {
        this.groupBy = groupBy;
    }

    @JsonProperty("stat")
    public void setStat(List<HashMap<String, String>> stat) {
        this.stat = stat;
    }

    @JsonProperty("filter")
    public void setFilter(List<HashMap<String, ConditionDto>> filter) {
        this.filter = filter;
    }

}

/*
 * Stand-in for the report framework's CompAnalyzeChart: the chart of one indicator in a compare
 * analysis, the time axis and one value series per object.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompAnalyzeChart {
    private String name;

    private List<Long> xAxis;

    /**
     * Series by object id, in the order the objects were put.
     */
    @JsonProperty("objData")
    private Map<String, List<Object>> objData = new LinkedHashMap<>();

    public List<Long> getxAxis() {
        return xAxis;
    }

    public void setxAxis(List<Long> xAxis) {
        this.xAxis = xAxis;
    }

    /**
     * The series of one object, or null when it has none yet.
     */
    public List<Object> getObjData(String objId) {
        return objData.get(objId);
    }

    public void putObjDataToMap(String objId, List<Object> data) {
        objData.put(objId, data);
    }
}

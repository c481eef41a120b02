/*
 * JSON-bound description of one indicator: its solution, resource specification, id and name.
 * Unknown JSON properties are ignored, and each setter is bound to its JSON name. Ids start as
 * null and the name starts empty, so a property missing from the JSON keeps that default.
 */
package com.misara.srv.dashboard.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IndicatorForFunction {
    @JsonProperty("solutionID")
    private Integer solutionID = null;

    @JsonProperty("resourceSpecificationID")
    private Integer resourceSpecificationID = null;

    @JsonProperty("indicatorID")
    private Integer indicatorID = null;

    @JsonProperty("indicatorName")
    private String indicatorName = "";

    /**
     * Treats a null indicatorID as 0, so hashing and the default toString that calls it also
     * work while the id is null. Only indicatorID affects the result.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (indicatorID == null ? 0 : indicatorID);
        result = prime * result + (indicatorID == null ? 0 : indicatorID);
        return result;
    }

    /**
     * Keeps Object identity, so two instances with the same indicatorID are not equal and a set
     * keeps both. hashCode stays consistent with this, because an object always hashes the same as
     * itself.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public Integer getSolutionID() {
        return solutionID;
    }

    public Integer getResourceSpecificationID() {
        return resourceSpecificationID;
    }

    public Integer getIndicatorID() {
        return indicatorID;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    @JsonProperty("solutionID")
    public void setSolutionID(Integer solutionID) {
        this.solutionID = solutionID;
    }

    @JsonProperty("resourceSpecificationID")
    public void setResourceSpecificationID(Integer resourceSpecificationID) {
        this.resourceSpecificationID = resourceSpecificationID;
    }

    @JsonProperty("indicatorID")
    public void setIndicatorID(Integer indicatorID) {
        this.indicatorID = indicatorID;
    }

    @JsonProperty("indicatorName")
    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

}

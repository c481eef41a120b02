/*
 * Pairs an indicator name with its id, with no logic beyond accessors.
 */
package com.misara.app.report.model.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IndicatorBean {
    
    private String indicatorName;
    
    /**
     * The field and the setter both name the JSON key indicatorID, so Jackson reads that key
     * rather than indicatorId; the name keeps its field name as its key.
     */
    @JsonProperty("indicatorID")
    private String indicatorId;

    public String getIndicatorName() {
        return indicatorName;
    }

    public String getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    @JsonProperty("indicatorID")
    public void setIndicatorId(String indicatorId) {
        this.indicatorId = indicatorId;
    }
    
}

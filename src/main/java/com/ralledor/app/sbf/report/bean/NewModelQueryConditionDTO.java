/*
 * Extends the framework's QueryConditionDto with its own modelType field and overrides both
 * accessors, so Jackson reads and writes the value under the key "modelType". The value starts as
 * an empty string rather than null; unknown JSON keys are ignored.
 */
package com.ralledor.app.sbf.report.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralledor.framework.report.dto.QueryConditionDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewModelQueryConditionDTO extends QueryConditionDto {
    @JsonProperty("modelType")
    private String modelType = "";

    @Override
    public String getModelType() {
        return modelType;
    }
    @Override
    @JsonProperty("modelType")
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}

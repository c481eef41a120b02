/*
 * Jackson-bound element of a metadata request, pairing a solution string with a list of measurable
 * type strings under the JSON properties "solution" and "measurableTypes". The list starts empty,
 * while solution starts null.
 */
package com.misara.website.app.report.service.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MetadataResource {
    @JsonProperty("solution")
    private String solution;
    @JsonProperty("measurableTypes")
    private List<String> measurableTypes = new ArrayList<String>();

    public String getSolution() {
        return solution;
    }

    public List<String> getMeasurableTypes() {
        return measurableTypes;
    }

    @JsonProperty("solution")
    public void setSolution(String solution) {
        this.solution = solution;
    }

    @JsonProperty("measurableTypes")
    public void setMeasurableTypes(List<String> measurableTypes) {
        this.measurableTypes = measurableTypes;
    }
}

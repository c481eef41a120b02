/*
 * Stand-in for the system configuration SDK's Indicator: one indicator of a resource
 * specification as the model service (/rest/misaRa/svc-sysconfig/v1/model/res_spec) sends it, in
 * the "indicatorSpecification" list ("id", "name", "unit", "dataType", "aggregationType", ...).
 */
package com.misara.cbb.sysconfig.model.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Indicator {
    private int ID;

    private String name;

    private String description;

    private int resourceSpecificationID;

    private int solutionID;

    private String owner;

    private int precisionValue;

    private String unit;

    private String dataType;

    private Boolean iscurrentaggr;

    private String calendar;

    private String label;

    private String vendor;

    private String solution;

    private String capability;

    private String userField;

    private String function;

    private String recoveryPolicy;

    private String indicatorFormula;

    private String ACRATEType;

    private int aggregationType;
}

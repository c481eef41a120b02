/*
 * Stand-in for the system configuration SDK's Property: one property of a resource specification
 * as the model service (/rest/misaRa/svc-sysconfig/v1/model/res_spec) sends it, in the
 * "propertySpecification" list ("id", "name", ...).
 */
package com.misara.cbb.sysconfig.model.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Property {
    private int ID;

    private int resourceSpecificationID;

    private int solutionId;

    private String name;

    private String description;

    private String owner;

    private Boolean isVisible;

    private int relatedResourceSpecificationID;

    private String type;

    private int length;

    private String defaultValue;

    private boolean mandatory;

    private boolean multivalued;

    private String kind;

    private String thresholdParamType;

    private String rangeType;

    private int relationEnumTypeID;
}

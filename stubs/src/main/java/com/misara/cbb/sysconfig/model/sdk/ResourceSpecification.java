/*
 * Stand-in for the system configuration SDK's ResourceSpecification: a resource type as the model
 * service (/rest/misaRa/svc-sysconfig/v1/model/res_spec) sends it, with its
 * "propertySpecification" and "indicatorSpecification" lists; "inheritanceResSpecID" is a JSON
 * array of ids as text.
 */
package com.misara.cbb.sysconfig.model.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceSpecification {
    private int ID;

    private int solutionID;

    private String name;

    private String kind;

    private String description;

    private String generationRule;

    private String inheritanceResSpecID;

    private List<Property> propertySpecification;

    private List<Indicator> indicatorSpecification;
}

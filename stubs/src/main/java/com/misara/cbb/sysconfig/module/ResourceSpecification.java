/*
 * Stand-in for the system configuration module's ResourceSpecification: a resource type with its
 * property and indicator specifications, as the report code keeps it.
 */
package com.misara.cbb.sysconfig.module;

import java.util.List;

import lombok.Data;

@Data
public class ResourceSpecification {
    private int ID;

    private int solutionID;

    private String name;

    private String kind;

    private String description;

    private String generationRule;

    private List<Integer> inheritanceResSpecID;

    private List<PropertySpecification> propertySpecificationList;

    private List<IndicatorSpecification> indicatorSpecificationList;
}

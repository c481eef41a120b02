/*
 * Stand-in for the system configuration module's PropertySpecification: one property of a
 * resource specification, as the report code keeps it.
 */
package com.misara.cbb.sysconfig.module;

import lombok.Data;

@Data
public class PropertySpecification {
    private int id;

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

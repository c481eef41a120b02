/*
 * Stand-in for the system configuration module's IndicatorSpecification: one indicator of a
 * resource specification, as the report code keeps it.
 */
package com.misara.cbb.sysconfig.module;

import lombok.Data;

@Data
public class IndicatorSpecification {
    private int id;

    private String name;

    private String description;

    private int resourceSpecificationID;

    private int solutionID;

    private String owner;

    private int precisionValue;

    private String unit;

    private String dataType;

    private boolean iscurrentaggr;

    private String calendar;

    private String label;

    private String vendor;

    private String solution;

    private String capability;

    private String userField;

    private String function;

    private String recoveryPolicy;

    private String indicatorFormula;

    private String acratetype;

    private int aggregationType;
}

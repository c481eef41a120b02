package com.ralledor.app.sbf.report.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * 对象条件：名称、标签和各基准项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class OCondition {
    private String name;

    private String label;

    /**
     * Untyped: Jackson fills it with a map of base entries, each itself a map with "label" and
     * an optional "condition".
     */
    private Object bases;
}

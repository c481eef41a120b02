/*
 * Stand-in for the report framework's ConditionDto: one filter expression of a report query,
 * "left op right", where each operand is a value, a list or a nested expression (a ConditionDto,
 * or the map Jackson reads one into). JSON keys: op, left_op_obj, right_op_obj.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionDto {
    @JsonProperty("op")
    private String operator;

    @JsonProperty("left_op_obj")
    private Object leftOpObject;

    @JsonProperty("right_op_obj")
    private Object rightOpObject;
}

/*
 * Stand-in for the report framework's CompareDto: one point of a ring or same-period compare,
 * the current and previous object with the compared indicator value and the change in percent.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompareDto {
    private long curTime;

    private ObjectInfo curObjecjInfo;

    private Double curIndValue;

    private long preTime;

    private ObjectInfo preObjecjInfo;

    private Double preIndValue;

    private Double radio;
}

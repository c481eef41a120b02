/*
 * Stand-in for the report framework's DataUnit: a display unit of an indicator and the rate that
 * converts the stored value into it (an entry of config/dataunit.json).
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataUnit {
    private String unit;

    private double rate;
}

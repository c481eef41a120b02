/*
 * Stand-in for the report framework's DataPeriod: one period a data source offers, its flag,
 * label, length in seconds and number of history points.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataPeriod {
    private String period;

    private String label;

    private long interval;

    private int history;
}

/*
 * Stand-in for the report framework's HistoryExportDto: the export settings of one indicator
 * (an entry of config/historyexportconfig.json).
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryExportDto {
    /**
     * Digits after the decimal point in exported values.
     */
    private Integer precision;
}

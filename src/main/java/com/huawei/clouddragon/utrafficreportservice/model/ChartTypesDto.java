package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * One entry of supportCharts.json: the chart types a data source supports.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartTypesDto {
    private String dsName;

    private List<String> chartTypes;
}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * History and predicted trend of one row, predicted from predictedTime.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictionTrendRsp {
    private long predictedTime;

    private String rowID;

    private TrendDatas trendDatas;
}

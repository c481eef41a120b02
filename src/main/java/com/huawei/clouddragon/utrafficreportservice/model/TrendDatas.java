package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * History and predicted points of a trend, one map per time.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrendDatas {
    private List<Map<String, String>> historyTrendDatas;

    private List<Map<String, String>> predictedTrendDatas;
}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Export request for the cluster expansion prediction report.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterExportReq {
    private String period;

    private long currentQryTime;

    private String i18n;

    private QueryFilter filter;

    private ThresholdCrossingFilterEnum thresholdCrossingFilter;

    /**
     * When the threshold is crossed; the ordinal counts the periods, so NONE must stay first.
     */
    public enum ThresholdCrossingFilterEnum {
        NONE,
        AFTER_ONE_MONTH,
        AFTER_THREE_MONTH,
        AFTER_SIX_MONTH,
        AFTER_ONE_YEAR
    }
}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Query (or export, with exportInfo) of a prediction table. pageNum counts from 0; pageNum and
 * pageSize both 0 mean no paging.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpansionTblReq {
    private String reportId;

    private String period;

    private long currentQryTime;

    private int pageNum;

    private int pageSize;

    private String clusterUuid;

    private QueryOrder order;

    private QueryFilter filter;

    private ExportInfo exportInfo;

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

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * The radio links of a cluster that cross the threshold, by the period they first cross it in.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterExpansionInfoRsp {
    private List<InvID> linksNeedExpAfterOneMonth;

    private List<InvID> linksNeedExpAfterThreeMonth;

    private List<InvID> linksNeedExpAfterSixMonth;

    private List<InvID> linksNeedExpAfterOneYear;
}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * One page of the resource groups of a data source, model and resource type.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupBySourceReq {
    private String dataSource;

    private String modelName;

    private String resTypeId;

    private int page;

    private int size;
}

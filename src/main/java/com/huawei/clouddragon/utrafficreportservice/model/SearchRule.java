package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A search on one field of the object tree.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchRule {
    private String searchKey;

    private String searchValue;
}

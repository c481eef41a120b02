package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * Answer of a resource group operation or query: whether it succeeded, the row count and rows.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupResponse {
    private boolean success;

    private int total;

    private List<Row> rows;
}

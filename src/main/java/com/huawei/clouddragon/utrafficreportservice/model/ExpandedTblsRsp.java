package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * One page of a prediction table: its rows, the total row count and the query iterator.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpandedTblsRsp {
    private int total;

    private String endItr;

    private List<Map<String, String>> expandedList;
}

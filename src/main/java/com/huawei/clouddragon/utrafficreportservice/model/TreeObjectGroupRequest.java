package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One page (from begin) of the objects of a resource type, searched by searchInfo and optionally
 * limited to the NEs in neList.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TreeObjectGroupRequest {
    private String groupId;

    private String resourceId;

    private String period;

    private String groupBy;

    private List<String> neList;

    private List<SearchRule> searchInfo = new ArrayList<>();

    private Order order;

    private List<CalIndicator> calIndicators;

    private int begin;

    private int pageSize;
}

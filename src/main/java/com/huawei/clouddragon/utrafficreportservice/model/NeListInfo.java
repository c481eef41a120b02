package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * Filter of an NE resource query: the NE ids.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class NeListInfo {
    private List<String> neList;
}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

/**
 * One row of a resource group answer: property values (inventory) and indicator values (data),
 * by column name.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Row {
    private String resId;

    private Map<String, String> inventory;

    private Map<String, Double> data;
}

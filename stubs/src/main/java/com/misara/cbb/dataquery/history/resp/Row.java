/*
 * Stand-in for one row of a query engine answer: the resource id, indicator values and property
 * values. A new row starts with empty maps.
 */
package com.misara.cbb.dataquery.history.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Row {
    private String resId;

    private Map<String, Double> data = new LinkedHashMap<>();

    private Map<String, String> inventory = new LinkedHashMap<>();

    public void addData(String key, Double value) {
        if (data == null) {
            data = new LinkedHashMap<>();
        }
        data.put(key, value);
    }

    public void addInventory(String key, String value) {
        if (inventory == null) {
            inventory = new LinkedHashMap<>();
        }
        inventory.put(key, value);
    }
}

/*
 * Stand-in for one row of a history data result: the resource id, its indicator values by
 * indicator id and its property values by property id. A new row starts with empty maps.
 */
package com.misara.cbb.data.history;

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
}

/*
 * Stand-in for one row of a query engine history answer: the resource id, indicator values and
 * property values.
 */
package com.misara.cbb.dataquery.history.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RowExt {
    private String resId;

    private Map<String, Double> data;

    private Map<String, String> inventory;
}

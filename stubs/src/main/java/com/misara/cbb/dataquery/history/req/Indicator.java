/*
 * Stand-in for the query engine's indicator of an analyze request: the indicator id and its
 * aggregation type (as decimal text).
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Indicator {
    private String indicatorId;

    private String aggregationType;
}

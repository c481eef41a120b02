/*
 * Stand-in for the history data server's indicator of a user-defined query: the indicator id and
 * its aggregation type (as decimal text).
 */
package com.misara.cbb.data.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Indicator {
    private String indicatorId;

    private String aggregationType;
}

/*
 * Stand-in for the query engine's record range: rows start to end, counted from 1.
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Range {
    private int start;

    private int end;
}

/*
 * Stand-in for one time point of a query engine history answer: the time (ms) and its rows.
 */
package com.misara.cbb.dataquery.history.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultExt {
    private long time;

    private List<RowExt> rows;
}

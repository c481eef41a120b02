/*
 * Stand-in for the query engine's history answer: the total count, the paging iterator and the
 * results by time.
 */
package com.misara.cbb.dataquery.history.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryDQResponse {
    private long total;

    private String endItr;

    private List<ResultExt> resultSet;
}

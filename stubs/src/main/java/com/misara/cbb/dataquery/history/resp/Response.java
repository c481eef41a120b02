/*
 * Stand-in for the query engine's OLAP answer: the total count, the paging iterator and the
 * results by time.
 */
package com.misara.cbb.dataquery.history.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {
    private long total;

    private String endItr;

    private List<Result> resultSet;
}

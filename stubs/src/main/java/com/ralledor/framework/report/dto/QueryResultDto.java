/*
 * Stand-in for the report framework's QueryResultDto: the rows of a report result at one time
 * point, with the total row count of the query.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryResultDto {
    private long time;

    private long latestDate;

    private String period;

    private long total;

    private List<ObjectInfo> data;
}

/*
 * Stand-in for the report framework's result order: query results by their time, earliest first.
 */
package com.ralledor.framework.report.util;

import java.util.Comparator;

import com.ralledor.framework.report.dto.QueryResultDto;

public class QueryResultDtoComparator implements Comparator<QueryResultDto> {
    @Override
    public int compare(QueryResultDto first, QueryResultDto second) {
        return Long.compare(first.getTime(), second.getTime());
    }
}

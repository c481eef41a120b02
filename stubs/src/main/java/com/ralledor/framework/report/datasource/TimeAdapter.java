/*
 * Stand-in for the report framework's TimeAdapter: tells, per data source name, the time of the
 * latest data of a resource type and period.
 */
package com.ralledor.framework.report.datasource;

import com.ralledor.framework.report.dto.QueryConditionDto;

public interface TimeAdapter {
    String getDataSourceName();

    /**
     * The latest data time for a resource type id and period flag; 0 or less when unknown.
     */
    long getLatestDateTime(String resSpecid, String peirodMinutes);

    /**
     * As above, for the objects the query selects.
     */
    long getLatestDateTime(String resSpecid, String peirodMinutes, QueryConditionDto queryParams);
}

/*
 * Stand-in for the report framework's DataUnitConfig: the display units of a data source's
 * indicators, by data source name.
 */
package com.ralledor.framework.report.datasource;

import com.ralledor.framework.report.dto.DataUnit;

import java.util.Map;

public interface DataUnitConfig {
    String getDataSourceName();

    /**
     * Units by resource key and then by indicator key.
     */
    Map<String, Map<String, DataUnit>> getConfigs();
}

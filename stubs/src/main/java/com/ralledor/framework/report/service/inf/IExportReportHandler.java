/*
 * Stand-in for the report framework's export handler contract, run by ExportTaskManager: check the
 * export parameters, name the export file, then write it on an export thread. The data source,
 * time adapter and unit setters and the group-report csv members have empty defaults, for the
 * handlers that need none of them.
 */
package com.ralledor.framework.report.service.inf;

import java.util.Collections;
import java.util.List;

import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.QueryResultDto;

public interface IExportReportHandler {
    boolean checkParams(Object params);

    /**
     * The export file name, or null to refuse the export.
     */
    String generateFileName(Object params);

    void exportReportData(String fileName, Object params);

    default void setDatasourceList(List<DataSource> dslist) {
    }

    default void setTimeAdapterList(List<TimeAdapter> timeAdapterList) {
    }

    default void setDataUnitConfig(List<DataUnitConfig> dataUnitConfig) {
    }

    default boolean createCsvFiles() {
        return false;
    }

    default List<String> getProvinceNames() {
        return Collections.emptyList();
    }

    default List<String> getCityNames() {
        return Collections.emptyList();
    }

    default List<QueryResultDto> filterResultByProvinceNameAndCityName(String provinceName, String cityName) {
        return Collections.emptyList();
    }
}

/*
 * Stand-in for the report framework's DataSource: a named source of report data (resource
 * types, queries, thresholds, periods, analyses and their exports) that the data source service
 * keeps by getDataSourceName().
 */
package com.ralledor.framework.report.datasource;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.QueryThresholdConditionDto;
import com.ralledor.framework.report.dto.QueryThresholdDto;
import com.ralledor.framework.report.dto.Resource;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface DataSource {
    /**
     * The name the source is registered and asked for under, e.g. "Misara".
     */
    String getDataSourceName();

    String getModuleName();

    /**
     * The resource types offered: name and type id.
     */
    List<KVPair> getSupportResList();

    List<String> getRelativeRes(String resTypeID);

    Resource getResByID(String resTypeID);

    Resource getResByID(String resID, String dsName, String modelType);

    List<DataPeriod> getPeriod();

    /**
     * One result per time point; keyParams are the property keys every row must carry.
     */
    List<QueryResultDto> queryData(QueryConditionDto queryParam, List<String> keyParams);

    /**
     * Writes the rows as CSV under path and returns the file name.
     */
    String queryDataCSV(QueryConditionDto queryParam, List<String> keyParams, String path);

    List<QueryResultDto> query4KTopNData(QueryConditionDto queryParam, List<String> keyParams, String type,
            String reportID);

    List<QueryThresholdDto> queryThresholdValue(List<QueryThresholdConditionDto> condList);

    /**
     * Properties of resource instances: instance id to (property id to value).
     */
    Map<Long, Map<Integer, String>> getPropertiesByResInsID(Integer resTypeID, List<Long> resInsID,
            List<Integer> propIDList);

    default Map<Long, Map<Integer, String>> getPropertiesByResInsID(Integer resTypeID, Long resInsID,
            List<Integer> propIDList) {
        return getPropertiesByResInsID(resTypeID, Collections.singletonList(resInsID), propIDList);
    }

    TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto queryParam, List<String> keyParams);

    GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto queryParam, List<String> keyParams);

    CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto queryParam, List<String> keyParams);

    IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto queryParam, List<String> keyParams);

    RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto queryParam, List<String> keyParams);

    SameCompareRespDto analyzeSameCompare(SameCompareReqDto queryParam, List<String> keyParams);

    /**
     * Starts the export that the handler describes and returns the name of the file it writes,
     * or null when it cannot.
     */
    String exportFile(String dsName, IExportAnalyzeDataHandler exportHandler);
}

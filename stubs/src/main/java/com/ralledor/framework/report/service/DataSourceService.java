/*
 * Stand-in for the report framework's data source service: the registry of the project's data
 * sources, time adapters and data unit configs by data source name (one registry for the whole
 * application, whichever instance registers or asks), and the calls that the REST resources and
 * export handlers make on a named data source. An adaptive query whose condition asks for it
 * (adaptive) first moves a window that starts at or after the newest data so that it ends at the
 * newest data time (from the data source's time adapter).
 */
package com.ralledor.framework.report.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.DataUnit;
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
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceService.class);

    /**
     * The keys every result object carries in its key map: the object id and its display name.
     */
    private static final List<String> REQUIRED_KEYS = Arrays.asList("obj_id", "showName");

    private static final Map<String, DataSource> DATA_SOURCES = new ConcurrentHashMap<>();

    private static final Map<String, TimeAdapter> TIME_ADAPTERS = new ConcurrentHashMap<>();

    private static final Map<String, DataUnitConfig> DATA_UNITS = new ConcurrentHashMap<>();

    /**
     * A new list each time: data sources may clear it.
     */
    public static List<String> getRequiredKeyList() {
        return new ArrayList<>(REQUIRED_KEYS);
    }

    public void registDataSource(List<? extends DataSource> list) {
        if (list != null) {
            for (DataSource source : list) {
                DATA_SOURCES.put(source.getDataSourceName(), source);
            }
        }
    }

    public void registTimeAdapter(List<? extends TimeAdapter> list) {
        if (list != null) {
            for (TimeAdapter adapter : list) {
                TIME_ADAPTERS.put(adapter.getDataSourceName(), adapter);
            }
        }
    }

    public void registDataUnit(List<? extends DataUnitConfig> list) {
        if (list != null) {
            for (DataUnitConfig config : list) {
                DATA_UNITS.put(config.getDataSourceName(), config);
            }
        }
    }

    private DataSource get(String dsname) {
        DataSource source = dsname == null ? null : DATA_SOURCES.get(dsname);
        if (source == null) {
            LOGGER.error("no data source {}", dsname);
        }
        return source;
    }

    public List<KVPair> getResDescList(String dsname) {
        DataSource source = get(dsname);
        return source == null ? new ArrayList<>() : source.getSupportResList();
    }

    /**
     * The units of the data source by unit type and unit; empty when it has none.
     */
    public Map<String, Map<String, DataUnit>> getDataUnitConfigs(String dsname) {
        DataUnitConfig config = dsname == null ? null : DATA_UNITS.get(dsname);
        Map<String, Map<String, DataUnit>> configs = config == null ? null : config.getConfigs();
        return configs == null ? Collections.emptyMap() : configs;
    }

    public Resource getResByID(String dsname, String resourceID) {
        DataSource source = get(dsname);
        return source == null ? null : source.getResByID(resourceID);
    }

    public Resource getResByID(String dsname, String resourceID, String modelType) {
        DataSource source = get(dsname);
        return source == null ? null : source.getResByID(resourceID, dsname, modelType);
    }

    public List<String> getRelativeRes(String dsname, String resTypeID) {
        DataSource source = get(dsname);
        return source == null ? new ArrayList<>() : source.getRelativeRes(resTypeID);
    }

    public List<DataPeriod> getPeriod(String dsname) {
        DataSource source = get(dsname);
        return source == null ? new ArrayList<>() : source.getPeriod();
    }

    public List<QueryThresholdDto> queryThresholdData(String dsname, List<QueryThresholdConditionDto> conditions) {
        DataSource source = get(dsname);
        return source == null ? new ArrayList<>() : source.queryThresholdValue(conditions);
    }

    public List<QueryResultDto> queryData(String dsname, QueryConditionDto condition) {
        return queryData(dsname, condition, true);
    }

    public List<QueryResultDto> queryDataNotAdaptive(String dsname, QueryConditionDto condition) {
        return queryData(dsname, condition, false);
    }

    /**
     * Never null: a missing data source or answer gives an empty list.
     */
    public List<QueryResultDto> queryData(String dsname, QueryConditionDto condition, boolean adaptive) {
        DataSource source = get(dsname);
        if (source == null || condition == null) {
            return new ArrayList<>();
        }
        if (adaptive && condition.isAdaptive()) {
            adaptTime(dsname, source, condition);
        }
        List<QueryResultDto> result = source.queryData(condition, getRequiredKeyList());
        return result == null ? new ArrayList<>() : result;
    }

    List<QueryResultDto> query4KTopNData(String dsname, QueryConditionDto condition, String type, String reportID) {
        DataSource source = get(dsname);
        List<QueryResultDto> result = source == null ? null
                : source.query4KTopNData(condition, getRequiredKeyList(), type, reportID);
        return result == null ? new ArrayList<>() : result;
    }

    private void adaptTime(String dsname, DataSource source, QueryConditionDto condition) {
        TimeAdapter adapter = TIME_ADAPTERS.get(dsname);
        String resTypeId = getResTypeId(condition);
        if (adapter == null || resTypeId == null) {
            return;
        }
        long latest = adapter.getLatestDateTime(resTypeId, condition.getPeriod(), condition);
        if (latest <= 0 || condition.getDateFrom() < latest) {
            return;
        }
        TimeAdaptting adaptting = new TimeAdaptting(latest, condition, source.getPeriod());
        adaptting.adapter();
        LOGGER.info("query window moved to [{}, {}]", adaptting.getDate_from(), adaptting.getDate_to());
        condition.setDateFrom(adaptting.getDate_from());
        condition.setDateTo(adaptting.getDate_to());
    }

    private static String getResTypeId(QueryConditionDto condition) {
        for (List<XCondition> conditions : Arrays.asList(condition.getIcondition(), condition.getPcondition())) {
            if (conditions != null && !conditions.isEmpty() && conditions.get(0) != null) {
                return conditions.get(0).getResTypeID();
            }
        }
        return null;
    }

    public SameCompareRespDto analyzeSameCompare(String dsname, SameCompareReqDto request) {
        DataSource source = get(dsname);
        return source == null ? null : source.analyzeSameCompare(request, getRequiredKeyList());
    }

    public RingCompareRespDto analyzeRingCompare(String dsname, AnalyzeDataReqDto request) {
        DataSource source = get(dsname);
        return source == null ? null : source.analyzeRingCompare(request, getRequiredKeyList());
    }

    public IndicatorCompRespDto analyzeIndicatorCompare(String dsname, AnalyzeDataReqDto request) {
        DataSource source = get(dsname);
        return source == null ? null : source.analyzeIndicatorCompare(request, getRequiredKeyList());
    }

    public GroupAnalyzeRespDto queryAnalyzeGroup(String dsname, AnalyzeDataReqDto request) {
        DataSource source = get(dsname);
        return source == null ? null : source.queryAnalyzeGroup(request, getRequiredKeyList());
    }

    public TopNAnalyzeRespDto queryAnalyzeTopN(String dsname, AnalyzeDataReqDto request) {
        DataSource source = get(dsname);
        return source == null ? null : source.queryAnalyzeTopN(request, getRequiredKeyList());
    }

    public CompAnalyzeRespDto queryAnalyzeCompare(String dsname, AnalyzeDataReqDto request) {
        DataSource source = get(dsname);
        return source == null ? null : source.queryAnalyzeCompare(request, getRequiredKeyList());
    }

    /**
     * The data source checks the handler's parameters, names the file and queues the export; null
     * when refused.
     */
    public String exportFile(String dsname, IExportAnalyzeDataHandler handler) {
        DataSource source = get(dsname);
        return source == null ? null : source.exportFile(dsname, handler);
    }
}

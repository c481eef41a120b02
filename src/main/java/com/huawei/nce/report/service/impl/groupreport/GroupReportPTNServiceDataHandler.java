/*
 * Builds the service traffic report by running two history-data queries over the same time range
 * and period and merging both into one map of PTNServiceTrafficData. One query filters the 1023
 * value with like %LTE% and the other with a second pattern. Map keys join the 1213 and 1101
 * values. getPtnServiceTrafficData drives the flow: both queries go through
 * GroupReportRestService, the LTE response is merged first and the other second. Each merge feeds
 * every row through GroupReportDetailDataHandler's perf and CIR methods, then runs its count step
 * to finish the averages, and the merged entries are returned as a list.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.app.report.util.AreaUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.website.app.report.service.impl.RegionService;
import com.misara.website.app.report.service.inf.IRegionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupReportPTNServiceDataHandler
{
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(GroupReportPTNServiceDataHandler.class);

    /**
     * Indicators requested by both queries, matching the perf keys that the detail handler reads.
     */
    private static final String[] QUERY_PWTRAIL_INDICATORS = new String[] {
            "10024", "10025", "10026",
            "10028" };

    /**
     * Properties requested by both queries: 1213 and 1101 form the row key and 1015 feeds the CIR
     * counts, so the aggregation depends on all three.
     */
    private static final String[] QUERY_PWTRAIL_PROPERTIES = new String[] {
            "1213", "1101", "1015", "1016",
            "1023", "1038" };
    
    /**
     * Both queries go through this one instance.
     */
    private final GroupReportRestService groupReportRestService = new GroupReportRestService();
    
    List<PTNServiceTrafficData> getPtnServiceTrafficData(long startTime, long endTime, int period)
            throws ServiceException
    {
        List<HistoryDataRsp> historyDataRspList = getGroupServiceHistoryData(startTime, endTime, period);
        // 集团业务+LTE业务
        return getServiceTrafficMergedData(historyDataRspList);
    }
    
    /**
     * Returns the LTE response at index 0 and the other at index 1, and
     * getServiceTrafficMergedData relies on this order to choose the service type.
     */
    private List<HistoryDataRsp> getGroupServiceHistoryData(long startTime, long endTime, int period)
        throws ServiceException
    {
        // 获取所有LTE的业务数据
        HistoryDataReq lteServiceReq = generateServiceTrafficReq("%LTE%", period, startTime, endTime);
        LOGGER.info("lteServiceReq is {}", JsonUtil.toJson(lteServiceReq));
        HistoryDataReq groupServiceReq = generateServiceTrafficReq("%集%", period, startTime, endTime);
        // 查询数据
        HistoryDataRsp lteServiceRsp = groupReportRestService.getHistoryDataOnce(lteServiceReq);
        HistoryDataRsp groupServiceRsp = groupReportRestService.getHistoryDataOnce(groupServiceReq);
        // 汇总数据表数据
        List<HistoryDataRsp> historyDataRspList = new ArrayList<HistoryDataRsp>();
        historyDataRspList.add(lteServiceRsp);
        historyDataRspList.add(groupServiceRsp);
        return historyDataRspList;
    }

    /**
     * Both queries share type 2030, the time window, the period and the property and indicator
     * lists; only the like-pattern in the filter differs.
     */
    private HistoryDataReq generateServiceTrafficReq(
            String value, int period, long startTime, long endTime)
    {
        HistoryDataReq req = new HistoryDataReq();
        req.setType("2030");
        req.setStartTime(startTime);
        req.setEndTime(endTime);
        req.setPeriod(period);
        /**
         * ＃查询pwtrail功能目前指定以下字段指标
         * Properties中的名称为：1213，1101，1015，1016，1023，1038
         * Indicator名称：10024,10026,10025,10028
         */
        req.setProperties(Arrays.asList(QUERY_PWTRAIL_PROPERTIES));
        req.setIndicators(Arrays.asList(QUERY_PWTRAIL_INDICATORS));
        req.setFilter(getServiceTrafficFilter(value));
        return req;
    }
    
    /**
     * Each Expression carries an id, and the criteria string combines those ids with AND and or.
     * An id renamed in a buildExpression call must therefore also be changed in both criteria
     * strings.
     */
    private Filter getServiceTrafficFilter(String value)
    {
        List<Expression> condList = new ArrayList<>();

        // The pattern is wrapped in single quotes because it is compared as text, while the 1005
        // check below uses an unquoted 1.
        condList.add(buildExpression("condition_1023", "1023", "like", "'" + value + "'"));

        condList.add(buildExpression("1005_m", "1005", "=", "1"));

        condList.add(buildExpression("condition_1018_en", "1018", "=", "'work'"));

        condList.add(buildExpression("condition_1018_zh", "1018", "=", "'工作'"));

        condList.add(buildExpression("condition_vpls", "1037", "=", "'0'"));

        condList.add(buildExpression("condition_ptn", "1104", "like", "'%ptn%'"));
        
        LOGGER.warn("Start to set city filter");
        IRegionService regionService = new RegionService();
        // 1101_l_m in the first criteria string is not built in this method. That branch is taken
        // only when AreaUtil returns area expressions, which are appended to the list.
        List<Expression> expressions = AreaUtil.setAreaExpression(regionService, "1101");
        Condition invFilter = new Condition();
        if (expressions != null)
        {
            condList.addAll(expressions);
            invFilter.setCriteria(
            "condition_1023 AND (condition_1018_en or condition_1018_zh) AND condition_vpls AND condition_ptn AND 1101_l_m AND 1005_m");
        }
        else
        {
            // Without area expressions the criteria leaves out the area term, so rows are not
            // narrowed by 1101.
            invFilter.setCriteria(
                    "condition_1023 AND (condition_1018_en or condition_1018_zh) AND condition_vpls AND condition_ptn AND 1005_m");
        }
        
        LOGGER.error("End to set city filter, condList is {}", JsonUtil.toJson(condList));
        logCondition(condList);
        invFilter.setCondList(condList);
        Filter filter = new Filter();
        filter.setInvFilter(invFilter);
        LOGGER.warn("Filter is {}", filter.toString());
        return filter;
    }

    private Expression buildExpression(String expressionID, String expressionName, 
           String expressionOperator, String value)
    {
       Expression expression = new Expression();
       expression.setId(expressionID);
       expression.setName(expressionName);
       expression.setOperator(expressionOperator);
       expression.setValue(value);
       return expression;
    }

    /**
     * Logs each expression's name and id, one line per expression.
     */
    void logCondition(List<Expression> condList)
    {
        for (Expression ex : condList)
        {
            LOGGER.error("Expression {}'s id is {}", ex.getName(), ex.getId());
        }
    }

    /**
     * A null response or one with a total of 0 is skipped, so when both are skipped the result is
     * an empty list.
     */
    private List<PTNServiceTrafficData> getServiceTrafficMergedData(List<HistoryDataRsp> historyDataRspList)
    {
        Map<String, PTNServiceTrafficData> reportDataMap = new HashMap<>();
        if ((null != historyDataRspList.get(0)) && historyDataRspList.get(0).getTotal() > 0)
        {
            reportDataMap = geServiceData(reportDataMap, historyDataRspList.get(0),
                    "LTE");
        }
        if ((null != historyDataRspList.get(1)) && historyDataRspList.get(1).getTotal() > 0)
        {
            reportDataMap = geServiceData(reportDataMap, historyDataRspList.get(1), 
                "集");
        }
        
        List<PTNServiceTrafficData> trafficData = new ArrayList<>(reportDataMap.size());
        for (Map.Entry<String, PTNServiceTrafficData> entry : reportDataMap.entrySet())
        {
            PTNServiceTrafficData data = entry.getValue();
            trafficData.add(data);
        }
        return trafficData;
    }
    
    /**
     * Copies the incoming entries into a new map, but the PTNServiceTrafficData objects are
     * shared. The second pass therefore adds its group fields onto the same objects the LTE pass
     * filled.
     */
    private Map<String, PTNServiceTrafficData> geServiceData(Map<String, PTNServiceTrafficData> ptnServiceTrafficDataMap,
            HistoryDataRsp serviceRsp, String serviceType)
    {
        Result result = (Result) serviceRsp.getResultSet().get(0);
        List<Row> rows = result.getRows();

        Map<String, PTNServiceTrafficData> dataMap = new HashMap<String, PTNServiceTrafficData>();
        if (ptnServiceTrafficDataMap != null)
        {
            dataMap.putAll(ptnServiceTrafficDataMap);
        }
        
        // Counts are created fresh for each pass, so the count step divides only by samples from
        // this response's rows. Entries carried over from the earlier pass have no counts here.
        Map<String, Map<String, Integer>> recordCountMap = new HashMap<>();
        if ("LTE".equals(serviceType))
        {
            setServiceDataForHeadLTE(dataMap, rows, recordCountMap);
        }
        else
        {
            setServiceDataForHead(dataMap, rows, recordCountMap);
        }
        
        // The count step runs only after every row is folded in, because the averages need the
        // full sums and counts.
        if ("LTE".equals(serviceType))
        {
            GroupReportDetailDataHandler.setServiceDataForCountLTE(dataMap, recordCountMap);
        }
        else
        {
            GroupReportDetailDataHandler.setServiceDataForCount(dataMap, recordCountMap);
        }
        
        return dataMap;
    }

    private void setServiceDataForHeadLTE(Map<String, PTNServiceTrafficData> dataMap,
        List<Row> rows, Map<String, Map<String, Integer>> recordCountMap)
    {
        for (Row row : rows)
        {
            try
            {
                Map<String, String> inventory = row.getInventory();
                Map<String, Double> perfData = row.getData();
                if (inventory == null || perfData == null)
                {
                    continue;
                }
                // The key joins the 1213 and 1101 values with a hyphen, and a missing value
                // appears as the text null in the key.
                String key = inventory.get("1213") + "-" + inventory.get("1101");
                // Perf runs before CIR because only the perf method creates a missing entry. A
                // NumberFormatException from the CIR parse is caught for this row alone, so the
                // remaining rows still run, but this row's perf values have already been added.
                GroupReportDetailDataHandler.setPtnServiceTrafficLTEPerfData(dataMap, recordCountMap, key, inventory, perfData);
                GroupReportDetailDataHandler.setPtnServiceTrafficLTECirData(dataMap, key, inventory);
            }
            catch (NumberFormatException e)
            {
                LOGGER.error("error occurs when stastics ptnservicetraffic data: {}", e.getMessage());
            }
        }
    }

    private void setServiceDataForHead(Map<String, PTNServiceTrafficData> dataMap, List<Row> rows,
            Map<String, Map<String, Integer>> recordCountMap)
    {
        for (Row row : rows)
        {
            try
            {
                Map<String, String> inventory = row.getInventory();
                Map<String, Double> perfData = row.getData();
                if (inventory == null || perfData == null)
                {
                    continue;
                }
                // Same key and call order as the LTE loop, but using the group-field methods.
                String key = inventory.get("1213") + "-" + inventory.get("1101");
                GroupReportDetailDataHandler.setPtnServiceTrafficPerfData(dataMap, key, inventory, perfData, recordCountMap);
                GroupReportDetailDataHandler.setPtnServiceTrafficCirData(dataMap, inventory, key);
            }
            catch (NumberFormatException e)
            {
                LOGGER.error("error occurs when stastics ptnservicetraffic data: {}", e.getMessage());
            }
        }
    }
}

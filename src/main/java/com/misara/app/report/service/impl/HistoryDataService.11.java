package com.misara.app.report.service.impl;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;
import com.huawei.nce.reportservice.plugins.util.EnhanceConfigUtil;
import com.huawei.nce.reportservice.plugins.util.TQLUtil;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.model.historydata.ExportGroupHeaderStruct;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficResult;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationResult;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.sdk.number.NumberUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the rows of history report exports. Each assembling method writes its rows into the given
 * JSON object under "resultData", and some also collect "city,province" pairs into the caller's
 * set.
 */
public class HistoryDataService implements IHistoryDataService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(HistoryDataService.class);

    @Autowired
    private com.huawei.nce.reportservice.service.GroupReportService groupReportService;

    /**
     * Maps header text to a column key for the TOP rate report in getResult. A header with no
     * entry ends up as "--".
     */
    private static final Map<String, String> TOP_SPEED_COLUMN_NAME = new HashMap<>(32);

    private static final Map<String, String> TOP_UTIL_COLUMN_NAME = new HashMap<>(32);

    private static final Map<String, String> LTE_BASE_COLUMN_NAME = new HashMap<>(32);

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Builds the open LTE export table. rspjObject must be an ObjectNode, because the result is
     * written into it with a cast.
     */
    private void assemblingDataOfOpenBaseLTE(ExportGroupReportReq req,
            ExportGroupHeaderStruct mapHeader, boolean ifNeedTimeAdapt,
            final JsonNode rspjObject) {
        OlapTableComRsp rsp = null;

        if (ifNeedTimeAdapt) {
            resetDateTime(req);
        }
        OlapTableComReq reqOrigin = new OlapTableComReq();
        try {
            reqOrigin.setColumnIdList(mapHeader.getListId());
            reqOrigin.setEndTime(req.getEndTime());
            reqOrigin.setStartTime(req.getStartTime());
            reqOrigin.setFileName(req.getReportName());
            reqOrigin.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(req.getFilter()));
            reqOrigin.setHeaders(req.getHeaders());
            reqOrigin.setIndicators(req.getIndicators());
            reqOrigin.setPeriod(req.getPeriod());
            reqOrigin.setProperties(req.getProperties());
            reqOrigin.setType(req.getType());
            reqOrigin.setRange(req.getRange());
            reqOrigin.setOrder(req.getOrder());

            rsp = getAcessedLTE(reqOrigin);

        }
        catch (ServiceException e) {
            LOGGER.error(" failed", e);
        }

        List<String> headers = mapHeader.getListHeader();
        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>();
        // A ServiceException leaves rsp null, and resultData is then an empty list.
        if (rsp != null && null != rsp.getResultList()) {
            for (Map<String, Object> result : rsp.getResultList()) {
                Map<String, Object> rowData = new HashMap<String, Object>();
                List<String> columnIdList = reqOrigin.getColumnIdList();
                // The first header always holds the request start time, not a value from the
                // result. Columns from index 1 on map header i to column id i, so headers must be
                // at least as long as the column id list.
                rowData.put(headers.get(0), utcToDateString(req.getStartTime()));
                for (int i = 1; i < columnIdList.size(); i++) {
                    rowData.put(headers.get(i), formatNumber(result.get(columnIdList.get(i))));
                }
                rstRowsMap.add(rowData);
            }
        }

        ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(rstRowsMap));

    }

    private void assemblingDataOfBaseLTE(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
            final JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {
        if (ifNeedTimeAdapt) {

            resetDateTime(req);
        }

        LTEBaseStationTrafficReq trafficReq = new LTEBaseStationTrafficReq();

        trafficReq.setEndTime(req.getEndTime());
        trafficReq.setFilter(req.getFilter());
        trafficReq.setIndicators(req.getIndicators());
        trafficReq.setOrder(req.getOrder());
        trafficReq.setPeriod(req.getPeriod());
        trafficReq.setProperties(req.getProperties());
        trafficReq.setRange(req.getRange());
        trafficReq.setStartTime(req.getStartTime());
        trafficReq.setType(req.getType());
        // The raw response is stored under its own key as well as the converted rows. Here the
        // filter is passed unchanged, while the other paths convert it with ProvinceCity.
        LTEBaseStationTrafficRsp rsp = getLTEBaseStationTraffic(trafficReq);
        ((ObjectNode) rspjObject).put("getLTEBaseStationTraffic", JsonUtil.toJson(rsp));
        // A total below 1 is treated as no data, and resultData is written as an empty list.
        if (rsp != null && rsp.getTotal() >= 1) {
            List<Map<String, Object>> resultData =
                    convertLTEBaseStationTrafficData(req.getHeaders(), null, rsp);

            for (int i = 0; i < rsp.getResultList().size(); i++) {
                cityAndProvinceInfoSets.add(((LTEBaseStationTrafficResult) rsp.getResultList()
                        .get(i)).getCity() + "," + ((LTEBaseStationTrafficResult) rsp.getResultList()
                        .get(i)).getProvincial());
            }
            LOGGER.info("resultData:{}", resultData.size());

            ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(resultData));
        }
        else {
            LOGGER.info("export failed the query  result is null!");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(hisDataMap));
        }
    }

    private void assemblingDataOfTOPLTE(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
            final JsonNode rspjObject, String reportName, Set<String> cityAndProvinceInfoSets) {
        if (ifNeedTimeAdapt) {

            resetDateTime(req);
        }
        QueryBO queryParam = getQueryBO(req);
        ResultBO<List<Map<String, Object>>> resultBO;

        // Only the LTEBaseStationTraffic report goes through the paged query. Every other report
        // is one call to the group report service.
        if (queryParam.getReportName().equals("LTEBaseStationTraffic")) {
            resultBO = queryAllData(queryParam);
        }
        else {
            resultBO = groupReportService.queryDatas(queryParam);
        }

        // Header keys must be filled before serializing, because resultData is written from these
        // same row maps.
        getResult(resultBO.getT(), req.getHeaders(), reportName);

        ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(resultBO.getT()));

        // The two LTE traffic report names return rows keyed "city"/"provincial". Other reports
        // use the raw column keys. A missing key turns into "null" through String.valueOf.
        if ("LTE基站业务流量".equals(reportName) || "LTE service Bandwidth".equals(reportName)) {
			for (int i = 0; i < resultBO.getT().size(); i++) {
				String city = String.valueOf(resultBO.getT().get(i).get("city"));
				String province = String.valueOf(resultBO.getT().get(i).get("provincial"));
				cityAndProvinceInfoSets.add(city + "," + province);
			}
		} else {
			for (int i = 0; i < resultBO.getT().size(); i++) {
				String city = String.valueOf(resultBO.getT().get(i).get("r2030_p1101"));
				String province = String.valueOf(resultBO.getT().get(i).get("r2030_p1213"));
				cityAndProvinceInfoSets.add(city + "," + province);
			}
		}
    }

    /**
     * 遍历全部分批数据
     */
    private ResultBO<List<Map<String, Object>>> queryAllData(QueryBO queryParam) {
        List<String> fields = new ArrayList<String>(EXPORT_FIELDS);
        fields.add("a.resInsId  as r2030_resInsId");

        // The inner query uses the same filters as getCount, so the count and the paged rows cover
        // the same records.
        String exportTQL = TQLUtil.generateExportTQL("select {fields} from ( select r2030_p1015,r2030_p1016,r2030_p1215,r2030_p1101,r2030_p1213,r2030_p1002,r2030_p1004,r2030_i10024,r2030_i10025,r2030_i10026,r2030_i10028, res_ins_id as resInsId,__time from tbl_data_res_2030_{period} where (r2030_p1037 != 1) and ((r2030_p1023 contains 'LTE')  or (R2030_P1023 contains 'LTE业务')) and ((r2030_p1018 contains 'work')  or (r2030_p1018 contains '%工作%'))  and (r2030_p1104 contains '%ptn%') and (r2030_p1023 not contains '%管理%') and (r2030_p1005 = 1) and res_ins_id > {res_ins_id} and __time >= {startTime} and __time <= {endTime} {condition} {city} group by r2030_p1015,r2030_p1016,r2030_p1215,r2030_p1101,r2030_p1213,r2030_p1002,r2030_p1004,r2030_i10024,r2030_i10025,r2030_i10026,r2030_i10028,res_ins_id,__time order by res_ins_id limit 15000) a left join tbl_data_res_1050_{period} b on a.r2030_p1215 = b.r1050_p1002 and b.r1050_p1014 = 'CSG' and b.r1050_p1005=1 and b.__time >= {startTime} and b.__time <= {endTime} {enhanceCondition}",
                queryParam, fields).toString();
        // This fills {city} with a city filter, or removes the placeholder when no city name is
        // set.
        exportTQL = appendCity(exportTQL, queryParam);

        String enhanceCondition = "";

        if (queryParam instanceof ExportBO) {
            enhanceCondition = EnhanceConfigUtil.enhanceCondition((ExportBO) queryParam);
            if (!StringUtils.isEmpty(enhanceCondition)) {
                enhanceCondition = " where " + enhanceCondition;
            }
        }
        // A non-empty enhance condition becomes a where clause on the joined result. When it is
        // empty, the placeholder is simply removed.
        exportTQL = exportTQL.replaceAll("\\{enhanceCondition}", enhanceCondition);

        int count = getCount(queryParam);
        // Pages are fetched in slices of 15000 rows, matching the limit in the inner query. One
        // extra page is always added, so a count of 30000 gives 3 pages, and the last may come
        // back empty.
        int pages = count / 15000 + 1;

        long resInsId = 0L;

        List<Map<String, Object>> resultList = new ArrayList<>();
        for (int i = 1; i <= pages; i++) {

            // Only the {res_ins_id} placeholder changes between pages. Every other placeholder was
            // filled once before the loop.
            String tql = exportTQL.replace("{res_ins_id}", String.valueOf(resInsId));
            // The outer sort by the numeric id makes the last row of each page carry the largest
            // id, which the paging step depends on.
            tql = tql + " order by cast(r2030_resInsId as double)";

            List<Map<String, Object>> list =
                    com.huawei.nce.reportservice.proxy.QueryEngineerProxy.query(tql);

            if (CollectionUtils.isNotEmpty(list)) {
                resultList.addAll(list);
                // This is keyset paging: the next page asks for res_ins_id greater than the last
                // id seen. An empty page leaves the id unchanged, so any remaining iterations send
                // the same query again.
                resInsId = Long.parseLong(list.get(list.size() - 1).get("r2030_resInsId").toString());
            }
        }

        ResultBO<List<Map<String, Object>>> resultBO = new ResultBO<>();
        resultBO.setT(resultList);
        resultBO.setTotal(count);
        resultBO.setQueryDataTime(queryParam.getStartTime());

        return resultBO;
    }

    public int getCount(QueryBO queryParam) {
        String countTQL =
                TQLUtil.generateCountTQL("select count(*) count from tbl_data_res_2030_{period} where (r2030_p1037 != 1) and ((r2030_p1023 contains 'LTE')  or (R2030_P1023 contains 'LTE业务')) and ((r2030_p1018 contains 'work')  or (r2030_p1018 contains '%工作%'))  and (r2030_p1104 contains '%ptn%') and (r2030_p1023 not contains '%管理%') and (r2030_p1005 = 1) and res_ins_id != ''   and __time >= {startTime} and __time <= {endTime} {condition} {city}",
                        queryParam);
        countTQL = appendCity(countTQL, queryParam);

        List<Map<String, Object>> dataList =
                com.huawei.nce.reportservice.proxy.QueryEngineerProxy.query(countTQL);
        if (CollectionUtils.isEmpty(dataList)) {
            return 0;
        }
        // A missing result or a null count yields 0. Because of the extra page in queryAllData,
        // that still means one query is run.
        return dataList.get(0).get("count") == null ? 0 : (int) dataList.get(0).get("count");
    }

    private String appendCity(String tql, QueryBO queryBO) {
        if (StringUtils.isEmpty(queryBO.getCityName())) {
            return tql.replace("{city}", "");
        }
        // single quotes in the city name are doubled so the literal cannot be closed early
        String cityCondition = "and (r2030_p1101 = '" + queryBO.getCityName().replace("'", "''") + "' )";
        return tql.replace("{city}", cityCondition);
    }

    /**
     * Rows are changed in place: each header is added as a key, holding the value of the column
     * that the report's lookup map assigns to it. A missing value becomes "--".
     */
    private void getResult(List<Map<String, Object>> data, List<String> headers, String reportName) {
        
        for(int i = 0;i < data.size(); i++)
        {   
            for(int j = 0; j < headers.size();j++)
            {
                
                if(reportName.equals("TOP流速LTE基站分析") || reportName.equals("Top Rate eNodeB Analysis"))
                {   
                    String value = "--";
                    if(data.get(i).get(TOP_SPEED_COLUMN_NAME.get(headers.get(j))) != null)
                    {   
                        value = String.valueOf(data.get(i).get(TOP_SPEED_COLUMN_NAME.get(headers.get(j))));               
                    }
                    // The "%" suffix is added only when the value is the "--" placeholder, giving
                    // "--%". Real values are stored unchanged.
                    if(headers.get(j).contains("(填百分数)") && "--".equals(value))
                    {   
                        data.get(i).put(headers.get(j), value + "%");
                    }
                    else {
                        data.get(i).put(headers.get(j), value);
                    }

                }
                else if(reportName.equals("TOP利用率集客业务分析") || reportName.equals("TOP Utilization Group Business"))
                {

                    String value = "--";
                    if(data.get(i).get(TOP_UTIL_COLUMN_NAME.get(headers.get(j))) != null)
                    {   
                        value = String.valueOf(data.get(i).get(TOP_UTIL_COLUMN_NAME.get(headers.get(j))));
                    }

                    // Only in the utilization report are numeric values rounded to 2 decimals
                    // before they are stored.
                    if(NumberUtils.isDigit(value)){
                        value = NumberUtils.format(value, 2);
                    }

                    // This branch matches the header text without the parentheses that the other
                    // two branches require.
                    if(headers.get(j).contains("填百分数") && "--".equals(value))
                    {   
                        data.get(i).put(headers.get(j), value + "%");
                    }
                    else {
                        data.get(i).put(headers.get(j), value);
                    }

                } 
                else {   
                    String value = "--";
                    if(data.get(i).get(LTE_BASE_COLUMN_NAME.get(headers.get(j))) != null)
                    {   
                        value = String.valueOf(data.get(i).get(LTE_BASE_COLUMN_NAME.get(headers.get(j))));
                    }
                   

                    if(headers.get(j).contains("(填百分数)") && "--".equals(value))
                    {   
                        data.get(i).put(headers.get(j), value + "%");
                    }
                    else {
                        data.get(i).put(headers.get(j), value);
                    }
                    
                }
            }
        }

    }

    private void assemblingDataOfTOP(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
            final JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {

        if (ifNeedTimeAdapt) {

            resetDateTime(req);

        }
        RingHistoryDataSerive ringHistoryDataSerive = new RingHistoryDataSerive();
        PeakUtilizationOfASGReq peakUtilizationOfASGReq = new PeakUtilizationOfASGReq();

        peakUtilizationOfASGReq.setEndTime(req.getEndTime());

        peakUtilizationOfASGReq.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(req.getFilter()));

        peakUtilizationOfASGReq.setIndicators(req.getIndicators());
        peakUtilizationOfASGReq.setOrder(req.getOrder());
        peakUtilizationOfASGReq.setPeriod(req.getPeriod());
        peakUtilizationOfASGReq.setProperties(req.getProperties());
        peakUtilizationOfASGReq.setRange(req.getRange());
        peakUtilizationOfASGReq.setStartTime(req.getStartTime());
        peakUtilizationOfASGReq.setType(req.getType());

        PeakUtilizationOfASGRsp rsp = null;
        ServiceException exception = new ServiceException();
        try {
            PeakUtilizationOfASGReq reqSet;
            // The access ring report builds its request through dispachReq. All other reports need
            // an inventory filter, and throw without one.
            if (req.getReportName().equals("TOP利用率接入环分析")
                    || req.getReportName().equals("Top Usage Access Ring Analysis"))
                reqSet = ringHistoryDataSerive.dispachReq(peakUtilizationOfASGReq);
            else {
                if (null == peakUtilizationOfASGReq.getFilter().getInvFilter()) {
                    String errorMsg =
                            "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed!";
                    exception.setId(errorMsg);
                    LOGGER.error("Error happend in :dispachReq_reqInvFilter.At least one invFilter needed!");
                    throw exception;
                }

                List<Expression> invCondListofReq = peakUtilizationOfASGReq
                        .getFilter().getInvFilter().getCondList();

                for (int i = 0; i < invCondListofReq.size(); i++) {
                    Expression tempCondition = invCondListofReq.get(i);

                    // The values of "like" conditions are wrapped in single quotes, so abc becomes
                    // 'abc'.
                    if (tempCondition.getOperator().trim()
                            .toLowerCase(Locale.ENGLISH).contains("like")) {
                        String tempValue = tempCondition.getValue();
                        ((Expression) peakUtilizationOfASGReq.getFilter().getInvFilter()
                                .getCondList().get(i)).setValue("'" + tempValue
                                        + "'");
                    }
                }
                reqSet = peakUtilizationOfASGReq;
            }
            LOGGER.info("peakUtilizationOfASG req:{}",RestTransferUtil.tansferRequest(reqSet));

            HistoryDataReq hisDataReq = peakUtilizationOfASGReq.getFather();

            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);

            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            // Timeout in milliseconds: 120000 gives 120 s.
            restfulOptions.setRestTimeout(120000);
            RestfulResponse response =
                    new RestAdapter(RestfulBackendProxy.getRestful()).get(
                            "/rest/misara/svc-history/v1/datas/report", restfulParametes,
                            restfulOptions);

            LOGGER.info("data from srv:{}", response.getResponseContent());

            HistoryDataRsp hisDataRsp =
                    (HistoryDataRsp) mapper.readValue(response.getResponseContent(),
                            HistoryDataRsp.class);

            rsp =
                    ringHistoryDataSerive.peakUtilizationTopNData(peakUtilizationOfASGReq,
                            hisDataRsp);

            List<Map<String, Object>> resultData =
                    ringHistoryDataSerive.convertExpPeakUtilizationOfASGData(req.getHeaders(), null,
                            rsp);
            // City and province pairs are collected only when the response reports at least one
            // result.
            if (rsp.getTotal() > 0) {
                for (int i = 0; i < rsp.getResultList().size(); i++) {
                    cityAndProvinceInfoSets.add(((PeakUtilizationResult) rsp.getResultList()
                            .get(i)).getCity() + "," + ((PeakUtilizationResult) rsp.getResultList()
                                    .get(i)).getProvincial());
                }
            }
            ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(resultData));
        }

        catch (ServiceException e) {

            // After either failure, the error is only logged, and rspjObject is left without a
            // resultData entry.
            LOGGER.error(e.getMessage());
        }
        catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
    }

    private void assemblingDataOfPTN(ExportGroupReportReq req, boolean ifNeedTimeAdapt,
            JsonNode rspjObject, Set<String> cityAndProvinceInfoSets) {
        // This is the GroupReportService in this package, not the injected field of the same
        // simple name.
        GroupReportService groupReportService = new GroupReportService();
        List<GroupTrafficData> resultData = null;

        long startTime = req.getStartTime();
        long endTime = req.getEndTime();

        if (ifNeedTimeAdapt) {
            TimeDataSource tds = new TimeDataSource();
            // -1 means no daily data is found for resource 1050.
            Long endT = tds.getLatestDateTime("1050", Period.DAY.getFlag());
            // The range is narrowed to the single latest day only when that day does not go past
            // the requested end. For example, start 100, end 500 and latest 400 give start = end =
            // 400. If the latest day is after the end, the request range is used as it stands.
            if (endT != -1 && endT <= endTime) {

                startTime = endT;
                endTime = endT;
            }
        }

        resultData =
                groupReportService.getResultList(startTime, endTime, cityAndProvinceInfoSets,
                        req.getPeriod());

        List<List<Object>> lst = null;
        lst = groupTrafficDataToList(resultData);
        ((ObjectNode) rspjObject).put("resultData", JsonUtil.toJson(lst));
    }

    /**
     * Doubles and Floats become strings with 2 decimals, so 3.14159 gives "3.14". The decimal
     * separator follows the default locale. Any other value, null included, is returned as it is.
     */
    private Object formatNumber(Object obj) {
        if (obj instanceof Double || obj instanceof Float) {
            return String.format("%.2f", obj);
        }
        return obj;

    }
}

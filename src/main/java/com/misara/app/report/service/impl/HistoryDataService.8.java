package com.misara.app.report.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.PeakPortRsp;
import com.misara.app.report.model.historydata.ReportsOfPhysicalPresenceRsp;
import com.misara.app.report.model.historydata.RingOfTopSpeedRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Expression;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class HistoryDataService implements IHistoryDataService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
                                                             .getLogger(HistoryDataService.class);
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();
    private static final Integer MAX_LOG_LENGTH = 10000;

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Queries the history report service and returns null on a service or parse failure; the
     * callers in this class check for null. The 120000 ms timeout is two minutes.
     */
    public HistoryDataRsp getHisRingDataRsp(HistoryDataReq req) {
        HistoryDataRsp historyDataRsp = null;
        try {
            String reqStr = RestTransferUtil.tansferRequest(req);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(120000);

            LOGGER.info("[Commoninfo]: HistoryDataService getHisRingDataRsp req: {}",
                RestTransferUtil.tansferRequest(restfulParametes));
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                                                                                        .get(
                                                                                            "/rest/misara/svc-history/v1/datas/report",
                                                                                            restfulParametes,
                                                                                            restfulOptions);
            LOGGER.info("[Commoninfo]: HistoryDataService getHisRingDataRsp result is : {}",
                response.getResponseContent());
            historyDataRsp = mapper.readValue(response.getResponseContent(),
                RingOfTopSpeedRsp.class);

            String logContent = response.getResponseContent();
            // Logs at most the first 10000 characters plus "...", e.g. a 12000-character body logs
            // 10003 characters.
            if (response.getResponseContent().length() > MAX_LOG_LENGTH) {
                logContent = logContent.substring(0, MAX_LOG_LENGTH)+"...";
            }

            LOGGER.info("[Commoninfo]: HistoryDataService getHisRingDataRsp data from srv:{}",
                RestTransferUtil.tansferRequest(historyDataRsp.getTotal()));

            LOGGER.warn("[Commoninfo]: HistoryDataService getHisRingDataRsp data from srv total records,{}",logContent);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: HistoryDataService getHisRingDataRsp failed {}",
                e.getMessage());
        } catch (IOException e) {
            LOGGER.error(
                "[IOException]:HistoryDataService getHisRingDataRsp failed to parse response content to rsp {}",
                e.getMessage());
        }
        return historyDataRsp;

    }

    /**
     * Rejects blank names and any name containing \ / % : * ? " < > |. NFKC normalization first
     * maps compatibility forms such as the fullwidth solidus (U+FF0F) to "/" so they are rejected
     * as well.
     */
    private boolean checkFileNameValid(String fileName) {
        if (StringUtils.isNoneBlank(fileName)) {
            String regex = "[\\\\/%:\\*\\?\"<>|]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(Normalizer.normalize(fileName, Normalizer.Form.NFKC));
            return !matcher.find();
        }
        return false;
    }

    @Override
    public String exportReportsOfPhysicalPresence(ExportHisDataReq req) throws ServiceException {
        Calendar cal = Calendar.getInstance();
        // The extension is appended only after the writer is created, so the writer gets the name
        // without it.
        String fileName = req.getFileName() + "_"
                          + ExportReportFileUtils.formatDate(req.getQueryReq().getStartTime())
                          + "_" + ExportReportFileUtils.formatDate(cal.getTimeInMillis());
        if (!checkFileNameValid(fileName)) {
            LOGGER.error("fileName is error.");
            return "";
        }

        PeakUtilizationOfASGReq queryReq = converPeakUtilizationOfASGReq(req.getQueryReq());
        setQuotationMarks(queryReq);
        queryReq.setReqEffectiveTime();
        HistoryDataRsp hisDataRsp = this.getHisRingDataRsp(queryReq);
        if (null == hisDataRsp) {
            return "";
        }

        String fileType = req.getFileType();
        List<String> headers = req.getHeaders();
        PoiWriter poiWriter = null;
        // Exact, case-sensitive match: any other value, including "xlsx", gives an .xls file, and
        // a null fileType throws. The writer kind chosen here must match the export call below.
        if (fileType.equals("XLSX")) {
            poiWriter = EXPORT_OPER.get2007PoiWriter(headers, fileName);
            fileName += ".xlsx";
        } else {
            poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
            fileName += ".xls";
        }
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist");
            // Returns the name with its extension although nothing was written; "" is returned
            // only for an invalid name or a failed query.
            return fileName;
        }

        // In this path the backend query at 116 has already run, so rewriting queryReq's
        // conditions here does not change the fetched data; only the returned aggregate filters
        // are used.
        HistoryDataReq filters = req.getQueryReq();
        List<Expression> tempList = filters.getFilter().getInvFilter().getCondList();
        List<Map<String, String>> filtersList = this.setFiltersListAndClearReqFilters(queryReq,
            tempList);

        List<Map<String, Object>> resultList = this.getData(hisDataRsp, req, filtersList);

        if (fileType.equals("XLSX")) {
            EXPORT_OPER.export2007Excel(poiWriter, resultList, headers);
        } else {
            EXPORT_OPER.exportExcel(poiWriter, resultList, headers);
        }

        return fileName;
    }

    private PeakUtilizationOfASGReq converPeakUtilizationOfASGReq(HistoryDataReq queryReq) {
        PeakUtilizationOfASGReq req = new PeakUtilizationOfASGReq();
        req.setEndTime(queryReq.getEndTime());
        req.setFilter(queryReq.getFilter());
        req.setIndicators(queryReq.getIndicators());
        req.setOrder(queryReq.getOrder());
        req.setPeriod(queryReq.getPeriod());
        req.setProperties(queryReq.getProperties());
        req.setRange(queryReq.getRange());
        req.setStartTime(queryReq.getStartTime());
        req.setType(queryReq.getType());
        return req;
    }

    /**
     * Splits the request's conditions. The three aggregate ids (count, sum, average) are returned
     * for in-memory filtering after grouping. The request's list is then cleared and rebuilt as
     * condition_1005 = "1" plus at most one region or type condition. Criteria become
     * "condition_1005" or e.g. "condition_1005 and condition_1020". Every other condition is
     * dropped.
     */
    private List<Map<String, String>> setFiltersListAndClearReqFilters(HistoryDataReq queryReq,
                                                                       List<Expression> tempList) {

        List<Map<String, String>> filtersList = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        idList.add("condition_1020count");
        idList.add("condition_1006sum");
        idList.add("condition_1006aver");
        Map<String, String> mapTemp;
        Expression e1 = null;
        // tempList is read completely before the request's list is cleared below.
        for (Expression expression : tempList) {
            String expressionId = expression.getId();
            if (idList.contains(expressionId)) {
                mapTemp = new HashMap<>();
                mapTemp.put("id", expressionId);
                mapTemp.put("name", expression.getName());
                mapTemp.put("operator", expression.getOperator());
                mapTemp.put("value", expression.getValue());
                filtersList.add(mapTemp);
            } else if ("condition_1020".equals(expressionId)
                       || "condition_1019".equals(expressionId)) {
                // If both condition_1020 and condition_1019 are present, the later one in the list
                // wins.
                e1 = expression;
            }
        }
        queryReq.getFilter().getInvFilter().getCondList().clear();
        queryReq.getFilter().getInvFilter().setCriteria("condition_1005");
        Expression e = new Expression();
        e.setId("condition_1005");
        e.setName("1005");
        e.setOperator("=");
        e.setValue("1");
        queryReq.getFilter().getInvFilter().getCondList().add(e);

        if (null != e1) {
            queryReq.getFilter().getInvFilter()
                .setCriteria("condition_1005" + " and " + e1.getId());
            e = new Expression();
            e.setId(e1.getId());
            e.setName(e1.getName());
            e.setOperator(e1.getOperator());
            e.setValue(e1.getValue());
            queryReq.getFilter().getInvFilter().getCondList().add(e);
        }
        return filtersList;
    }

    private List<Map<String, Object>> getData(HistoryDataRsp hisDataRsp, ExportHisDataReq req,
                                              List<Map<String, String>> filtersList) {
        List<Map<String, Object>> resultList;
        List<Result> resultSet = hisDataRsp.getResultSet();
        // headers must hold at least five entries; positions 0–4 become region, type, count, total
        // and average.
        String[] keys = new String[] {req.getHeaders().get(0), req.getHeaders().get(1),
                                      req.getHeaders().get(2), req.getHeaders().get(3),
                                      req.getHeaders().get(4) };
        resultList = getData(resultSet, filtersList, keys, true, req);
        return resultList;
    }

    //CHECKSTYLE:OFF
    private Map<String, Object> setTempMapForExcel(Double tempInt, String operator,
                                                   String tempInt1, Map<String, Object> tempMap1,
                                                   ExportHisDataReq req) {

        // Returns a copy of the group keyed by the first five headers when the value satisfies
        // "operator filter-value", otherwise an empty map. "=" and "!=" use Double.equals, so 0.0
        // and -0.0 differ and NaN equals NaN.
        Map<String, Object> tempMap = new HashMap<>();
        // A non-numeric filter value is not caught here; the NumberFormatException leaves the
        // export. An operator other than > >= < <= = != yields an empty map, which drops the row.
        Double tempI = Double.parseDouble(tempInt1);
        if ((operator.trim().equals(">") && tempInt > tempI)
            || (operator.trim().equals(">=") && tempInt >= tempI)
            || (operator.trim().equals("<") && tempInt < tempI)
            || (operator.trim().equals("<=") && tempInt <= tempI)
            || (operator.trim().equals("=") && tempInt.equals(tempI))
            || (operator.trim().equals("!=") && !tempInt.equals(tempI))) {
            tempMap.put(req.getHeaders().get(2), tempMap1.get(req.getHeaders().get(2)));
            tempMap.put(req.getHeaders().get(0), tempMap1.get(req.getHeaders().get(0)));
            tempMap.put(req.getHeaders().get(1), tempMap1.get(req.getHeaders().get(1)));

            tempMap.put(req.getHeaders().get(3), tempMap1.get(req.getHeaders().get(3)));
            tempMap.put(req.getHeaders().get(4), tempMap1.get(req.getHeaders().get(4)));
        }
        return tempMap;
    }

    //CHECKSTYLE:OFF
    private Map<String, Object> setTempMapForExcel(Integer tempInt, String operator,
                                                   String tempInt1, Map<String, Object> tempMap1,
                                                   ExportHisDataReq req) {

        // The count is compared as a double. Header 2 gets tempInt, which is the count read from
        // that same key.
        Map<String, Object> tempMap = new HashMap<>();
        Double tempI = Double.parseDouble(tempInt1);
        if ((operator.trim().equals(">") && tempInt > tempI)
            || (operator.trim().equals(">=") && tempInt >= tempI)
            || (operator.trim().equals("<") && tempInt < tempI)
            || (operator.trim().equals("<=") && tempInt <= tempI)
            || (operator.trim().equals("=") && tempI.equals((double) tempInt))
            || (operator.trim().equals("!=") && !tempI.equals((double) tempInt))) {
            tempMap.put(req.getHeaders().get(2), tempInt);
            tempMap.put(req.getHeaders().get(0), tempMap1.get(req.getHeaders().get(0)));
            tempMap.put(req.getHeaders().get(1), tempMap1.get(req.getHeaders().get(1)));

            tempMap.put(req.getHeaders().get(3), tempMap1.get(req.getHeaders().get(3)));
            tempMap.put(req.getHeaders().get(4), tempMap1.get(req.getHeaders().get(4)));
        }
        return tempMap;
    }

    private Map<String, Object> setTempMap(Integer tempInt, String operator, String tempInt1,
                                           Map<String, Object> tempMap1) {
        // Screen variant: copies the five fixed keys used by the screen path when the condition
        // holds. A non-numeric filter value is logged and yields an empty map, so the row is
        // dropped instead of the request failing.
        Map<String, Object> tempMap = new HashMap<>();
        try {
            Double tempI = Double.parseDouble(tempInt1);
            if ((operator.trim().equals(">") && tempInt > tempI)
                || (operator.trim().equals(">=") && tempInt >= tempI)
                || (operator.trim().equals("<") && tempInt < tempI)
                || (operator.trim().equals("<=") && tempInt <= tempI)
                || (operator.trim().equals("=") && tempI.equals((double) tempInt))
                || (operator.trim().equals("!=") && !tempI.equals((double) tempInt))) {
                tempMap.put("regionNum", tempMap1.get("regionNum"));
                tempMap.put("region", tempMap1.get("region"));
                tempMap.put("type", tempMap1.get("type"));
                tempMap.put("TotalCapacity",
                    tempMap1.get("TotalCapacity"));
                tempMap.put("AverageCapacity",
                    tempMap1.get("AverageCapacity"));
            }
        } catch (NumberFormatException e) {
            LOGGER.debug("[ServiceException]: setTempMap {}", e.getMessage());
        }
        return tempMap;
    }

    private Map<String, Object> setTempMap(Double tempInt, String operator, String tempInt1,
                                           Map<String, Object> tempMap1) {
        Map<String, Object> tempMap = new HashMap<>();
        try {
            Double tempI = Double.parseDouble(tempInt1);
            if ((operator.trim().equals(">") && tempInt > tempI)
                || (operator.trim().equals(">=") && tempInt >= tempI)
                || (operator.trim().equals("<") && tempInt < tempI)
                || (operator.trim().equals("<=") && tempInt <= tempI)
                || (operator.trim().equals("=") && tempInt.equals(tempI))
                || (operator.trim().equals("!=") && !tempInt.equals(tempI))) {
                tempMap.put("regionNum", tempMap1.get("regionNum"));
                tempMap.put("region", tempMap1.get("region"));
                tempMap.put("type", tempMap1.get("type"));
                tempMap.put("TotalCapacity",
                    tempMap1.get("TotalCapacity"));
                tempMap.put("AverageCapacity",
                    tempMap1.get("AverageCapacity"));
            }
        } catch (NumberFormatException e) {
            LOGGER.error("[ServiceException]: setTempMap {}", e.getMessage());
        }
        return tempMap;
    }

    @Override
    public ReportsOfPhysicalPresenceRsp getReportsOfPhysicalPresence(PeakUtilizationOfASGReq req)
                                                                                                 throws ServiceException {
        HistoryDataReq filters = req.getFather();// req为PeakUtilizationOfASGReq类
        List<Expression> tempList = filters.getFilter().getInvFilter().getCondList();

        // Quoting must come before the split, because the kept region or type condition is copied
        // with its value as it stands then.
        setQuotationMarks(req);

        List<Map<String, String>> filtersList = this.setFiltersListAndClearReqFilters(req,
            tempList);
        req.setReqEffectiveTime();
        HistoryDataRsp hisDataRsp = getHisRingDataRsp(req);
        if (null == hisDataRsp) {
            return null;
        } else {
            ReportsOfPhysicalPresenceRsp rsp1 = this.getData(hisDataRsp, req, filtersList);
            rsp1.setStartTime(req.getStartTime());
            rsp1.setEndtTime(req.getEndTime());
            return rsp1;
        }

    }

    /**
     * Wraps the value of every condition whose operator contains "like" (any case) in single
     * quotes, e.g. abc becomes 'abc'. It changes the request, so a second call would wrap again
     * (''abc''). Locale.ENGLISH keeps the lowercasing independent of the default locale.
     */
    public void setQuotationMarks(PeakUtilizationOfASGReq req) {
        if (null != req) {
            HistoryDataReq filters = req.getFather();// req为PeakUtilizationOfASGReq类
            List<Expression> tempList = filters.getFilter().getInvFilter().getCondList();
            for (Expression expression : tempList) {
                if (expression.getOperator().trim().toLowerCase(Locale.ENGLISH)
                    .contains("like")) {
                    expression.setValue("'" + expression.getValue() + "'");
                }
            }
        }
    }

    private ReportsOfPhysicalPresenceRsp getData(HistoryDataRsp hisDataRsp,
                                                 PeakUtilizationOfASGReq req,
                                                 List<Map<String, String>> filtersList) {
        ReportsOfPhysicalPresenceRsp rsp1 = new ReportsOfPhysicalPresenceRsp();
        List<Map<String, Object>> resultList;
        List<Map<String, Object>> resultList1 = new ArrayList<>();
        List<Result> resultSet = hisDataRsp.getResultSet();
        int pageNumber = req.getPageNumber();
        int displayLength = req.getDisplayLength();
        String[] keys = new String[] {"region", "type",
                                      "regionNum", "TotalCapacity",
                                      "AverageCapacity" };
        // A blank ExportHisDataReq is enough because req is read only when forExcel is true.
        resultList = getData(resultSet, filtersList, keys, false, new ExportHisDataReq());
        // Total counts every filtered group, not only the current page.
        rsp1.setTotal(resultList.size());

        // One-based paging over the filtered groups; pageNumber must be at least 1 or start is
        // negative. Example with 25 groups and displayLength 10: page 2 gives indices 10–19, page
        // 3 gives 20–24, and page 4 gives start 30 > end 24, an empty page.
        int start = (pageNumber - 1) * displayLength;
        int end = pageNumber * displayLength - 1 < resultList.size() - 1 ? pageNumber * displayLength
                                                                           - 1 : resultList.size()
                                                                                 - 1;
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (int i = start; i <= end; i++) {
                resultList1.add(resultList.get(i));
            }
        }
        rsp1.setResultList(resultList1);
        return rsp1;
    }

    //CHECKSTYLE:OFF
    private List<Map<String, Object>> getData(List<Result> resultSet,
                                              List<Map<String, String>> filtersList, String[] keys,
                                              boolean forExcel, ExportHisDataReq req) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        List<String> areaTempList = new ArrayList<>();
        String areaName;
        String type;
        String linkedSpeed;
        Integer rNum;
        Double linkedSpeedInt;
        Double totalCapacity;
        Map<String, Object> tempStep2;
        List<Map<String, Object>> tempListStep2 = new ArrayList<>();

        for (Result hisData : resultSet) {

            List<Row> rowData = hisData.getRows();

            List<Map<String, Map<String, String>>> step1TempList = new ArrayList<>(rowData.size());
            Map<String, Map<String, String>> sameRegionMap;
            for (Row tmpRow : rowData) {
                sameRegionMap = new HashMap<>();
                Map<String, String> inventory = tmpRow.getInventory();
                areaName = inventory.get("1020");

                if (!areaTempList.contains(areaName)) {
                    areaTempList.add(areaName);
                }

                sameRegionMap.put(areaName, inventory);
                step1TempList.add(sameRegionMap);
            }
            //遍历出实现汇总的数据List
            for (String areaNameT : areaTempList) {
                // tempTypeList is reset for each region on each Result. So only the first row of a
                // region and type pair in this Result creates a group; later rows are merged into
                // every matching map below.
                List<String> tempTypeList = new ArrayList<>();
                for (Map<String, Map<String, String>> tempM1 : step1TempList) {
                    tempStep2 = new HashMap<>();
                    if (tempM1.containsKey(areaNameT)) {
                        Map<String, String> inventory = tempM1.get(areaNameT);
                        type = inventory.get("1019");
                        // Rows without a 1019 value are grouped under the empty type.
                        if (null == type) {
                            type = "";
                        }
                        linkedSpeed = inventory.get("1006");
                        // A row without 1006 adds 0 but is still counted, so it lowers the
                        // average. A non-numeric value throws NumberFormatException, which is not
                        // caught here.
                        linkedSpeedInt = (linkedSpeed == null) ? 0 : Double.parseDouble(linkedSpeed);
                        if (!tempTypeList.contains(type)) {
                            tempTypeList.add(type);
                            tempStep2.put(keys[0], areaNameT);
                            tempStep2.put(keys[1], type);
                            tempStep2.put(keys[2], 1);
                            tempStep2.put(keys[3], linkedSpeedInt);
                            tempStep2.put(keys[4], linkedSpeedInt);
                            tempListStep2.add(tempStep2);

                        } else {
                            for (Map<String, Object> tempM3 : tempListStep2) {
                                if (null != tempM3.get(keys[0]) && null != tempM3.get(keys[1])
                                    && String.valueOf(tempM3.get(keys[0])).equals(areaNameT)
                                    && String.valueOf(tempM3.get(keys[1])).equals(type)) {
                                    tempM3.put(keys[0], areaNameT);
                                    tempM3.put(keys[1], type);
                                    // The cast relies on the count being stored as Integer 1 when
                                    // the group is created.
                                    rNum = (Integer) tempM3.get(keys[2]) + 1;
                                    tempM3.put(keys[2], rNum);

                                    totalCapacity = (Double) tempM3.get(keys[3]) + linkedSpeedInt;
                                    tempM3.put(keys[3], totalCapacity);

                                    // The average is recomputed from the running total on every
                                    // merge, e.g. after rows of 10 and 20 it is 30.0 / 2 = 15.0.
                                    tempM3.put(keys[4], totalCapacity / rNum);
                                }
                            }

                        }
                    }

                }

            }

        }

        //过滤条件的筛选存放到resultList
        boolean b;
        String tempInt1;
        for (Map<String, Object> tempMap1 : tempListStep2) {
            Map<String, Object> tempMap = tempMap1;
            b = true;
            // Filters are AND-combined in list order. Each passing filter replaces tempMap with a
            // fresh copy of the group. The first failing one leaves an empty map and b stops the
            // rest, so the group is dropped. With no filters the aggregate map itself is kept.
            if (CollectionUtils.isNotEmpty(filtersList)) {
                String id;
                for (Map<String, String> temp : filtersList) {
                    id = temp.get("id");
                    tempInt1 = temp.get("value");
                    if ("condition_1020count".equals(id)) {
                        Integer tempCount = (Integer) tempMap1.get(keys[2]);
                        String operator = temp.get("operator");
                        if (b) {
                            tempMap = forExcel ? setTempMapForExcel(tempCount, operator, tempInt1,
                                tempMap1, req) : setTempMap(tempCount, operator, tempInt1, tempMap1);
                            if (!tempMap.isEmpty()) {
                                b = true;
                            } else {
                                b = false;
                            }
                        }
                    }
                    if ("condition_1006sum".equals(id)) {
                        Double tempInt = (Double) tempMap1.get(keys[3]);
                        String operator = temp.get("operator");
                        if (b) {
                            tempMap = forExcel ? setTempMapForExcel(tempInt, operator, tempInt1,
                                tempMap1, req) : setTempMap(tempInt, operator, tempInt1, tempMap1);
                            if (!tempMap.isEmpty()) {
                                b = true;
                            } else {
                                b = false;
                            }
                        }
                    }
                    if ("condition_1006aver".equals(id)) {
                        Double tempInt = (Double) tempMap1.get(keys[4]);
                        String operator = temp.get("operator");
                        if (b) {
                            tempMap = forExcel ? setTempMapForExcel(tempInt, operator, tempInt1,
                                tempMap1, req) : setTempMap(tempInt, operator, tempInt1, tempMap1);
                            if (!tempMap.isEmpty()) {
                                b = true;
                            } else {
                                b = false;
                            }
                        }
                    }
                }
                if (null != tempMap && !tempMap.isEmpty()) {
                    resultList.add(tempMap);
                    // Formatting must come after the filters, because the comparisons cast these
                    // values to Double and afterwards they are Strings.
                    forExcelWithPrecision(forExcel, tempMap, keys[3], keys[4]);
                }
            } else {
                resultList.add(tempMap);
                forExcelWithPrecision(forExcel, tempMap, keys[3], keys[4]);
            }
        }
        return resultList;
    }

    /**
     * Excel output only: replaces total and average with two-decimal strings, e.g. 15.0 becomes
     * "15.00". String.format uses the default locale, so the decimal separator follows it. For an
     * unfiltered group this changes the aggregate map in place.
     */
    private void forExcelWithPrecision(boolean forExcel, Map<String, Object> tempMap, String key3,
                                       String key4) {
        if (forExcel) {//保留2位小数
            tempMap.put(key3, String.format("%.2f", (Double) tempMap.get(key3)));
            tempMap.put(key4, String.format("%.2f", (Double) tempMap.get(key4)));
        }
    }

    @Override
    public PeakPortRsp getRTNSummaryData(OlapTableComReq reqOrigin) throws ServiceException {
        // Always returns null.
        return null;
    }
}

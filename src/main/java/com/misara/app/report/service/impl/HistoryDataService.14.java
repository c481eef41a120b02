package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.dto.HistoryExportDto;
import com.misara.app.report.datasource.HistoryDataDataSource;
import com.misara.app.report.model.historydata.CityPwDatas;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficData;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficResult;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryUserDefineDataReq;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.AnalyzeRequest;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class HistoryDataService implements IHistoryDataService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();

    private final ObjectMapper mapper = new ObjectMapper();

    private Map<String, HistoryExportDto> historyExportInfo = new HashMap<>();

    @Override
    public OlapTableComRsp getAccessHealthReportData(OlapTableComReq req) throws ServiceException {

        OlapTableComRsp tableDataRsp = new OlapTableComRsp();

        if (null == req) {
            LOGGER.warn("[NULL], HistoryDataService getAccessHealthReportData input request is null.");
            com.misara.app.report.model.common.Error errorRsp = new com.misara.app.report.model.common.Error();
            errorRsp.setErrMsg("Input request is null");
            tableDataRsp.setErrorInfo(errorRsp);
            return tableDataRsp;
        }

        LOGGER.warn("[Commoninfo]: HistoryDataService getAccessHealthReportData start req = {}", RestTransferUtil.tansferRequest(req));
        try {
            dispachOlapTableComReq(req);
            LOGGER.warn("[Commoninfo]: HistoryDataService getAccessHealthReportData after dispachOlapTableComReq req= {}", RestTransferUtil.tansferRequest(req));
            HistoryDataRsp hisDataRspTotal = getHisRingDataRsp(req);
            LOGGER.warn("[Commoninfo]: HistoryDataService getAccessHealthReportData hisDataRspTotal= {}", RestTransferUtil.tansferRequest(hisDataRspTotal));
            tableDataRsp = getOlapRsp(hisDataRspTotal, req);
            if (null == tableDataRsp) {
                // A null result from getOlapRsp is passed through to the caller as null.
                return null;
            }
            // The request end time is reported back as the effective query time.
            tableDataRsp.setEffectiveQueryTime(req.getEndTime());
            LOGGER.warn("[Commoninfo]: HistoryDataService getAccessHealthReportData end tableDataRsp= ", RestTransferUtil.tansferRequest(tableDataRsp));
        } catch (ServiceException e) {
            com.misara.app.report.model.common.Error errorRsp = new com.misara.app.report.model.common.Error();
            errorRsp.setErrMsg(e.getMessage());
            LOGGER.error("[ServiceException]: HistoryDataService getAccessHealthReportData e = {}", e);
            tableDataRsp.setErrorInfo(errorRsp);
            return tableDataRsp;
        }
        return tableDataRsp;
    }

    /**
     * Rewrites the request in place. It fails when there is no filter, and converts the inventory
     * conditions before the data conditions.
     */
    private void dispachOlapTableComReq(OlapTableComReq req) throws ServiceException {

        Filter reqFilter = req.getFilter();
        if (null == reqFilter) {
            LOGGER.warn("[NULL], HistoryDataService dispachOlapTableComReq reqFilter input is null");
            String errorMsg = "[Commonerror]: Error happend in :dispachOlapTableComReq_reqFilter.At least one invFilter needed.";
            ServiceException exception = new ServiceException();
            exception.setId(errorMsg);
            LOGGER.error(errorMsg);
            throw exception;
        }
        // This call throws when the filter has no inventory part.
        convertReqInvFilter(req, reqFilter);
        LOGGER.warn("[Commoninfo]: HistoryDataService dispachOlapTableComReq after convertReqInvFilter reqFilter = {}", RestTransferUtil.tansferRequest(reqFilter));
        convertReqDataFilter(req, reqFilter);
        LOGGER.warn("[Commoninfo]: HistoryDataService dispachOlapTableComReq after convertReqDataFilter reqFilter = {}", RestTransferUtil.tansferRequest(reqFilter));
        req.setFilter(reqFilter);
        Order order = req.getOrder();
        if (null != order) {
            if (req.getCaculateFilters().indexOf(order.getColumn().getName()) > -1) {
                req.setOrder(null);
                req.setDispatchOrder(order);
            }
        }
        req.setOrder(null);
        req.setDispatchOrder(null);
        LOGGER.info("[Commoninfo]: HistoryDataService dispachOlapTableComReq userdefifed order reset req = ", RestTransferUtil.tansferRequest(req));
    }

    private void convertReqInvFilter(OlapTableComReq req, Filter reqFilter) throws ServiceException {

        Condition reqInvFilter = reqFilter.getInvFilter();
        List<Expression> storageInvCondList = req.getStorageInvCondList();
        if (null != reqInvFilter) {
            List<Expression> invCondListofReq = reqInvFilter.getCondList();
            if (null == invCondListofReq) {
                return;
            }
            List<Expression> invCondListTemp = new ArrayList<>();
            StringBuffer invCriteriaTemp = new StringBuffer();
            for (Expression tempCondition : invCondListofReq) {
                if (null == tempCondition) {
                    continue;
                }
                String dataCriteria = tempCondition.getName();
                String operator = tempCondition.getOperator();
                // The match is a substring test, so any operator that contains "like" gets its
                // value quoted as one literal.
                if (operator.trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    tempCondition.setValue(quoteLiteral(tempValue));
                }
                // This is also a substring test, so "in" and "not in" both match, and so does any
                // other operator that contains those letters.
                if (operator.trim().toLowerCase(Locale.ENGLISH).contains("in")) {
                    String tempValue = tempCondition.getValue();
                    if (null != tempValue) {
                        String tempValueNew = tempValue.replaceAll("\\(", "");
                        String[] tempvalueList = tempValueNew.split(",");
                        StringBuffer setValue = new StringBuffer();
                        setValue.append('(');
                        for (String v : tempvalueList) {
                            String single = quoteLiteral(v);
                            setValue.append(single);
                        }
                        setValue.append(')');
                        tempCondition.setValue(setValue.toString());
                    }
                }
                // Conditions on calculated columns are moved to the storage list and kept out of
                // the criteria string. If the storage list is null they are simply dropped.
                if (null != req.getCaculateFilters() && req.getCaculateFilters().indexOf(dataCriteria) > -1) {
                    if (null != storageInvCondList) {
                        storageInvCondList.add(tempCondition);
                    }
                    continue;
                }
                invCondListTemp.add(tempCondition);
                if (invCondListTemp.size() > 1) {
                    invCriteriaTemp.append(" and ");
                }
                // The criteria joins the ids of the kept conditions with " and ". For example, ids
                // c1 and c2 give "c1 and c2".
                invCriteriaTemp.append(tempCondition.getId());
            }
            req.setStorageInvCondList(storageInvCondList);
            if (CollectionUtils.isNotEmpty(invCondListTemp)) {
                reqInvFilter.setCriteria(invCriteriaTemp.toString());
                reqInvFilter.setCondList(invCondListTemp);
            } else {
                reqInvFilter = null;
            }
            reqFilter.setInvFilter(reqInvFilter);
            LOGGER.warn("[Commoninfo]: HistoryDataService convertReqInvFilter InvFilter = ", RestTransferUtil.tansferRequest(reqInvFilter));
        } else {
            // An inventory filter is mandatory, while a missing data filter is allowed.
            String errorMsg = "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
            ServiceException exception = new ServiceException();
            exception.setId(errorMsg);
            LOGGER.error("[Commonerror]: HistoryDataService convertReqInvFilter reqInvFilter input is null {}", errorMsg);
            throw exception;
        }
    }

    private void convertReqDataFilter(OlapTableComReq req, Filter reqFilter) throws ServiceException {

        Condition reqDataFilter = reqFilter.getDataFilter();
        List<Expression> storageDataCondList = req.getStorageDataCondList();
        if (null != reqDataFilter) {
            List<Expression> dataCondListofReq = reqDataFilter.getCondList();
            List<Expression> dataCondListTemp = new ArrayList<>();
            StringBuffer dataCriteriaTemp = new StringBuffer();
            // Unlike the inventory version, this loop assumes the condition list, each condition,
            // the calculated filter list and the storage list are all non-null.
            for (Expression tempCondition : dataCondListofReq) {
                String dataCriteria = tempCondition.getName();
                String operator = tempCondition.getOperator();
                if (operator.trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    tempCondition.setValue(quoteLiteral(tempValue));
                }
                if (req.getCaculateFilters().indexOf(dataCriteria) > -1) {
                    storageDataCondList.add(tempCondition);
                    continue;
                }
                dataCondListTemp.add(tempCondition);
                if (dataCondListTemp.size() > 1) {
                    dataCriteriaTemp.append(" and ");
                }
                dataCriteriaTemp.append(tempCondition.getId());
            }
            req.setStorageDataCondList(storageDataCondList);
            if (CollectionUtils.isNotEmpty(dataCondListTemp)) {
                reqDataFilter.setCriteria(dataCriteriaTemp.toString());
                reqDataFilter.setCondList(dataCondListTemp);
            } else {
                // If no conditions remain, the data filter is cleared so that no empty criteria is
                // sent.
                reqDataFilter = null;
            }
            reqFilter.setDataFilter(reqDataFilter);
            LOGGER.warn("[Commoninfo]: HistoryDataService convertReqDataFilter reqDataFilter = {}", RestTransferUtil.tansferRequest(reqDataFilter));
        }
    }

    /**
     * Wraps the value in single quotes and doubles any embedded quote, so it's becomes 'it''s'. A
     * null value becomes 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    @Override
    public String exportAccessHealthData(OlapTableComReq req) throws ServiceException {

        if (req == null) {
            LOGGER.warn("exportAccessHealthData input request is null.");
            throw new ServiceException("1000006", 400);
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService exportAccessHealthData start req = {}", RestTransferUtil.tansferRequest(req));
        Order exportOrder = req.getOrder();
        // The order is taken off the request for the parameter check and put back afterwards, so
        // the check never sees it.
        req.setOrder(null);
        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req)) {
            LOGGER.error("check req invalid, order:{}", JsonUtil.toJson(exportOrder));
            throw new ServiceException("1000006", 400);
        }
        req.setOrder(exportOrder);
        OlapTableComRsp rsp = getAccessHealthReportData(req);
        LOGGER.warn("rsp is {}", JsonUtil.toJson(rsp));
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        LOGGER.warn("[Commoninfo]: HistoryDataService exportAccessHealthData fileName = {}", fileName);
        // The sanitised file name must pass the privilege check against the export directory
        // before any writer is created.
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.info("HistoryDataService getAccessHealthReportData file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        List<String> headers = req.getHeaders();
        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        if (poiWriter == null) {
            LOGGER.info("getAccessHealthReportData poiWriter is null!");
            throw new ServiceException("1000006", 400);
        }

        // An empty or missing result still produces a file that holds only the headers.
        if (rsp == null || rsp.getTotal().intValue() < 1) {
            LOGGER.warn("[NULL], HistoryDataService getAccessHealthReportData export failed the query result is null!");
            List<Map<String, Object>> hisDataMap = new ArrayList<>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        List<Map<String, Object>> rstRowsMap = new ArrayList<>(rsp.getResultList().size());
        for (Map<String, Object> result : rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<>();
            // Every row gets the formatted query start time in the first header column, not a time
            // taken from the row itself.
            rowData.put(headers.get(0), utcToDateString(req.getStartTime()));

            List<String> columnIdList = req.getColumnIdList();
            for (int i = 1; i < columnIdList.size(); i++) {
                rowData.put(headers.get(i), result.get(columnIdList.get(i - 1)));
            }
            rstRowsMap.add(rowData);
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService exportAccessHealthData rstRowsMap = {}", RestTransferUtil.tansferRequest(rstRowsMap));
        EXPORT_OPER.exportExcel(poiWriter, rstRowsMap, headers);
        LOGGER.warn("getAccessHealthReportData export history success, file is: {}", fileName);
        return fileName;
    }

    /**
     * Formats epoch milliseconds in the JVM default time zone. For example, 0 gives "1970-01-01
     * 00:00:00" when the zone is UTC.
     */
    public String utcToDateString(long utc) {

        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
        return sdf.format(new Date(utc));
    }

    private void setHistoryExportInfo(ExportHisDataReq req) {
        historyExportInfo.clear();
        HistoryDataDataSource historyDataDataSource = new HistoryDataDataSource();
        Map<String, Map<String, HistoryExportDto>> historyExportConfig = null;
        historyExportConfig = historyDataDataSource.getConfigs();
        if (null == req) {
            return;
        }
        if (null != historyExportConfig) {
            Map<String, HistoryExportDto> configInfo = historyExportConfig.get("R" + req.getQueryReq().getType());
            if (null != configInfo) {
                historyExportInfo = configInfo;
            }
        }
    }

    @Override
    public HistoryDataRsp getHistoryUserDefineData(HistoryUserDefineDataReq req) throws ServiceException {

        HistoryDataRsp rsp = new HistoryDataRsp();
        try {
            String reqJSON = RestTransferUtil.tansferRequest(req);
            long num = 1;
            long batchsize = 2000;
            long total = 0;
            RecordRange range = new RecordRange();
            RestfulParametes restfulParametes = new RestfulParametes();
            do {
                // Ranges are 1-based and inclusive. With num = 1 and batchsize = 2000, the first
                // batch covers records 1 to 2000.
                range.setStart(num);
                range.setEnd(num + batchsize - 1);
                req.setRange(range);
                num += batchsize;
                restfulParametes.put("request", reqJSON);
                RestfulOptions restfulOptions = new RestfulOptions();
                // Allows up to 120 s for the history service to answer.
                restfulOptions.setRestTimeout(120000);
                LOGGER.info("[Commoninfo]: getHistoryUserDefineData by req: {}", JSON.toJSONString(restfulParametes));
                RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get("/rest/misara/svc-history/v1/datas/userDefineReport", restfulParametes, restfulOptions);
                LOGGER.info("[Commoninfo]: getHistoryUserDefineData result is: {}", JSON.toJSONString(response));
                rsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            } while (num <= 0);
            LOGGER.warn("[Commoninfo]: getHistoryUserDefineData by req, total records: {}  ", null != rsp.getResultSet() ? rsp.getResultSet().size() : "-1");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getHistoryUserDefineData from srv failed. exp is {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: getHistoryUserDefineData transfter string to historyrsp json failed. exp is {}", e.getMessage());
        }
        return rsp;
    }

    @Override
    public HistoryDataRsp getAnalyzeData(AnalyzeRequest req) throws ServiceException {

        // Stays null when the call fails, the status is not 200, or the body cannot be parsed.
        // Callers must handle a null result.
        HistoryDataRsp rsp = null;
        try {
            String reqJSON = RestTransferUtil.tansferRequest(req);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqJSON);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(120000);
            LOGGER.info("getAnalyzeData by req: {}", JSON.toJSONString(restfulParametes));
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get("/rest/misara/svc-history/v1/datas/analyze/report", restfulParametes, restfulOptions);
            LOGGER.info("getAnalyzeData result is: {}", JSON.toJSONString(response));
            if (!checkResponse(response)) {
                return null;
            }
            rsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            LOGGER.warn("[Commoninfo]: getAnalyzeData by req, total records: {}", null != rsp.getResultSet() ? rsp.getResultSet().size() : "-1");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getAnalyzeData from srv failed. exp is {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: getAnalyzeData transfter string to historyrsp json failed. exp is {}", e.getMessage());
        }
        return rsp;
    }

    private boolean checkResponse(RestfulResponse response) {
        if (response == null) {
            return false;
        }
        // Only HTTP 200 counts as success, so any other 2xx status is treated as a failure.
        return (response.getStatus() == 200);
    }

    @Override
    public LTEBaseStationTrafficRsp getLTEBaseStationTraffic(LTEBaseStationTrafficReq req) {
        // Pagination is applied only when both pageNumber and displayLength are present. Otherwise
        // the full list is passed on.
        Integer pageNumber = req.getPageNumber();
        Integer displayLength = req.getDisplayLength();
        LTEBaseStationTrafficRsp rsp = null;
        try {
            HistoryDataRsp hisDataRsp = getStationHistoryData(req);
            // When there is no data, an empty response is returned instead of null.
            if (null == hisDataRsp || hisDataRsp.getTotal() == 0L) {
                return new LTEBaseStationTrafficRsp();
            }
            rsp = getLTEBaseStationTrafficData(hisDataRsp);

            List<LTEBaseStationTrafficResult> list = null;
            if (null != displayLength && null != pageNumber) {
                list = paginationLTEBase(rsp, pageNumber, displayLength);
            } else {
                list = new ArrayList<LTEBaseStationTrafficResult>();
                list.addAll(rsp.getResultList());
            }

            paginateResultList(list, req, rsp);
        } catch (ServiceException|IOException e) {
            LOGGER.error(" failed:{}", e.getMessage());
        }
        return rsp;
    }

    private LTEBaseStationTrafficRsp getLTEBaseStationTrafficData(HistoryDataRsp hisDataRsp) {
        LTEBaseStationTrafficRsp rsp = new LTEBaseStationTrafficRsp();
        // The long total is cast to int only to size the list, so it must fit in an int.
        List<LTEBaseStationTrafficResult> resultList = new ArrayList<LTEBaseStationTrafficResult>((int) hisDataRsp.getTotal());
        LOGGER.warn("ltebasestationtrafficrsp total long to int start");
        // Rows are grouped by city, and the loop below visits every group in map order.
        Map<String, CityPwDatas> lteCitysMap = getPwCitysMap(hisDataRsp, -1);
        LOGGER.warn("ltebasestationtrafficrsp total long to int end");

        for (Map.Entry<String, CityPwDatas> entry : lteCitysMap.entrySet()) {
            CityPwDatas cityPwDatas = entry.getValue();
            List<Row> rowList = cityPwDatas.getPwDatas();
            // Each row becomes its own result, holding a list with a single data entry.
            for (Row row : rowList) {
                List<LTEBaseStationTrafficData> dataList = new ArrayList<LTEBaseStationTrafficData>();
                LTEBaseStationTrafficResult result = new LTEBaseStationTrafficResult();
                LTEBaseStationTrafficData data = new LTEBaseStationTrafficData();
                updateLTEBaseStationTrafficDataAndResult(data, result, row, hisDataRsp);
                dataList.add(data);
                result.setDataSet(dataList);
                resultList.add(result);
            }
        }
        rsp.setResultList(resultList);
        if (rsp.getResultList() != null) {
            // The total is the number of results built here, not the total reported by the history
            // service.
            rsp.setTotal(rsp.getResultList().size());
            return rsp;
        }
        rsp.setTotal(0);
        return rsp;
    }

    private Double getComputedValueOfInventory(String inventoryStr, Row row) {

        String pwPirOrPwCir = (String)row.getInventory().get(inventoryStr);
        BigDecimal bPwPirOrPwCir = new BigDecimal(pwPirOrPwCir);
        bPwPirOrPwCir = bPwPirOrPwCir.divide(new BigDecimal(1000));
        bPwPirOrPwCir = bPwPirOrPwCir.setScale(2, 4);
        return bPwPirOrPwCir.doubleValue();
    }
}

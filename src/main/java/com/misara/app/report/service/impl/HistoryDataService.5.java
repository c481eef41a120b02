package com.misara.app.report.service.impl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.common.ListUtilSplit;
import com.misara.app.report.model.historydata.CityPwDatas;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedData;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedResult;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedRsp;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.CSVUtils;
import com.misara.app.report.util.RestTransferUtil;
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

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class HistoryDataService implements IHistoryDataService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();
    private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();

    private final ObjectMapper mapper = new ObjectMapper();
    private final UnifyExportReport unifyExportReport = new UnifyExportReport();


    /**
     * Builds one ordered map per row for ring-port export. headers needs at least five entries:
     * time, three inventory columns and one indicator column. Rows inside each Result are added
     * last to first, so their order is reversed.
     */
    private List<Map<String, Object>> convertRingPortHisData(List<String> headers, HistoryDataRsp rsp) {

        // A new SimpleDateFormat per call keeps the instance unshared, since the class is not
        // thread-safe. The pattern gives e.g. "2024-03-05 14:07" in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm", Locale.US);

        List<Map<String, Object>> rowsMap = new ArrayList<>((int) rsp.getTotal());
        List<Result> resultSet = rsp.getResultSet();
        for (Result hisData : resultSet) {
            List<Row> rowList = hisData.getRows();
            for (int i = rowList.size() - 1; i >= 0; i--) {
                Map<String, Object> row = new LinkedHashMap<>();
                // Every row of one Result gets that Result's timestamp.
                Date date = new Date(hisData.getTime());
                row.put(headers.get(0), sdf.format(date));
                Map<String, String> inventoryMap = rowList.get(i).getInventory();

                // An inventory column is only set when its key is present, so a missing key leaves
                // that header out of the row map.
                for (Map.Entry<String, String> invEntrySet : inventoryMap.entrySet()) {
                    if (invEntrySet.getKey().equals("1002")) {
                        row.put(headers.get(1), invEntrySet.getValue());
                        continue;
                    }

                    if ("1007".equals(invEntrySet.getKey())) {
                        row.put(headers.get(2), invEntrySet.getValue());
                        continue;
                    }

                    if ("1022".equals(invEntrySet.getKey())) {
                        row.put(headers.get(3), invEntrySet.getValue());
                    }
                }

                Map<String, Double> indicatorMap = rowList.get(i).getData();
                // A null data map yields a null cell instead of a NullPointerException.
                Double val = Optional.ofNullable(indicatorMap).orElse(new HashMap<>(1)).get("10018");
                row.put(String.valueOf(headers.get(4)), val);
                rowsMap.add(row);
            }
        }
        return rowsMap;
    }


    /**
     * Returns null for invalid parameters and for ServiceException or IOException from the
     * backend. Returns an empty response when the backend reports zero rows.
     */
    @Override
    public PWTrailOfTopSpeedRsp getPWTrailTopSpeed(PWTrailOfTopSpeedReq req) {
        int topValue = req.getTopValue();
        // A top value of 0 means the default of 10; after that it must be 1..20.
        if (topValue == 0) {
            topValue = 10;
        }
        if (topValue < 0 || topValue > 20) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG topnValue out of range");
            return null;
        }
        int pageNumber = req.getPageNumber();

        // Page numbers start at 1; a display length of 0 means all results.
        if (pageNumber <= 0) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG pageNumber out of range");
            return null;
        }
        int displayLength = req.getDisplayLength();
        if (displayLength < 0) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG displayLength out of range");
            return null;
        }


        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req)) {
            LOGGER.warn("[Commoninfo]: peakUtilizationOfASG param invalid ");
            return null;
        }
        PWTrailOfTopSpeedRsp rsp = null;
        try {
            HistoryDataReq hisDataReq = req.getFather();
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            // Every condition whose operator contains "like" (trimmed, any case) gets its value
            // wrapped in single quotes with inner quotes doubled. This edits req's filter in
            // place.
            for (int i = 0; i < invCondListofReq.size(); i++) {
                Expression tempCondition = invCondListofReq.get(i);
                if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    req.getFilter().getInvFilter().getCondList().get(i).setValue(quoteLiteral(tempValue));
                }
            }

            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqStr);
            RestfulOptions restfulOptions = new RestfulOptions();
            // The timeout is in milliseconds: 120000 is two minutes.
            restfulOptions.setRestTimeout(120000);

            LOGGER.info("peakUtilizationOfASG req:{}", RestTransferUtil.tansferRequest(restfulParametes));

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).
                    get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);

            LOGGER.info("[Commoninfo]: data from srv: {}", response.getResponseContent());

            HistoryDataRsp hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            LOGGER.warn("[Commoninfo]: data from srv: {}", hisDataRsp.getTotal());

            // The zero-total check runs before grouping, so an empty backend answer never reaches
            // pagination.
            if (hisDataRsp.getTotal() == 0) {
                return new PWTrailOfTopSpeedRsp();
            }
            rsp = this.getPWTrailTopSpeedTopNData(hisDataRsp);

            LOGGER.warn("[Commoninfo]: getPWTrailTopSpeedTopNData: {}", rsp.getResultList().size());
            // Paging runs before ring enrichment, so only rows on the requested page trigger ring
            // lookups.
            List<PWTrailOfTopSpeedResult> list = pagination(rsp, pageNumber, displayLength);
            // Chunks of at most 60 rows keep each ring lookup's "in" list to 60 names.
            List<List<PWTrailOfTopSpeedResult>> pageList = ListUtilSplit.getInstance().splitList(list, 60);
            List<PWTrailOfTopSpeedResult> listResult = new ArrayList<>();
            for (List<PWTrailOfTopSpeedResult> tempList : pageList) {
                if (null == tempList) {
                    continue;
                }
                // The chunk comes back with ring figures filled where a ring matched. If no lookup
                // could be made or it returned nothing, it comes back unchanged.
                tempList = getRingDataList(tempList, req);
                listResult.addAll(tempList);
            }

            LOGGER.warn("[Commoninfo]: getPWTrailTopSpeedTopNData: {}", listResult.size());
            rsp.setResultList(listResult);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]:  failed", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: failed to parse response content to HistoryDataRsp. exp is {}", e.getMessage());
        }
        return rsp;

    }

    /**
     * Returns null when accessRingNames is "()", i.e. no ring name was collected. The caller then
     * keeps its rows without ring data.
     */
    private HistoryDataReq buildHistoryDataReq(StringBuilder accessRingNames, long startTime, long endtime, int iPeriod) {
        if ("()".equals(accessRingNames.toString())) {
            LOGGER.warn("access Ring Names is null");
            return null;
        }
        HistoryDataReq historyDataReq = new HistoryDataReq();
        List<String> indiList = new ArrayList<>();
        indiList.add("10033");
        indiList.add("10038");
        List<String> propertyList = new ArrayList<>();
        propertyList.add("1002");
        propertyList.add("1101");
        propertyList.add("1013");

        Filter filter = new Filter();
        Condition invFilter = new Condition();
        List<Expression> condList = new ArrayList<>();
        Expression expression1 = new Expression();
        Expression expression2 = new Expression();
        Expression expression3 = new Expression();
        Expression expression4 = new Expression();
        expression1.setId("condition1");
        expression1.setName("1014");
        expression1.setOperator("like");
        // Values for "like" here are already quoted literals, matching what quoteLiteral produces.
        expression1.setValue("'CSG'");
        condList.add(expression1);
        expression2.setId("condition2");
        expression2.setName("1002");
        expression2.setOperator("in");
        expression2.setValue(accessRingNames.toString());
        condList.add(expression2);
        expression3.setId("condition3");
        expression3.setName("1014");
        expression3.setOperator("like");
        expression3.setValue("'ACC_CHAIN'");
        condList.add(expression3);
        expression4.setId("condition4");
        expression4.setName("1005");
        expression4.setOperator("=");
        expression4.setValue("1");
        condList.add(expression4);
        // Condition ids in this expression must match the ids set above.
        invFilter.setCriteria("(condition1 or condition3) and condition2 and condition4");

        invFilter.addCondition(condList);
        filter.setInvFilter(invFilter);
        historyDataReq.setEndTime(endtime);
        historyDataReq.setFilter(filter);
        historyDataReq.setIndicators(indiList);
        historyDataReq.setOrder(null);
        historyDataReq.setType("1050");
        historyDataReq.setPeriod(iPeriod);
        historyDataReq.setProperties(propertyList);
        historyDataReq.setRange(null);
        historyDataReq.setStartTime(startTime);

        return historyDataReq;

    }

    /**
     * Fills ring peak rate and utilization into each result's first data entry, matching on the
     * access ring name. Only names containing "ACCESS" are looked up.
     */
    private List<PWTrailOfTopSpeedResult> getRingDataList(List<PWTrailOfTopSpeedResult> list, PWTrailOfTopSpeedReq req) {
        if (list == null) {
            return null;
        }
        StringBuilder accessRingNames = new StringBuilder("(");

        for (PWTrailOfTopSpeedResult result : list) {

            if (result.getAccessRingName() != null && !"".equals(result.getAccessRingName().trim()) && result.getAccessRingName().trim().contains("ACCESS")) {
                // The untrimmed name is quoted. For example "X-ACCESS-1" and "O'ACCESS" give
                // ('X-ACCESS-1','O''ACCESS').
                accessRingNames.append(quoteLiteral(result.getAccessRingName())).append(',');
            }
        }
        // The trailing comma is dropped. With no names the builder stays "()", which
        // buildHistoryDataReq rejects.
        if (accessRingNames.toString().endsWith(",")) {
            accessRingNames.deleteCharAt(accessRingNames.length() - 1);
        }
        accessRingNames.append(')');
        HistoryDataReq historyDataReq = buildHistoryDataReq(accessRingNames, req.getStartTime(), req.getEndTime(), req.getPeriod());
        if (historyDataReq == null) {
            LOGGER.warn("TOPLTE: get ringData req is null.");
            return list;
        }
        LOGGER.info("TOPLTE: get ringData req: {}", JsonUtil.toJson(historyDataReq));
        HistoryDataRsp historyDataRsp = getHisRingDataRsp(historyDataReq);
        LOGGER.info("TOPLTE: get ringData from srv:{} ", JsonUtil.toJson(historyDataRsp));
        List<Row> ringDataRows;
        if (historyDataRsp == null || historyDataRsp.getTotal() == 0) {
            return list;
        }
        // Only the first Result's rows are matched.
        ringDataRows = historyDataRsp.getResultSet().get(0).getRows();

        for (PWTrailOfTopSpeedResult pwTrailOfTopSpeedResult : list) {
            String accessRingName = pwTrailOfTopSpeedResult.getAccessRingName();
            Double ringPeakRate = null;
            Double ringPeakUtilization = null;
            for (Row row : ringDataRows) {
                String ringName = row.getInventory().get("1002");
                // Matching is exact against the untrimmed result name. If several rows match, the
                // last one wins.
                if (ringName.equals(accessRingName)) {
                    ringPeakRate = row.getData().get("10033");
                    if (ringPeakRate != null) {
                        // Divides by 1,000,000 and rounds half-up (mode 4) to two places:
                        // 123456789.0 becomes 123.46. Dividing by a power of ten always
                        // terminates, so divide needs no MathContext. String.valueOf keeps the
                        // double's short decimal form instead of its exact binary value.
                        ringPeakRate = new BigDecimal(String.valueOf(ringPeakRate)).divide(new BigDecimal(1000000)).
                                setScale(2, 4).doubleValue();
                    }

                    ringPeakUtilization = row.getData().get("10038");
                    if (ringPeakUtilization != null) {
                        // Rounds half-up to four places: 0.123456 becomes 0.1235.
                        ringPeakUtilization = new BigDecimal(String.valueOf(ringPeakUtilization)).setScale(4, 4).doubleValue();
                    }

                    pwTrailOfTopSpeedResult.getDataSet().get(0).setRingPeakRate(ringPeakRate);
                    pwTrailOfTopSpeedResult.getDataSet().get(0).setRingPeakUtilization(ringPeakUtilization);
                }

            }
        }
        LOGGER.error("TOPLTE: return resultList : {}", JsonUtil.toJson(list));
        return list;
    }

    /**
     * Doubles each single quote and wraps the value: O'Brien becomes 'O''Brien'. A null value
     * becomes 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Returns the page's slice of results. With total 25 and length 10, page 3 is indexes 20..24,
     * and page 4 is empty because start 30 exceeds end 24. Relies on total not exceeding the
     * result list size.
     */
    private List<PWTrailOfTopSpeedResult> pagination(PWTrailOfTopSpeedRsp rsp, int pageNumber, int displayLength) {
        List<PWTrailOfTopSpeedResult> list = new ArrayList<>();
        List<PWTrailOfTopSpeedResult> resultList = rsp.getResultList();

        int start = (pageNumber - 1) * displayLength;
        int end = pageNumber * displayLength - 1 < rsp.getTotal() - 1 ? pageNumber * displayLength - 1
                : rsp.getTotal() - 1;

        // a display length of 0 returns every result
        if (displayLength == 0) {
            start = 0;
            end = rsp.getTotal() - 1;
        }
        if (rsp.getTotal() > 0) {
            for (int i = start; i <= end; i++) {
                list.add(resultList.get(i));
            }
        }

        return list;
    }

    private PWTrailOfTopSpeedRsp getPWTrailTopSpeedTopNData(HistoryDataRsp hisDataRsp) {
        PWTrailOfTopSpeedRsp rsp = new PWTrailOfTopSpeedRsp();
        // The list's initial capacity comes from the backend total and does not limit the result.
        List<PWTrailOfTopSpeedResult> resultList = new ArrayList<>((int) hisDataRsp.getTotal());
        // Rows are grouped by city and each group is given 10 with key "10025" via setTopnData.
        // The request's top value is not passed here.
        Map<String, CityPwDatas> pwCitysMap = this.getPwCitysMap(hisDataRsp, 10);
        this.fillResultDatas(hisDataRsp, resultList, pwCitysMap);

        rsp.setResultList(resultList);
        if (rsp.getResultList() != null) {
            // Total is set from the list size, which pagination relies on.
            rsp.setTotal(rsp.getResultList().size());
        } else {
            rsp.setTotal(0);
        }

        return rsp;
    }

    /**
     * Adds one result per grouped row, in city first-seen order.
     */
    private void fillResultDatas(HistoryDataRsp hisDataRsp, List<PWTrailOfTopSpeedResult> resultList,
                                 Map<String, CityPwDatas> pwCitysMap) {

        for (Map.Entry<String, CityPwDatas> entry : pwCitysMap.entrySet()) {
            CityPwDatas cityPwDatas = entry.getValue();
            List<Row> rowList = cityPwDatas.getPwDatas();
            for (Row row : rowList) {
                List<PWTrailOfTopSpeedData> dataList = new ArrayList<>();
                PWTrailOfTopSpeedResult result = new PWTrailOfTopSpeedResult();
                PWTrailOfTopSpeedData data = new PWTrailOfTopSpeedData();
                result.setResId(row.getResId());
                result.setShowName(row.getInventory().get("1002"));
                result.setUuid(row.getInventory().get("1004"));
                result.setPwType(row.getInventory().get("1014"));
                result.setProvincial(row.getInventory().get("1213"));
                result.setCity(row.getInventory().get("1101"));
                result.setSiteName(row.getInventory().get("1214"));
                result.setAccessRingName(row.getInventory().get("1215"));
                String pwCir = row.getInventory().get("1015");
                // CIR and PIR are divided by 1000 and rounded half-up to two places: "1234567"
                // becomes 1234.57. A missing value throws NullPointerException and a non-numeric
                // one NumberFormatException. getPWTrailTopSpeed does not catch either.
                BigDecimal bPwCir = new BigDecimal(pwCir);
                bPwCir = bPwCir.divide(new BigDecimal(1000));
                bPwCir = bPwCir.setScale(2, 4);
                Double cir = bPwCir.doubleValue();
                result.setCir(cir);
                String pwPir = row.getInventory().get("1016");
                BigDecimal bPwPir = new BigDecimal(pwPir);
                bPwPir = bPwPir.divide(new BigDecimal(1000));
                bPwPir = bPwPir.setScale(2, 4);
                Double pir = bPwPir.doubleValue();
                result.setPir(pir);

                // These rates are divided by 1,000,000 in double arithmetic with no rounding,
                // unlike the ring rates.
                Double rateBusyAverage = row.getData().get("10024") == null ? null : row.getData().get("10024") / 1000 / 1000;
                if (rateBusyAverage != null) {
                    data.setRateBusyAverage(rateBusyAverage);
                }
                Double peakRate = row.getData().get("10025") == null ? null : row.getData().get("10025") / 1000 / 1000;
                if (peakRate != null) {
                    data.setPeakRate(peakRate);
                }
                // All rows take the first Result's time.
                long time = hisDataRsp.getResultSet().get(0).getTime();
                data.setTime(time);

                dataList.add(data);

                result.setDataSet(dataList);
                resultList.add(result);
            }
        }

    }

    /**
     * Groups rows by inventory "1101" in first-seen order. Rows without that key share the null
     * key. A topNum of 0 or less skips the per-city setTopnData call.
     */
    private Map<String, CityPwDatas> getPwCitysMap(HistoryDataRsp hisDataRsp, int topNum) {
        Map<String, CityPwDatas> pwCitysMap = new LinkedHashMap<>();
        List<Result> resultSet = hisDataRsp.getResultSet();
        for (Result hisData : resultSet) {
            List<Row> rowData = hisData.getRows();
            for (Row tmpRow : rowData) {
                Map<String, String> inventory = tmpRow.getInventory();
                String city = inventory.get("1101");
                CityPwDatas cityPwDatas = new CityPwDatas();
                if (pwCitysMap.get(city) != null) {
                    cityPwDatas = pwCitysMap.get(city);
                    cityPwDatas.getPwDatas().add(tmpRow);
                    continue;
                }
                List<Row> list = new ArrayList<>();
                list.add(tmpRow);
                cityPwDatas.setCity(city);
                cityPwDatas.setPwDatas(list);
                pwCitysMap.put(city, cityPwDatas);
            }
        }

        if (topNum > 0) {
            for (Map.Entry<String, CityPwDatas> entry : pwCitysMap.entrySet()) {
                pwCitysMap.get(entry.getKey()).setTopnData("10025", topNum);
            }
        }

        return pwCitysMap;
    }

    /**
     * Throws ServiceException("1000006", 400) when the query fails the parameter check or the file
     * name fails the privilege check.
     */
    @Override
    public String exportPWTrailTopSpeed(ExportHisDataReq req, String exportType) throws ServiceException {
        LOGGER.warn("[Commoninfo]: export exportPWTrailTopSpeed success, file is:");
        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req.getQueryReq())) {
            LOGGER.error("[Commonerror]: exportHistoryData req invalid");
            throw new ServiceException("1000006", 400);
        }
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.error("[Commonerror]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        HistoryDataReq historyDataReq = req.getQueryReq();
        PWTrailOfTopSpeedReq ofTopSpeedReq = this.getfPwTrailHistoryReq(historyDataReq);
        PWTrailOfTopSpeedRsp rsp = this.getPWTrailTopSpeed(ofTopSpeedReq);
        List<String> headers = req.getHeaders();

        String xlsFileName = this.exportTrailWithouCsv(req, exportType, headers, rsp);
        // A non-null name from exportTrailWithouCsv is returned as is, and the per-city CSV zip is
        // skipped.
        if (xlsFileName != null) return xlsFileName;

        String zipDirName = unifyExportReport.createZipDir("V9KdhMAZTQiA-MT68J6Q8g", historyDataReq.getStartTime(), historyDataReq.getEndTime(), "d");
        // A null rsp (invalid parameters or a backend failure) or an empty one still produces a
        // zip, with no CSV files in it.
        if (rsp == null || rsp.getTotal() < 1) {
            LOGGER.error("[NULL], export failed :the query result is null!");
            return unifyExportReport.packageCsvFiles(zipDirName);
        } else {
            List<String> headerOfReport = this.addProperties(headers);
            List<Map<String, Object>> hisDataMap = this.convertPWTrailOfTopSpeedExpHisData(headerOfReport, req, rsp);
            String reportCode = "TOPLTE";
            Date date = new Date(historyDataReq.getStartTime());
            // The file date is the query start time as yyyyMMdd in the default time zone.
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String time = format.format(date);
            String tempFileName;
            ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
            Set<String> cityAndProvinceInfoSets = new HashSet<>();
            if (rsp.getTotal() > 0) {
                for (int i = 0; i < rsp.getResultList().size(); i++) {
                    // The key is "city,province"; a null part appears as "null".
                    cityAndProvinceInfoSets.add(rsp.getResultList().get(i).getCity() + "," + rsp.getResultList().get(i).getProvincial());
                }
            }
            LOGGER.warn("TOPLTE get city and province info is {}", JsonUtil.toJson(cityAndProvinceInfoSets));
            tempFileName = null;
            // One CSV is written per distinct city/province pair. Each call gets the full row list
            // plus the pair.
            for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
                tempFileName = this.getTempFileName(cityAndProvinceInfoSet, provincesCitiesCode, time, reportCode);
                tempFileName = zipDirName + File.separator + tempFileName;
                CSVUtils.exportCsv(cityAndProvinceInfoSet, tempFileName,
                        hisDataMap, headerOfReport);
                LOGGER.info("tempFileName is {}", tempFileName);
            }

            return unifyExportReport.packageCsvFiles(zipDirName);
        }
    }

    /**
     * Copies only the query fields, so paging and top-value fields stay as a new
     * PWTrailOfTopSpeedReq has them.
     */
    private PWTrailOfTopSpeedReq getfPwTrailHistoryReq(HistoryDataReq historyDataReq) {
        PWTrailOfTopSpeedReq ofTopSpeedReq = new PWTrailOfTopSpeedReq();
        ofTopSpeedReq.setEndTime(historyDataReq.getEndTime());
        ofTopSpeedReq.setFilter(historyDataReq.getFilter());
        ofTopSpeedReq.setIndicators(historyDataReq.getIndicators());
        ofTopSpeedReq.setOrder(historyDataReq.getOrder());
        ofTopSpeedReq.setPeriod(historyDataReq.getPeriod());
        ofTopSpeedReq.setProperties(historyDataReq.getProperties());
        ofTopSpeedReq.setRange(historyDataReq.getRange());
        ofTopSpeedReq.setStartTime(historyDataReq.getStartTime());
        ofTopSpeedReq.setType(historyDataReq.getType());

        return ofTopSpeedReq;
    }

}

package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficResult;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerData;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerResult;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerRsp;
import com.misara.app.report.model.historydata.ringdata.CityDatas;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.AreaUtil;
import com.misara.app.report.util.CSVUtils;
import com.misara.app.report.util.GroupReportCsvHeader;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Expression;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Exports traffic history as an xls file or a zip of CSV files, and builds the top-utilization
 * group customer list, both from the history report REST endpoint.
 */
public class HistoryDataService implements IHistoryDataService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();

    private final ObjectMapper mapper = new ObjectMapper();

    private final UnifyExportReport unifyExportReport = new UnifyExportReport();

    @Override
    public String exportOLTServiceTraffic(ExportHisDataReq req, String exportType)
            throws ServiceException {
        LOGGER.warn("7562 req is {}", JsonUtil.toJson(req));
        LTEBaseStationTrafficReq ltebasestationtrafficreq = getStationTrafficRequest(req);
        LTEBaseStationTrafficRsp rsp = getOLTServiceTraffic(ltebasestationtrafficreq);
        //将导出接口的类型分为csv和xls格式按不同的类型进行导出操作
        if (!"csv".equals(exportType)) {
            // Any export type other than "csv", including null, produces an xls file.
            String fileName = UserDefineReportNameUtil.getUserDefineReportName(req.getFileName(),
                    req.getQueryReq().getPeriod(),
                    req.getQueryReq().getStartTime());
            // The generated name is checked against the export directory before anything is
            // written. A rejected name gives error 1000006 with status 400.
            if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
                LOGGER.info("file name is invalid!");
                throw new ServiceException("1000006", 400);
            }
            List<String> headers = req.getHeaders();
            PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
            // Without a writer no file is written, and the bare name is returned without the
            // ".xls" suffix.
            if (poiWriter == null) {
                LOGGER.error("file path is not exist");
                return fileName;
            }

            List<Map<String, Object>> hisDataMap = convertLTEBaseStationTrafficData(headers, req, rsp);
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            fileName = fileName + ".xls";
            return fileName;
        }

        // The zip directory is created before the result check, so an empty query still returns a
        // package.
        String zipDirName = unifyExportReport.createZipDir("JKhC4Rv1QslsTZImsF0SCw", req.getQueryReq().getStartTime(),
                req.getQueryReq().getEndTime(), "d");

        if (rsp.getTotal() < 1) {
            LOGGER.error("export failed the query result is null!");

            return unifyExportReport.packageCsvFiles(zipDirName);
        }

        // CSV headers come from the report's fixed list, not from the request, so that list's size
        // decides which layout convertLTEBaseStationTrafficData uses.
        List<String> headers = GroupReportCsvHeader.getGroupReportCsvHeader("JKhC4Rv1QslsTZImsF0SCw");

        List<Map<String, Object>> hisDataMap = convertLTEBaseStationTrafficData(headers, req, rsp);

        String reportCode = "Home";
        // The start time is read as epoch milliseconds and formatted as yyyyMMdd in the JVM
        // default time zone.
        Date date = new Date(req.getQueryReq().getStartTime());

        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String time = format.format(date);

        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        // There is one key per distinct "city,province" pair, and duplicates collapse. A null city
        // or province becomes the text "null". HashSet order is unspecified, so files are written
        // in no fixed order.
        Set<String> cityAndProvinceInfoSets = new HashSet<String>();
        if (rsp.getTotal() > 0) {
            for (int i = 0; i < rsp.getResultList().size(); i++) {
                cityAndProvinceInfoSets
                        .add(rsp.getResultList().get(i).getCity() + "," + rsp.getResultList().get(i).getProvincial());
            }
        }
        String tempFileName = null;
        for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
            tempFileName = getTempFileName(cityAndProvinceInfoSet, provincesCitiesCode, time, reportCode);

            tempFileName = zipDirName + File.separator + tempFileName;

            // Each file receives the whole converted row list together with its key.
            CSVUtils.exportCsv(cityAndProvinceInfoSet, tempFileName, hisDataMap, headers);

            LOGGER.info("export history success, file is:{}", tempFileName);
        }

        return unifyExportReport.packageCsvFiles(zipDirName);
    }

    /**
     * security check of the params
     *
     * @param req
     * @throws ServiceException
     */
    private void paramCheck(ExportHisDataReq req) throws ServiceException {
        LOGGER.debug("paramCheck start ");
        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req.getQueryReq())) {
            LOGGER.error("stationTraffic req invalid");
            throw new ServiceException("1000006", 400);
        }
        String fileName = EXPORT_OPER.getFileName(req.getFileName());
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.info("file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        LOGGER.debug("paramCheck end ");
    }

    /**
     * construct the request of get base stations traffic
     *
     * @param req
     * @return
     */
    private LTEBaseStationTrafficReq getStationTrafficRequest(ExportHisDataReq req) {
        // Copies only the query fields. Page number and display length are not copied.
        HistoryDataReq historyDataReq = req.getQueryReq();
        LTEBaseStationTrafficReq ltebasestationtrafficreq = new LTEBaseStationTrafficReq();
        ltebasestationtrafficreq.setEndTime(historyDataReq.getEndTime());
        ltebasestationtrafficreq.setFilter(historyDataReq.getFilter());
        ltebasestationtrafficreq.setIndicators(historyDataReq.getIndicators());
        ltebasestationtrafficreq.setOrder(historyDataReq.getOrder());
        ltebasestationtrafficreq.setPeriod(historyDataReq.getPeriod());
        ltebasestationtrafficreq.setProperties(historyDataReq.getProperties());
        ltebasestationtrafficreq.setRange(historyDataReq.getRange());
        ltebasestationtrafficreq.setStartTime(historyDataReq.getStartTime());
        ltebasestationtrafficreq.setType(historyDataReq.getType());
        return ltebasestationtrafficreq;
    }

    /**
     * 获取基站流量历史数据
     *
     * @param req 基站流量请求参数
     */
    private HistoryDataRsp getStationHistoryData(LTEBaseStationTrafficReq req)
            throws ServiceException, IOException {
        Integer pageNumber = req.getPageNumber();
        // Null page number and display length are allowed. Non-positive values, like failed
        // parameter checks, return null instead of throwing.
        if (pageNumber != null) {
            if (pageNumber <= 0) {
                LOGGER.info("getStationTraffic pageNumber out of range");
                return null;
            }
        }

        Integer displayLength = req.getDisplayLength();

        if (displayLength != null) {
            if (displayLength <= 0) {
                LOGGER.info("getStationTraffic displayLength out of range");
                return null;
            }
        }

        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req)) {
            LOGGER.info("getStationTraffic param invalid ");
            return null;
        }

        HistoryDataReq hisDataReq = req.getFather();
        hisDataReq = dispachReq(hisDataReq);
        String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();

        restfulParametes.put("request", reqStr);

        RestfulOptions restfulOptions = new RestfulOptions();
        // The timeout is 120000 ms, which is two minutes.
        restfulOptions.setRestTimeout(120000);

        LOGGER.info("getStationTraffic req:{}", RestTransferUtil.tansferRequest(restfulParametes));

        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);

        LOGGER.info("data from srv: {}", JSON.toJSONString(response.getResponseContent()));

        // Malformed response content raises IOException to the caller.
        return mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
    }

    /**
     * 表格数据转换
     *
     * @param headers
     * @param req
     * @param rsp
     * @return
     */
    private List<Map<String, Object>> convertLTEBaseStationTrafficData(List<String> headers, ExportHisDataReq req,
                                                                       LTEBaseStationTrafficRsp rsp) {
        // Returns an immutable empty list, so callers must not add to it.
        if (rsp == null || CollectionUtil.isEmpty(rsp.getResultList())) {
            return Collections.emptyList();
        }

        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());

        // Exactly 14 headers with a request selects the table layout: date, province, province
        // code, city, city code, name, CIR, PIR and six metrics. Otherwise the 11-column layout
        // below is used. It needs at least 11 headers whenever a data set is present.
        if (headers.size() == 14 && req != null) {//表明是表格数据需要特殊处理
            return getTableHistoryData(headers, req, rsp, rstRowsMap);

        }
        LOGGER.warn("header size is not 14 or req is null");
        for (LTEBaseStationTrafficResult result : rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<String, Object>();//CHECKSTYLE:OFF
            rowData.put(headers.get(0), result.getProvincial());
            rowData.put(headers.get(1), result.getCity());
            rowData.put(headers.get(2), result.getShowName());
            rowData.put(headers.get(3), result.getCir());
            rowData.put(headers.get(4), result.getPir());
            // Only the first data set entry is used. Without one, the metric columns are simply
            // absent from the row map.
            if (result.getDataSet() != null && result.getDataSet().size() > 0) {
                rowData.put(headers.get(5), result.getDataSet().get(0).getRateBusyAverage());
                rowData.put(headers.get(6), result.getDataSet().get(0).getPeakRate());
                // Percentages use two decimals plus "%", so 37.5 becomes "37.50%". A null value
                // becomes an empty string.
                rowData.put(headers.get(7),
                        result.getDataSet().get(0).getBusyAverageBroadbandUtilization() != null ? String.format("%.2f",
                                result.getDataSet().get(0).getBusyAverageBroadbandUtilization()) + "%" : "");
                rowData.put(headers.get(8),
                        result.getDataSet().get(0).getPeakBroadbandUtilization() != null ? String.format("%.2f",
                                result.getDataSet().get(0).getPeakBroadbandUtilization()) + "%" : "");
                rowData.put(headers.get(9), result.getDataSet().get(0).getRingPeakRate());
                rowData.put(headers.get(10),
                        result.getDataSet().get(0).getRingPeakUtilization() != null ? String.format("%.2f",
                                result.getDataSet().get(0).getRingPeakUtilization()) + "%" : "");
            }
            rstRowsMap.add(rowData);
        }//CHECKSTYLE:ON
        return rstRowsMap;
    }

    /**
     * 获取table数据
     *
     * @param headers
     * @param req
     * @param rsp
     * @param rstRowsMap
     */
    private List<Map<String, Object>> getTableHistoryData(List<String> headers, ExportHisDataReq req,
                                                          LTEBaseStationTrafficRsp rsp, List<Map<String, Object>> rstRowsMap) {
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        Date date = new Date(req.getQueryReq().getStartTime());

        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String time = format.format(date);
        for (LTEBaseStationTrafficResult result : rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            rowData.put(headers.get(0), time);
            rowData.put(headers.get(1), result.getProvincial());
            // "--" marks a province or city whose code lookup found nothing.
            String cCode = "--";
            String pCode = "--";
            ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(result.getProvincial(), provincesCitiesCode);
            if (provinceCode != null) {
                pCode = provinceCode.getProvinceCode();
            }
            rowData.put(headers.get(2), pCode);
            rowData.put(headers.get(3), result.getCity());
            // The city code is looked up by province and city together, so identical city names in
            // different provinces stay apart.
            CityCode cityCode = ProvinceCityNodeMgr.getCityCode(result.getProvincial(), result.getCity(),
                    provincesCitiesCode);
            if (cityCode != null) {
                cCode = cityCode.getCityCode();
            }
            rowData.put(headers.get(4), cCode);
            rowData.put(headers.get(5), result.getShowName());
            rowData.put(headers.get(6), result.getCir());
            rowData.put(headers.get(7), result.getPir());
            constructResultDatas(headers, result, rowData);
            rstRowsMap.add(rowData);
        }
        LOGGER.warn("rstRowsMap is {}", JsonUtil.toJson(rstRowsMap));
        return rstRowsMap;
    }

    /**
     * 根据数据集的第一条记录填充速率和利用率列
     *
     * @param headers
     * @param result
     * @param rowData
     */
    private void constructResultDatas(List<String> headers, LTEBaseStationTrafficResult result,
                                      Map<String, Object> rowData) {
        if (result.getDataSet() != null && result.getDataSet().size() > 0) {
            rowData.put(headers.get(8), result.getDataSet().get(0).getRateBusyAverage());
            rowData.put(headers.get(9), result.getDataSet().get(0).getPeakRate());
            rowData.put(headers.get(10),
                    result.getDataSet().get(0).getBusyAverageBroadbandUtilization() != null ? String.format("%.2f",
                            result.getDataSet().get(0).getBusyAverageBroadbandUtilization()) + "%" : "");
            rowData.put(headers.get(11),
                    result.getDataSet().get(0).getPeakBroadbandUtilization() != null ? String.format("%.2f",
                            result.getDataSet().get(0).getPeakBroadbandUtilization()) + "%" : "");
            rowData.put(headers.get(12), result.getDataSet().get(0).getRingPeakRate());
            rowData.put(headers.get(13),
                    result.getDataSet().get(0).getRingPeakUtilization() != null ? String.format("%.2f",
                            result.getDataSet().get(0).getRingPeakUtilization()) + "%" : "");
        }
    }

    /**
     * query the top utilization group customers
     *
     * @param req
     * @return
     */
    @Override
    public TopUtilizationGroupCustomerRsp getTopGroupCustomer(TopUtilizationGroupCustomerReq req)
            throws ServiceException {
        Integer topValue = req.getTopValue();//传入的值不能能小于0或者大于20
        // Zero means no top value was given. The default of 10 is written back into req because
        // later steps read it from there. A null top value throws on unboxing.
        if (topValue == 0) {//不指定默认为10
            topValue = 10;
            req.setTopValue(topValue);
        }
        if (!checkReq(topValue, req)) {
            return null;
        }
        TopUtilizationGroupCustomerRsp rsp = null;
        try {
            HistoryDataReq hisDataReq = req.getFather();
            //引号加到精确查找条件的value上面去
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            for (int i = 0; i < invCondListofReq.size(); i++) {
                Expression tempCondition = invCondListofReq.get(i);
                // Any operator containing "like", in any case, gets its value wrapped in single
                // quotes, e.g. abc becomes 'abc'. This rewrites the caller's req, so passing the
                // same req again quotes the value twice. A null operator throws.
                if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    req.getFilter().getInvFilter().getCondList().get(i).setValue("'" + tempValue + "'");
                }
            }
            AreaUtil.addEmptyCityCondition(hisDataReq);
            HistoryDataRsp hisDataRsp = getHisDataRsp(hisDataReq);//获取rest接口流量数据
            if (hisDataRsp.getTotal() == 0) {
                return new TopUtilizationGroupCustomerRsp();
            }
            rsp = getTopGroupCustomerData(req, hisDataRsp);
        } catch (ServiceException e) {
            LOGGER.error(" failed", e);
        } catch (IOException e) {
            LOGGER.error("failed to parse response content to HistoryDataRsp");
        }
        return rsp;
    }

    /**
     * securityCheck of params
     *
     * @param topValue
     * @param req
     * @return
     */
    private static boolean checkReq(Integer topValue, TopUtilizationGroupCustomerReq req) {
        // Top values from 0 to 20 pass. Zero is already replaced by 10 in getTopGroupCustomer.
        if (topValue < 0 || topValue > 20) {
            LOGGER.error("TopUtilizationGroupCustomer topnValue out of range");
            return false;
        }
        Integer pageNumber = req.getPageNumber();
        if (pageNumber != null) {
            if (pageNumber <= 0) {
                LOGGER.error("TopUtilizationGroupCustomer pageNumber out of range");
                return false;
            }
        }
        Integer displayLength = req.getDisplayLength();
        if (displayLength != null) {
            // A display length of 0 passes here, unlike in getStationHistoryData, where 0 is
            // rejected.
            if (displayLength < 0) {
                LOGGER.error("TopUtilizationGroupCustomer displayLength out of range");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取历史数据
     *
     * @param hisDataReq
     * @return
     * @throws ServiceException
     * @throws IOException
     */
    public HistoryDataRsp getHisDataRsp(HistoryDataReq hisDataReq)
            throws ServiceException, IOException {
        // Sends the request as is, without the parameter checks done in getStationHistoryData.
        String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();

        restfulParametes.put("request", reqStr);

        RestfulOptions restfulOptions = new RestfulOptions();
        restfulOptions.setRestTimeout(120000);

        LOGGER.warn("TopUtilizationGroupCustomer req: {}", RestTransferUtil.tansferRequest((restfulParametes)));

        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);

        LOGGER.warn("data from srv: {}", RestTransferUtil.tansferRequest(response.getResponseContent()));

        return mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
    }

    /**
     * deal topnGroupCustomer data
     *
     * @param req
     * @param hisDataRsp
     * @return
     */
    private TopUtilizationGroupCustomerRsp getTopGroupCustomerData(TopUtilizationGroupCustomerReq req,
                                                                   HistoryDataRsp hisDataRsp) {
        LOGGER.debug("getTopGroupCustomerData start");
        TopUtilizationGroupCustomerRsp rsp = new TopUtilizationGroupCustomerRsp();
        List<TopUtilizationGroupCustomerResult> resultList = new ArrayList<TopUtilizationGroupCustomerResult>(
                (int) hisDataRsp.getTotal());
        // The top N per city is picked by key "10026", the same key read below as peak bandwidth
        // utilization.
        Map<String, CityDatas> citysMap = getCitysTopnMap(hisDataRsp, req.getTopValue(), "10026");//CHECKSTYLE:OFF
        List<Row> rowList = null;
        for (Map.Entry<String, CityDatas> entry : citysMap.entrySet()) {
            CityDatas cityDatas = entry.getValue();
            rowList = cityDatas.getDatas();

            constrCustomerData(hisDataRsp, resultList, rowList);
        }//CHECKSTYLE:ON
        // The total is set before pagination, so it counts the rows of all cities, not the size of
        // the returned page.
        rsp.setTotal(resultList.size());
        resultList = paginationList(resultList, req.getPageNumber(), req.getDisplayLength());
        rsp.setResultList(resultList);
        LOGGER.debug("getTopGroupCustomerData end");
        return rsp;
    }

    /**
     * topN构造返回数据
     *
     * @param hisDataRsp
     * @param resultList
     * @param rowList
     */
    private void constrCustomerData(HistoryDataRsp hisDataRsp, List<TopUtilizationGroupCustomerResult> resultList,
                                    List<Row> rowList) {
        for (Row row : rowList) {
            // Each result carries a single data entry.
            List<TopUtilizationGroupCustomerData> dataList = new ArrayList<TopUtilizationGroupCustomerData>();
            TopUtilizationGroupCustomerResult result = new TopUtilizationGroupCustomerResult();
            TopUtilizationGroupCustomerData data = new TopUtilizationGroupCustomerData();
            dealCustomerInv(row, result);
            dealCustomerCir(row, result);
            // Raw rates are divided by 1000 twice, so 2500000 becomes 2.5. A value that is not a
            // Double fails the cast.
            Double busyAverageRate = (Double) (row.getData().get("10024") == null ? null
                    : (Double) row.getData().get("10024") / 1000.0 / 1000.0);
            if (busyAverageRate != null) {
                // setScale(2, 4) rounds half up. String.valueOf makes the rounding work on the
                // printed decimal, so 1.235 gives 1.24.
                busyAverageRate = new BigDecimal(String.valueOf(busyAverageRate)).setScale(2, 4).doubleValue();
            }//保留两位数字
            Double peakRate = (Double) (row.getData().get("10025") == null ? null
                    : (Double) row.getData().get("10025") / 1000.0 / 1000.0);
            if (peakRate != null) {
                peakRate = new BigDecimal(String.valueOf(peakRate)).setScale(2, 4).doubleValue();
            }
            Double busyAverageBandwidthUtilization = (Double) row.getData().get("10028");//CHECKSTYLE:OFF
            if (busyAverageBandwidthUtilization != null) {
                // Utilizations are not scaled, only rounded half up to four places, so 0.123456
                // becomes 0.1235.
                busyAverageBandwidthUtilization = new BigDecimal(String.valueOf(busyAverageBandwidthUtilization))//CHECKSTYLE:OFF
                        .setScale(4, 4).doubleValue();
            }//CHECKSTYLE:ON
            Double peakBandwidthUtilization = (Double) row.getData().get("10026");
            if (peakBandwidthUtilization != null) {
                peakBandwidthUtilization = new BigDecimal(String.valueOf(peakBandwidthUtilization))//CHECKSTYLE:OFF
                        .setScale(4, 4).doubleValue();
            }//CHECKSTYLE:ON

            // The time comes from the first result set entry and is shared by every row, so the
            // result set must not be empty. The caller only gets here after a non-zero total.
            long time = hisDataRsp.getResultSet().get(0).getTime();
            data.setBusyAverageRate(busyAverageRate);
            data.setPeakRate(peakRate);
            data.setBusyAverageBandwidthUtilization(busyAverageBandwidthUtilization);
            data.setPeakBandwidthUtilization(peakBandwidthUtilization);// 带宽利用率需要传double类型
            data.setTime(time);
            dataList.add(data);
            result.setDataSet(dataList);
            resultList.add(result);
        }
    }

    /**
     * 处理cir和pir
     *
     * @param row
     * @param result
     */
    private void dealCustomerCir(Row row, TopUtilizationGroupCustomerResult result) {
        String pwCir = (String) row.getInventory().get("1015");//CHECKSTYLE:OFF
        // Inventory CIR/PIR arrive as strings and are divided by 1000, rounded half up to two
        // places: "2345" becomes 2.35. Dividing by 1000 always terminates, so divide cannot throw
        // here. A non-numeric string throws NumberFormatException.
        Double cir = pwCir == null ? null
                : new BigDecimal(pwCir).divide(new BigDecimal(1000)).setScale(2, 4).doubleValue();//CHECKSTYLE:ON
        if (cir != null) {
            result.setCir(cir);
        }
        String pwPir = (String) row.getInventory().get("1016");//CHECKSTYLE:OFF
        Double pir = pwPir == null ? null
                : new BigDecimal(pwPir).divide(new BigDecimal(1000)).setScale(2, 4).doubleValue();//CHECKSTYLE:ON
        if (pir != null) {
            result.setPir(pir);
        }
    }

}

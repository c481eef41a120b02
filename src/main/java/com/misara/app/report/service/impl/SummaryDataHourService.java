/*
 * Builds an hourly traffic summary for each province and city from a history-data query, and can
 * export it as pipe-separated CSV files collected into a zip. The public query method rewrites the
 * request's filter and checks the time window, then calls HistoryDataService. The response rows
 * are grouped by province and city pairs that are checked against the configured node codes, and
 * each group is summed by pipe type in CalculateValue. The export method adds region codes,
 * inserts code columns into the request's headers and writes one file per group into a directory
 * from UnifyExportReport, then packages it. The request, the response rows and the value maps are
 * all changed in place along the way.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.model.summary.SummaryTableDataRsp;
import com.misara.app.report.model.summary.SummaryTableIndisDataInfo;
import com.misara.app.report.service.inf.ISummaryHourDataService;
import com.misara.app.report.util.AreaUtil;
import com.misara.app.report.util.GroupReportUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 流量汇总表——小时粒度数据处理
 */
@Service("summaryHourDataServiceImpl")
public class SummaryDataHourService implements ISummaryHourDataService {

    /**
     * Init string
     */
    public static final String INIT_NUM = "0.00";

    /**
     * Time key
     */
    public static final String TIME_KEY = "time";

    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(SummaryDataHourService.class);

    /**
     * Inventory key read from each row for the city name; rows without it are grouped under "--",
     * both when names are collected and when rows are matched.
     */
    private static final String CODE_OF_CITY = "1006";

    /**
     * Inventory key for the province name, handled like the city key, including the "--" fallback.
     */
    private static final String CODE_OF_PROVINCE = "1100";

    /**
     * Inventory key whose value selects the pipe-type bucket in CalculateValue.add; when it is
     * missing the type stays empty and the value lands in the other bucket.
     */
    private static final String CODE_OF_PIPETYPE = "1007";

    /**
     * Key in each row's data map that holds the traffic value being summed; a missing entry counts
     * as INIT_NUM.
     */
    private static final String CODE_OF_TRAFFIC_IN_OUT_SUM = "10006";

    /**
     * MessageFormat pattern that getFileName fills with {0} PERIOD, {1} province code, {2} city
     * code, {3} hour string, {4} report label and {5} a fixed "1".
     */
    private static final String GROUPREPORTHOUR_BATCH_EXPORT_FILE_NAME_FORMAT =
            "PTN_NRTM_{4}_{1}_{2}_HW_{5}_{0}_{3}_P01_END.csv";

    /**
     * One hour in milliseconds (60 × 60 × 1000); a request whose end minus start exceeds it gets
     * an empty result.
     */
    private static final int NUM_OF_MILLISECONDS_OF_HOUR = 3600000;

    /**
     * Positions where the code columns are inserted into the headers; the province code is
     * inserted first, so the city code added at 4 lands right after the city name.
     */
    private static final int INDEX_OF_PROVICE = 2;

    private static final int INDEX_OF_CITY = 4;

    private static final String ID_OF_REPORT = "TWiFqlkjiOIUKkejiHwiyu";

    /**
     * Period marker used both when the zip directory is created and as field {0} of every file
     * name.
     */
    private static final String PERIOD = "H";

    private static final String EMPTY_STRRING = "";

    /**
     * Rewrites numbers given in exponent notation as plain decimals before they reach BigDecimal,
     * with at most six fraction digits. The pattern needs at least two digits before the exponent:
     * "1.23E-4" becomes "0.000123", while "1E5" and "12.5" are returned unchanged.
     */
    private static String formatContent(String content) {
        String regex = "^\\d+.?\\d+[Ee]{1}-?\\d+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        String formatNum = content;
        if (matcher.matches()) {
            DecimalFormat df = new DecimalFormat("#.######");
            formatNum = df.format(Double.parseDouble(content));
        }

        return formatNum;
    }

    /**
     * Prepares the query and returns one summary per province and city pair. It returns an empty
     * list when req is null, when the window is longer than one hour, or when the history query
     * returns null.
     */
    @Override
    public List<SummaryTableDataRsp> getFormatHourDataList(OlapTableComReq req) {
        if (req == null) {
            LOGGER.error("[Error info] get hour data: request is null");
            return Collections.emptyList();
        }

        // dispachReq must run before addDomainCond. It quotes every like value, and the domain
        // condition's value is already quoted, so running them in the other order would wrap that
        // value a second time.
        dispachReq(req);
        // The period sent to the query is one less than the period received; this runs on every
        // call, so a request object reused for a second call is decremented again.
        req.setPeriod(req.getPeriod() - 1);

        // 只查询小时粒度数据， 不允许一次性查询超过1小时
        if ((req.getEndTime() - req.getStartTime() > NUM_OF_MILLISECONDS_OF_HOUR)) {
            // The limit is inclusive: a window of exactly 3600000 ms passes, while 3600001 ms
            // returns here before any query is made.
            return Collections.emptyList();
        }

        Filter filter = addDomainCond(req.getFilter());
        req.setFilter(filter);

        LOGGER.info("add empty city condtion before: {}" + JsonUtil.toJson(req));
        // 本地化，填充空地市
        req = AreaUtil.addEmptyCityCondition(req);
        LOGGER.info("add empty city condtion later: {}" + JsonUtil.toJson(req));
        // The province and city filter is built from the filter of the request returned by
        // AreaUtil, which is why req was reassigned above.
        req.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(req.getFilter()));
        LOGGER.info("query PTNhourflow data request is:{}", JsonUtil.toJson(req));

        HistoryDataService historyDataService = new HistoryDataService();
        // The response holds results that each carry a time and rows with inventory and data maps;
        // the private overload below groups and sums these rows.
        HistoryDataRsp historyDataRsp = historyDataService.getHisRingDataRsp(req);
        if (historyDataRsp == null) {
            LOGGER.error("[Error Info] get hour data: historyDataRsp is null");
            return Collections.emptyList();
        }
        LOGGER.info("query PTNhourflow -- data size:{}", historyDataRsp.getTotal());
        return getFormatHourDataList(historyDataRsp);
    }

    /**
     * Links a new expression to the criteria text by its id. The appended " and condition3 "
     * refers to the expression added with id condition3, which tests field 1104 with like against
     * a pattern that is already single-quoted. The filter, its inv filter and its condition list
     * must be non-null here; the filter is changed in place and the same object is returned.
     */
    private Filter addDomainCond(Filter filter) {
        Condition condition = filter.getInvFilter();
        String criteria = condition.getCriteria();

        criteria = criteria + " and condition3 ";
        condition.setCriteria(criteria);

        Expression domainCond = new Expression();
        domainCond.setId("condition3");
        domainCond.setName("1104");
        domainCond.setOperator("like");
        domainCond.setValue("'%ptn%'");

        List<Expression> conditions = condition.getCondList();
        conditions.add(domainCond);

        return filter;
    }

    /**
     * Crosses every distinct province name with every distinct city name and keeps only the pairs
     * that isContainCity accepts. For each kept pair the matching rows are collected and summed
     * into one response. A kept pair with no rows still adds a response with no data, which the
     * export later skips. The whole response is scanned once per kept pair.
     */
    private List<SummaryTableDataRsp> getFormatHourDataList(HistoryDataRsp historyDataRsp) {
        List<String> cityNames = getCityNames(historyDataRsp);
        LOGGER.info("city list size:{}", cityNames.size());
        List<String> provinceNames = getProvinceNames(historyDataRsp);
        LOGGER.info("province list size:{}", provinceNames.size());

        // 对每个city name，filter down
        LOGGER.info("handle data start!");

        List<SummaryTableDataRsp> summaryTableDataRsps = new ArrayList<>();
        for (String provinceName : provinceNames) {
            for (String cityName : cityNames) {
                // 判断地市是否属于该省份
                if (isContainCity(provinceName, cityName)) {
                    LOGGER.info("province name:{}, city name:{}", provinceName, cityName);
                    List<Row> rows = getRowListByProvinceAndCityName(historyDataRsp, provinceName, cityName);
                    LOGGER.info("current province and city total data size:{}", rows.size());
                    SummaryTableDataRsp summaryTableDataRsp =
                            getSummaryTableDataRspFromRowList(rows, provinceName, cityName);
                    summaryTableDataRsps.add(summaryTableDataRsp);
                }
            }
        }
        LOGGER.info("handle data end!");
        LOGGER.info("this query data size:{}", summaryTableDataRsps.size());

        return summaryTableDataRsps;
    }

    /**
     * Returns one of three things: the path of an already packaged empty report, the result of
     * packaging the directory of CSV files, or null when writing a file fails. The
     * UncheckedIOException caught here is the one that createCsvFile throws.
     */
    @Override
    public String exportHourDataToCsv(OlapTableComReq req) {
        String zipDirName;
        try {
            zipDirName = exportHourDataToCSV(req);
        } catch (UncheckedIOException e) {
            LOGGER.error("[Error Info] export hour data failed: {}", e.getMessage());
            return null;
        }
        // Only the branch for no data returns a name ending in .zip, and that zip is already
        // packaged, so it is passed through instead of being packaged again.
        if (zipDirName.endsWith(".zip")) {
            return zipDirName;
        }

        return packageFiles(zipDirName);
    }

    /**
     * 导出CSV文件
     *
     * @param req 请求
     * @return 输出目录或ZIP路径
     */
    private String exportHourDataToCSV(OlapTableComReq req) {
        // getFormatHourDataList returns an empty list rather than null when there is no data, so
        // the empty-list branch below is the usual path when nothing is found.
        List<SummaryTableDataRsp> summaryTableDataRsps = getFormatHourDataList(req);

        if (summaryTableDataRsps == null) {
            LOGGER.error("[Error Info] create csv file failed when query data.");
            return EMPTY_STRRING;
        }
        LOGGER.info("begin export PTNHourflow.");
        // Region codes must be in the value maps before any file is written, because getFileName
        // and writeCsvData both read them.
        summaryTableDataRsps = addField(summaryTableDataRsps);
        UnifyExportReport unifyExportReport = new UnifyExportReport();
        String zipDir =
                unifyExportReport.createZipDir(ID_OF_REPORT, req.getStartTime(), req.getEndTime(), PERIOD);

        if (CollectionUtils.isEmpty(summaryTableDataRsps)) {
            String zipFilePath = zipDir + ".zip";
            ExportCommonGroupReportHandler.packageEmptyCsvFile(zipDir, zipFilePath);

            // The returned string starts at the last separator and keeps it; for example, zipDir
            // /a/b/d gives "/d.zip".
            return zipFilePath.substring(zipFilePath.lastIndexOf(File.separator));
        }

        // The codes are inserted into the request's own header list, and createCsvFile reads that
        // same list later. For example, [time, province, city, LTE, …] becomes [time, province,
        // province code, city, city code, LTE, …], which matches the column order of writeCsvData.
        // A second export with the same request would insert the columns again.
        List<String> headers = req.getHeaders();
        String language = DefaultEnvUtil.getOssLang();
        if ("zh_CN".equals(language)) {
            headers.add(INDEX_OF_PROVICE, "省份代码");
            headers.add(INDEX_OF_CITY, "地市代码");
        } else {
            headers.add(INDEX_OF_PROVICE, "Province Code");
            headers.add(INDEX_OF_CITY, "City Code");
        }

        for (SummaryTableDataRsp summaryTableDataRsp : summaryTableDataRsps) {
            // Responses for pairs that had no rows carry no data and produce no file.
            if (summaryTableDataRsp.getData() == null || summaryTableDataRsp.getData().isEmpty()) {
                continue;
            } else {
                createCsvFile(summaryTableDataRsp, req, zipDir);
            }
        }
        LOGGER.info("finished export PTNHourflow.");
        return zipDir;
    }

    /**
     * Wraps the value of each like expression in single quotes; for example, %ptn% becomes
     * '%ptn%'. It returns without changes when the filter, the inv filter or the condition list is
     * missing. Values are changed in place, so a request that passes through twice ends up with
     * doubled quotes.
     */
    private void dispachReq(OlapTableComReq req) {
        LOGGER.info("[Begin] start filtering req!");
        if (req == null || req.getFilter() == null) {
            LOGGER.warn("Filter is empty!");
            return;
        }

        final Condition reqInvFilter = req.getFilter().getInvFilter();
        if (null != reqInvFilter) {
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            if (invCondListofReq == null || invCondListofReq.isEmpty()) {
                LOGGER.warn("Filter condition list is empty!");
                return;
            }

            // like 条件的值加上单引号
            for (Expression expression : invCondListofReq) {
                if ("like".equals(expression.getOperator())) {
                    String tempValue = expression.getValue();
                    expression.setValue("'" + tempValue + "'");
                }
            }
        }
    }

    /**
     * 获取省份名称
     *
     * @param historyDataRsp 流量响应
     * @return 省份名称
     */
    private List<String> getProvinceNames(HistoryDataRsp historyDataRsp) {
        return getNames(historyDataRsp, CODE_OF_PROVINCE);
    }

    /**
     * 获取地市名称
     *
     * @param historyDataRsp 流量响应
     * @return 地市名称
     */
    private List<String> getCityNames(HistoryDataRsp historyDataRsp) {
        return getNames(historyDataRsp, CODE_OF_CITY);

    }

    /**
     * @param historyDataRsp 流量响应
     * @param code           需要查询的资源字段码值
     * @return 去重后的名称列表
     */
    private List<String> getNames(HistoryDataRsp historyDataRsp, String code) {
        List<Result> resultList = historyDataRsp.getResultSet();
        if (resultList == null) {
            return Collections.emptyList();
        }

        List<String> names = new ArrayList<>();
        for (Result result : resultList) {
            List<Row> rows = result.getRows();
            if (rows == null) {
                continue;
            }
            for (Row row : rows) {
                String name = row.getInventory().get(code);
                if (name == null) {
                    name = "--";
                }
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }

        return names;
    }

    /**
     * 判断省份列表中是否包含当前地市
     *
     * @param provinceName 省份名称
     * @param cityName     地市名称
     * @return 是否包含地市
     */
    private boolean isContainCity(String provinceName, String cityName) {
        // Returns false when no node code or no city list is configured, so in that case every
        // pair is rejected and the report is empty. The test is substring containment against the
        // full names, so a pair is accepted whenever some configured city's names contain both
        // given names.
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        if (provincesCitiesCode == null) {
            return false;
        }
        List<CityCode> cityCodes = provincesCitiesCode.getCities();
        if (cityCodes == null) {
            return false;
        }

        for (CityCode code : cityCodes) {
            // Any configured city whose full name contains cityName and whose province full name
            // contains provinceName accepts the pair.
            if (code.getCityFullName().contains(cityName)
                    && code.getProvinceFullName().contains(provinceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从流量结构中获取特定省份和地市的流量List
     *
     * @param provinceName   省份名称
     * @param cityName       城市名称
     * @param historyDataRsp 总结构
     * @return 特定流量List
     */
    private List<Row> getRowListByProvinceAndCityName(HistoryDataRsp historyDataRsp,
                                                      String provinceName, String cityName) {
        // Matching here is exact equality after the "--" fallback, unlike the substring test in
        // isContainCity. Each matched row gets its result's time written into its own inventory,
        // which getSummaryTableDataRspFromRowList later reads from the first row. The rows belong
        // to historyDataRsp, so its maps are changed.
        List<Result> resultSet = historyDataRsp.getResultSet();
        if (resultSet == null) {
            return Collections.emptyList();
        }

        // Must equal TIME_KEY, which is the key the summing step reads back.
        final String keyOfTime = "time";
        List<Row> newRows = new ArrayList<>();
        for (Result result : resultSet) {
            List<Row> rows = result.getRows();
            if (rows == null) {
                continue;
            }

            for (Row row : rows) {
                String recordCityName = row.getInventory().get(CODE_OF_CITY);
                String recordProvinceName = row.getInventory().get(CODE_OF_PROVINCE);
                if (recordCityName == null) {
                    recordCityName = "--";
                }
                if (recordProvinceName == null) {
                    recordProvinceName = "--";
                }

                if (recordCityName.equals(cityName) && recordProvinceName.equals(provinceName)) {
                    row.getInventory().put(keyOfTime, Long.toString(result.getTime()));
                    newRows.add(row);
                }
            }
        }

        return newRows;
    }

    /**
     * 从流量List中，提取汇总请求
     *
     * @param rows         数据列表
     * @param provinceName 省份名称
     * @param cityName     城市名称
     * @return 数据相应对象
     */
    private SummaryTableDataRsp getSummaryTableDataRspFromRowList(
            List<Row> rows, String provinceName, String cityName) {
        // With no rows, the response is returned without its data being set. Otherwise each row's
        // traffic value is added to its pipe-type bucket and to the total, and the result is a
        // single data item stamped with the first row's time.
        SummaryTableDataRsp summaryTableDataRsp = new SummaryTableDataRsp();
        if (rows == null || rows.isEmpty()) {
            return summaryTableDataRsp;
        }

        CalculateValue calculateValue = new CalculateValue();
        for (Row row : rows) {
            String value = INIT_NUM;
            String serviceType = EMPTY_STRRING;

            if (row.getData() != null && row.getData().get(CODE_OF_TRAFFIC_IN_OUT_SUM) != null) {
                value = String.valueOf(row.getData().get(CODE_OF_TRAFFIC_IN_OUT_SUM));
            }
            if (row.getInventory() != null && row.getInventory().get(CODE_OF_PIPETYPE) != null) {
                serviceType = String.valueOf(row.getInventory().get(CODE_OF_PIPETYPE));
            }

            // Exponent strings are turned into plain decimals first; a value that is not a number
            // makes the BigDecimal constructor in add throw NumberFormatException.
            value = formatContent(value);
            // For example, an LTE row with 10.5 and a 3G row with 3.125 give LTE 10.50, 3G 3.125
            // and a total of 13.625, because BigDecimal addition keeps the larger scale.
            calculateValue.add(serviceType, value);
        }

        // Only the first row's time is used, even when the rows come from several results; the
        // hour string is formatted in the JVM default time zone because no zone is set.
        long time = Long.parseLong(rows.get(0).getInventory().get(TIME_KEY));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String timeString = sdf.format(new Date(time));
        // getValuesMap builds a new map on each call, so the name and time keys added here stay
        // with this response only.
        Map<String, Object> valuesMap = calculateValue.getValuesMap();
        valuesMap.put("provinceName", provinceName);
        valuesMap.put("cityName", cityName);
        valuesMap.put("time", timeString);
        SummaryTableIndisDataInfo summaryTableIndisDataInfo = new SummaryTableIndisDataInfo();
        summaryTableIndisDataInfo.setValue(valuesMap);
        summaryTableIndisDataInfo.setTime(time);
        List<SummaryTableIndisDataInfo> datas = new ArrayList<>();
        datas.add(summaryTableIndisDataInfo);

        summaryTableDataRsp.setData(datas);
        summaryTableDataRsp.setEffectiveQueryTime(time);
        return summaryTableDataRsp;
    }

    /**
     * 按管道类型累计流量数据
     */
    public static class CalculateValue {

        /**
         * 小数点保留位数
         */
        private static final int SCALE = 2;

        /**
         * lte管道类型
         */
        private static final String PIPE_TYPE_LTE = "LTE";

        /**
         * 3G管道类型
         */
        private static final String PIPE_TYPE_3G = "3G";

        /**
         * 2G管道类型
         */
        private static final String PIPE_TYPE_2G = "2G";

        /**
         * 集团客户管道类型
         */
        private static final String PIPE_TYPE_HOME_CUSTOMER = "集团客户";

        /**
         * 家宽管道类型
         */
        private static final String PIPE_TYPE_BANDWIDTH = "家宽";

        /**
         * LTE数据
         */
        private BigDecimal valueOfLTE = new BigDecimal(INIT_NUM).setScale(SCALE,
                BigDecimal.ROUND_HALF_UP);

        /**
         * 3G数据
         */
        private BigDecimal valueOf3G = new BigDecimal(INIT_NUM).setScale(SCALE,
                BigDecimal.ROUND_HALF_UP);

        /**
         * 2G数据
         */
        private BigDecimal valueOf2G = new BigDecimal(INIT_NUM).setScale(SCALE,
                BigDecimal.ROUND_HALF_UP);

        /**
         * 集团客户数据
         */
        private BigDecimal valueOfGroupCustomer = new BigDecimal(INIT_NUM).setScale(SCALE,
                BigDecimal.ROUND_HALF_UP);

        /**
         * 家宽数据
         */
        private BigDecimal valueOfHomeBandwidth = new BigDecimal(INIT_NUM).setScale(SCALE,
                BigDecimal.ROUND_HALF_UP);

        /**
         * 其他数据
         */
        private BigDecimal valueOfOther = new BigDecimal(INIT_NUM).setScale(SCALE,
                BigDecimal.ROUND_HALF_UP);

        /**
         * 合计数据
         */
        private BigDecimal valueOfAll = new BigDecimal(INIT_NUM).setScale(SCALE,
                BigDecimal.ROUND_HALF_UP);

        /**
         * Returns a new insertion-ordered map of the seven sums under fixed keys that writeCsvData
         * and handleUnit look up by name, so renaming a key here means changing those lookups too.
         */
        private Map<String, Object> getValuesMap() {
            Map<String, Object> valuesMap = new LinkedHashMap<>();
            valuesMap.put("valueOfLTE", valueOfLTE);
            valuesMap.put("valueOf3G", valueOf3G);
            valuesMap.put("valueOf2G", valueOf2G);
            valuesMap.put("valueOfGroupCustomer", valueOfGroupCustomer);
            valuesMap.put("valueOfHomeBandwidth", valueOfHomeBandwidth);
            valuesMap.put("valueOfOther", valueOfOther);
            valuesMap.put("valueOfAll", valueOfAll);
            return valuesMap;
        }

        /**
         * 加值
         *
         * @param pipeType 类型
         * @param value    值
         */
        public void add(String pipeType, String value) {
            // The value goes to the first bucket whose marker the pipe type contains, checked in
            // the order LTE, 3G, 2G, PIPE_TYPE_HOME_CUSTOMER, PIPE_TYPE_BANDWIDTH, then other. A
            // type that contains two markers counts only in the earlier bucket, and an empty type
            // lands in other. pipeType must be non-null.
            BigDecimal bigDecimal = new BigDecimal(value);
            if (pipeType.contains(PIPE_TYPE_LTE)) {
                setValueOfLTE(getValueOfLTE().add(bigDecimal));
            } else if (pipeType.contains(PIPE_TYPE_3G)) {
                setValueOf3G(getValueOf3G().add(bigDecimal));
            } else if (pipeType.contains(PIPE_TYPE_2G)) {
                setValueOf2G(getValueOf2G().add(bigDecimal));
            } else if (pipeType.contains(PIPE_TYPE_HOME_CUSTOMER)) {
                setValueOfGroupCustomer(getValueOfGroupCustomer().add(bigDecimal));
            } else if (pipeType.contains(PIPE_TYPE_BANDWIDTH)) {
                setValueOfHomeBandwidth(getValueOfHomeBandwidth().add(bigDecimal));
            } else {
                // 其他业务
                setValueOfOther(getValueOfOther().add(bigDecimal));
            }

            // Every value is also added to the total, so valueOfAll always equals the sum of the
            // six buckets.
            setValueOfAll(getValueOfAll().add(bigDecimal));
        }

        private BigDecimal getValueOfLTE() {
            return valueOfLTE;
        }

        private void setValueOfLTE(BigDecimal valueOfLTE) {
            this.valueOfLTE = valueOfLTE;
        }

        private BigDecimal getValueOf3G() {
            return valueOf3G;
        }

        private void setValueOf3G(BigDecimal valueOf3G) {
            this.valueOf3G = valueOf3G;
        }

        private BigDecimal getValueOf2G() {
            return valueOf2G;
        }

        private void setValueOf2G(BigDecimal valueOf2G) {
            this.valueOf2G = valueOf2G;
        }

        private BigDecimal getValueOfGroupCustomer() {
            return valueOfGroupCustomer;
        }

        private void setValueOfGroupCustomer(BigDecimal valueOfGroupCustomer) {
            this.valueOfGroupCustomer = valueOfGroupCustomer;
        }

        private BigDecimal getValueOfHomeBandwidth() {
            return valueOfHomeBandwidth;
        }

        private void setValueOfHomeBandwidth(BigDecimal valueOfHomeBandwidth) {
            this.valueOfHomeBandwidth = valueOfHomeBandwidth;
        }

        private BigDecimal getValueOfOther() {
            return valueOfOther;
        }

        private void setValueOfOther(BigDecimal valueOfOther) {
            this.valueOfOther = valueOfOther;
        }

        private BigDecimal getValueOfAll() {
            return valueOfAll;
        }

        private void setValueOfAll(BigDecimal valueOfAll) {
            this.valueOfAll = valueOfAll;
        }
    }

    /**
     * Adds the province and city codes to each data item's value map in place, looked up from the
     * names that getSummaryTableDataRspFromRowList stored. Items without a match get an empty
     * code, and a null input gives an empty list.
     */
    private List<SummaryTableDataRsp> addField(List<SummaryTableDataRsp> summaryTableDataRsps) {
        if (summaryTableDataRsps == null) {
            return Collections.emptyList();
        }

        for (SummaryTableDataRsp summaryTableDataRsp : summaryTableDataRsps) {
            List<SummaryTableIndisDataInfo> data = summaryTableDataRsp.getData();

            if (data == null) {
                continue;
            }

            for (SummaryTableIndisDataInfo summaryTableIndisDataInfo : data) {
                Map<String, Object> value = summaryTableIndisDataInfo.getValue();
                String cityName = value.get("cityName").toString();
                String provinceName = value.get("provinceName").toString();
                String cityCode = getCodeOfCity(cityName);
                String provinceCode = getCodeOfProvince(provinceName);
                value.put("cityCode", cityCode);
                value.put("provinceCode", provinceCode);
            }
        }
        return summaryTableDataRsps;
    }

    /**
     * Returns the code of the first configured province whose name is a substring of provinceName;
     * this is the reverse direction of the check in isContainCity. For example, a configured
     * "Alpha" matches "Alpha Province". It returns an empty string when there is no list or no
     * match.
     */
    private String getCodeOfProvince(String provinceName) {
        List<ProvinceCode> provinceCodes = NodePropertiesService.getNodeCode().getProvinces();
        if (provinceCodes == null) {
            return EMPTY_STRRING;
        }

        String code = EMPTY_STRRING;
        for (ProvinceCode provinceCode : provinceCodes) {
            boolean isEqual = provinceName.contains(provinceCode.getProvinceName());
            if (isEqual) {
                code = provinceCode.getProvinceCode();
                break;
            }
        }

        return code;
    }

    /**
     * Same lookup for cities: the first configured city name found inside cityName gives the code,
     * and an empty string is returned otherwise.
     */
    private String getCodeOfCity(String cityName) {
        List<CityCode> cityCodes = NodePropertiesService.getNodeCode().getCities();
        if (cityCodes == null) {
            return EMPTY_STRRING;
        }

        String code = EMPTY_STRRING;
        for (CityCode cityCode : cityCodes) {
            boolean isEqual = cityName.contains(cityCode.getCityName());
            if (isEqual) {
                code = cityCode.getCityCode();
                break;
            }
        }

        return code;
    }

    /**
     * By this point the request's headers already include the inserted province and city code
     * columns.
     */
    private void createCsvFile(SummaryTableDataRsp summaryTableDataRsp, OlapTableComReq req, String zipDirName) {
        List<String> headers = req.getHeaders();
        createCsvFile(summaryTableDataRsp, headers, zipDirName);
    }

    /**
     * Writes one file, named by getFileName, into zipDirName and replaces any file with the same
     * name. The file holds the header line followed by one data line.
     */
    private void createCsvFile(SummaryTableDataRsp summaryTableDataRsp, List<String> headers, String zipDirName) {
        String fileName = getFileName(summaryTableDataRsp);
        LOGGER.info("begin create csv file:{}, csv file header:{}", fileName, JsonUtil.toJson(headers));
        fileName = zipDirName + File.separator + fileName;
        final File csvFile = new File(fileName);
        try (FileOutputStream writerStream = new FileOutputStream(csvFile);
             OutputStreamWriter os =  new OutputStreamWriter(writerStream, "UTF-8");
             BufferedWriter csvFileOutputStream = new BufferedWriter(os)) {

            // These bytes are written straight to the file stream before anything goes through the
            // buffered writer, so they sit at the very start of the file, ahead of the encoded
            // text.
            byte[] uft8bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};

            writerStream.write(uft8bom);
            writeHeader(csvFileOutputStream, headers);
            writeCsvData(summaryTableDataRsp, csvFileOutputStream);
        } catch (IOException e) {
            // The failure is logged and rethrown so the export does not continue.
            LOGGER.error("create csv file failed:{}, reason:{}", fileName, e.getMessage());
            throw new UncheckedIOException(e);
        }

        LOGGER.info("end create csv file:{}", fileName);
    }

    /**
     * Builds the name from the first data item. For example, province code 11 and city code 22
     * give PTN_NRTM_PTNhourflow_11_22_HW_1_H_<yyyyMMddHH>_P01_END.csv, with the hour in the JVM
     * default time zone.
     */
    private String getFileName(SummaryTableDataRsp summaryTableDataRsp) {
        String cityCode = String.valueOf(summaryTableDataRsp.getData().get(0).getValue().get("cityCode"));
        String provinceCode = String.valueOf(summaryTableDataRsp.getData().get(0).getValue().get("provinceCode"));
        long time = summaryTableDataRsp.getData().get(0).getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String timeString = sdf.format(new Date(time));

        return MessageFormat.format(
                GROUPREPORTHOUR_BATCH_EXPORT_FILE_NAME_FORMAT, PERIOD, provinceCode, cityCode,
                timeString, "PTNhourflow", "1");
    }

    /**
     * Writes the translated headers joined by "|" with no trailing separator; for example, [a, b,
     * c] gives a|b|c. No line break is written here, because writeCsvData writes one before the
     * data.
     */
    private void writeHeader(BufferedWriter csvFileOutputStream, List<String> headers) throws IOException {
        int indexOfEnd = headers.size() -1;
        for (int i = 0; i <= indexOfEnd - 1; i++) {
            csvFileOutputStream.write(ExportReportFileUtils.translate(headers.get(i)) + "|");
        }
        csvFileOutputStream.write(ExportReportFileUtils.translate(headers.get(headers.size() - 1)));
        csvFileOutputStream.flush();
    }

    /**
     * Writes only the first data item, as one line: a line separator, then the time, names and
     * codes in header order, then the seven sums with the total last and no trailing "|". Nothing
     * is written when the value map is null.
     */
    private void writeCsvData(SummaryTableDataRsp summaryTableDataRsp, BufferedWriter csvFileOutputStream)
            throws IOException {
        if (summaryTableDataRsp.getData().get(0).getValue() != null) {
            Map<String, Object> rowMap = summaryTableDataRsp.getData().get(0).getValue();
            // The conversion replaces the map's entries in place, so a second call on the same
            // response would find strings instead of BigDecimal values and write "0" for them.
            handleUnit(rowMap);
            csvFileOutputStream.write(System.lineSeparator());
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("time") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("provinceName") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("provinceCode") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("cityName") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("cityCode") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("valueOfLTE") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("valueOf3G") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("valueOf2G") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("valueOfGroupCustomer") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("valueOfHomeBandwidth") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(rowMap.get("valueOfOther") + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(String.valueOf(rowMap.get("valueOfAll"))));
            csvFileOutputStream.flush();
        }
    }

    private void handleUnit(Map<String, Object> rowMap) {
        handleUnit(rowMap, "valueOfLTE");
        handleUnit(rowMap, "valueOf3G");
        handleUnit(rowMap, "valueOf2G");
        handleUnit(rowMap, "valueOfGroupCustomer");
        handleUnit(rowMap, "valueOfHomeBandwidth");
        handleUnit(rowMap, "valueOfOther");
        handleUnit(rowMap, "valueOfAll");
    }

    /**
     * A missing value, or one that is not a BigDecimal, is treated as "0"; the string returned by
     * GroupReportUtils.bytesToTB replaces the entry.
     */
    private void handleUnit(Map<String, Object> rowMap, String valueField) {
        BigDecimal value = null;
        if (rowMap.get(valueField) != null && rowMap.get(valueField) instanceof BigDecimal) {
            value = (BigDecimal) rowMap.get(valueField);
        }

        String valueString = value == null ? "0" : value.toString();
        rowMap.put(valueField, GroupReportUtils.bytesToTB(valueString));
    }

    /**
     * Packaging is left to UnifyExportReport, and its result is what exportHourDataToCsv returns
     * when data was written.
     */
    private String packageFiles(String zipDirName) {
        UnifyExportReport unifyExportReport = new UnifyExportReport();
        return unifyExportReport.packageCsvFiles(zipDirName);
    }
}

/*
 * Builds JSON report tabs and export files for group traffic data and PTN service data. The two
 * query methods fetch rows from GroupReportDataHandler, first shrinking the requested range to the
 * latest available time point when that point falls inside it. They then turn each row into a JSON
 * object by calling getters reflectively, with one tab per static property array. The two export
 * methods check that a template file exists and fetch rows for the full requested range. They then
 * either pass the rows to the template writer or write CSV files into a zip directory and return
 * the packaged result.
 */
package com.misara.app.report.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportParameters;
import com.huawei.nce.report.service.impl.groupreport.GroupReportConst;
import com.huawei.nce.report.service.impl.groupreport.GroupReportCsvFileHandler;
import com.huawei.nce.report.service.impl.groupreport.GroupReportDataHandler;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.app.report.service.inf.IGroupReportService;
import com.misara.app.report.service.util.ReflectUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Spring registers this under an explicit bean name and by default keeps one instance, so the
 * handler fields below are shared by every request.
 */
@Component("groupReportServiceImpl")
public class GroupReportService implements IGroupReportService {
    public static final String ZH_CN = "zh_CN";
    /**
     * Each entry is both the JSON key and, with "get" prefixed, the exact getter name looked up on
     * PTNServiceTrafficData, so renaming an entry also renames the output column. Array order sets
     * column order.
     */
    private static final String[] GROUP_SERVICE_PROP =
            new String[] {"GroupQosNum", "GroupNoQosNum", "GroupnumberOfService", "GroupsumOfBW", "GroupBusyTraffic",
                    "GroupPeakTraffic", "GroupBusyBW", "GroupPeakBW"};
    private static final String[] LTE_SERVICE_PROP =
            new String[] {"LteQosNum", "LteNoQosNum", "LtenumberOfService", "LtesumOfBW", "LteBusyTraffic",
                    "LtePeakTraffic", "LteBusyBW", "LtePeakBW"};

    /**
     * These names are looked up upper-cased in the getter map of GroupTrafficData, so their case
     * only affects the JSON keys. The R, A and C arrays pair with the core, aggregation and access
     * tabs.
     */
    private static final String[] TRAFFIC_CORE_PROP =
            new String[] {"RaccessDayBusyAvgSpeed", "RaccessDayBusyMaxSpeed", "RaccessDayBusyAvgUtilisation",
                    "RaccessDayBusyMaxUtilisation"};
    private static final String[] TRAFFIC_AGGR_PROP =
            new String[] {"AaccessDayBusyAvgSpeed", "AaccessDayBusyMaxSpeed", "AaccessDayBusyAvgUtilisation",
                    "AaccessDayBusyMaxUtilisation"};
    private static final String[] TRAFFIC_ACCESS_PROP =
            new String[] {"CaccessDayBusyAvgSpeed", "CaccessDayBusyMaxSpeed", "CaccessDayBusyAvgUtilisation",
                    "CaccessDayBusyMaxUtilisation"};
    /**
     * The access array below has five entries while the core and aggregation arrays have six, so
     * the city tabs do not share a column count.
     */
    private static final String[] CITY_CORE_PROP = new String[] {"R10GringNum", "R40GringNum", "R100GringNum",
            "RothersNum", "RcorePointNum", "RcoreVolumeTotal"};
    private static final String[] CITY_AGGR_PROP =
            new String[] {"A10GringNum", "A40GringNum", "A100GringNum", "AothersNum", "AaccessPointNum",
                    "AaccessVolumeTotal"};
    private static final String[] CITY_ACCESS_PROP =
            new String[] {"CGERingorLinkNum", "C10GERingorLinkNum", "CothersNum", "CaccessPointNum",
                    "CaccessVolumeTotal"};
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(GroupReportService.class);

    /**
     * Used only to build and convert JSON trees; no configuration is applied to it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * These collaborators are created once per bean and used by every call, so they must tolerate
     * concurrent use.
     */
    private final UnifyExportReport unifyExportReport = new UnifyExportReport();
    private final GroupReportCsvFileHandler groupReportCsvFileHandler = new GroupReportCsvFileHandler();
    private final GroupReportDataHandler groupReportDataHandler = new GroupReportDataHandler();

    public GroupReportService() {
    }

    /**
     * Returns an object holding six tabs built from one row list, or null when a reflective getter
     * call fails.
     */
    @Override
    public JsonNode getReportData(GroupReportParameters gpeParameters) {
        ObjectNode resultData = MAPPER.createObjectNode();
        long endTimeMs = gpeParameters.getEndTime();
        long startTimeMs = gpeParameters.getStartTime();
        int period = gpeParameters.getPeriod();
        // The flag is used only to ask for the latest stored time; the data query below still
        // receives the numeric period.
        String periodFlag = Period.getPeriodByPeriodValue(period).getFlag();
        try {
            LOGGER.info("query report data start...");
            TimeDataSource tds = new TimeDataSource();
            // The later of the two latest times wins. With 4000 and 3000 the result is 4000, and
            // it stays -1 only when both are -1.
            Long ringEndT = tds.getLatestDateTime("1050",periodFlag);
            Long l2LINKEndT = tds.getLatestDateTime("2020",periodFlag);
            Long endT =  ringEndT > l2LINKEndT ?ringEndT: l2LINKEndT;
            LOGGER.info("endT: {}",endT);
            // Query only the latest available time point if it is within the requested range
            if (endT!=-1 && endT <= endTimeMs){
                // Worked example: for a request of 1000..5000 and endT 4000, both bounds become
                // 4000 and a single point is queried. With endT 6000 or -1, the range stays
                // 1000..5000.
                endTimeMs = endT;
                startTimeMs = endT;
            }
            // Created empty and handed to the handler; this method reads nothing from it
            // afterwards.
            HashSet<String> cityAndProvinceInfoSets = new HashSet<>();
            List<GroupTrafficData> trafficDatas =
                    getResultList(startTimeMs, endTimeMs, cityAndProvinceInfoSets, period);
            LOGGER.info("query report data end...");

            // All six tabs read the same row list; only the column set, tab name and resource type
            // id differ. A tab is null when the list is null, and an empty object when a getter is
            // missing.
            JsonNode accessCityData =
                    this.getReportDataAsJson(CITY_ACCESS_PROP, trafficDatas, "CityAccess", "1050");
            JsonNode aggrCityData = this.getReportDataAsJson(CITY_AGGR_PROP, trafficDatas, "CityAggre", "1050");
            JsonNode coreCityData = this.getReportDataAsJson(CITY_CORE_PROP, trafficDatas, "CityCore", "2020");
            JsonNode trafficAccessData =
                    this.getReportDataAsJson(TRAFFIC_ACCESS_PROP, trafficDatas, "AccessAvgTraffic", "1050");
            JsonNode trafficAggrData =
                    this.getReportDataAsJson(TRAFFIC_AGGR_PROP, trafficDatas, "AggreAvgTraffic", "1050");
            JsonNode trafficCoreData =
                    this.getReportDataAsJson(TRAFFIC_CORE_PROP, trafficDatas, "CoreAvgTraffic", "2020");
            List<JsonNode> datalist = new ArrayList<>();
            datalist.add(accessCityData);
            datalist.add(aggrCityData);
            datalist.add(coreCityData);
            datalist.add(trafficAccessData);
            datalist.add(trafficAggrData);
            datalist.add(trafficCoreData);

            // Stored as the string "6", which matches the six entries added above.
            resultData.put("tabNum", "6");
            // These are the possibly narrowed bounds, so callers can see which time point was
            // actually queried.
            resultData.put("startTime", startTimeMs);
            resultData.put("endTime", endTimeMs);
            resultData.set("tabData", MAPPER.valueToTree(datalist));
            return resultData;
        } catch (NoSuchMethodException | IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
            // Any reflection failure drops the whole result rather than returning partial tabs.
            LOGGER.error("[ServiceException]: query data failed: {}",  e.getMessage());
            return null;
        }

    }

    /**
     * Returns the path from the template writer or from packaging the CSV files, or null on a
     * failed template check, a reflection error or a null row list.
     */
    @Override
    public String exports(GroupReportExportParameters gpeParameters, ExportReportInfo exportReportInfo) {
        String templateName = gpeParameters.getTemplateName();
        LOGGER.warn("templateName is {}", JsonUtil.toJson(templateName));
        ExportFileOper exportFileOper = new ExportFileOper();
        // The checked name is templateName, "_", the lower-cased ENV_LAN and ".xls". For example,
        // with templateName "Flow" and an ENV_LAN of "EN_US", the file checked is
        // "Flow_en_us.xls". The data is fetched only after this check passes.
        if (!exportFileOper.checkPrivilege(GroupReportConst.TEMPLATE_DIR, templateName + "_" + GroupReportConst.ENV_LAN
                .toLowerCase(Locale.ENGLISH) + ".xls")) {
            LOGGER.error("[Commonerror]: check template name failed!");
            return null;
        }
        HashSet<String> cityAndProvinceInfoSets = new HashSet<>();
        long startTime = gpeParameters.getStartTime();
        long endTime = gpeParameters.getEndTime();
        // Unlike getReportData, no latest-time narrowing is done here, so the export covers the
        // full requested range.
        List<GroupTrafficData> resultData = groupReportDataHandler.getResultList(startTime, endTime,
                cityAndProvinceInfoSets, gpeParameters.getPeriod());
        String exportType = gpeParameters.getExportType();
        LOGGER.warn("exportType is {}", JsonUtil.toJson(exportType));
        // Any export type other than exactly "csv", including null, takes the template path.
        if (!"csv".equals(exportType)) {
            try {
                return groupReportCsvFileHandler.writeData2File(resultData, templateName, startTime, gpeParameters.getPeriod());
            } catch (java.lang.reflect.InvocationTargetException | NoSuchMethodException e) {
                LOGGER.error("[ServiceException]: export PTN monthly report failed: {}",  e.getMessage());
                return null;
            } catch (IllegalAccessException e) {
                LOGGER.error("[ServiceException]: export PTN monthly report failed:{}", e.getMessage());
                return null;
            }
        }
        LOGGER.warn("PTNflow get city And Province Info is {}", JsonUtil.toJson(cityAndProvinceInfoSets));
        if (resultData != null) {
            LOGGER.warn("resultData size is {}", resultData.size());
            // The date label comes only from the start time and is formatted in the JVM default
            // time zone. For example, a start at midnight of 5 March in that zone yields
            // "20xx0305".
            Date date = new Date(startTime);
            // The formatter is created per call because SimpleDateFormat instances are not
            // thread-safe, and this bean is shared.
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String time = format.format(date);
            // The last argument is always "d", whatever period was requested.
            String zipDirName = unifyExportReport.createZipDir("q_cb5EvlQbG3m59p-Ob2hQ", startTime, endTime, "d");
            LOGGER.warn("zipDirName is {}", zipDirName);
            // The CSV writer gets the same set that was handed to the data handler, along with the
            // date label and the directory to write into. The directory is then packaged and its
            // result is returned.
            groupReportCsvFileHandler.writePTNflowCsvFile(resultData, cityAndProvinceInfoSets,"PTNflow",time,zipDirName);
            return unifyExportReport.packageCsvFiles(zipDirName);
        }
        LOGGER.warn("resultData is null");
        return null;
    }

    /**
     * A public pass-through to the data handler. It is used by getReportData, while exports calls
     * the handler directly with the same arguments.
     */
    public List<GroupTrafficData> getResultList(long startTime, long endTime,
                                                Set<String> cityAndProvinceInfoSets, int period) {
        return groupReportDataHandler.getResultList(startTime,endTime, cityAndProvinceInfoSets, period);
    }

    /**
     * Returns a tab object with resTypeID, tabName, dataNum and data. It returns null for an empty
     * name or a null list, and an empty object if any field has no getter. An empty row list gives
     * dataNum 0 and an empty data array.
     */
    private JsonNode getReportDataAsJson(String[] fields, List<GroupTrafficData> trafficDatas,
                                         String reportName, String resTypeId)
            throws NoSuchMethodException, java.lang.reflect.InvocationTargetException, IllegalAccessException {
        if (StringUtils.isEmpty(reportName) || trafficDatas == null) {
            LOGGER.warn("[NULL], param is empty!!!");
            return null;
        }
        List<JsonNode> list = new ArrayList<>(trafficDatas.size());
        // Getters are resolved through a map keyed by the upper-cased field name. For example,
        // "R10GringNum" is looked up as "R10GRINGNUM", so the case in the property arrays does not
        // matter here.
        Map<String, Method> methodMap = ReflectUtil.getMethodMap(GroupTrafficData.class);
        for (GroupTrafficData data : trafficDatas) {
            // A null province or city becomes "" so that every row carries both keys as strings.
            JsonNode jsondata = MAPPER.createObjectNode();
            ((ObjectNode)jsondata).put("provinceName", data.getProvince() == null ? "" : data.getProvince());
            ((ObjectNode)jsondata).put("cityName", data.getCity() == null ? "" : data.getCity());
            for (String filedName : fields) {
                Method method = methodMap.get(filedName.toUpperCase(Locale.ENGLISH));
                // A missing getter abandons the whole tab, drops the rows built so far and leaves
                // out resTypeID and tabName.
                if (Objects.isNull(method)) {
                    LOGGER.error("not find the get method!");
                    return MAPPER.createObjectNode();
                }
                ((ObjectNode)jsondata).set(filedName, MAPPER.valueToTree(method.invoke(data)));
            }
            list.add(jsondata);
        }

        JsonNode resultData = MAPPER.createObjectNode();
        ((ObjectNode)resultData).put("resTypeID", resTypeId);
        ((ObjectNode)resultData).put("tabName", reportName);
        ((ObjectNode)resultData).put("dataNum", list.size());
        ((ObjectNode)resultData).set("data", MAPPER.valueToTree(list));
        return resultData;
    }

    /**
     * Same narrowing and tab layout as getReportData, but with two service tabs. It returns null
     * on reflection failures or a ServiceException from the data query.
     */
    @Override
    public JsonNode getServiceMisaraDatas(GroupReportParameters gpeParameters) {
        long startTimeMs = gpeParameters.getStartTime();
        long endTimeMs = gpeParameters.getEndTime();
        JsonNode resultData = MAPPER.createObjectNode();
        try {
            LOGGER.info("query  PTNServiceDatas start...");
            TimeDataSource tds = new TimeDataSource();
            // The latest time is always looked up with the DAY flag, while the data query below
            // uses the requested period.
            Long endT = tds.getLatestDateTime("2030", Period.DAY.getFlag());
            LOGGER.info("endT: {}",endT);
            LOGGER.info("---resetPTNServicetime---starttime:{};endTime:{};endT:{}",startTimeMs,endTimeMs,endT);
            // Query only the latest available time point if it is within the requested range
            if (endT!=-1 && endT <= endTimeMs){
                endTimeMs = endT;
                startTimeMs = endT;
            }
            HashSet<String> cityAndProvinceInfoSets = new HashSet<>();
            // The range may already be narrowed to a single point here, as in getReportData.
            List<PTNServiceTrafficData> ptnServiceMisaraData =
                    groupReportDataHandler.getPTNServiceTrafficResultList(startTimeMs, endTimeMs, cityAndProvinceInfoSets, gpeParameters.getPeriod());
            LOGGER.info("query PTNServiceDatas end...");

            // Both tabs are built from the same row list and differ only in their columns and tab
            // name.
            JsonNode lteServiceData =
                    this.getReportDataToJson(LTE_SERVICE_PROP, ptnServiceMisaraData, "LTEService", "2030");
            JsonNode groupServiceData =
                    this.getReportDataToJson(GROUP_SERVICE_PROP, ptnServiceMisaraData, "GroupService", "2030");

            List<JsonNode> datalist = new ArrayList<>();
            datalist.add(lteServiceData);
            datalist.add(groupServiceData);

            ((ObjectNode)resultData).put("tabNum", "2");
            ((ObjectNode)resultData).put("startTime", startTimeMs);
            ((ObjectNode)resultData).put("endTime", endTimeMs);
            ((ObjectNode)resultData).set("tabData", MAPPER.valueToTree(datalist));

            LOGGER.info("get report servicedata as json end...");
            return resultData;
        } catch (NoSuchMethodException | IllegalAccessException | java.lang.reflect.InvocationTargetException | ServiceException e) {
            LOGGER.error("query servicedata failed: {}", e.getMessage());
            return null;
        }
    }

    /**
     * A public pass-through to the data handler; its ServiceException is passed on to the caller.
     */
    public List<PTNServiceTrafficData> getPTNServiceTrafficResultList(long startTime, long endTime, Set<String> cityAndProvinceInfoSets, int period) throws ServiceException {
        return groupReportDataHandler.getPTNServiceTrafficResultList(startTime, endTime,
                cityAndProvinceInfoSets, period);
    }

    /**
     * Returns the same tab shape as getReportDataAsJson, but resolves each getter by its exact
     * case-sensitive name. For example, "LteQosNum" becomes getLteQosNum. A missing getter raises
     * NoSuchMethodException, which the caller turns into a null result.
     */
    private JsonNode getReportDataToJson(String[] fields, List<PTNServiceTrafficData> trafficData, String reportName,
                                         String resTypeId)
            throws NoSuchMethodException, java.lang.reflect.InvocationTargetException, IllegalAccessException {
        // A null or empty name, or a null list, gives a null tab, which ends up as a null entry in
        // the caller's tab list.
        if (StringUtils.isEmpty(reportName) || trafficData == null) {
            LOGGER.error("param is empty!!!");
            return null;
        }

        List<JsonNode> list = new ArrayList<>(trafficData.size());
        for (PTNServiceTrafficData data : trafficData) {
            JsonNode jsondata = MAPPER.createObjectNode();
            ((ObjectNode)jsondata).put("provinceName", data.getProvince() == null ? "" : data.getProvince());
            ((ObjectNode)jsondata).put("cityName", data.getCity() == null ? "" : data.getCity());
            for (String filedName : fields) {
                // Class.getMethod finds only public methods, including inherited ones, so each
                // listed property needs a public getter.
                Method method = PTNServiceTrafficData.class.getMethod("get" + filedName);
                ((ObjectNode)jsondata).set(filedName, MAPPER.valueToTree(method.invoke(data)));
            }
            list.add(jsondata);
        }

        JsonNode resultData = MAPPER.createObjectNode();
        ((ObjectNode)resultData).put("resTypeID", resTypeId);
        ((ObjectNode)resultData).put("tabName", reportName);
        ((ObjectNode)resultData).put("dataNum", list.size());
        ((ObjectNode)resultData).set("data", MAPPER.valueToTree(list));
        return resultData;
    }

    /**
     * Returns the template writer's path for "xls", otherwise the packaged CSV result. It returns
     * null on a failed template check, a failed data query or a reflection error.
     */
    @Override
    public String exportServiceMisaraDatas(GroupReportExportParameters gpeParameters) {
        String templateName = gpeParameters.getTemplateName();
        ExportFileOper exportFileOper = new ExportFileOper();
        // This is the same template file-name check as in exports, done before any data is
        // fetched.
        if (!exportFileOper.checkPrivilege(GroupReportConst.TEMPLATE_DIR, templateName + "_"
                + GroupReportConst.ENV_LAN.toLowerCase(Locale.ENGLISH) + ".xls")) {
            LOGGER.error("check template name failed!");
            return null;
        }
        List<PTNServiceTrafficData> resultData = null;
        HashSet<String> cityAndProvinceInfoSets = new HashSet<>();
        long startTime = gpeParameters.getStartTime();
        long endTime = gpeParameters.getEndTime();
        // A data query failure ends the export with null, and no zip directory is created.
        try {
            resultData = groupReportDataHandler.getPTNServiceTrafficResultList(startTime, endTime,
                    cityAndProvinceInfoSets, gpeParameters.getPeriod());
        } catch (ServiceException e) {
            LOGGER.error("get data error, will return null");
            return null;
        }
        String exportType = gpeParameters.getExportType();
            // Only exactly "xls" takes the template path; null, "csv" or any other value falls
            // through to CSV. This is the reverse of the test in exports.
            if ("xls".equals(exportType)) {
                try {
                    LOGGER.warn("startTime is {},endTime is {}", startTime, endTime);
                    return groupReportCsvFileHandler.writeData3File(resultData, templateName, startTime, gpeParameters.getPeriod());
                } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException | NoSuchMethodException e) {
                    LOGGER.error("export PTNservice daily report failed: {}", e.getMessage());
                    return null;
                }
            }

        LOGGER.warn("PTNbusiflow get city and province info is {}", JsonUtil.toJson(cityAndProvinceInfoSets));
        Date date = new Date(startTime);
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String time = format.format(date);
        // As in exports, the zip directory uses the unnarrowed start and end times and the fixed
        // "d" flag.
        String zipDirName = unifyExportReport.createZipDir("xEbBsz_rSyK_5fIJZ8s5OA", startTime, endTime, "d");
        // The CSV file gets the "PTNbusiflow" name and the start-date label, and is written into
        // the directory just created. That directory is then packaged and returned.
        groupReportCsvFileHandler.writeCsvFile(resultData,
                cityAndProvinceInfoSets,"PTNbusiflow",time,zipDirName);
        return unifyExportReport.packageCsvFiles(zipDirName);
    }

}

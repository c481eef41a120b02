/*
 * Maps a fixed set of report IDs to per-language export descriptions, and builds headers, file
 * names and directory paths for exporting those reports. A static block reads the file at
 * ReportConstant.CFG_PATH once at class load. For each report's content ID, it parses the JSON
 * values stored under contentId + "zh_CN" and contentId + "en_US" into ExportHisDataReq objects
 * and caches them in GROUP_REPORT_CONTENT. Lookups then pick the cached entry for the current
 * language. The export helpers combine that entry's file name with the period, the time range and
 * the region codes.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.nce.reportservice.constant.ReportConstant;
import com.huawei.nce.reportservice.model.ExportBO;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GroupReportI18nUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupReportI18nUtil.class);

    /**
     * Keyed by content ID followed by the language code. It is filled only by the static block,
     * and a key is absent when its property is missing or empty.
     */
    private static final Map<String, ExportHisDataReq> GROUP_REPORT_CONTENT = new HashMap<>();

    //导出文件后缀
    private static final String EXCEL = ".xls";

    //集团客户导出文件名
    private static final String GROUP_REPORT_EXPORT_FILE_NAME_FORMAT = "PTN_NRTM_{0}_{1}_{2}_HW_{3}_D_{4}_P01_END.csv";

    //位数
    private static final int SIZE = 2;

    /**
     * Minute counts compared with period / 60 in getPeriodName. A month is taken as 30 days (30 ×
     * 1440 = 43200) and a year as 365 days (365 × 1440 = 525600).
     */
    private static final int MINUTE_OF_HOUR = 60;
    private static final int MINUTE_OF_DAY = 1440;
    private static final int MINUTE_OF_WEEK = 10080;
    private static final int MINUTE_OF_MONTH = 43200;
    private static final int MINUTE_OF_YEAR = 525600;

    //报表。唯一关联两个语言content_id的关系
    private static final Map<String, String> REPORT_ID_CONTENT_ID = new HashMap<>();

    /**
     * Dimension token placed first in the CSV file name. hasClearedLTEDepotTraffic maps to an
     * empty string, so its file names start with "PTN_NRTM__".
     */
    private static final Map<String, String> REPORT_ID_DIMENSION = new HashMap<>();

    private static final String ZH_CN = "zh_CN";

    private static final String EN_US = "en_US";

    static {
        // These five report IDs are the only ones the class can resolve. A new report needs
        // entries in both maps, plus JSON in the config file under its content ID with each
        // language suffix.
        REPORT_ID_CONTENT_ID.put("topspeedltesite", "V9KdhMAZTQiA-MT68J6Q8g");
        REPORT_ID_CONTENT_ID.put("hasClearedLTEDepotTraffic", "_vv_7FXlQRSPTKYn_qsl4A");
        REPORT_ID_CONTENT_ID.put("TopUtilizationGroupCustomer", "xULi0vzogTlapn2OIW6DM01Q");
        REPORT_ID_CONTENT_ID.put("LTEBaseStationTraffic", "Yl24Pl1MTVKP6JezYJu8ww");
        REPORT_ID_CONTENT_ID.put("NetworkServiceTraffic", "xEbBsz_rSyK_5fIJZ8s5OAen");

        REPORT_ID_DIMENSION.put("topspeedltesite", "TOPLTE");
        REPORT_ID_DIMENSION.put("hasClearedLTEDepotTraffic", "");
        REPORT_ID_DIMENSION.put("TopUtilizationGroupCustomer", "TOPGroup");
        REPORT_ID_DIMENSION.put("LTEBaseStationTraffic", "LTE");
        REPORT_ID_DIMENSION.put("NetworkServiceTraffic", "PTNbusiflow");

        // If the file cannot be opened or read, the IOException is logged and the cache stays
        // empty, so every later content lookup returns null.
        File cfgFile = new File(ReportConstant.CFG_PATH);
        try (InputStream fileInputStream = Files.newInputStream(cfgFile.toPath())) {
            Properties properties = new Properties();
            properties.load(fileInputStream);
            // Each report adds up to two cache entries, one per language; JSON is parsed here once
            // rather than on each request.
            for (Map.Entry<String, String> entry : REPORT_ID_CONTENT_ID.entrySet()) {
                String cnI18nKey = entry.getValue() + ZH_CN;
                String usI18nKey = entry.getValue() + EN_US;
                String chContent = properties.getProperty(cnI18nKey);
                if (StringUtils.isNotEmpty(chContent)) {
                    ExportHisDataReq exportHisDataReq = JsonUtil.fromJson(chContent, ExportHisDataReq.class);
                    GROUP_REPORT_CONTENT.put(cnI18nKey, exportHisDataReq);
                }
                String usContent = properties.getProperty(usI18nKey);
                if (StringUtils.isNotEmpty(usContent)) {
                    ExportHisDataReq exportHisDataReq = JsonUtil.fromJson(usContent, ExportHisDataReq.class);
                    GROUP_REPORT_CONTENT.put(usI18nKey, exportHisDataReq);
                }
            }
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: cfg File not found exception!");
        }
    }


    private GroupReportI18nUtil(){
    }

    /**
     * Returns the static map itself rather than a copy.
     */
    public static Map<String, String> getReportIdContentId() {
        return REPORT_ID_CONTENT_ID;
    }

    /**
     * The cache key is chosen from DefaultEnvUtil.getOssLang(). Exactly "zh_CN" selects the
     * Chinese key, and any other value, including null, selects the English one.
     */
    private static String getGroupReportContentId(String contentId){
        String language = DefaultEnvUtil.getOssLang();
        if (ZH_CN.equals(language)) {
            return contentId + ZH_CN;
        } else {
            return contentId + EN_US;
        }
    }

    /**
     * 获取对应报表的头部
     */
    public static List<String> getGroupReportHeaders(String reportId) {
        // When no content is cached for the report, a new empty list is returned instead of null.
        List<String> headers = new ArrayList<>();
        ExportHisDataReq exportHisDataReq = getCurrentLanguageContent(reportId);
        if (exportHisDataReq == null) {
            LOGGER.warn("[NULL],reportId is {}  not find the report content", reportId);
            return headers;
        }
        return exportHisDataReq.getHeaders();

    }

    /**
     * 获取当前国际化报表内容
     *
     * @param reportId 报表ID
     */
    private static ExportHisDataReq getCurrentLanguageContent(String reportId) {
        // An unknown reportId gives a null content ID, which concatenates to "nullzh_CN" or
        // "nullen_US". No such key exists, so the result is null.
        String contentId = GroupReportI18nUtil.getGroupReportContentId(REPORT_ID_CONTENT_ID.get(reportId));
        return GROUP_REPORT_CONTENT.get(contentId);
    }


    public static String getExportFileName(String reportId, ExportBO exportParam) {
        ExportHisDataReq exportHisDataReq = getCurrentLanguageContent(reportId);
        String fileName = exportHisDataReq.getFileName();
        // The cached base name, the period cast to int and the start time go to
        // UserDefineReportNameUtil. The result then gets ".xls" when the export type is "XLS" in
        // any letter case, and the ZIP suffix otherwise.
        fileName = UserDefineReportNameUtil.getUserDefineReportName(fileName, (int) exportParam.getPeriod(), exportParam.getStartTime());
        if ("XLS".equalsIgnoreCase(exportParam.getExportType())) {
            fileName += EXCEL;
        } else {
            fileName = fileName + ReportConstant.ZIP_FILE_SUFFIX;
        }
        return fileName;
    }

    /**
     * 格式化Excel 表头，用于生成CVS字符串
     */
    public static List<String> formatCVSExportHeaders(List<String> headers) {
        // Output is five fixed columns (time, province, province code, the input's second header,
        // city code) followed by every input header from index 2 on; headers.get(0) is dropped.
        // For example, ["A","City","X"] in English gives ["Time","Province","Province
        // Code","City","City Code","X"]. At least two headers are required.
        List<String> cvsHHeaders = new ArrayList<>();

        // The language here comes from SysEnvironment.getLanguage(), a different source from the
        // DefaultEnvUtil call used for content lookup.
        String language = SysEnvironment.getLanguage();

        if (language.equals(ZH_CN)) {
            cvsHHeaders.add("时间");
            cvsHHeaders.add("省份");
            cvsHHeaders.add("省份代码");
            cvsHHeaders.add(headers.get(1));
            cvsHHeaders.add("地市代码");
        } else {
            cvsHHeaders.add("Time");
            cvsHHeaders.add("Province");
            cvsHHeaders.add("Province Code");
            cvsHHeaders.add(headers.get(1));
            cvsHHeaders.add("City Code");
        }
        cvsHHeaders.addAll(headers.subList(2, headers.size()));
        return cvsHHeaders;
    }

    /**
     * 获取压缩包所在路径
     *
     * @param exportParam 导出参数
     * @return 压缩包目录路径
     */
    public static String getZipDirPath(ExportBO exportParam) {

        // The report name of the export must be one of the report IDs above for content to be
        // found.
        ExportHisDataReq exportHisDataReq = getCurrentLanguageContent(exportParam.getReportName());

        String zipDirName = exportHisDataReq.getFileName();
        // Times are cut to the hour in the JVM default time zone, giving a directory name of the
        // form base_period_startyyyyMMddHH_endyyyyMMddHH.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String startTimeString = sdf.format(new Date(exportParam.getStartTime()));
        String endTimeString = sdf.format(new Date(exportParam.getEndTime()));
        zipDirName = zipDirName + "_"
                + getPeriodName(exportParam.getPeriod()) + "_"
                + startTimeString + "_" + endTimeString;

        String rootDir = getReportExportPath();
        return rootDir + File.separator + zipDirName;
    }


    public static String getCSVExportFileName(ExportBO exportParam, final ProvinceCode provinceCode, final CityCode city, final String time) {
        String cityName;
        if (city == null) {
            cityName = "-";
        } else {
            cityName = city.getCityName();
        }

        // xFlat defaults to "1". When the city name contains an underscore, xFlat becomes the
        // segment after the first underscore, so "A_B_C" gives "B".
        String xFlat = "1";
        if (cityName.contains("_")) {
            xFlat = cityName.split("_")[1];
        }
        // A missing city or province is written as "-" in the file name.
        String cityCode = city == null ? "-" : city.getCityCode();
        String province = provinceCode == null ? "-" : provinceCode.getProvinceCode();

        String reportName = exportParam.getReportName();

        // The placeholders are filled in order: {0} dimension token, {1} province code, {2} city
        // code, {3} xFlat and {4} the given time.
        return MessageFormat.format(GROUP_REPORT_EXPORT_FILE_NAME_FORMAT,
                REPORT_ID_DIMENSION.get(reportName), province, cityCode, xFlat, time);
    }


    /**
     * 获取导出粒度别名
     *
     * @param period 粒度，单位为秒
     * @return 粒度别名
     */
    private static String getPeriodName(long period) {

        // The period is in seconds, so dividing by 60 gives minutes. For example, 3600 becomes 60
        // and matches MINUTE_OF_HOUR, and 86400 becomes 1440 and matches MINUTE_OF_DAY. Any other
        // period leaves the label empty, which puts two underscores in a row in the zip directory
        // name.
        String language = SysEnvironment.getLanguage();
        long tmpPeriod = period / MINUTE_OF_HOUR;
        String periodLabel = "";
        // 简体中文
        if (ZH_CN.equals(language)) {
            if (tmpPeriod == MINUTE_OF_HOUR) {
                periodLabel = "每时";
            } else if (tmpPeriod == MINUTE_OF_DAY) {
                periodLabel = "每天";
            } else if (tmpPeriod == MINUTE_OF_WEEK) {
                periodLabel = "每周";
            } else if (tmpPeriod == MINUTE_OF_MONTH) {
                periodLabel = "每月";
            } else if (tmpPeriod == MINUTE_OF_YEAR) {
                periodLabel = "每年";
            }
        } else {
            if (tmpPeriod == MINUTE_OF_HOUR) {
                periodLabel = "Hour";
            } else if (tmpPeriod == MINUTE_OF_DAY) {
                periodLabel = "Daily";
            } else if (tmpPeriod == MINUTE_OF_WEEK) {
                periodLabel = "Weekly";
            } else if (tmpPeriod == MINUTE_OF_MONTH) {
                periodLabel = "Monthly";
            } else if (tmpPeriod == MINUTE_OF_YEAR) {
                periodLabel = "Year";
            }
        }
        return periodLabel;

    }


    /**
     * 获取报表导出根路径
     *
     * @return 报表导出根路径
     */
    private static String getReportExportPath() {
        // Drops the last separator-delimited segment of the var path and appends the fixed report
        // subpath, so "/opt/x/var" becomes "/opt/x/" followed by that subpath.
        String varPath = SysEnvironment.getVarPath();
        int lastIndex = varPath.lastIndexOf(File.separator);
        String sharePath = varPath.substring(0, lastIndex);

        return sharePath + File.separator + "MisaraReportWebsite" + File.separator + "var" + File.separator
                + "puer_data" + File.separator + "report";
    }
}

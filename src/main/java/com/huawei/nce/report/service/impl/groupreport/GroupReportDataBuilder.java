/*
 * Turns raw group-report values into CSV cell text and supplies the header row for each report,
 * choosing the header by system language and report code. getCellValue is keyed by field name:
 * count and place fields pass through as text, volume and rate fields are scaled and printed with
 * two decimals, and utilisation fields get a percent sign. Any other field yields an empty string.
 * Each header is one comma-joined string that is split into a list with one entry per column.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.misara.cbb.common.util.SysEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GroupReportDataBuilder {
    /**
     * Split on commas by getHeaders into 21 columns, the same count as the en_US PTNbusiflow
     * header; no column name may contain a comma, or the split would shift every later column.
     */
    private static final String ZH_CN_LTE_REPORT_HEADER = "时间,省份,省份代码,地市,地市代码,LTE业务-配置QoS限速的数量,LTE业务-未配置QoS限速的数量,LTE业务-总量（前两项之和）,LTE业务-配置CIR总和,集客业务-100M以上业务数量,集客业务-100M以下业务数量,集客业务-总量（前两项之和）,"
            + "集客业务-配置CIR总和,LTE业务日忙时均值流速,LTE业务日峰值流速,LTE业务日忙时均值利用率,LTE业务日峰值利用率,集客业务日忙时均值流速,集客业务日峰值流速,集客业务日忙时均值利用率,集客业务日峰值利用率";

    private static final String MULTI_STRING = "*";

    private static final String ZH_CN_RING_REPORT_HEADER = "时间,省份,省份代码,地市,地市代码,城域PTN接入层-GE环或链数量,城域PTN接入层-10GE环或链数量,城域PTN接入层-其它数量,城域PTN接入层-接入点总数,城域PTN接入层-接入容量总和,"
            + "城域PTN汇聚层-10GE环数量,城域PTN汇聚层-40GE环数量,城域PTN汇聚层-100GE/N*10G环数量,城域PTN汇聚层-其它数量,城域PTN汇聚层-汇聚点总数,城域PTN汇聚层-汇聚层容量总和,"
            + "城域PTN核心层-10GE链路数量,城域PTN核心层-40GE链路数量,城域PTN核心层-100GE/N*10G链路数量,城域PTN核心层-其它数量,城域PTN核心层-核心节点数,城域PTN核心层-核心层容量总和,"
            + "接入层日忙时均值流速,接入层日峰值流速,接入层日忙时均值利用率,接入层日峰值利用率,汇聚层日忙时均值流速,汇聚层日峰值流速,汇聚层日忙时均值利用率,汇聚层日峰值利用率,"
            + "核心链路日忙时均值流速,核心链路日峰值流速,核心链路日忙时利用率,核心链路日峰值利用率";

    /**
     * Gives 34 columns, matching the zh_CN ring header; names such as Others and Number of 10GE
     * Rings repeat once per layer, so only position, not name, tells those columns apart in the
     * list.
     */
    private static final String EN_US_RING_REPORT_HEADER = "Time,Province,Province Code,City,City Code,Number of GE Rings,Number of 10GE Rings,Others,Total Number of Access Points,"
            + "Total Access Capacity,Number of 10GE Rings,Number of 40GE Rings,Number of 100GE/N*10G Rings,Others,Total Number of Aggregation Points,Total Aggregation-Layer Capacity,"
            + "Number of 10GE Rings,Number of 40GE Rings,Number of 100GE/N*10G Rings,Others,Total Number of Core Nodes,Total Core-Layer Capacity,Average of Access Layer Average Rate in Busy Hours - Average(Mb),"
            + "Average of Access Layer Peak Rate(Mb),Average of Access Layer Average Usage in Busy Hours(%),Average of Access Layer Peak Usage(%),Average of Aggregation Layer Average Rate in Busy Hours(Mb),"
            + "Average of Aggregation Layer Peak Rate(Mb),Average of Aggregation Layer Average Usage in Busy Hours(%),"
            + "Average of Aggregation Layer Peak Usage(%),Average of Core Layer Average Rate in Busy Hours(Mb),Average of Core Layer Peak Rate(Mb),"
            + "Average of Core Layer Average Usage in Busy Hours(%),Average of Core Layer Peak Usage(%)";

    /**
     * The four field sets are disjoint, so at most one branch sets value. The result is first made
     * text with String.valueOf, so a null result becomes the text null. For any numeric field,
     * non-numeric text makes Double.parseDouble throw NumberFormatException. Example: LtesumOfBW
     * with 2500000000 gives 2.50, LtePeakTraffic with 1500000 gives 1.50, and GroupBusyBW with
     * 12.5 gives 12.50%. Locale.ENGLISH keeps the decimal separator a dot whatever the default
     * locale.
     */
    static String getCellValue(String fieldName,Object result){
        String value ="";
        String resultStr = String.valueOf(result);
        if(isStringValue(fieldName)){
            // 如果为业务，直接返回字符串
            value = resultStr;
        }
        if(isGBValue(fieldName)){
            // 如果为GB为单位，需要除以1000000000
            value = String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(resultStr) /1000000000);
        }
        if(isMBValue(fieldName)){
            // 如果为MB为单位，需要除以1000000
            value = String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(resultStr) /1000000);
        }
        if(isPercentValue(fieldName)){
            // 如果为百分比，需要加上%
            value = String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(resultStr)) + "%";
        }

        // A field found in none of the sets returns the empty string, not null.
        return value;
    }

    private static boolean isPercentValue(String fieldName) {
        return "LtePeakBW".equals(fieldName)  ||
                "LteBusyBW".equals(fieldName) ||
                "GroupPeakBW".equals(fieldName) ||
                "GroupBusyBW".equals(fieldName);
    }

    private static boolean isMBValue(String fieldName) {
        return "LtePeakTraffic".equals(fieldName)  ||
                "LteBusyTraffic".equals(fieldName) ||
                "GroupPeakTraffic".equals(fieldName) ||
                "GroupBusyTraffic".equals(fieldName);
    }

    private static boolean isGBValue(String fieldName) {
        return "GroupsumOfBW".equals(fieldName)  ||
                "LtesumOfBW".equals(fieldName);
    }

    private static boolean isStringValue(String fieldName) {
        return isCityString(fieldName) || isLTEFieldString(fieldName) || isQosFieldString(fieldName);
    }

    private static boolean isQosFieldString(String fieldName) {
        return "GroupNoQosNum".equals(fieldName)  ||
               "GroupQosNum".equals(fieldName) ||
                "GroupnumberOfService".equals(fieldName);
    }

    private static boolean isLTEFieldString(String fieldName) {
        return "LtenumberOfService".equals(fieldName)  ||
                "LteQosNum".equals(fieldName) ||
                "LteNoQosNum".equals(fieldName);
    }

    private static boolean isCityString(String fieldName) {
        return "City".equals(fieldName)  ||
                "Province".equals(fieldName);
    }

    /**
     * The language is read from SysEnvironment on every call, so the header follows the current
     * setting. Each branch needs one exact language and one exact code, so at most one header is
     * added; any other pair returns an empty list.
     */
    public List<String> getHeaders(String reportCode){
        List<String> headers = new ArrayList<>();
        String language = SysEnvironment.getLanguage();

        if("zh_CN".equals(language) && "PTNbusiflow".equals(reportCode) ) {
           headers.addAll(Arrays.asList(ZH_CN_LTE_REPORT_HEADER.split(",")));
        }
        if("zh_CN".equals(language) && "PTNflow".equals(reportCode) ) {
            headers.addAll(Arrays.asList(ZH_CN_RING_REPORT_HEADER.split(",")));
        }
        if("en_US".equals(language) && "PTNbusiflow".equals(reportCode)) {
            // Unlike the other headers, this one uses the field names tested in getCellValue as
            // column titles, with units appended to some.
            String str = "Time,Province,Province Code,City,City Code,LteQosNum,LteNoQosNum,LtenumberOfService,LtesumOfBW(Gb),GroupQosNum,GroupNoQosNum,GroupnumberOfService,GroupsumOfBW(Gb),LteBusyTraffic(Mb),LtePeakTraffic(Mb),LteBusyBW,LtePeakBW,GroupBusyTraffic(Mb),GroupPeakTraffic(Mb),GroupBusyBW(%),GroupPeakBW(%)";
            headers.addAll(Arrays.asList(str.split(",")));
        }
        if("en_US".equals(language) && "PTNflow".equals(reportCode)) {
            headers.addAll(Arrays.asList(EN_US_RING_REPORT_HEADER.split(",")));
        }
        return headers;
    }
}

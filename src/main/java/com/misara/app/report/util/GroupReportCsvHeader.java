/*
 * Maps a report id to the ordered list of CSV column headings for that report, in Chinese or
 * English depending on the system language. getGroupReportCsvHeader is the only public entry
 * point. It checks a static per-id cache, and on a miss it dispatches through an equals chain over
 * the REPORTN constants to one private builder per report. Every builder starts with the same five
 * columns (time, province, province code, city, city code) and then adds report-specific name and
 * traffic columns. Ids that match no constant get an empty list. The language is read once at
 * class initialisation, so it stays fixed for the life of the class.
 */
package com.misara.app.report.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide the report CSV of header collections
 */
public final class GroupReportCsvHeader
{
    public static final String HEADER_TIME = "时间";

    public static final String HEADER_PROVINCE = "省份";

    public static final String HEADER_PROVINCE_CODE = "省份代码";

    public static final String HEADER_CITY = "地市";

    public static final String HEADER_CITY_CODE = "地市代码";

    public static final String HEADER_LINK_BW = "链路带宽";
    
    public static final String HEADER_TIME_EN_US = "Time";

    public static final String HEADER_PROVINCE_EN_US = "Province";
    
    public static final String HEADER_PROVINCE_CODE_EN_US = "Province Code";

    public static final String HEADER_CITY_EN_US = "City";

    public static final String HEADER_CITY_CODE_EN_US = "City Code";
    
    /**
     * Read once when the class is initialised and never re-read. Only the exact string "zh_CN"
     * selects the Chinese branch in the builders that test it; any other value, including null,
     * gives English, because "zh_CN".equals(null) is false.
     */
    public static final String language = DefaultEnvUtil.getOssLang();
    
    /**
     * Opaque report ids. getGroupReportCsvHeaderByReportId matches them with exact, case-sensitive
     * equals; there is no trimming or case folding.
     */
    private static final String REPORTN1 = "Yl24Pl1MTVIO6JezREu8hh";

    private static final String REPORTN2 = "iVsPbQc3RmSYFnNHQAkuyR";

    private static final String REPORTN3 = "r7rTBpnYR2yR7g5Vh328dw";

    private static final String REPORTN4 = "9IkwrotJSKIMiliKXTfpbA";

    private static final String REPORTN5 = "gwwiOSKtkPKcpj1T_s7des";

    private static final String REPORTN6 = "iy5M4vQlTZuk1D0VvwIssw";

    private static final String REPORTN7 = "iVsPbQc3RmSYFnNHQAPgfQ";

    private static final String REPORTN8 = "r7VWfPnYR2yRjg5Vhl28dw";

    private static final String REPORTN9 = "8zjwrotJSrKvQTCqXTfpbA";

    private static final String REPORTN10 = "gwwipxnVTPKcpj1T_s5hsw";
    
    private static final String REPORTN12 = "Yl24Pl1MTVKP6JezYJu8ww";
    
    private static final String REPORTN13 = "JKhC4Rv1QslsTZImsF0SCw";
    
    private static final String REPORTN15 = "TWiFqhf1TuWgTtdLiHwizg";
       
    private GroupReportCsvHeader()
    {
    }
    
    /**
     * Lazily filled cache from report id to header list, and nothing here ever removes entries. As
     * a HashMap it accepts a null key, so a null report id is cached like any other id.
     */
    private static Map<String,List<String>> reportHeaderMaps = new HashMap<>();
    
    /**
     * Get the header of mapping according to the report id, cached per report id
     */
    public static List<String> getGroupReportCsvHeader(String pReportId)
    {
        // A miss is recognised by a null value. Builders never return null, and unknown ids give
        // an empty list, so once an id has been looked up, later calls find a non-null entry and
        // skip the builder.
        if (null == reportHeaderMaps.get(pReportId))
        {
            List<String> headerList = getGroupReportCsvHeaderByReportId(pReportId);
            reportHeaderMaps.put(pReportId, headerList);
        }
            
        // Returns the cached instance itself, so all callers asking for the same id share one
        // list. Lists from Arrays.asList allow set but throw on add or remove. The empty list
        // rejects every change. The ArrayList results of the daily LTE and daily convergence
        // builders are fully mutable, and any change to them is seen by later callers.
        return reportHeaderMaps.get(pReportId);
        
    }
    
    /**
     * Get the header of mapping according to the report id
     */
    private static List<String> getGroupReportCsvHeaderByReportId(String pReportId)
    {
        // The constant is the receiver of each equals call, so a null pReportId matches nothing
        // and falls through to the empty list instead of throwing a NullPointerException. The
        // first matching constant wins.
        if (REPORTN1.equals(pReportId))
        {
            return getHourLTEServiceFlowCsvHeader();
        }
        else if (REPORTN2.equals(pReportId))
        {
            return getHourAccessLayerCsvHeader();
        }
        else if (REPORTN3.equals(pReportId))
        {
            return getHourConvergeLayerCsvHeader();
        }
        else if (REPORTN4.equals(pReportId))
        {
            return getHourCoreLayerCsvHeader();
        }
        else if (REPORTN5.equals(pReportId))
        {
            return getHourProvinceEPCCsvHeader();
        }
        else if (REPORTN6.equals(pReportId))
        {
            return getDayGroupCsvHeader();
        }
        else if (REPORTN7.equals(pReportId))
        {
            return getDayAccessLayerCsvHeader();
        }
        else if (REPORTN8.equals(pReportId))
        {
            return getDayConvergeLayerCsvHeader();
        }
        else if (REPORTN9.equals(pReportId))
        {
            return getDayCoreLayerCsvHeader();
        }
        else if (REPORTN10.equals(pReportId))
        {
            return getDayProvinceEPCCsvHeader();
        }
        else if(REPORTN12.equals(pReportId))
        {
            return getDayLTEServiceFlowCsvHeader();
        }
        else if(REPORTN13.equals(pReportId))
        {
            return getDayHOMEServiceFlowCsvHeader();
        }
        else if(REPORTN15.equals(pReportId))
        {
            return getDayTimeServiceTrafficSummaryCsvHeader();
        }
        // Reached for any id that matches no constant. The resulting immutable empty list is
        // cached by the caller like any other result, so a later lookup of that id also returns
        // empty.
        return Collections.emptyList();
    }
    
    /**
     * N13 证实住宅业务流量
     */
    private static List<String> getDayHOMEServiceFlowCsvHeader()
    {
        // Both branches return 14 columns: the five shared ones, the business name, CIR and PIR
        // settings, busy-hour average and peak rates and utilisations, and two OLT ring peak
        // figures. The English branch writes the shared headings as literals, so editing the
        // _EN_US constants does not change it.
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME,HEADER_PROVINCE,HEADER_PROVINCE_CODE,HEADER_CITY,
                    HEADER_CITY_CODE,"集客业务名称","CIR配置","PIR配置","日忙时均值流速","日峰值流速","日忙时均值带宽利用率","日峰值带宽利用率"
                    ,"对接OLT端口所在PTN环网日峰值流速","对接OLT端口所在PTN环网日峰值利用率");
        }
        else
        {
            return Arrays.asList("Time","Province","Province Code","City","City Code",
                    "Household Return Business Name","CIR Configuration (Mb)","PIR Configuration (Mb)",
                    "Daily Busy Average Rate (Mbit/s)","Daily Peak Rate (Mbit/s)",
                    "busyAverageBroadbandUtilization(%)","peakBroadbandUtilization(%)",
                    "ringPeakTrafficOfOLT(Mb/s)","ringPeakUtilizationOfOLT(%)");
        }
    }
    
    /**
     * N12 日LTE业务流量
     */
    private static List<String> getDayLTEServiceFlowCsvHeader()
    {
        // Unlike most builders, this one has no language check, so these 14 Chinese headings are
        // returned whatever language holds. It builds a new mutable ArrayList rather than a
        // fixed-size Arrays.asList view.
        List<String> results = new ArrayList<String>();
        results.add(HEADER_TIME);
        results.add(HEADER_PROVINCE);
        results.add(HEADER_PROVINCE_CODE);
        results.add(HEADER_CITY);
        results.add(HEADER_CITY_CODE);
        results.add("LTE基站业务名称");
        results.add("CIR配置");
        results.add("PIR配置");
        results.add("日忙时均值流速");
        results.add("日峰值流速");
        results.add("日忙时均值带宽利用率");
        results.add("日峰值带宽利用率");
        results.add("所在PTN接入环日峰值流速");
        results.add("所在PTN接入环日峰值利用率");
        return results;
    }
    
    /**
     * N10 日省干或EPC对接链路带宽利用率报表表头
     */
    private static List<String> getDayProvinceEPCCsvHeader()
    {
        // Both branches return 11 columns: the five shared ones, the link name, the link
        // bandwidth, and busy-hour average and peak rates and utilisations.
        if ("zh_CN".equals(language))
        {
            return Arrays
                    .asList(HEADER_TIME,HEADER_PROVINCE,HEADER_PROVINCE_CODE,HEADER_CITY,
                            HEADER_CITY_CODE,"与省干或EPC对接链路名称","链路带宽","链路日忙时均值流速","链路日峰值流速"
                            ,"链路日忙时均值利用率","链路日峰值利用率");
        }
        // The shared English headings here are literals rather than the _EN_US constants, so
        // changing those constants leaves this report unchanged.
        return Arrays.asList("Time","Province","Province Code","City","City Code",
                "Link name for docking with SGW or MME","linkBandwidth(10GB/40GB)",
                "Busy Average Rate(Mb/s)","Peak Rate(Mb/s)",
                "LinkDailyBandwidthUtilizationBusyAverage(%)","Link Bandwidth Utilization Peak(%)");
    }
    
    /**
     * N9 日核心层链路流量利用率报表表头
     */
    private static List<String> getDayCoreLayerCsvHeader()
    {       
        // Both branches return 12 columns; the last one is a remarks column. The English side
        // again uses literal shared headings.
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME, HEADER_PROVINCE, HEADER_PROVINCE_CODE, HEADER_CITY,
                    HEADER_CITY_CODE, "PTN核心链路名称", "链路带宽", "链路日忙时均值流速", "链路日峰值流速", "链路日忙时均值利用率"
                    ,"链路日峰值利用率","备注");
        }
        return Arrays.asList("Time", "Province", "Province Code", "City",
                "City Code", "Link Name", "Link bandwidth(10GE/40GE)",  
                "Link Daily Traffic Busy Average(Mb/s)", "Peak Rate(Mb/s)", "Traffic Utilization Busy Average(%)", 
                "Peak Bandwidth Utilization(%)","Remarks");
    }
    
    /**
     * N8 日汇聚层环流量利用率报表表头
     */
    private static List<String> getDayConvergeLayerCsvHeader()
    {
        // No language branch here either: the 18 Chinese headings, ending with remarks, are
        // returned for every language value, in a mutable ArrayList.
        List<String> results = new ArrayList<String>();
        results.add(HEADER_TIME);
        results.add(HEADER_PROVINCE);
        results.add(HEADER_PROVINCE_CODE);
        results.add(HEADER_CITY);
        results.add(HEADER_CITY_CODE);
        results.add("PTN汇聚环名称");
        results.add("汇聚环容量型");
        results.add("汇聚环上的总节点数");
        results.add("下挂接入环个数");
        results.add("汇聚环日忙时均值流速");
        results.add("汇聚环日峰值流速");
        results.add("汇聚环日忙时均值利用率");
        results.add("汇聚环日峰值利用率");
        results.add("是否接入LTE业务");
        results.add("通过该环汇聚流量的LTE基站数");
        results.add("是否汇聚OLT");
        results.add("汇聚OLT个数");
        results.add("备注");
        return results;
    }
    
    /**
     * N7 日接入层星环或链利用率报表表头
     */
    private static List<String> getDayAccessLayerCsvHeader()
    {
        // Both branches return 16 columns. Both end with four LTE and OLT access columns after the
        // ring rate and utilisation figures.
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME,HEADER_PROVINCE,HEADER_PROVINCE_CODE,HEADER_CITY,
                    HEADER_CITY_CODE,"PTN接入环或链名称","接入环容量型","已接入该环的总节点数","接入环日忙时均值流速"
                    ,"接入环日峰值流速","接入环日忙时均值利用率","接入环日峰值利用率","是否接入LTE基站","LTE基站接入点数","是否接入OLT","接入OLT个数");
        }
        return Arrays.asList("Time","Province","Province Code","City","City Code","PTN Access Ring or Chain Name",
                "Access Loop Capacity Type(GE/10GE)","Total number of nodes connected to the ring",
                "Average Daily Busy Time Flow Rate of Access Ring(Mb/s)",
                "Daily peak flow rate of access ring(Mb/s)",
                "Average Utilization Rate of Daily Busy Hours in Access Ring(%)",
                "Daily Peak Utilization Rate of Access Ring(%)",
                "Accessed to eNodeBs or Not","LTE Base Station Access Points",
                "Has OLT Site","Number Of OLT");
    }
    
    /**
     * N6 日集客业务流量报表表头
     */
    private static List<String> getDayGroupCsvHeader()
    {
        // Both branches return 12 columns. These are the same first 12 headings the daily
        // home-service builder uses before it adds its two OLT ring columns.
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME,HEADER_PROVINCE,HEADER_PROVINCE_CODE,HEADER_CITY,
                    HEADER_CITY_CODE,"集客业务名称","CIR配置","PIR配置","日忙时均值流速","日峰值流速","日忙时均值带宽利用率","日峰值带宽利用率");
        }
        return Arrays.asList("Time","Province","Province Code","City","City Code","Collection Business Name",
                "CIR configuration(Mb/s)","PIR configuration(Mb/s)",
                "Average daily busy hour velocity(Mb/s)",
                "Daily peak velocity(Mb/s)",
                "Average bandwidth utilization during busy hours(%)",
                "Daily peak bandwidth utilization(%)");
    }

    /**
     * N1 时LTE基站业务流量报表表头
     */
    private static List<String> getHourLTEServiceFlowCsvHeader()
    {
        // The shortest header, 7 columns: the five shared ones, the business name and one hourly
        // peak rate. From here on, the English branches use the _EN_US constants for the shared
        // columns.
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME, HEADER_PROVINCE, HEADER_PROVINCE_CODE, HEADER_CITY,
                    HEADER_CITY_CODE, "LTE基站业务名称", "小时峰值流速");
        }
        return Arrays.asList(HEADER_TIME_EN_US, HEADER_PROVINCE_EN_US, HEADER_PROVINCE_CODE_EN_US, HEADER_CITY_EN_US,
                HEADER_CITY_CODE_EN_US, "LTE Base Station Business Name", "Peak Hourly Flow Velocity");
    }
    
    /**
     * N2 时接入层星环或链利用率报表表头
     */
    private static List<String> getHourAccessLayerCsvHeader()
    {
       // Returns 9 columns in either language: the five shared ones, the ring or chain name, its
       // capacity, and the hourly peak rate and utilisation.
       if ("zh_CN".equals(language))
       {
           return Arrays.asList(HEADER_TIME, HEADER_PROVINCE, HEADER_PROVINCE_CODE, HEADER_CITY,
                   HEADER_CITY_CODE, "PTN接入环或链名称", "接入环容量型", "接入环小时峰值流速", "接入环小时峰值利用率");
       }
       return Arrays.asList(HEADER_TIME_EN_US, HEADER_PROVINCE_EN_US, HEADER_PROVINCE_CODE_EN_US, HEADER_CITY_EN_US,
               HEADER_CITY_CODE_EN_US, "PTN Access Ring or Chain Name", "Access Loop Capacity",
               "Peak Hourly Flow Rate of Access Ring", "Hourly Peak Utilization Rate of Access Ring");
    }
    
    /**
     * N3 时汇聚层环流量利用率报表表头
     */
    private static List<String> getHourConvergeLayerCsvHeader()
    {

        // Returns 9 columns in either language, in the same order as the hourly access-layer
        // header, but for convergence rings.
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME, HEADER_PROVINCE, HEADER_PROVINCE_CODE, HEADER_CITY,
                    HEADER_CITY_CODE, "PTN汇聚环名称", "汇聚环容量型", "汇聚环小时峰值流速", "汇聚环小时峰值利用率");
        }
        return Arrays.asList(HEADER_TIME_EN_US, HEADER_PROVINCE_EN_US, HEADER_PROVINCE_CODE_EN_US, HEADER_CITY_EN_US,
                HEADER_CITY_CODE_EN_US, "PTNCollectRingName", "Convergence ring capacity type",
                "Hourly peak velocity of convergent ring", "Hourly Peak Utilization Rate of Convergence Ring");
    }
    
    /**
     * N4 时核心层链路流量利用率报表表头
     */
    private static List<String> getHourCoreLayerCsvHeader()
    {
        // Returns 9 columns in either language: the five shared ones, the core link name, the link
        // bandwidth, and the hourly peak rate and utilisation.
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME, HEADER_PROVINCE, HEADER_PROVINCE_CODE, HEADER_CITY,
                    HEADER_CITY_CODE, "PTN核心链路名称", "链路带宽", "链路小时峰值流速", "链路小时峰值利用率");
        }
        return Arrays.asList(HEADER_TIME_EN_US, HEADER_PROVINCE_EN_US, HEADER_PROVINCE_CODE_EN_US, HEADER_CITY_EN_US,
                HEADER_CITY_CODE_EN_US, "PTN Core Link Name", "Link Bandwidth", "Link Hourly Peak Flow Rate",
                "Link Hourly Peak Utilization Rate");
    }
    
    /**
     * N5 时省干或EPC对接链路带宽利用率报表表头
     */
    private static List<String> getHourProvinceEPCCsvHeader()
    {
        // Returns 9 columns in either language, in the same layout as the hourly core-layer
        // header, but for provincial trunk or EPC links.
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME, HEADER_PROVINCE, HEADER_PROVINCE_CODE, HEADER_CITY,
                    HEADER_CITY_CODE, "与省干或EPC对接链路名称", "链路带宽", "链路小时峰值流速", "链路小时峰值利用率");
        }
        return Arrays.asList(HEADER_TIME_EN_US, HEADER_PROVINCE_EN_US, HEADER_PROVINCE_CODE_EN_US, HEADER_CITY_EN_US,
                HEADER_CITY_CODE_EN_US, "Link name for docking with provincial trunk or EPC", "Link Bandwidth",
                "Link Hour Peak Traffic Speed", "Link Hourly Peak Utilization Rate");
    }
    
    /**
     * Builds the heading list selected for REPORTN15 and has no doc comment of its own. It returns
     * the five shared columns, six traffic-category columns and a total, 12 in all; the LTE, 3G
     * and 2G headings are identical in both languages.
     */
    private static List<String> getDayTimeServiceTrafficSummaryCsvHeader()
    {
        if ("zh_CN".equals(language))
        {
            return Arrays.asList(HEADER_TIME, HEADER_PROVINCE, HEADER_PROVINCE_CODE, HEADER_CITY, HEADER_CITY_CODE,
                    "LTE", "3G", "2G", "集客", "家宽", "其他", "总计");
        }
        return Arrays.asList(HEADER_TIME_EN_US, HEADER_PROVINCE_EN_US, HEADER_PROVINCE_CODE_EN_US, HEADER_CITY_EN_US,
                HEADER_CITY_CODE_EN_US, "LTE", "3G", "2G", "group", "homeTraffic", "others", "sum");
    }
    
}

/*
 * Holds the shared constants of the group traffic report: inventory property and indicator ids
 * used as map keys, capacity labels and fixed volumes, history-service query ids and filter
 * patterns, and export file name patterns and directories. All are plain literals except ENV_LAN,
 * TEMPLATE_DIR and EXPORT_FILE_DIR, which are computed once when the class is initialised.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;

public final class GroupReportConst {
    /**
     * The ring handlers build area keys from PROVINCEID ("1100") and this city id, not from
     * PROVINCE_ID.
     */
    public static final String CITY_ID = "1101";
    public static final String MONITOR = "1005";
    /**
     * A row counts as monitored only when property MONITOR equals this text; any other value skips
     * the performance merge.
     */
    public static final String MONITOR_VALUE = "1";
    public static final String PROVINCE_ID = "1213";

    /**
     * Used with Locale.ENGLISH and then parsed back, which rounds volumes to two decimals.
     */
    public static final String FORMAT = "%.2f";
    public static final String OP_LIKE = "like";
    public static final String PEAK_SPEED_COUNT = "peakSpeedCount";
    public static final String BUSY_AVG_UTILISATION_COUNT = "busyAvgUtilisationCount";
    public static final String PEAK_BW_COUNT = "peakBWCount";

    public static final String IO_EXCEPTION = "IOException";
    public static final String PROPID_1018 = "1018";
    /**
     * Capacity property for core links, read in the places where the aggregation handler reads
     * RINGCAPACITYTYPE.
     */
    public static final String L2LINKCAPACITYTYPE = "1216";
    public static final String GE = "GE";
    public static final String TEN_GE = "10GE";
    public static final String FORTY_GE = "40GE";
    public static final String HUNDRED_GE = "100GE";

    public static final String OTHER = "other";
    public static final String PTN_FLOW = "PTNflow";
    public static final String PTN_BUSIFLOW = "PTNbusiflow";

    public static final String HISTORYSRVURL = "/rest/misara/svc-history/v1/datas/report";
    public static final String CSV = "csv";

    /**
     * 日报批量导出的文件名格式
     */
    public static final String GROUPREPORT_BATCH_EXPORT_FILE_NAME_FORMAT = "PTN_NRTM_{0}_{1}_{2}_HW_{3}_D_{4}_P01_END.csv";

    public static final String FILE_EXTEND_NAME = ".xls";
    public static final String FILE_TYPE_XLS = "xls";
    public static final String LINE = "_";
    /**
     * Seconds in one day (24 × 3600).
     */
    public static final int PERIODDAY = 86400;
    public static final int DEFAULT_REQUEST_TIME_OUT = 120000;
    public static final String RING_RESTYPEID = "1050";
    public static final String L2LINK_RESTYPEID = "2020";
    public static final String PWTRAIL_RESTYPEID = "2030";
    /**
     * Condition ids carry an "_m" suffix and are named in filter criteria strings such as "1007_m
     * AND 1104_m", so an id and its criteria text must stay in step.
     */
    public static final String QUERY_RING_CONDITION_ID = "1014_m";
    public static final String QUERY_RING_FILTER_PROPERTY = "1014";
    public static final String QUERY_L2LINK_CONDITION_ID = "1007_m";
    public static final String QUERY_L2LINK_FILTER_PROPERTY = "1007";
    public static final String ACCESS_RING_TYPE = "CSG";
    public static final String ACC_CHAIN_RING_TYPE = "ACC_CHAIN"; //接入链路tag
    public static final String AGGREGATE_RING_TYPE = "ASG";
    public static final String CORE_RING_TYPE = "RSG";
    public static final String PROVINCEID = "1100";
    public static final String RINGCAPACITYTYPE = "1214";
    public static final String BANDWIDTH = "1013";
    public static final String LINKSPEED = "1217";
    public static final String QUERY_PWTRAIL_CONDITION_ID1 = "condition_1023";
    public static final String QUERY_PWTRAIL_FILTER_PROPERTY1 = "1023";
    /**
     * The % wildcards let a like condition match the text anywhere in the value.
     */
    public static final String LTE_SERVICE_TYPE = "%LTE%";
    public static final String GROUP_SERVICE_TYPE = "%集%";
    public static final long GENUMBER = 1000000000l;
    public static final String GE_1 = "1";
    /**
     * Bare numeric capacity labels, matched alongside "10GE", "40GE" and "100GE".
     */
    public static final String GE_10 = "10";
    public static final String GE_40 = "40";
    public static final String GE_100 = "100";
    /**
     * Boxed Double; the core handler's % VOLUME_10 unboxes it, so 50.0 % 10.0 gives 0.0.
     */
    public static final Double VOLUME_10 = 10.0;
    public static final Double VOLUME_40 = 40.0;
    public static final String BUSY_AVG_SPEED_COUNT = "busyAvgSpeedCount";
    public static final String LTE = "LTE";
    public static final double DATATOLERANCE = 0.000001;

    public static final String ENV_LAN = SysEnvironment.getLanguage();
    public static final String TABLE_NUM_SIX = "6";
    public static final String TABLE_NUM_SECOND = "2";
    public static final String DAILY_PTN_TRAFFIC_REPORT = "Dail_PTN_Service_Traffic_Report"; // 日报查询模板
    public static final String DAILY_PTN_TRAFFIC_REPORT_CN = "PTN网络业务流量报表"; // utf-8的日报模板名称

    public static final int THOUSAND = 1000;
    //link的条目数
    public static final int TWO = 2;

    /**
     * Built at class initialisation from the application root; it ends with a separator so a
     * template file name can be appended directly.
     */
    public static final String TEMPLATE_DIR = DefaultEnvUtil.getAppRoot() + File.separatorChar
        + "module" + File.separatorChar + "misara_report" + File.separatorChar + "com.misara.app.report"
        + File.separatorChar + "config" + File.separatorChar + "excelTemplates" + File.separatorChar;

    /**
     * Mixes a literal '/' with the share directory and climbs one level with "..", which the file
     * system resolves; the string is not normalised here.
     */
    public static final String EXPORT_FILE_DIR = DefaultEnvUtil.getAppShareDir() + "/../MisaraReportWebsite/var/puer_data/report";

    /**
     * The private constructor keeps this all-static holder from being instantiated.
     */
    private GroupReportConst() {
    }
}

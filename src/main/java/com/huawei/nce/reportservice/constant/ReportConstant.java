/*
 * Constants shared by the report code. They cover report names, a resource type id, export format
 * codes, SQL templates with a {0} placeholder, paths under the application root, file suffixes and
 * a per-sheet row cap.
 */
package com.huawei.nce.reportservice.constant;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;

public final class ReportConstant {
    public static final String NETWORK_SERVICE_TRAFFIC = "NetworkServiceTraffic";

    public static final String LTE_BASE_STATION_TRAFFIC = "LTEBaseStationTraffic";

    public static final String HAS_CLEARED_LTE_DEPOT_TRAFFIC = "hasClearedLTEDepotTraffic";

    public static final String TOP_SPEED_LTE_SITE = "topspeedltesite";

    public static final String TOP_UTILIZATION_GROUP_CUSTOMER = "TopUtilizationGroupCustomer";

    public static final String PW_TRAIL_RES_TYPE_ID = "2030";

    public static final String EXPORT_TYPE_CSV = "CSV";

    public static final String EXPORT_TYPE_EXCEL = "XLS";

    /**
     * The caller fills {0}; the leading and trailing spaces let the name be pasted between SQL
     * keywords.
     */
    public static final String TABLE_NAME_2030 = " tbl_data_res_2030_{0} ";

    public static final String TABLE_NAME_1050 = " tbl_data_res_1050_{0} ";

    /**
     * Wraps any query as a subquery so its row count comes back in a column named count.
     */
    public static final String COUNT_SQL = "select count(*) count from ({0})";

    /**
     * Built once at class load from the app root, and ends with a separator so a template file
     * name can be appended directly.
     */
    public static final String TEMPLATE_DIR = DefaultEnvUtil.getAppRoot() + File.separatorChar + "module" + File.separatorChar + "misara_report" + File.separatorChar + "com.misara.app.report" + File.separatorChar + "config" + File.separatorChar + "excelTemplates" + File.separatorChar;

    public static final String CFG_PATH = DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator + "misara_report" + File.separator + "com.misara.app.report" + File.separator + "config" + File.separator + "reportCfg.properties";

    public static final String EXCEL_WITH_SUFFIX = ".xls";

    public static final String ZIP_FILE_SUFFIX = ".zip";

    /**
     * 65536 is 2^16, the row limit of the .xls format named by EXCEL_WITH_SUFFIX.
     */
    public static final int MAX_LINE_PER_SHEET = 65536;

    private ReportConstant() {
    }
}

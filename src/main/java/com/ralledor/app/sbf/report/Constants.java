/*
 * Shared constants for the report-template code: numeric role, type and status values, file names
 * and regular expressions for dictionary, path and import-data files, and keys for permissions and
 * messages. The directory paths are built from SysEnvironment.getVarPath() and File.separator when
 * the class is first initialised, so they are fixed for the life of the class and use the
 * platform's separator.
 */
package com.ralledor.app.sbf.report;

import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;

public class Constants {
    public static final int SYSTEM_ROLE = 0;

    public static final int USER_ROLE = 1;

    public static final int TIME_POS = 2;
    /**
     * Equals the part of SYSTEM_DIC_FILE before "_reportDic".
     */
    public static final String SYSTEM_TEMPLATE = "system";
    public static final String USER_DIC_FILE = "user_reportDic.properties";

    public static final String SYSTEM_DIC_FILE = "system_reportDic.properties";

    /**
     * Matches any name containing "_reportDic", so both USER_DIC_FILE and SYSTEM_DIC_FILE match
     * it.
     */
    public static final String REGEX = ".*_reportDic.*";

    /**
     * As a regex, "_*" allows zero or more underscores before ".*", so any string that starts with
     * "import_data" matches; for example "import_data.json" matches as well as
     * "import_data_1.json".
     */
    public static final String IMPORT_REGEX = "import_data_*.*";

    /**
     * Matches any name containing "_reportPath", such as "system" followed by PATH_NAME, giving
     * "system_reportPath.json".
     */
    public static final String PATH_REGEX = ".*_reportPath.*";

    public static final String PATH_NAME = "_reportPath.json";

    public static final String REPORT_TEMPLATES_ROOT_DIR_FLAG = "/Root";

    public static final String REPORT_TEMPLATES_FILE_FOLDER = "reportTemplate";


    public static final String IMPORT_DATA = "import_data_";

    /**
     * Holds the same value as IMPORT_DATA.
     */
    public static final String APP = "import_data_";

    public static final String PUB_REGEX = "report_template";

    /**
     * Read once when the class is initialised, so a later change to the var path does not reach
     * this value or EXPORT_PATH.
     */
    public static final String REPORT_TEMPLATES_PATH = SysEnvironment.getVarPath() + File.separator + "report_template";

    public static final String EXPORT_PATH = SysEnvironment.getVarPath() + File.separator + "export";

    /**
     * Starts with a separator and ends with the SYSTEM_DIC_FILE name under "pub" and
     * "report_template"; on Unix it is "/pub/report_template/system_reportDic.properties".
     */
    public static final String REPLACE_PATH = File.separator + "pub" + File.separator + "report_template" + File.separator + "system_reportDic.properties";

    /**
     * Ends with the "import_data_" prefix and not with a separator, so a file name is appended
     * directly; with a var path of "/var" on Unix it is "/var/report_template/import_data_".
     */
    public static final String APP_DATA_PATH = REPORT_TEMPLATES_PATH + File.separator + IMPORT_DATA;

    /**
     * Error codes are kept as strings, unlike the int status values below.
     */
    public static final String REPORT_TEMPLATE_OPERATE_FAIL = "3000030";

    public static final String REPORT_TEMPLATE_EXIST = "3000031";

    public static final int CUSTOM_SERVICE_ERROR = 599;

    public static final int RESOURCE_NOT_EXIST = 404;

    public static final int REQUEST_ERROT = 400;

    public static final int REPORT_TYPE = 0;

    public static final int COMBO_TYPE = 2;

    public static final String FILE_NAME = "right.json";

    //权限
    public static final String REPORT_TEMPLATE_MANAGEMENT = "com.ralledor.app.app.sbf.report.template.management";

    public static final String REPORT_TEMPLATE = "com.ralledor.app.app.sbf.report.template";

    public static final String CREATE_REPORT_TEMPLATE = "com.ralledor.app.app.sbf.report.template.create";

    public static final String REPORT_DATASOURCE = "com.ralledor.app.app.sbf.report.template.datasource";

    public static final String MODIFY_REPORT_TEMPLATE = "com.ralledor.app.app.sbf.report.template.modify";

    public static final String DELETE_REPORT_TEMPLATE = "com.ralledor.app.app.sbf.report.template.delete";

    public static final String MOVE_REPORT_TEMPLATE = "com.ralledor.app.app.sbf.report.template.move";

    public static final String EXPORT_REPORT_TEMPLATE = "com.ralledor.app.app.sbf.report.template.export";

    /**
     * The keys from here on mix two forms: names under the com.ralledor.app.app.sbf prefix and
     * short dotted names like this one.
     */
    public static final String OPERATION_MOMO = "report.template.operation.memo";

    public static final String REPORT_TEMPLATE_INSTANCE_EMPTY = "report.template.instance.empty";

    public static final String REPORT_TEMPLATE_NAME = "com.ralledor.app.app.sbf.report.template.name";

    public static final String REPORT_TEMPLATE_PATH = "com.ralledor.app.app.sbf.report.template.path";

    public static final String REPORT_TEMPLATE_GOAL_PATH = "com.ralledor.app.app.sbf.report.template.goal.path";

    public static final String REPORT_TEMPLATE_CRT_DIR_ERROR = "report.template.create.dir.error";

    public static final String REPORT_TEMPLATE_EXPORT_SUCCESS = "report.template.export.success";

    public static final String REPORT_TEMPLATE_OLDNAME = "report.template.name.old";

    public static final String REPORT_TEMPLATE_NEWNAME = "report.template.name.new";

    public static final String PATH_OPERATION = "report.path.add";

    public static final String PATH_MANAGEMENT = "report.report.template.management";


}

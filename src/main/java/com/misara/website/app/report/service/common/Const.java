/*
 * Shared constants for the report service, with no state or methods. They cover SQL text
 * fragments, resource lookup keys and codes, link-table jump directions, base-period configuration
 * names and defaults, operation-result markers, and auto export/send task keys and delivery
 * protocols.
 */
package com.misara.website.app.report.service.common;

public class Const {
    /**
     * in连接连字符
     */
    public static final String SQL_IN_CONNECTOR = ",";

    /**
     * 单引号
     */
    public static final String SQL_QUATE = "'";

    /**
     * 左括号
     */
    public static final String SQL_LEFT_BRACKET = "(";

    /**
     * 右括号
     */
    public static final String SQL_RIGHT_BRACKET = ")";

    /**
     * 开始行
     */
    public static final int SQL_START_ROW = 1;

    /**
     * Integer marker of -1, which falls outside the 1-based row numbering that SQL_START_ROW
     * starts at.
     */
    public static final int NULL_INT = -1;

    /**
     * 单个空格
     */
    public static final String SINGLE_BLANK = " ";

    public static final String RES_TYPE_ID = "resTypeID";
    public static final String RES_ID = "resId";
    /**
     * Numeric codes are kept as strings here, as is ERRORCODE_PARA_ERR below.
     */
    public static final String FDN_PROPERTY_ID = "1001";
    public static final String RES_INST_ID = "res_ins_id";
    public static final String PROVINCE_NODE = "province";
    public static final String ERRORCODE_PARA_ERR = "1000006";

    /**
     * The first string names the jump-by-link-table mode, the next two name the parent and child
     * service-type fields, and the last three name the directions a jump can take.
     */
    public static final String JUMP_BY_LINK_TABLE = "jumpByLinkTable";
    public static final String LINK_TO_PARENT_FIELD = "parentServiceType";
    public static final String LINK_TO_CHILD_FIELD = "childServiceType";
    public static final String JUMP_TO_PARENT = "toParent";
    public static final String JUMP_TO_CHILD = "toChild";
    public static final String JUMP_TO_BROTHER = "toBrother";

    public static final String BASE_PERIOD_DEF = "15";
    /**
     * Comma-separated list of two periods, using the same separator as SQL_IN_CONNECTOR;
     * BASE_PERIOD_DEF's single value of 15 is one of its entries.
     */
    public static final String DEF_BASEIC_PERIODS = "5,15";
    public static final String EMPTY_STRING = "";
    /**
     * These four strings come in _FUN/_NAME pairs; in the default-periods pair both strings are
     * identical.
     */
    public static final String BASE_PERIOD_FUN = "Basic_Period_Configuration";
    public static final String BASE_PERIOD_NAME = "Basic_Period_Value";
    public static final String BASE_PERIODS_DEF_FUN = "DEFAULT_BASIC_PERIOD";
    public static final String BASE_PERIODS_DEF_NAME = "DEFAULT_BASIC_PERIOD";

    public static final String OP_SOURCE = "OP_SOURCE";
    public static final String VIDEO_EXP_TOP_N = "VIDEO_EXP_TOP_N";
    public static final String SET_VIDEO_EXP_TOP_N = "SET_VIDEO_EXP_TOP_N";
    public static final String OP_SUCCESS = "OP_SUCCESS";
    public static final String OP_FAIL = "OP_FAIL";

    // taskType
    public static final String AUTO_EXPORT_TASKID = "exportTaskId";
    /**
     * Sits beside AUTO_EXPORT_TASKID under the same taskType heading, so the two keys tell an
     * export task id from a send task id.
     */
    public static final String AUTO_SEND_TASKID = "sendTaskId";
    // auto report export date
    public static final String AUTO_EXPORT_TIME = "exportTime";
    // protocol
    public static final String REPORT_SEND_BY_SFTP = "sftp";
    /**
     * Together with REPORT_SEND_BY_SFTP these three strings are the delivery protocol values.
     */
    public static final String REPORT_SEND_BY_LOCAL = "local";
    public static final String REPORT_SEND_BY_EMAIL = "email";
}

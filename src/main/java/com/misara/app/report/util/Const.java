/*
 * Holds shared constants for the report code: SQL text fragments, query row limits, property and
 * resource type ids, and JSON and request field names. It also holds link-jump directions, period
 * configuration keys, delivery methods, service names and the accepted data sources, model types
 * and export formats. All fields are static final.
 */
package com.misara.app.report.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Const {
    public static final String SQL_IN_CONNECTOR = ",";

    public static final String SQL_QUATE = "'";

    public static final String SQL_LEFT_BRACKET = "(";

    public static final String SQL_RIGHT_BRACKET = ")";

    public static final int SQL_START_ROW = 1;

    /**
     * The lower of the two row caps; PERFOLAP_MAX_QUERY_ROW_WITHOUT_ORDER allows three times as
     * many rows.
     */
    public static final int PERFOLAP_MAX_QUERY_ROW = 1000;

    /**
     * Matches one or more ASCII digits; with String.matches the whole text must be digits, so
     * signs, spaces and decimal points fail.
     */
    public static final String REGEX_INT_NUM = "\\d+";

    /**
     * The four-letter text, not a Java null; compare it with equals.
     */
    public static final String NULLVALUE = "null";

    /**
     * Same id that AreaUtil's empty-city filter uses for every resource type except 5012.
     */
    public static final String CITY_INV = "1101";

    public static final long MILLION_SECOND = 1000;

    public static final int PERFOLAP_MAX_QUERY_ROW_WITHOUT_ORDER = 3000;

    public static final int NULL_INT = -1;

    public static final String SINGLE_BLANK = " ";

    public static final String RES_TYPE_ID = "resTypeID";

    public static final String RES_ID = "resId";

    public static final String FDN_PROPERTY_ID = "1001";


    public static final String RES_INST_ID = "res_ins_id";

    public static final String RES_INS_ID_FILTER = "res_ins_id_filter";

    public static final String PROVINCE_NODE = "province";

    public static final String ERRORCODE_PARA_ERR = "1000006";

    public static final String JUMP_BY_LINK_TABLE = "jumpByLinkTable";

    public static final String LINK_TO_PARENT_FIELD = "parentServiceType";

    public static final String LINK_TO_CHILD_FIELD = "childServiceType";

    public static final String JUMP_TO_PARENT = "toParent";

    public static final String JUMP_TO_CHILD = "toChild";

    public static final String JUMP_TO_BROTHER = "toBrother";


    public static final String BASE_PERIOD_DEF = "15";

    /**
     * A comma-separated list that includes BASE_PERIOD_DEF; split on commas to get the entries.
     */
    public static final String DEF_BASEIC_PERIODS = "5,15";

    public static final String EMPTY_STRING = "";

    public static final String BASE_PERIOD_FUN = "Basic_Period_Configuration";

    public static final String BASE_PERIOD_NAME = "Basic_Period_Value";

    public static final String BASE_PERIODS_DEF_FUN = "DEFAULT_BASIC_PERIOD";

    public static final String BASE_PERIODS_DEF_NAME = "DEFAULT_BASIC_PERIOD";

    public static final String OP_SOURCE = "OP_SOURCE";

    public static final String VIDEO_EXP_TOP_N = "VIDEO_EXP_TOP_N";

    public static final String SET_VIDEO_EXP_TOP_N = "SET_VIDEO_EXP_TOP_N";


    public static final String OP_SUCCESS = "OP_SUCCESS";

    public static final String OP_FAIL = "OP_FAIL";

    public static final String AUTO_EXPORT_TASKID = "exportTaskId";

    public static final String AUTO_SEND_TASKID = "sendTaskId";

    public static final String AUTO_EXPORT_TIME = "exportTime";

    /**
     * 派送报文的方式
     */
    public static final String REPORT_SEND_BY_SFTP = "sftp";

    public static final String REPORT_SEND_BY_LOCAL = "local";

    /**
     * 邮箱派送方式
     */
    public static final String REPORT_SEND_BY_EMAIL = "email";

    public static final String ORDER_BY_ASC = "A";

    public static final String START_ROW = "startRow";

    public static final String LENGTH = "length";

    public static final String SERVICE_2G = "2G";

    public static final String SERVICE_3G = "3G";

    public static final String SERVICE_LTE = "LTE";

    public static final String SERVICE_GROUP_CUSTOMER = "groupCustomer";

    public static final String SERVICE_HOME_BANDWIDTH = "homeBandwidth";

    public static final String SERVICE_NETWORK_MANAGEMENT = "networkManagement";

    public static final String PWTRAIL_SERVICETYPE = "1023";

    /**
     * OPERATOR_LIKE and PERCENT match the operator and wildcard text that AreaUtil writes as
     * literals in its city expressions.
     */
    public static final String OPERATOR_LIKE = "like";

    public static final String PERCENT = "%";

    public static final String OR = "or";

    public static final String RESOURCE_PWTRAIL = "2030";

    public static final String DEFAULT_REPORT_CALSS_TYPE = "report.userdefine";

    /**
     * Each list is an unmodifiable wrapper over its own copy, so add or remove calls throw
     * UnsupportedOperationException, and List.contains compares entries case-sensitively.
     */
    public static final List<String> DATA_SOURCE_LIST = Collections.unmodifiableList(new ArrayList<>(Arrays
        .asList("Misara", "iweb")));
    public static final List<String> MODEL_TYPE_LIST = Collections.unmodifiableList(new ArrayList<>(Arrays
        .asList("newmodel", "ljmodel", "perf", "inventory", "service", "alarm")));
    /**
     * Includes "usedefine" beside the file formats; membership checks must use this exact
     * spelling.
     */
    public static final List<String> EXPORT_TYPE = Collections.unmodifiableList(new ArrayList<>(Arrays
        .asList("pdf", "xls", "xlsx", "csv", "usedefine", "html")));

}

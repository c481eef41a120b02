/*
 * Integer codes that SecurityCheckerFactory uses to choose a checker. The values are not in
 * declaration order, and the double check uses 8, after the user-defined code 7.
 */
package com.misara.app.report.securitycheck;

public class SecurirtyCheckCommonDef {

    public static final int SECURITY_CHK_TYPE_STRING = 1;
    public static final int SECURITY_CHK_TYPE_NUM = 2;
    public static final int SECURITY_CHK_TYPE_DOUBLE = 8;
    public static final int SECURITY_CHK_TYPE_FILENAME = 3;
    public static final int SECURITY_CHK_TYPE_DB_FILTER = 4;
    public static final int SECURITY_CHK_TYPE_DB_ORDER = 5;
    public static final int SECURITY_CHK_TYPE_DB_RECORDRANGE = 6;
    public static final int SECURITY_CHK_TYPE_USRDEF = 7;
}

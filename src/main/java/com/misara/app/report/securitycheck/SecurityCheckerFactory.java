/*
 * Turns a check-type code from SecurirtyCheckCommonDef into a new checker that wraps the given
 * object; callers then call isPassCheck on the checker it returns.
 */
package com.misara.app.report.securitycheck;

import com.misara.app.report.securitycheck.dbopchecker.SecurityCheckForFilter;
import com.misara.app.report.securitycheck.dbopchecker.SecurityCheckForOrder;
import com.misara.app.report.securitycheck.dbopchecker.SecurityCheckForRecordRange;
import com.misara.app.report.securitycheck.userdefchecker.SecurityCheckUserDefine;

public final class SecurityCheckerFactory {

    /**
     * The private constructor means the class is only used through its static method.
     */
    private SecurityCheckerFactory() {

    }

    /**
     * Tests the codes one after another and returns on the first match. Codes 2 and 8 both build a
     * SecurityCheckForNum, with isInt true for 2 and false for 8. An unknown code such as 9
     * returns null, so callers must check the result before using it.
     */
    public static SecurityCheckInf getCheckerInstance(int checkType, Object obj2Chk) {
        if (checkType == SecurirtyCheckCommonDef.SECURITY_CHK_TYPE_STRING) {
            return new SecurityCheckForString(obj2Chk);
        }
        if (checkType == SecurirtyCheckCommonDef.SECURITY_CHK_TYPE_NUM) {
            return new SecurityCheckForNum(obj2Chk, true);
        }
        if (checkType == SecurirtyCheckCommonDef.SECURITY_CHK_TYPE_DOUBLE) {
            return new SecurityCheckForNum(obj2Chk, false);
        }
        if (checkType == SecurirtyCheckCommonDef.SECURITY_CHK_TYPE_FILENAME) {
            return new SecurityCheckForStrFileName(obj2Chk);
        }
        if (checkType == SecurirtyCheckCommonDef.SECURITY_CHK_TYPE_DB_FILTER) {
            return new SecurityCheckForFilter(obj2Chk);
        }
        if (checkType == SecurirtyCheckCommonDef.SECURITY_CHK_TYPE_DB_ORDER) {
            return new SecurityCheckForOrder(obj2Chk);
        }

        // The record-range and user-defined checkers are built without obj2Chk, so the object
        // passed in does not reach them.
        if (checkType == SecurirtyCheckCommonDef.SECURITY_CHK_TYPE_DB_RECORDRANGE) {
            return new SecurityCheckForRecordRange();
        }
        if (checkType == SecurirtyCheckCommonDef.SECURITY_CHK_TYPE_USRDEF) {
            return new SecurityCheckUserDefine(null);
        }

        return null;
    }

}

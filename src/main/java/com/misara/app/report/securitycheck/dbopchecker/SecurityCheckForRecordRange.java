/*
 * Record-range check that accepts every input; isPassCheck always returns true.
 */
package com.misara.app.report.securitycheck.dbopchecker;

import com.misara.app.report.securitycheck.SecurityCheckInf;

/**
 * 不对记录范围做校验，始终通过
 */
public class SecurityCheckForRecordRange implements SecurityCheckInf
{
    @Override
    public boolean isPassCheck() {
        return true;
    }

}

/*
 * Common contract for every checker: report whether the wrapped value passes.
 */
package com.misara.app.report.securitycheck;

public interface SecurityCheckInf {
    public boolean isPassCheck();
}

/*
 * Passes only when the wrapped object is a String, without looking at its content; null fails.
 */
package com.misara.app.report.securitycheck;

public class SecurityCheckForStrFileName implements SecurityCheckInf {

    @Override
    public boolean isPassCheck() {
        return this.obj2Chk instanceof String;
    }

    public SecurityCheckForStrFileName(Object obj2Chk) {
        this.obj2Chk = obj2Chk;
    }

    private final Object obj2Chk;
}

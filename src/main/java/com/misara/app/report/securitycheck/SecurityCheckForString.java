/*
 * Passes only when the wrapped object is a String; the text itself is not examined, and null
 * fails.
 */
package com.misara.app.report.securitycheck;

public class SecurityCheckForString implements SecurityCheckInf {

    @Override
    public boolean isPassCheck() {
        return this.obj2Chk instanceof String;
    }

    public SecurityCheckForString(Object obj2Chk) {
        this.obj2Chk = obj2Chk;
    }

    private final Object obj2Chk;
}

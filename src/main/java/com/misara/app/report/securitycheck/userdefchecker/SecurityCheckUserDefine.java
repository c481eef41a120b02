/*
 * Adapts a SecurityChkUsrDefCheckerInf to SecurityCheckInf: isPassCheck returns the supplied
 * checker's doCheck result, and passes whenever no checker was given.
 */
package com.misara.app.report.securitycheck.userdefchecker;

import com.misara.app.report.securitycheck.SecurityCheckInf;

public class SecurityCheckUserDefine implements SecurityCheckInf {

    private final SecurityChkUsrDefCheckerInf userDefChecker;
    
    public SecurityCheckUserDefine(final SecurityChkUsrDefCheckerInf userDefChecker) {
        super();
        this.userDefChecker = userDefChecker;
    }

    @Override
    public boolean isPassCheck() {
        if(this.userDefChecker != null){
            return this.userDefChecker.doCheck();
        }
        return true;
    }

}

package com.misara.app.report.securitycheck.userdefchecker;

/**
 * 用户自定义的安全检查接口
 */
public interface SecurityChkUsrDefCheckerInf {
    /**
     * 执行用户自定义的安全检查
     *
     * @return 检查是否通过
     */
    boolean doCheck();
    
   

}

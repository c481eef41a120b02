package com.misara.app.report.model.common;

/**
 * Error detail carried in a response. Callers refer to it fully qualified or import it
 * explicitly, since the simple name is also java.lang.Error.
 */
public class Error {
    private String errMsg;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}

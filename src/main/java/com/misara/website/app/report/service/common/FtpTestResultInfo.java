/*
 * Mutable holder for the outcome of an FTP test: a status string and an integer error code, with
 * plain getters and setters and no validation.
 */
package com.misara.website.app.report.service.common;

public class FtpTestResultInfo {
    private String resultStatus;
    /**
     * Defaults to 0 until set, since it is a primitive int.
     */
    private int resultErrorCode;

    public String getResultStatus() {
        return resultStatus;
    }
    public int getResultErrorCode() {
        return resultErrorCode;
    }
    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }
    public void setResultErrorCode(int resultErrorCode) {
        this.resultErrorCode = resultErrorCode;
    }
}

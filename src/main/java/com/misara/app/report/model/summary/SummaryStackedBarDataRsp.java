/*
 * Response bean pairing a resTypeId with one SummaryStackedBarIndisDataInfo payload and an Error
 * object held in the field named errorCode. All three start null and nothing ties data to
 * errorCode, so callers decide which one signals the outcome.
 */
package com.misara.app.report.model.summary;

public class SummaryStackedBarDataRsp {
    private String resTypeId;
    private SummaryStackedBarIndisDataInfo data;
    private com.misara.app.report.model.common.Error errorCode;

    public String getResTypeId() {
        return resTypeId;
    }

    public SummaryStackedBarIndisDataInfo getData() {
        return data;
    }

    public com.misara.app.report.model.common.Error getErrorCode() {
        return errorCode;
    }

    public void setResTypeId(String resTypeId) {
        this.resTypeId = resTypeId;
    }

    public void setData(SummaryStackedBarIndisDataInfo data) {
        this.data = data;
    }

    public void setErrorCode(com.misara.app.report.model.common.Error errorCode) {
        this.errorCode = errorCode;
    }
}

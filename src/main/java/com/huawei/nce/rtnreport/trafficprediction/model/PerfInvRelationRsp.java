/*
 * Response of a relation query: an error code and message, the count for the current batch, and a
 * map from a Long key to a map of attribute values. data starts as an empty HashMap, so getData
 * returns null only after setData(null).
 */
package com.huawei.nce.rtnreport.trafficprediction.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备和端口关系表查询响应对象
 */
public class PerfInvRelationRsp {
    private int errorCode;
    private String errorMsg;
    private int currentBatchCount;
    private Map<Long, Map<String, Object>> data = new HashMap<>();


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getCurrentBatchCount() {
        return currentBatchCount;
    }

    /**
     * Returns the stored map itself, so changes made through it change this response.
     */
    public Map<Long, Map<String, Object>> getData() {
        return data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCurrentBatchCount(int currentBatchCount) {
        this.currentBatchCount = currentBatchCount;
    }

    public void setData(Map<Long, Map<String, Object>> data) {
        this.data = data;
    }
}

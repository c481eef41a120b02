/*
 * Response bean with a total, an array of column names, a map from string keys to string lists and
 * an Error. The colums array is copied on both set and get, so a caller cannot change the stored
 * array through either reference; resultList is stored and returned as the same map.
 */
package com.misara.app.report.model.summary;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SummaryPropertiesCfgInfoDataRsp {
    private Integer total;
    private String[] colums;
    private Map<String, List<String>> resultList;
    private com.misara.app.report.model.common.Error errorInfo;

    public String[] getColums() {
        // Arrays.copyOf makes a shallow copy of length colums.length; a null array stays null
        // instead of throwing.
        if(colums==null){
            return null;
        }
        return Arrays.copyOf(colums, colums.length);
    }

    public void setColums(String[] colums) {
        if(colums==null){
            this.colums=null;
        }else{
            this.colums = Arrays.copyOf(colums,colums.length);
        }
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Map<String, List<String>> getResultList() {
        return resultList;
    }

    public void setResultList(Map<String, List<String>> resultList) {
        this.resultList = resultList;
    }

    public com.misara.app.report.model.common.Error getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(com.misara.app.report.model.common.Error errorInfo) {
        this.errorInfo = errorInfo;
    }

}

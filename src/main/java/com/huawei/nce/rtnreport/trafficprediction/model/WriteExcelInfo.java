/*
 * Mutable carrier of what a writer needs to fill an Excel sheet: field keys and their units
 * matched by position, the i18n setting, the period, and the row and sheet indexes to start at.
 * The int indexes default to 0, so the first row of the first sheet is used unless they are set.
 */
package com.huawei.nce.rtnreport.trafficprediction.model;

import java.util.List;

/**
 * 定制化导出报表写入信息
 *
 */
public class WriteExcelInfo {
    /** 字段和页面对应 */
    private List<String> fields;

    /** 字段数据类型和单位 */
    private List<String> fieldUnit;

    /** 国际化 */
    private String i18n;

    /** 查询时间 */
    private String period;

    /** 起始写入行，索引 */
    private int rowIndex;

    /** sheet索引 */
    private int sheetIndex;

    public List<String> getFields() {
        return fields;
    }

    public List<String> getFieldUnit() {
        return fieldUnit;
    }

    public String getI18n() {
        return i18n;
    }

    public String getPeriod() {
        return period;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    /**
     * Stores the list reference without copying; fields and fieldUnit should have the same length,
     * since they are paired by position.
     */
    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setFieldUnit(List<String> fieldUnit) {
        this.fieldUnit = fieldUnit;
    }

    public void setI18n(String i18n) {
        this.i18n = i18n;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }
}

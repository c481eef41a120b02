/*
 * Mutable holder of the settings for a template-based report export: the template file name, the
 * field keys with their units matched by position, the resource type, the first data row index, a
 * sort column name and an optional prepared OLAP request. Setters store the given list references
 * as they are, without copying, so a shared immutable list stays shared. Unset fields stay null,
 * and rowIndex stays 0.
 */
package com.huawei.nce.rtnreport.trafficprediction.model;

import com.misara.app.report.model.summary.OlapReqInfo;

import java.util.List;

/**
 * 定制化导出报表配置信息
 *
 */
public class ExportConfigInfo {
    /** 导出文件名称 */
    private String templateFileName;

    /** 字段和页面对应 */
    private List<String> fields;

    /** 字段数据类型和单位 */
    private List<String> fieldUnit;

    /** ODAE资源类型 */
    private String resType;

    /** 起始写入行，索引 */
    private int rowIndex;

    /** 丁级排序名称 */
    private String orderbyName;

    /** OLAP查询信息 */
    private OlapReqInfo olapReqInfo;

    public String getTemplateFileName() {
        return templateFileName;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<String> getFieldUnit() {
        return fieldUnit;
    }

    public String getResType() {
        return resType;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getOrderbyName() {
        return orderbyName;
    }

    public OlapReqInfo getOlapReqInfo() {
        return olapReqInfo;
    }

    /**
     * In the cluster handler, this value is also read back as the leading part of each export file
     * name.
     */
    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setFieldUnit(List<String> fieldUnit) {
        this.fieldUnit = fieldUnit;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    /**
     * The value is a zero-based row index; the cluster report sets 2 so that data starts below the
     * template's header rows.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setOrderbyName(String orderbyName) {
        this.orderbyName = orderbyName;
    }

    public void setOlapReqInfo(OlapReqInfo olapReqInfo) {
        this.olapReqInfo = olapReqInfo;
    }
}

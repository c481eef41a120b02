package com.huawei.clouddragon.reportframeworkservice.dto;

import lombok.Data;

/*******************************************************************************
 * handle all report template info
 */
@Data
public class ReportTemplateDTO {

    /** report identity value **/
    private String templateId;

    /** report name **/
    private String name;

    /**
     * report path identity value
     */
    private String pathId;

    /** author who update the report at latest **/
    private String author;

    /** report last update time **/
    private long updateTime;

    /** report create time **/
    private long createTime;

    /**
     * 模板类型：1 模板模式（默认），2 原直接执行方式
     */
    private int type = 1;

    /** url to visit report **/
    private String url;

    /**
     * Indicates whether the report is visual
     */
    private boolean visible = true;

    /**
     * Indicates whether the report support create by user
     */
    private int role = 1;

    /**
     * The datasource of report
     */
    private String datasource;

    /**
     * The basic url of datasource
     */
    private String dsbasicurl;

    /**
     * The client code of report
     */
    private String clientproperties;

    /**
     * Report context
     */
    private String content;

    private String modelType;

    /**
     * Kept as a String, unlike the int fields type and role above, and it is null until set.
     */
    private String userdefineFlag;
    
}

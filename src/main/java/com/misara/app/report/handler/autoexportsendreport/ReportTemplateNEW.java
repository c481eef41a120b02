package com.misara.app.report.handler.autoexportsendreport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 自动导出发送--报表模板类 新模板
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ReportTemplateNEW {

    /**
     * 模板id
     */
    @JsonProperty("templateId")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String templateId;

    /**
     * 名称
     */
    @JsonProperty("name")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String name;

    /**
     * 父节点路径id
     */
    @JsonProperty("pathId")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String pathId;

    /**
     * 创建者
     */
    @JsonProperty("author")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String author;

    /**
     * 更新时间
     */
    @JsonProperty("updateTime")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private long updateTime;

    /**
     * 创建时间
     */
    @JsonProperty("createTime")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private long createTime;

    /**
     * 类别
     */
    @JsonProperty("type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private int type = 1;

    /**
     * 详情访问地址
     */
    @JsonProperty("url")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String url;

    /**
     * 是否可见
     */
    @JsonProperty("visible")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private boolean visible = true;

    /**
     * 角色类型
     */
    @JsonProperty("role")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private int role = 1;

    /**
     * 数据源
     */
    @JsonProperty("datasource")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String datasource;

    /**
     * 基础访问URL
     */
    @JsonProperty("dsbasicurl")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String dsbasicurl;

    /**
     * 客户端属性
     */
    @JsonProperty("clientproperties")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String clientproperties;

    /**
     * 模板内容
     */
    @JsonProperty("content")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String content;

    /**
     * 树关联持久化对象
     */
    @JsonProperty("pathObj")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private DirectoryDto pathObj;


}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A stored report template. A new template is visible, of type 1 and role 1 unless set
 * otherwise. pathObj (Misara) or classObj (iweb) travels along on creation only.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportTemplateNew {
    private String templateId;

    private String name;

    private String pathId;

    private String author;

    private long createTime;

    private long updateTime;

    private int type = 1;

    private String url;

    private boolean visible = true;

    private int role = 1;

    private String datasource;

    private String dsbasicurl;

    private String clientproperties;

    private String content;

    private String modelType;

    private String userdefineFlag;

    private String combo;

    private DirectoryDto pathObj;

    private ReportClassInfo classObj;

    public boolean getVisible() {
        return visible;
    }
}

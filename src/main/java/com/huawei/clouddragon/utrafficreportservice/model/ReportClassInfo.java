package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A report class (the menu place of iweb reports). delExport is a JSON list as text.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportClassInfo {
    private String classId;

    private String classType;

    private String delExport;

    private int delPeriodSelect;

    private long delMoreFunc;
}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Export of a resource group's statistics: the query itself plus the file name, the time format
 * and zone, and the columns (labels and ids at the same index).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportQueryDataReq extends GroupRequest {
    private String fileName;

    private String timeZong;

    private String timeZoneOffset;

    private String format;

    private String groupName;

    private String resourceName;

    private List<String> columnLabels;

    private List<String> columnIds;
}

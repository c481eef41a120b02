package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Saved column widths of one report table; columnsWidth is a comma-separated list.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnWidth {
    private String id;

    private String resTypeId;

    private String columnsWidth;

    private String extend1;
}

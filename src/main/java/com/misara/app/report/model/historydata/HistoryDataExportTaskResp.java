/*
 * Answers an export task with a string data map, a return code, return info and an i18n key.
 * Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.misara.app.report.model.historydata;

import java.util.Map;

import lombok.Data;

@Data
public class HistoryDataExportTaskResp {
    private Map<String, String> data;
    private int retCode;
    private String retInfo;
    private String i18nKey;
}

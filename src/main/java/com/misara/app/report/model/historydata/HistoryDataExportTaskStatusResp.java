package com.misara.app.report.model.historydata;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 历史数据回复
 */
@Data
public class HistoryDataExportTaskStatusResp {
    /**
     * 数据
     */
    private List<Map<String, Object>> data;

    /**
     * 返回码
     */
    private int retCode;

    /**
     * 返回信息
     */
    private String retInfo;

    /**
     * 数据总数
     */
    private int total;

    /**
     * 国际化标识信息
     */
    private String i18nKey;
}

/*
 * Holds the parts of a group report's name: dimension, province, city, company, plane, period,
 * timestamp and report id, with Lombok's @Data generating accessors. The nested enum turns a
 * one-letter period code into HOUR or DAY. Each new instance fills dimensionMap with six fixed
 * keys, each mapped to a layer label; five of those keys also appear with the same label in
 * GroupReportUtils.
 */
package com.misara.app.report.util;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 集客报表其他指标名称对象
 *
 */
@Data
public class GroupReportFileNameProperty {
    /**
     * 报表汇聚层次
     */
    private String dimension;

    /**
     * 报表查询粒度 小时/天
     */
    public enum ReportPeriodEnum {
        HOUR("h"), DAY("d");
        private String value;

        /**
         * Matching is exact and case-sensitive against each constant's value, so "h" gives HOUR
         * and "H" gives null; null or empty input also returns null, so callers must handle null.
         */
        public static ReportPeriodEnum getReportPeriodEnum(String period) {
            if (StringUtils.isEmpty(period)) {
                return null;
            }

            for (ReportPeriodEnum reportPeriodEnum : ReportPeriodEnum.values()) {
                if (period.equals(reportPeriodEnum.getValue())) {
                    return reportPeriodEnum;
                }
            }

            return null;
        }

        ReportPeriodEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 省份名称
     */
    private String provinceName;

    /**
     * 城市名称
     */
    private String cityName;

    /**
     * 公司
     */
    private String company;

    /**
     * 平面
     */
    private String plane;

    /**
     * 报表查询粒度
     */
    private ReportPeriodEnum period;

    /**
     * 生成报表的时间戳
     */
    private long timeStamp;

    /**
     *  报表id
     */
    private String reportId;

    /**
     * 分层名称
     */
    private Map<String, String> dimensionMap = new HashMap<>();

    /**
     * The map is filled per instance, not shared, and the generated setter can replace it with a
     * map that lacks these entries.
     */
    public GroupReportFileNameProperty() {
        dimensionMap.put("Yl24Pl1MTVIO6JezREu8hh", "LTE");
        dimensionMap.put("iVsPbQc3RmSYFnNHQAkuyR", "AccessLayer");
        dimensionMap.put("r7rTBpnYR2yR7g5Vh328dw", "ConvergeLayer");
        dimensionMap.put("9IkwrotJSKIMiliKXTfpbA", "CoreLayer");
        dimensionMap.put("gwwiOSKtkPKcpj1T_s7des", "ProvinceEPC");
        dimensionMap.put("TWiFqlkjiOIUKkejiHwiyu", "PTNhourflow");
    }
}

/*
 * Keeps a fixed registry of group report models keyed by report id, built once in a static block
 * and never changed afterwards, because the map is private and only written there. isGroupReport
 * is a null-tolerant wrapper around getGroupReportModel. trimUnit strips a unit text from a value
 * string. bytesToTB turns a byte count into a terabyte string with two decimals.
 */
package com.misara.app.report.util;

import com.misara.app.report.model.group.GroupReportModel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * 集客专线用到的utils
 *
 */
public final class GroupReportUtils {
    /**
     * Each key equals the id passed as the first constructor argument of its model; the ten keys
     * are all distinct, so no put overwrites another.
     */
    private static final Map<String, GroupReportModel> GROUP_REPORT_MODEL_MAP = new HashMap<>();

    /**
     * 1024 * 1024 * 1024 = 1073741824, which still fits in an int, so the int product does not
     * overflow before it is wrapped; together with K_BIT_UNIT_VALUE it gives 2^40 bytes per TB.
     */
    private static final BigDecimal G_BIT_UNIT_VALUE = new BigDecimal(1024 * 1024 * 1024);

    private static final BigDecimal K_BIT_UNIT_VALUE = new BigDecimal(1024);

    static {
        // 集客专线相关配置
        GROUP_REPORT_MODEL_MAP.put("iy5M4vQlTZuk1D0VvwIssw",
                new GroupReportModel("iy5M4vQlTZuk1D0VvwIssw", "\u96c6\u5ba2\u4e1a\u52a1\u6d41\u91cf", "Group"));
        GROUP_REPORT_MODEL_MAP.put("iVsPbQc3RmSYFnNHQAPgfQ",
                new GroupReportModel("iVsPbQc3RmSYFnNHQAPgfQ", "\u63a5\u5165\u5c42\u6d41\u91cf", "AccessLayer"));
        GROUP_REPORT_MODEL_MAP.put("r7VWfPnYR2yRjg5Vhl28dw",
                new GroupReportModel("r7VWfPnYR2yRjg5Vhl28dw", "\u6c47\u805a\u5c42\u6d41\u91cf", "ConvergeLayer"));
        GROUP_REPORT_MODEL_MAP.put("8zjwrotJSrKvQTCqXTfpbA",
                new GroupReportModel("8zjwrotJSrKvQTCqXTfpbA", "\u6838\u5fc3\u5c42\u6d41\u91cf", "CoreLayer"));
        GROUP_REPORT_MODEL_MAP.put("gwwipxnVTPKcpj1T_s5hsw",
                new GroupReportModel("gwwipxnVTPKcpj1T_s5hsw",
                "\u4e0e\u7701\u5e72\u6216EPC\u5bf9\u63a5\u7aef\u53e3\u6d41\u91cf\uff08\u5168\u90e8\uff09",
                "ProvinceEPC"));
        // LTE基站相关配置
        GROUP_REPORT_MODEL_MAP.put("Yl24Pl1MTVIO6JezREu8hh",
                new GroupReportModel("Yl24Pl1MTVIO6JezREu8hh", "LTE\u57fa\u7ad9\u4e1a\u52a1\u6d41\u91cf", "LTE"));
        GROUP_REPORT_MODEL_MAP.put("iVsPbQc3RmSYFnNHQAkuyR",
                new GroupReportModel("iVsPbQc3RmSYFnNHQAkuyR", "\u63a5\u5165\u5c42\u6d41\u91cf", "AccessLayer"));
        GROUP_REPORT_MODEL_MAP.put("r7rTBpnYR2yR7g5Vh328dw",
                new GroupReportModel("r7rTBpnYR2yR7g5Vh328dw", "\u6c47\u805a\u5c42\u6d41\u91cf", "ConvergeLayer"));
        GROUP_REPORT_MODEL_MAP.put("9IkwrotJSKIMiliKXTfpbA",
                new GroupReportModel("9IkwrotJSKIMiliKXTfpbA", "\u6838\u5fc3\u5c42\u6d41\u91cf", "CoreLayer"));
        GROUP_REPORT_MODEL_MAP.put("gwwiOSKtkPKcpj1T_s7des",
                new GroupReportModel("gwwiOSKtkPKcpj1T_s7des",
                "\u4e0e\u7701\u5e72\u6216EPC\u5bf9\u63a5\u7aef\u53e3\u6d41\u91cf", "ProvinceEPC"));
    }

    private GroupReportUtils() {
    }

    /**
     * 判断对象存在
     *
     * @param reportId 报表id
     * @return 判断对象存在
     */
    public static boolean isGroupReport(String reportId) {
        // Null or empty ids return false before any lookup.
        if (StringUtils.isEmpty(reportId)) {
            return false;
        }

        GroupReportModel groupReportModel = getGroupReportModel(reportId);
        return groupReportModel != null;
    }

    /**
     * 如果是集客专线，那么获取报表属性信息
     *
     * @param reportId 报表id
     * @return GroupReportModel
     */
    public static GroupReportModel getGroupReportModel(String reportId) {
        // Returns null for an unknown id, and otherwise returns the stored model instance itself,
        // not a copy.
        return GROUP_REPORT_MODEL_MAP.get(reportId);
    }

    /**
     * 去掉指标的单位
     *
     * @param field 指标值
     * @param unit  单位
     * @return 去掉指标的单位
     */
    public static String trimUnit(String field, String unit) {
        // A null or empty field makes Assert.hasLength throw IllegalArgumentException. The unit is
        // used as a regular expression, so characters such as "." or "(" act as regex syntax;
        // trimUnit("12.5GB", "GB") gives "12.5".
        Assert.hasLength(field, "param error");
        return field.replaceAll(unit, StringUtils.EMPTY);
    }


    /**
     * bytes转TB，并保留2位小数
     *
     * @param bytes bytes
     * @return TB，并保留2位小数
     */
    public static String bytesToTB(Object bytes) {
        // Null input and the "--" placeholder both become an empty string rather than a number.
        if (bytes == null) {
            return StringUtils.EMPTY;
        }

        if (bytes instanceof String && "--".equals((String) bytes)) {
            return StringUtils.EMPTY;
        }

        // Going through String.valueOf accepts both numbers and numeric strings; any other text
        // makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal bValue = new BigDecimal(String.valueOf(bytes));
        // Dividing without a scale would throw ArithmeticException for a non-terminating result,
        // but dividing by powers of two always terminates, so the quotient is exact; 1099511627776
        // bytes gives 1.
        BigDecimal tValue = bValue.divide(G_BIT_UNIT_VALUE).divide(K_BIT_UNIT_VALUE);

        // 保留2位小数
        int newScale = 2;
        // HALF_UP rounds at the third decimal, so 1649267441664 bytes (1.5 TB) gives "1.50", and
        // 0.005 rounds up to 0.01.
        tValue = tValue.setScale(newScale, BigDecimal.ROUND_HALF_UP);

        // toPlainString keeps very small or large results out of exponent notation.
        return tValue.toPlainString();
    }
}

/*
 * Rescales numeric export values in columns whose header names a unit in parentheses, dividing by
 * 1000 for Gb and by 1000 × 1000 for TB. For each report, the column-to-unit map is derived once
 * from the alias and header lists and cached by report name, so later calls reuse it whatever
 * lists they pass. conversionDataUnit then walks every row and rewrites matching cells in place.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.huawei.baize.base.math.DigitFloatUtils;
import com.huawei.nce.reportservice.model.ExportBO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 单位换算类
 */
public final class UnitConversionUtil implements Serializable {
    /**
     * Decimal base: the conversions use 1000, not 1024.
     */
    private static final int BIT_UNIT = 1000;
    /**
     * MB --> TB， Mb --> Gb
     */
    private static final List<String> UNIT_MAP = new ArrayList<String>() {

        private static final long serialVersionUID = 1379004576122318951L;

        {
            this.add("TB");
            this.add("Gb");
        }
    };

    private static final long serialVersionUID = 2444196768498449963L;

    /**
     * 报表名，唯一的单位Map集合，避免重复解析
     **/
    private static final Map<String, Map<String, String>> REPORT_UNIT_MAP = Collections.synchronizedMap(new HashMap<>());

    private UnitConversionUtil() {
    }

    /**
     * 导出表格数据进行单位换算
     *
     * @param dataList    要处理的数据
     * @param alias       查询字段别名
     * @param headers     表格表头
     * @param exportParam 导出查询参数
     */
    public static void conversionDataUnit(List<Map<String, Object>> dataList, List<String> alias, List<String> headers,
                                          ExportBO exportParam) {
        // An empty map means there are no convertible columns, so the method returns early. That
        // empty map is still cached, so the report is not parsed again.
        Map<String, String> unitMap = getCacheUnitMap(alias, headers, exportParam);
        if (MapUtils.isEmpty(unitMap)) {
            return;
        }
        for (Map<String, Object> row : dataList) {
            for (Map.Entry<String, String> entry : unitMap.entrySet()) {
                String alia = entry.getKey();
                String unit = entry.getValue();
                Object value = row.get(alia);
                if (value == null) {
                    continue;
                }
                // Numeric strings stay strings, so "2500" under a Gb header becomes "2.5". Double
                // and Integer cells become Double, and other types such as Long are written back
                // unchanged.
                if (value instanceof String && isDoubleAndInteger(value.toString())) {
                    value = String.valueOf(conversionValueUnit(Double.valueOf(value.toString()), unit));
                } else if (value instanceof Double || value instanceof Integer) {
                    value = conversionValueUnit(Double.valueOf(value.toString()), unit);
                }
                // Writes back under the same key, so each row map must be mutable.
                row.put(alia, value);
            }
        }
    }

    /**
     * 从Map缓存中取表格的单位映射
     *
     * @param alias       查询字段别名
     * @param headers     表格表头
     * @param exportParam 导出查询参数
     * @return 字段别名与单位的映射
     */
    private static Map<String, String> getCacheUnitMap(List<String> alias, List<String> headers, ExportBO exportParam) {
        String reportName = exportParam.getReportName();
        Map<String, String> unitMap = REPORT_UNIT_MAP.get(reportName);
        // The cache is keyed by report name only, so the first call's alias and headers decide the
        // mapping for that report.
        if (unitMap == null) {
            unitMap = getUnitMap(alias, headers);
            REPORT_UNIT_MAP.put(reportName, unitMap);
        }
        return unitMap;
    }


    /**
     * 获取表格字段 和 单位映射Map
     *
     * @param alias   查询字段别名
     * @param headers 表格表头
     * @return 字段别名与单位的映射
     */
    private static Map<String, String> getUnitMap(List<String> alias, List<String> headers) {
        // Alias i takes the unit from header i, so headers must have at least alias.size()
        // entries.
        Map<String, String> unitMap = new HashMap<>(alias.size());
        for (int i = 0; i < alias.size(); i++) {
            String alia = alias.get(i);
            String header = headers.get(i);
            String unit = getUnit(header);
            if (StringUtils.isNotEmpty(unit) && UNIT_MAP.contains(unit)) {
                unitMap.put(alia, unit);
            }
        }
        return unitMap;
    }

    /**
     * 从表头中取括号内的单位
     *
     * @param header 表头
     * @return 单位，没有时为空字符串
     */
    private static String getUnit(String header) {
        //正则匹配括号内容
        String unit = "";
        // A lookbehind for "(" followed by one or more non-")" characters. "Traffic(Gb)" yields
        // "Gb", and only the first group counts. "()" or a header with no parenthesis yields "",
        // and an unclosed "(Gb" still yields "Gb".
        Pattern pattern = Pattern.compile("(?<=\\()[^\\)]+");
        Matcher matcher = pattern.matcher(header);
        if (matcher.find()) {
            return matcher.group();
        }
        return unit;
    }

    /**
     * 判断是否为浮点数
     *
     * @param value 待判断的字符串
     * @return true：是浮点数
     */
    private static boolean isDoubleAndInteger(String value) {
        // Strings that fail this check are left untouched by conversionDataUnit.
        return DigitFloatUtils.isReal(value);
    }

    /**
     * 不同单位进行换算
     *
     * @param value 原始值
     * @param unit  目标单位
     * @return 换算后的值
     */
    private static double conversionValueUnit(double value, String unit) {
        // Zero and negative values are returned unchanged.
        if(value <= 0) {
            return value;
        }
        double result = value;
        // The default branch keeps the value, though unitMap only ever holds "TB" or "Gb".
        switch (unit) {
            case "TB":
                result = mbToTb(value);
                break;
            case "Gb":
                result = mbToGb(value);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Gb Mb 换算 1000 为基
     *
     * @param value 容量值，单位为Mb
     * @return value值，单位为Gb
     */
    private static double mbToGb(double value) {
        return value / BIT_UNIT;
    }

    /**
     * TB MB 换算 1000 为基
     *
     * @param value 容量值，单位为MB
     * @return value值，单位为TB
     */
    private static double mbToTb(double value) {
        // For example, 5,000,000 MB becomes 5 TB.
        return value / BIT_UNIT / BIT_UNIT;
    }
}

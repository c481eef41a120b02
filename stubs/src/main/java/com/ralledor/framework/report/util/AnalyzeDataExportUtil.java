/*
 * Stand-in for the report framework's analysis export conversion: turns the answer of an analysis
 * (top N, group, compare, indicator compare, ring and same-period compare) into the table of an
 * export (titles and rows) in the export request's file type, and gives i18n texts for the export
 * names. Result tables have one row per object and time: the query's property columns, its
 * indicator columns and the time; compare tables one row per compared point.
 */
package com.ralledor.framework.report.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.CompareDto;
import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.dto.XCondition;

public final class AnalyzeDataExportUtil {
    private static final String EMPTY_VALUE = "--";

    private static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss ZZZ";

    private AnalyzeDataExportUtil() {
    }

    /**
     * The text of an i18n key in the install's language; the key itself when it has none.
     */
    public static String getI18nValue(String key) {
        return ResourceUtil.getMessage(key);
    }

    public static void convertAnalyzeTopNExportDto(TopNAnalyzeRespDto result, AnalyzeReportExtendTemplate template,
            ExportReportDto exportReportDto) {
        fillResultTable(result == null ? null : result.getResult(), template, exportReportDto);
    }

    public static void convertAnalyzeGroupExportDto(GroupAnalyzeRespDto result, AnalyzeReportExtendTemplate template,
            ExportReportDto exportReportDto) {
        fillResultTable(result == null ? null : result.getResult(), template, exportReportDto);
    }

    public static void convertAnalyzeCompareExportDto(CompAnalyzeRespDto result, AnalyzeReportExtendTemplate template,
            ExportReportDto exportReportDto) {
        fillResultTable(result == null ? null : result.getResult(), template, exportReportDto);
    }

    public static void convertAnalyzeIndiCompExportDto(IndicatorCompRespDto result,
            AnalyzeReportExtendTemplate template, ExportReportDto exportReportDto) {
        fillResultTable(result == null ? null : result.getResult(), template, exportReportDto);
    }

    public static void convertAnalyzeRingCompExportDto(RingCompareRespDto result,
            AnalyzeReportExtendTemplate template, ExportReportDto exportReportDto) {
        fillCompareTable(result == null ? null : result.getResult(), template, exportReportDto);
    }

    public static void convertAnalyzeSameCompExportDto(SameCompareRespDto result,
            AnalyzeReportExtendTemplate template, ExportReportDto exportReportDto) {
        fillCompareTable(result == null ? null : result.getResult(), template, exportReportDto);
    }

    private static void fillResultTable(List<QueryResultDto> results, AnalyzeReportExtendTemplate template,
            ExportReportDto exportReportDto) {
        setFileType(template, exportReportDto);
        QueryConditionDto condition = template.getQueryCondition();
        List<XCondition> properties = conditions(condition == null ? null : condition.getPcondition());
        List<XCondition> indicators = conditions(condition == null ? null : condition.getIcondition());
        List<String> titles = new ArrayList<>();
        for (XCondition property : properties) {
            titles.add(title(property));
        }
        for (XCondition indicator : indicators) {
            titles.add(title(indicator));
        }
        titles.add(timeLabel());
        List<List<Object>> rows = new ArrayList<>();
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        if (results != null) {
            for (QueryResultDto result : results) {
                if (result == null || result.getData() == null) {
                    continue;
                }
                for (ObjectInfo object : result.getData()) {
                    List<Object> row = new ArrayList<>(titles.size());
                    for (XCondition property : properties) {
                        row.add(value(object.getProperties(), property.getId()));
                    }
                    for (XCondition indicator : indicators) {
                        row.add(value(object.getIndicators(), indicator.getId()));
                    }
                    row.add(timeFormat.format(new Date(result.getTime())));
                    rows.add(row);
                }
            }
        }
        exportReportDto.setTitles(titles);
        exportReportDto.setRows(rows);
    }

    /**
     * Columns: object, time, indicator value, previous time, previous value, change in percent.
     */
    private static void fillCompareTable(List<CompareDto> points, AnalyzeReportExtendTemplate template,
            ExportReportDto exportReportDto) {
        setFileType(template, exportReportDto);
        QueryConditionDto condition = template.getQueryCondition();
        List<XCondition> indicators = conditions(condition == null ? null : condition.getIcondition());
        String indicator = indicators.isEmpty() ? EMPTY_VALUE : title(indicators.get(0));
        String objId = condition == null || condition.getObjList() == null || condition.getObjList().isEmpty()
                ? EMPTY_VALUE : condition.getObjList().get(0);
        List<String> titles = new ArrayList<>();
        titles.add("Object");
        titles.add(timeLabel());
        titles.add(indicator);
        titles.add("Previous " + timeLabel());
        titles.add("Previous " + indicator);
        titles.add("Change(%)");
        List<List<Object>> rows = new ArrayList<>();
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        if (points != null) {
            for (CompareDto point : points) {
                List<Object> row = new ArrayList<>(titles.size());
                row.add(objId);
                row.add(timeFormat.format(new Date(point.getCurTime())));
                row.add(point.getCurIndValue() == null ? EMPTY_VALUE : point.getCurIndValue());
                row.add(timeFormat.format(new Date(point.getPreTime())));
                row.add(point.getPreIndValue() == null ? EMPTY_VALUE : point.getPreIndValue());
                row.add(point.getRadio() == null ? EMPTY_VALUE : point.getRadio());
                rows.add(row);
            }
        }
        exportReportDto.setTitles(titles);
        exportReportDto.setRows(rows);
    }

    private static String timeLabel() {
        String label = getI18nValue("report.res.time");
        return label == null || "report.res.time".equals(label) ? "Time" : label;
    }

    private static void setFileType(AnalyzeReportExtendTemplate template, ExportReportDto exportReportDto) {
        if (template.getFileType() != null) {
            exportReportDto.setFileType(template.getFileType().toLowerCase(Locale.US));
        }
    }

    private static List<XCondition> conditions(List<XCondition> conditions) {
        List<XCondition> kept = new ArrayList<>();
        if (conditions != null) {
            for (XCondition condition : conditions) {
                if (condition != null && condition.isVisible()) {
                    kept.add(condition);
                }
            }
        }
        return kept;
    }

    private static String title(XCondition condition) {
        String name = condition.getName() == null || condition.getName().isEmpty() ? condition.getId()
                : condition.getName();
        String unit = condition.getDataunit();
        if (unit != null && unit.contains("::")) {
            unit = unit.substring(unit.indexOf("::") + 2);
        }
        return unit == null || unit.isEmpty() ? name : name + "(" + unit + ")";
    }

    private static Object value(Map<String, Object> values, String id) {
        Object value = values == null || id == null ? null : values.get(id);
        return value == null || "".equals(value) ? EMPTY_VALUE : value;
    }
}

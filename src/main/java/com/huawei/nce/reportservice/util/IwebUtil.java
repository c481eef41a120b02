/*
 * Builds export file names from report metadata and the current time, and tidies column-header
 * maps for export. getFileName reads the model type and date range from a template's first export
 * content; getReportNameByType builds a name from a DTO according to its report type. Both join
 * their parts with ExportReportFileUtils.mergeStrByUnderline. filterNameMap keeps the header
 * entries that the query's gconditions leave visible, deciding each one through
 * nameMapMatchCondition. removeTimeDataUnit strips a trailing "(date)" from header names in place.
 * Each timestamp is made by a new SimpleDateFormat in the default time zone.
 */
package com.huawei.nce.reportservice.util;

import com.huawei.nce.reportservice.model.ReportNameByTypeDto;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.util.ExportReportFileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 通用工具类，无业务逻辑，只有数据处理逻辑。
 */
public final class IwebUtil {


    /**
     * PERF and ALARM are compared ignoring case, while COMMON must match exactly.
     */
    private static final String PERF = "perf";
    private static final String ALARM = "alarm";
    private static final String COMMON = "COMMON";

    private IwebUtil() {
    }

    public static String getFileName(ExportReportTemplate exportReportTemplate,
                                     String reportsName) {
        // The template needs at least one export content with a query condition, because
        // getModelType reads element 0 and an empty list throws IndexOutOfBoundsException.
        String modelType = getModelType(exportReportTemplate);
        String fileName = "";
        // Perf or alarm, in any case, gets a period label and dates; any other model type,
        // including null, gets only the report name and an underscore-separated export time.
        if (PERF.equalsIgnoreCase(modelType) || ALARM.equalsIgnoreCase(modelType)) {
            // A compact 14-digit timestamp with no separators, unlike the underscored one used for
            // other model types.
            String iwebPerfExportTimeStr = getIwebPerfExportTime();
            String startTimeStr = ExportReportFileUtils.formatDate(
                    exportReportTemplate.getExportReportContents().get(0).getSingleReportTemplate().getQueryCondition()
                            .getDateFrom());
            String endTimeStr = ExportReportFileUtils.formatDate(
                    exportReportTemplate.getExportReportContents().get(0).getSingleReportTemplate().getQueryCondition()
                            .getDateTo());
            String periodLabel = exportReportTemplate.getPeriodLabel();
            // A COMMON template leaves out the end date, giving report name, period label, start
            // date and export time in that order.
            if (COMMON.equals(exportReportTemplate.getType())) {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        new String[] {reportsName, periodLabel, startTimeStr, iwebPerfExportTimeStr});
            } else {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        new String[] {reportsName, periodLabel, startTimeStr, endTimeStr, iwebPerfExportTimeStr});
            }
        } else {
            String iwebExportTimeStr = getIwebExportTime();
            fileName = ExportReportFileUtils.mergeStrByUnderline(new String[] {reportsName, iwebExportTimeStr});
        }
        return fileName;
    }

    /**
     * 获取报表名
     *
     * @param dto ReportNameByTypeDto
     * @return String
     */
    public static String getReportNameByType(ReportNameByTypeDto dto) {
        // Stays empty when the type is none of COMMON, USERDEFINE or USERDEFINEAGG.
        String fileName = "";
        if (COMMON.equals(dto.getType())) {
            // A non-null time zone is inserted directly after the report name in every branch.
            if (dto.getTimeZong() == null) {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        new String[] {dto.getReportName(), dto.getPeriodLabel(), dto.getStartTimeStr(), dto
                                .getExportTimeStr()});
            } else {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        new String[] {dto.getReportName(), dto.getTimeZong(), dto.getPeriodLabel(), dto
                                .getStartTimeStr(), dto.getExportTimeStr()});
            }
        } else if ("USERDEFINE".equals(dto.getType())) {
            if (dto.getTimeZong() == null) {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        new String[] {dto.getReportName(), dto.getPeriodLabel(), dto.getStartTimeStr(),
                                dto.getEndTimeStr(), dto.getExportTimeStr()});
            } else {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        new String[] {dto.getReportName(), dto.getTimeZong(), dto.getPeriodLabel(), dto
                                .getStartTimeStr(), dto.getEndTimeStr(), dto.getExportTimeStr()});
            }
        } else if ("USERDEFINEAGG".equals(dto.getType())) {
            if (dto.getTimeZong() == null) {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        new String[] {dto.getReportName(), dto.getStartTimeStr(), dto.getEndTimeStr(), dto
                                .getExportTimeStr()});
            } else {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        new String[] {dto.getReportName(), dto.getTimeZong(), dto.getStartTimeStr(),
                                dto.getEndTimeStr(), dto.getExportTimeStr()});
            }
        }
        return fileName;
    }

    /**
     * 根据查询条件过滤表头
     *
     * @param nameMap       List<Map<String, String>>
     * @param conditionDto QueryConditionDto
     * @return List<Map<String, String>>
     */
    public static List<Map<String, String>> filterNameMap(List<Map<String, String>> nameMap,
                                                          QueryConditionDto conditionDto) {
        // A null or empty input is returned as the same reference, not a copy.
        if (nameMap == null || nameMap.isEmpty()) {
            return nameMap;
        }
        // When there are no gconditions this shallow copy is returned, so the caller gets a new
        // list that shares the same map objects.
        List<Map<String, String>> filterNameMap = new ArrayList<Map<String, String>>(nameMap);
        // conditionDto must not be null. With no gconditions nothing is filtered and a copy of the
        // input is returned.
        if (conditionDto.getGcondition() != null && !conditionDto.getGcondition().isEmpty()) {
            List<GCondition> gConditions = conditionDto.getGcondition();
            String gId = "g_id";
            String resTypeIdKey = "restypeid";
            // When conditions exist, entries lacking g_id or restypeid are dropped, even though no
            // condition could match them.
            filterNameMap = nameMap.stream()
                    .filter(map -> map.get(gId) != null)
                    .filter(map -> map.get(resTypeIdKey) != null)
                    .filter(map -> nameMapMatchCondition(map.get(gId), map.get(resTypeIdKey), gConditions))
                    .collect(Collectors.toList());
        }
        return filterNameMap;
    }

    /**
     * 将namemap中的时间单位去掉
     *
     * @param namemap List<Map<String, String>>
     * @return List<Map<String, String>>
     */
    public static List<Map<String, String>> removeTimeDataUnit(List<Map<String, String>> namemap) {
        // The maps are changed in place and the same list is returned; a null list throws
        // NullPointerException.
        for (Map<String, String> map : namemap) {
            String name = map.get("name");
            // For example, "Time(date)" becomes "Time", while a name that is exactly "(date)"
            // stays unchanged because stripping it would leave it empty.
            if (name != null && !name.isEmpty() && name.endsWith("(date)")) {
                name = name.substring(0, name.lastIndexOf("(date)"));
                if (!name.isEmpty()) {
                    map.put("name", name);
                }
            }
        }
        return namemap;
    }

    /**
     * 没有对应的过滤条件返回true
     *
     * @param fieldId       String
     * @param resTypeId     String
     * @param gConditions List<GCondition>
     * @return boolean
     */
    private static boolean nameMapMatchCondition(String fieldId, String resTypeId, List<GCondition> gConditions) {
        // The first condition that matches both the id and the resource type decides visibility;
        // with no match the entry is kept.
        for (GCondition con : gConditions) {
            if (fieldId.equals(con.getId()) && resTypeId.equals(con.getResTypeID())) {
                return con.isVisible();
            }
        }
        return true;
    }

    /**
     * 返回yyyyMMddHHmmss格式的当前时间
     *
     * @return String
     */
    private static String getIwebPerfExportTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        return dateFormat.format(new Date());
    }

    private static String getIwebExportTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ROOT);
        return dateFormat.format(new Date());
    }

    private static String getModelType(ExportReportTemplate exportReportTemplate) {
        return exportReportTemplate.getExportReportContents().get(0).getSingleReportTemplate().getQueryCondition()
                .getModelType();
    }
}

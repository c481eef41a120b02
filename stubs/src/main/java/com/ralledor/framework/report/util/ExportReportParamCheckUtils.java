/*
 * Stand-in for the report framework's export parameter checks: query names (as file names are
 * asked for), report contents, query conditions and the row limit of pdf exports.
 */
package com.ralledor.framework.report.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.XCondition;

public final class ExportReportParamCheckUtils {
    /**
     * Most rows one pdf export may ask for.
     */
    private static final int PDF_MAX_LENGTH = 100;

    private static final int MAX_PERIOD_LENGTH = 4;

    private static final String SAFE_TEXT = "^[^\\r\\n\"';\\^\\|\\&><\\[\\]`]*$";

    private ExportReportParamCheckUtils() {
    }

    /**
     * Invalid: null, empty, or holding a line break, quote, shell or path character or "..".
     */
    public static boolean isInvalidQueryName(String name) {
        return name == null || name.isEmpty() || !name.matches(SAFE_TEXT)
                || ExportReportFileUtils.isInvalidFileName(name);
    }

    /**
     * 0 when every condition name is safe and the period has at most 4 characters, -1 otherwise.
     */
    public static int checkQueryCondition(QueryConditionDto condition) throws ServiceException {
        if (condition == null) {
            throw new ServiceException("no query condition");
        }
        List<String> names = new ArrayList<>();
        addXNames(names, condition.getIcondition());
        addXNames(names, condition.getPcondition());
        if (condition.getOcondition() != null) {
            for (OCondition ocondition : condition.getOcondition()) {
                names.add(ocondition == null ? null : ocondition.getName());
            }
        }
        if (condition.getGcondition() != null) {
            for (GCondition gcondition : condition.getGcondition()) {
                names.add(gcondition == null ? null : gcondition.getName());
            }
        }
        for (String name : names) {
            if (name == null || name.isEmpty() || !name.matches(SAFE_TEXT)) {
                return -1;
            }
        }
        String period = condition.getPeriod();
        if (period != null && (period.length() > MAX_PERIOD_LENGTH || !period.matches(SAFE_TEXT))) {
            return -1;
        }
        return 0;
    }

    private static void addXNames(List<String> names, List<XCondition> conditions) {
        if (conditions != null) {
            for (XCondition condition : conditions) {
                names.add(condition == null ? null : condition.getName());
            }
        }
    }

    /**
     * A content needs a report with a query condition; a non-empty report name must be a valid
     * file name.
     */
    public static boolean checkExportReportContent(ExportReportContent content) {
        if (content == null || content.getSingleReportTemplate() == null) {
            return false;
        }
        SingleReportTemplate template = content.getSingleReportTemplate();
        if (template.getQueryCondition() == null) {
            return false;
        }
        String name = template.getName();
        return name == null || name.isEmpty() || !ExportReportFileUtils.isInvalidFileName(name);
    }

    /**
     * Every report of a pdf export that asks for a page must ask for 1 to 100 rows from a row not
     * before the first.
     */
    public static boolean checkPdfMaxQueryNum(ExportReportTemplate template) {
        if (template == null || template.getExportReportContents() == null) {
            return false;
        }
        for (ExportReportContent content : template.getExportReportContents()) {
            if (!checkExportReportContent(content)) {
                return false;
            }
            Map<String, Object> page = content.getSingleReportTemplate().getQueryCondition().getPageDesc();
            if (page == null || page.isEmpty()) {
                continue;
            }
            Object length = page.get("length");
            Object startRow = page.get("startRow");
            if (!(length instanceof Number) || ((Number) length).intValue() <= 0
                    || ((Number) length).intValue() > PDF_MAX_LENGTH) {
                return false;
            }
            if (startRow != null && (!(startRow instanceof Number) || ((Number) startRow).intValue() < 0)) {
                return false;
            }
        }
        return true;
    }
}

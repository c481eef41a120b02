/*
 * Writes MINOR-level operation-log entries for report export actions, with texts looked up from
 * resource bundles in the system locale. Each method follows the same path: get the locale, fetch
 * the target, operation and detail messages, then pass them with the servlet request to
 * OperationLogUtils.writeLogString. The boolean outcome maps to SUCCESSFUL or FAILURE. The three
 * methods differ only in which message keys they use and whether a file name is appended to the
 * detail.
 */
package com.misara.website.app.report.service.common;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.util.SysEnvironment;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * 导出报表,记录操作日志工具类
 */
public final class ExportOperationLogUtil {
    /**
     * Private constructor keeps this static-only class from being instantiated.
     */
    private ExportOperationLogUtil() {

    }

    /**
     * 导出报表
     *
     * @param httpServletRequest
     * @param filename
     * @param isSuccessed
     */
    public static void addExportOperationLog(HttpServletRequest httpServletRequest, String filename, boolean isSuccessed) {
        Locale loc = SysEnvironment.getLocale();
        String targetObj = ResourceUtil.getMessage("com.misara.report.anlayse", loc);
        String operation = ResourceUtil.getMessage("com.misara.report.export", loc);
        // The file name is appended after the localized name label; a null filename adds the text
        // "null" through Java string concatenation.
        String detail = ResourceUtil.getMessage("com.misara.report.name", loc) + filename;
        // targetObj fills two consecutive arguments, so both object slots of the entry carry the
        // same localized text.
        OperationLogUtils.writeLogString(httpServletRequest, LogLevel.MINOR, targetObj, targetObj, operation, detail,
                isSuccessed ? LogResult.SUCCESSFUL : LogResult.FAILURE);

    }

    /**
     * Logs a total-records query under the export operation key, so the entry reads as an export
     * and differs from addExportOperationLog only in its detail, which has no file name.
     */
    public static void addQueryTotalRecordsOperationLog(HttpServletRequest httpServletRequest, boolean isSuccessed) {
        Locale loc = SysEnvironment.getLocale();
        String targetObj = ResourceUtil.getMessage("com.misara.report.anlayse", loc);
        String operation = ResourceUtil.getMessage("com.misara.report.export", loc);
        String detail = ResourceUtil.getMessage("com.misara.report.querytotal", loc);
        OperationLogUtils.writeLogString(httpServletRequest, LogLevel.MINOR, targetObj, targetObj, operation, detail,
                isSuccessed ? LogResult.SUCCESSFUL : LogResult.FAILURE);
    }

    /**
     * 获取文件导出状态
     * @param httpServletRequest
     * @param filename
     * @param isSuccessed
     */
    public static void addFileStatusOperationLog(HttpServletRequest httpServletRequest, String filename,
            boolean isSuccessed) {
        Locale loc = SysEnvironment.getLocale();
        String targetObj = ResourceUtil.getMessage("com.misara.report.anlayse", loc);
        // Uses the file-status operation key instead of the export key, while the detail is built
        // exactly as in the export log.
        String operation = ResourceUtil.getMessage("com.misara.report.filestatus", loc);
        String detail = ResourceUtil.getMessage("com.misara.report.name", loc) + filename;
        OperationLogUtils.writeLogString(httpServletRequest, LogLevel.MINOR, targetObj, targetObj, operation, detail,
                isSuccessed ? LogResult.SUCCESSFUL : LogResult.FAILURE);
    }


}

/*
 * Records MINOR-level operation logs for managing auto export/send tasks: creating, testing,
 * deleting and updating them. Each method gets the system locale, turns a null task name into an
 * empty string, builds localized texts from resource keys, and passes them to
 * OperationLogUtils.writeLogString. It sends them along with the request taken from the
 * HttpContext and the caller's LogResult unchanged. The two public key constants supply the first
 * two localized texts in every entry, and the methods differ in the operation key and the detail
 * prefix. logTest alone picks its detail message from the result.
 */
package com.misara.website.app.report.service.common;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.util.SysEnvironment;

import java.util.Locale;

/**
 * 操作日志
 */
public final class OperationLogs {

    /**
     * 报表自动导出发送名
     */
    public static final String REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND = "com.misara.report.autoexportsend.autoexportsend";

    /**
     * 报表自动导出发送管理
     */
    public static final String REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND_MANAGE =
            "com.misara.report.autoexportsend.autoexportsendManage";

    /**
     * 工具类的构造函数
     */
    private OperationLogs() {

    }

    /**
     * 操作日志的创建
     *
     * @param httpContext
     * @param taskName
     * @param logResult
     */
    public static void logCreate(HttpContext httpContext, String taskName, LogResult logResult) {
        // httpContext must be non-null, because its request is read when the entry is written.
        Locale locale = SysEnvironment.getLocale();
        String tmptaskName = "";
        // Without this null guard, concatenation would end the detail with the literal text
        // "null".
        if (null == taskName) {
            tmptaskName = "";
        }
        else {
            tmptaskName = taskName;
        }
        // The detail is the localized task-name label followed by the name, so an empty name
        // leaves just the label.
        OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND, locale),
                ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND_MANAGE, locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.create", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.taskname", locale) + tmptaskName, logResult);
    }

    /**
     * 测试操作日志记录
     *
     * @param httpContext
     * @param taskName
     * @param logResult
     */
    public static void logTest(HttpContext httpContext, String taskName, LogResult logResult) {
        // Unlike the other methods, the detail here carries no task-name label; the name follows a
        // success or failure message instead.
        Locale locale = SysEnvironment.getLocale();
        String tmptaskName = "";
        if (null == taskName) {
            tmptaskName = "";
        }
        else {
            tmptaskName = taskName;
        }
        // Enum constants compare by reference; any other value, including FAILURE or null, takes
        // the failure-message branch.
        if (logResult == LogResult.SUCCESSFUL) {
            OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                    ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND, locale),
                    ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND_MANAGE, locale),
                    ResourceUtil.getMessage("com.misara.report.autoexportsend.test", locale),
                    ResourceUtil.getMessage("com.misara.report.autoexportsend.testdetail.success", locale)
                            + tmptaskName,
                    logResult);
        }
        else {
            // Only the detail key changes between the branches; logResult is still passed through
            // as given, so the entry's result field follows the caller.
            OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                    ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND, locale),
                    ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND_MANAGE, locale),
                    ResourceUtil.getMessage("com.misara.report.autoexportsend.test", locale),
                    ResourceUtil.getMessage("com.misara.report.autoexportsend.testdetail.failure", locale)
                            + tmptaskName,
                    logResult);
        }
    }

    /**
     * 操作日志的删除
     *
     * @param httpContext
     * @param taskName
     * @param logResult
     */
    public static void logDelete(HttpContext httpContext, String taskName, LogResult logResult) {
        // Same flow as logCreate, with the delete operation key in place of the create key.
        Locale locale = SysEnvironment.getLocale();
        String temptaskName = "";
        if (null == taskName) {
            temptaskName = "";
        }
        else {
            temptaskName = taskName;
        }
        // The detail uses the shared task-name label, so deletions read like creations apart from
        // the operation text.
        OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND, locale),
                ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND_MANAGE, locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.delete", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.taskname", locale) + temptaskName,
                logResult);
    }

    /**
     * 操作日志更新
     *
     * @param httpContext
     * @param taskName
     * @param logResult
     */
    public static void logUpdate(HttpContext httpContext, String taskName, LogResult logResult) {
        // Same flow as logCreate and logDelete, differing only in using the update operation key.
        Locale locale = SysEnvironment.getLocale();
        String strtaskName = "";
        if (null == taskName) {
            strtaskName = "";
        }
        else {
            strtaskName = taskName;
        }
        // Again the first two texts come from the class constants, so all four kinds of entry
        // share the same target and management labels.
        OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND, locale),
                ResourceUtil.getMessage(REPORT_AUTOEXPORTSEND_AUTOEXPORTSEND_MANAGE, locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.update", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.taskname", locale) + strtaskName,
                logResult);
    }

}

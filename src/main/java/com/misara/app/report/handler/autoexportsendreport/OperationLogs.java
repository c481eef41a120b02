/*
 * Builds and writes operation-log entries for the automatic report export and send feature.
 * createLog fills an OperLogInfo directly, translating each message key through ResourceUtil for
 * the system locale. When no request identity is available, it falls back to the user "system" and
 * the local host IP. logCreate, logDelete and logUpdate instead pass the request and the
 * translated texts to OperationLogUtils.writeLogString, and differ only in their operation key.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperLogInfo;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

public final class OperationLogs {


    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private OperationLogs() {

    }

    /**
     * targetObj, source, operation and detail are message keys, not display text. httpRequest may
     * be null, as LocalAutoSendReport passes it, and then the entry carries the user "system" and
     * the host IP as terminal.
     */
    public static void createLog(HttpServletRequest httpRequest, LogResult logResult, String targetObj, String source,
                                 String operation, String detail, String taskName) {
        Locale locale = SysEnvironment.getLocale();
        OperLogInfo log = new OperLogInfo();
        log.setDateTime(System.currentTimeMillis());
        log.setLevel(LogLevel.MINOR.getValue());
        log.setResult(logResult.getValue());
        log.setTargetObj(ResourceUtil.getMessage(targetObj, locale));
        log.setSource(ResourceUtil.getMessage(source, locale));
        log.setOperation(ResourceUtil.getMessage(operation, locale));
        // taskName is appended after a space. A null taskName appears as the text "null" through
        // string concatenation, unlike the three methods below, which turn it into "".
        log.setDetail(ResourceUtil.getMessage(detail, locale) + " " + taskName);
        String ip = "";
        String userid = "system";
        if (null != httpRequest) {
            // Objects.toString turns a null login address or user name into "", so the isEmpty
            // checks below cover both null and blank values.
            String address = Objects.toString(HttpContextUtil.getLoginAddress(httpRequest), "");
            String username = Objects.toString(HttpContextUtil.getUserName(httpRequest), "");
            if (!username.isEmpty()) {
                userid = username;
            }
            if (!address.isEmpty()) {
                ip = address;
            }
        }
        // An empty ip means there was either no request or no login address, so the terminal falls
        // back to the local host IP.
        log.setTerminal(ip.isEmpty() ? SysEnvironment.getLocalHostIP() : ip);
        log.setUserId(userid);
        OperationLogUtils.writeLog(log);
    }

    /**
     * httpContext is dereferenced without a check, so it must not be null. The detail is the
     * translated task-name label followed directly by the name, with no separator added here.
     */
    public static void logCreate(HttpContext httpContext, String taskName, LogResult logResult) {
        Locale locale = SysEnvironment.getLocale();
        String tName = taskName;
        if (null == taskName) {
            tName = "";
        }
        OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                ResourceUtil.getMessage("com.misara.report.autoexportsend.autoexportsend", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.autoexportsendManage", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.create", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.taskname", locale) + tName, logResult);
    }

    public static void logDelete(HttpContext httpContext, String taskName, LogResult logResult) {
        Locale locale = SysEnvironment.getLocale();
        String tName = taskName;
        if (null == taskName) {
            tName = "";
        }
        OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                ResourceUtil.getMessage("com.misara.report.autoexportsend.autoexportsend", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.autoexportsendManage", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.delete", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.taskname", locale) + tName, logResult);
    }

    public static void logUpdate(HttpContext httpContext, String taskName, LogResult logResult) {
        Locale locale = SysEnvironment.getLocale();
        String tName = taskName;
        if (null == taskName) {
            tName = "";
        }
        OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                ResourceUtil.getMessage("com.misara.report.autoexportsend.autoexportsend", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.autoexportsendManage", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.update", locale),
                ResourceUtil.getMessage("com.misara.report.autoexportsend.taskname", locale) + tName, logResult);
    }
}

/*
 * Writes one operation-log entry for a report download attempt, with its texts looked up for the
 * system locale. The class cannot be instantiated, and the download servlet calls its static
 * method once per request with the file name and whether the download succeeded.
 */
package com.ralledor.app.report.ui.download;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.util.SysEnvironment;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

final class OperationLogUtil {

    private OperationLogUtil() {

    }

    /**
     * 记录下载日志操作
     * 
     * @param request HttpServletRequest
     * @param fileName 下载的文件名
     * @param isSuccessed 成功失败标识
     */
    public static void addOperationLog(HttpServletRequest request, String fileName, boolean isSuccessed) {
        Locale locale = SysEnvironment.getLocale();
        String targetName = ResourceUtil.getMessage("com.ralledor.app.report.template.management", locale);
        String operationName = ResourceUtil.getMessage("com.ralledor.app.report.download", locale);
        // The detail is the localized label followed directly by the file name with no separator,
        // so a null name is appended as the text null.
        String logDetail = ResourceUtil.getMessage("com.ralledor.app.report.name", locale) + fileName;
        // The target and object name are the same template-management text, the level is fixed at
        // MINOR, and the flag chooses SUCCESSFUL or FAILURE.
        OperationLogUtils.writeLogString(request, LogLevel.MINOR, targetName, targetName, operationName, logDetail, isSuccessed ? LogResult.SUCCESSFUL : LogResult.FAILURE);
    }
}

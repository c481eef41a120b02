package com.misara.app.report.util;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.util.SysEnvironment;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Provide some tool methods, to operate CSV operation log.
 */
public final class ExportOperationLogUtil
{
    /**
     * Private constructor keeps this holder of static logging helpers from being instantiated.
     */
    private ExportOperationLogUtil()
    {
    }

    /**
     * operation log of exporting CSV file
     * 
     * @param pHttpRequest request of the operation
     * @param pFileName CSV file name
     * @param pIsSuccessed result
     */
    public static void addExportOperationLog(HttpServletRequest pHttpRequest,
            String pFileName, boolean pIsSuccessed)
    {
        // The locale is read on every call, so the logged text follows the system locale at the
        // moment the entry is written.
        Locale loc = SysEnvironment.getLocale();
        String targetObj = ResourceUtil.getMessage("com.misara.report.anlayse", loc);
        String operation = ResourceUtil.getMessage("com.misara.report.export", loc);
        // The localized label is joined straight onto the file name; a null file name is appended
        // as the text "null".
        String detail = ResourceUtil.getMessage("com.misara.report.name", loc) + pFileName;
        // The same localized text fills both target arguments, the level is always MINOR, and the
        // boolean maps only to SUCCESSFUL or FAILURE.
        OperationLogUtils.writeLogString(pHttpRequest, LogLevel.MINOR, targetObj,
                targetObj, operation, detail, pIsSuccessed ? LogResult.SUCCESSFUL
                        : LogResult.FAILURE);
    }

    /**
     * operation log of count data of CSV file
     * 
     * @param pHttpRequest request of the operation
     * @param pIsSuccessed result
     */
    public static void addQueryTotalRecordsOperationLog(HttpServletRequest pHttpRequest,
            boolean pIsSuccessed)
    {
        Locale loc = SysEnvironment.getLocale();
        String targetObj = ResourceUtil.getMessage("com.misara.report.anlayse", loc);
        String operation = ResourceUtil.getMessage("com.misara.report.export", loc);
        // Unlike the export and file-status entries, this detail carries no file name, only a
        // fixed localized message.
        String detail = ResourceUtil.getMessage("com.misara.report.querytotal", loc);
        OperationLogUtils.writeLogString(pHttpRequest, LogLevel.MINOR, targetObj,
                targetObj, operation, detail, pIsSuccessed ? LogResult.SUCCESSFUL
                        : LogResult.FAILURE);
    }

    /**
     * operation log of verifying CSV file
     * 
     * @param pHttpRequest request of the operation
     * @param pFileName CSV file name
     * @param pIsSuccessed result
     */
    public static void addFileStatusOperationLog(HttpServletRequest pHttpRequest,
            String pFileName, boolean pIsSuccessed)
    {
        Locale loc = SysEnvironment.getLocale();
        String targetObj = ResourceUtil.getMessage("com.misara.report.anlayse", loc);
        // It shares the export target object but uses its own operation key, so verification
        // entries stay distinguishable from exports.
        String operation = ResourceUtil.getMessage("com.misara.report.filestatus", loc);
        String detail = ResourceUtil.getMessage("com.misara.report.name", loc) + pFileName;
        OperationLogUtils.writeLogString(pHttpRequest, LogLevel.MINOR, targetObj,
                targetObj, operation, detail, pIsSuccessed ? LogResult.SUCCESSFUL
                        : LogResult.FAILURE);
    }
}

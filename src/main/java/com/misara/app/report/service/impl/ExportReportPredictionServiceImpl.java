/*
 * Hands a report export to a task manager together with a fixed prediction handler, and returns
 * the file name the manager reports, or null. Both collaborators come from setters and must be set
 * before exportCommonReport is used; without a task manager nothing is queued. The total record
 * count is not computed and is always 0.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.service.ExportTaskManager;
import com.misara.app.report.service.inf.IExportReportService;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportReportPredictionServiceImpl implements IExportReportService {
    private static final Logger logger=OssLogFactory.getLogger(ExportReportPredictionServiceImpl.class);

    private ExportCommonPredictionHandler exportCommonPredictionHandler;

    private ExportTaskManager exportTaskManager;

    @Override
    public String exportCommonReport(Object exportReportTemplate, HttpContext httpContext) {
        String fileName=null;
        // Without a task manager the call only logs and returns null; the template argument is not
        // checked here.
        if (null != exportTaskManager) {
            fileName=exportTaskManager.add(exportReportTemplate, exportCommonPredictionHandler);
            // A blank name, or one holding a path or reserved character, is treated as a failed
            // task and null is returned.
            if (!checkFileNameValid(fileName)) {
                logger.error("add export task failed");
                return null;
            }
            logger.info("add export task success");
            return fileName;
        }
        logger.error("exportReportTemplate is null ,can't export the file");
        return null;
    }

    private boolean checkFileNameValid(String fileName) {
        if(null == fileName||fileName.trim().isEmpty()){
            return false;
        }
        // Rejects backslash, slash, colon, asterisk, question mark, double quote, angle brackets
        // and pipe; NFKC normalization first turns full-width forms such as a full-width slash
        // into their ASCII characters, so they are caught too.
        String regex = "[\\\\/:\\*\\?\"<>|]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(Normalizer.normalize(fileName, Normalizer.Form.NFKC));
        if (matcher.find()) {
            return false;
        }
        return true;
    }

    @Override
    public int getTotalRecords(String dsName, QueryConditionDto queryConditionDto, HttpContext httpContext) {
        return 0;
    }

    public void setExportCommonPredictionHandler(ExportCommonPredictionHandler exportCommonPredictionHandler) {
        this.exportCommonPredictionHandler=exportCommonPredictionHandler;
    }

    public void setExportTaskManager(ExportTaskManager exportTaskManager) {
        this.exportTaskManager=exportTaskManager;
    }
}

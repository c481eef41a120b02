/*
 * Queues the cluster prediction report export through an export task manager and returns the file
 * name it produces. The manager and the cluster prediction handler are injected through setters,
 * and the manager receives the report template together with the handler. If no manager was set,
 * or the returned name is null, blank or contains a character reserved in file names, the call
 * logs an error and returns an empty string instead.
 */
package com.huawei.nce.rtnreport.trafficprediction.service.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.rtnreport.trafficprediction.handler.ExportClusterPredictionHandler;
import com.huawei.nce.rtnreport.trafficprediction.util.RTNPredictionExportUtil;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.service.ExportTaskManager;
import com.misara.app.report.service.inf.IExportReportService;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 簇预测报表的导出服务
 *
 */
public class ExportReportClusterServiceImpl implements IExportReportService {

    private static final Logger LOGGER = OssLogFactory.getLogger(ExportReportClusterServiceImpl.class);

    private ExportTaskManager exportTaskManager;

    private ExportClusterPredictionHandler exportClusterPredictionHandler;

    /**
     * Must be called before exportCommonReport; while this is unset, exports return an empty
     * string.
     */
    public void setExportTaskManager(ExportTaskManager exportTaskManager) {
        this.exportTaskManager = exportTaskManager;
    }

    public void setExportClusterPredictionHandler(ExportClusterPredictionHandler exportClusterPredictionHandler) {
        this.exportClusterPredictionHandler = exportClusterPredictionHandler;
    }

    @Override
    public String exportCommonReport(Object exportReportTemplate, HttpContext httpContext) {
        String fileName = null;

        if (exportTaskManager != null) {
            // Callers get an empty string both when add yields no usable name and when no manager
            // is present, so they should test for an empty result, not for null.
            fileName = exportTaskManager.add(exportReportTemplate, exportClusterPredictionHandler);
            if (!checkFileNameValid(fileName)) {
                LOGGER.error("add export task failed");
                return "";
            }

            LOGGER.info("add export task success");

        } else {
            LOGGER.error("exportReportTemplate is null ,can't export the file");
            return "";
        }

        return fileName;
    }

    private boolean checkFileNameValid(String fileName) {
        // Null is tested first so checkTrimEmpty is never given a null name.
        if (fileName == null || RTNPredictionExportUtil.checkTrimEmpty(fileName)) {
            return false;
        }
        // \ / : * ? " < > |
        String regex = "[\\\\/:\\*\\?\"<>|]";
        Pattern pattern = Pattern.compile(regex);
        // NFKC folds compatibility forms into their ASCII equivalents before matching. For
        // example, a full-width solidus in "a／b" becomes "a/b" and the name is rejected.
        Matcher matcher = pattern.matcher(Normalizer.normalize(fileName, Normalizer.Form.NFKC));
        if (matcher.find()) {
            return false;
        }

        return true;
    }

    @Override
    public int getTotalRecords(String dsName, QueryConditionDto queryConditionDto, HttpContext httpContext) {
        // Reports zero regardless of the data source, conditions or context passed in.
        return 0;
    }
}

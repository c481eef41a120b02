/*
 * Queues report exports and counts report records, choosing a handler for each request.
 * exportCommonReport reads the task limit from report properties, picks a handler from the
 * template's first data source and model type, queues the task, and accepts only a file name free
 * of path or reserved characters. getTotalRecords validates the data source name and query
 * condition, then asks either the handlerMap entry for the model type or the default handler. When
 * an HTTP context is given, each count outcome is recorded as a success or failure operation log,
 * and some export failures are also reported to the call-chain tracker.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.u2020.callchain.extinfo.OpsStatus;
import com.huawei.u2020.callchain.extinfo.TrackerExt;
import com.ralledor.framework.report.dto.DsDescDto;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.service.ExportTaskManager;
import com.ralledor.framework.report.service.inf.IExportReportHandler;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.ExportReportParamCheckUtils;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.service.inf.IExportReportService;
import com.misara.app.report.util.ExportOperationLogUtil;

import java.text.Normalizer;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * iweb视图版本导出具体实现为IwebExportReportHandler，其他视图的导出具体为ExportCommonReportHandler
 *
 */
public class ExportReportServiceImpl implements IExportReportService {
    /**
     * Report property key whose numeric value replaces the default limit of 50 export tasks.
     */
    private static final String MAXIMUM_EXPORT_TASK_NUMBER="MAXIMUM_EXPORT_TASK_NUMBER";
    private static final Logger LOGGER=OssLogFactory.getLogger(ExportReportServiceImpl.class);

    private ExportCommonReportHandler exportReportHandler;

    private ExportTaskManager exportTaskManager;

    /**
     * Injected by annotation, while the other handlers and the task manager are set through
     * setters.
     */
    @Autowired
    private IwebExportReportHandler iwebExportReportHandler;

    /**
     * Handlers keyed by model type; both handler selection and record counting look up the query's
     * model type here.
     */
    private Map<String, AbstractExportCommonReportHandler> handlerMap;

    @Override
    public String exportCommonReport(Object exportReportTemplate, HttpContext httpContext) {
        // A missing property becomes "" through Objects.toString and keeps this default, while a
        // non-numeric value makes parseInt throw NumberFormatException out of the method.
        int maxTaskNum=50;
        String maxExportThreads=Objects
                .toString(UnifyExportReport.getReportProperties(MAXIMUM_EXPORT_TASK_NUMBER), "");
        if (!maxExportThreads.isEmpty()) {
            maxTaskNum=Integer.parseInt(maxExportThreads);
        }
        LOGGER.warn("exportCommonReport taskCount is {}", maxTaskNum);
        String fileName=null;
        if (null != exportTaskManager) {
            ExportReportTemplate reportTemplate=null;
            // Any other template type returns null without a tracker error, unlike the other
            // failure paths.
            if (exportReportTemplate instanceof ExportReportTemplate) {
                reportTemplate=(ExportReportTemplate)exportReportTemplate;
                IExportReportHandler handler=getHandlerByDataSource(reportTemplate);
                fileName=exportTaskManager.add(exportReportTemplate, handler, maxTaskNum);
                // A blank name, or one with path or reserved characters, counts as a failed add
                // and is reported to the tracker as an invalid parameter.
                if (!checkFileNameValid(fileName)) {
                    TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR,
                            "datacollect.progress.invalidParam", "add export task failed, fileName is invalid");
                    LOGGER.error("add export task failed");
                    return null;
                }
                LOGGER.info("add export task success");
                return fileName;
            } else {
                LOGGER.warn("incorrect export report template.");
                return null;
            }
        }
        // Reached only when no task manager has been set.
        TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, "datacollect.progress.invalidParam",
                "exportReportTemplate is null ,can't export the file");
        LOGGER.error("exportReportTemplate is null ,can't export the file");
        return null;
    }

    /**
     * Defaults to exportReportHandler. "Misara" with modelType "newmodel" uses the handlerMap
     * entry for "newmodel". "iweb" uses the iweb handler. Any other name, including the empty one,
     * logs an error and keeps the default.
     */
    private IExportReportHandler getHandlerByDataSource(ExportReportTemplate reportTemplate) {
        IExportReportHandler handler=this.exportReportHandler;
        // Reads the single template of the first export content; a null template, an empty
        // contents list or a null at any step gives an empty Optional, so dsName becomes "" and
        // takes the default case.
        Optional<SingleReportTemplate> templateOptional=Optional.ofNullable(reportTemplate)
                .map(ExportReportTemplate::getExportReportContents).filter(u -> u.size() > 0).map(o -> o.get(0))
                .map(ExportReportContent::getSingleReportTemplate);
        String dsName=templateOptional.map(SingleReportTemplate::getDs).map(DsDescDto::getDsName).orElse("");
        switch (dsName) {
            case "Misara":
                // The model type is read the same way; when it is missing it becomes "" and the
                // default handler is kept.
                String modelType=templateOptional.map(SingleReportTemplate::getQueryCondition)
                        .map(QueryConditionDto::getModelType).orElse("");
                if (modelType.equals("newmodel")) {
                    handler=this.handlerMap.get(modelType);
                }
                break;
            case "iweb":
                handler=this.iwebExportReportHandler;
                break;
            default:
                LOGGER.error("data source name is error");
                break;
        }
        return handler;
    }

    private boolean checkFileNameValid(String fileName) {
        // Same rule as the prediction service: the name must be non-blank and, after NFKC
        // normalization, contain no backslash, slash, colon, asterisk, question mark, double
        // quote, angle bracket or pipe.
        if (StringUtils.isNotBlank(fileName)) {
            String regex="[\\\\/:\\*\\?\"<>|]";
            Pattern pattern=Pattern.compile(regex);
            Matcher matcher=pattern.matcher(Normalizer.normalize(fileName, Normalizer.Form.NFKC));
            return !matcher.find();
        }
        return false;
    }

    @Override
    public int getTotalRecords(String dsName, QueryConditionDto queryConditionDto, HttpContext httpContext) {
        // Each rejection below returns -1 and, when an HTTP context exists, records a failed query
        // operation log; -1 is the single failure value callers see.
        if (ExportReportFileUtils.isInvalidFileName(dsName)) {
            LOGGER.error("dsName is invalid,get total Records failed:{}", dsName);
            if (httpContext != null) {
                ExportOperationLogUtil.addQueryTotalRecordsOperationLog(httpContext.getHttpServletRequest(), false);

            }
            return -1;
        }
        if (null == queryConditionDto) {
            LOGGER.error("query Condition is null ,get total Records failed");
            if (httpContext != null) {
                ExportOperationLogUtil.addQueryTotalRecordsOperationLog(httpContext.getHttpServletRequest(), false);

            }
            return -1;
        }
        try {
            // A negative check result rejects the condition unless the model type is "newmodel",
            // whose conditions pass regardless; a ServiceException from the check is treated the
            // same as a rejection.
            if ((ExportReportParamCheckUtils.checkQueryCondition(queryConditionDto) < 0 && !"newmodel"
                    .equals(queryConditionDto.getModelType()))) {
                LOGGER.error("Query condition invalid,get total Records failed");
                if (httpContext != null) {
                    ExportOperationLogUtil.addQueryTotalRecordsOperationLog(httpContext.getHttpServletRequest(), false);
                }
                return -1;
            }
        } catch (ServiceException e) {
            LOGGER.error("Query condition invalid,get total Records failed");
            if (httpContext != null) {
                ExportOperationLogUtil.addQueryTotalRecordsOperationLog(httpContext.getHttpServletRequest(), false);
            }
            return -1;
        }
        int result=-1;
        // A handlerMap entry for the model type takes over the count; a model type with no entry
        // falls back to exportReportHandler.
        if (null != this.handlerMap.get(queryConditionDto.getModelType())) {
            result=this.handlerMap.get(queryConditionDto.getModelType()).getTotalRecords(dsName, queryConditionDto);
        } else {
            result=exportReportHandler.queryTotalRecords(dsName, queryConditionDto);
        }
        // Any result other than -1, including zero, is logged as a success.
        if (result == -1) {
            if (httpContext != null) {
                ExportOperationLogUtil.addQueryTotalRecordsOperationLog(httpContext.getHttpServletRequest(), false);
            }
        } else {
            if (httpContext != null) {
                ExportOperationLogUtil.addQueryTotalRecordsOperationLog(httpContext.getHttpServletRequest(), true);
            }
        }
        return result;
    }

    public void setExportReportHandler(ExportCommonReportHandler exportReportHandler) {
        this.exportReportHandler=exportReportHandler;
    }

    public void setExportTaskManager(ExportTaskManager exportTaskManager) {
        this.exportTaskManager=exportTaskManager;
    }

    public Map<String, AbstractExportCommonReportHandler> getHandlerMap() {
        return handlerMap;
    }

    public void setHandlerMap(Map<String, AbstractExportCommonReportHandler> handlerMap) {
        this.handlerMap=handlerMap;
    }
}

/*
 * Creates remote history-data export tasks for report queries, waits for each to finish, then
 * reads its CSV records back as report result DTOs. A caller first calls getExportTaskId. It
 * validates the filter and sets the inventory resource period. It then returns the marker
 * "ReportUserFomula" or "OLAP", or builds a period or user-defined request and submits it,
 * blocking while polling the task status once a second. The caller passes the returned id to
 * queryData, which reads the records for the request range and nulls non-Double indicator values.
 * toReq, fromRsp and fromRspNoColor are inherited from the data-source base class.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.MisaraDataSource;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.HistoryDataExportTaskResp;
import com.misara.app.report.model.historydata.HistoryDataExportTaskStatusResp;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.service.inf.IHistoryDataExportService;
import com.misara.app.report.service.inf.IOLAPService;
import com.misara.app.report.util.DTOToDTOUtil;
import com.misara.app.report.util.SecurityCheck;
import com.misara.app.report.util.UserDefineReportExportDTOUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.RestTransferUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryUserDefineDataReq;
import com.misara.cbb.sdk.json.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HistoryDataCommonExportService extends MisaraDataSource {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(HistoryDataCommonExportService.class);

    /**
     * Key under which both the create response data and each status entry carry the task id;
     * polling only trusts a status entry whose id matches.
     */
    private static final String TASK_ID_KEY = "exportId";

    /**
     * Creation counts as successful only when retCode equals this value and the data map holds a
     * task id.
     */
    private static final int TASK_CREATE_SUCCESS_CODE = 0;

    private static final String TASK_STATUS_KEY = "status";

    private static final String TASK_STATUS_SUCCESS = "success";

    private static final String TASK_STATUS_RUNNING = "running";

    private static final String TASK_STATUS_FAIL = "failed";

    private static final String TASK_STATUS_INFO_KEY = "statusInfo";

    /**
     * With SLEEPTIME this bounds waiting to 3600 polls × 1000 ms = 3600 s, the 60 minutes named in
     * the log messages, plus the time spent in the status calls themselves.
     */
    private static final int MAX_LOOP_COUNT = 3600;

    private static final int SLEEPTIME = 1000;

    /**
     * Used only by getExportTaskId to route OLAP requests away from the export path.
     */
    private final IOLAPService olapService = new OLAPService();

    /**
     * Performs the remote create, status and CSV-read calls; each returns null when the remote
     * call fails.
     */
    @Autowired
    private IHistoryDataExportService historyDataExportService;

    /**
     * Returns null for a rejected filter, a marker string when no export task is created, or
     * otherwise the id of a completed task, or null when creation or polling did not succeed.
     */
    public String getExportTaskId(QueryConditionDto queryConditionDto, List<String> keyParams) {
        if (!SecurityCheck.getInstance().checkFilter(queryConditionDto)) {
            LOGGER.warn("invalid query parameter.");
            return null;
        }
        LOGGER.warn("setInvResPeriod[exportdump] --- start");
        // Runs before the formula and OLAP checks, so queryConditionDto is changed on every path
        // that passes the filter.
        setInvResPeriod(queryConditionDto);
        LOGGER.warn("setInvResPeriod[exportdump] --- end");

        String taskId = null;
        ReportUserFomulaService reportUserFomulaService = new ReportUserFomulaService(queryConditionDto);
        if (reportUserFomulaService.isContainUserDefineFormula()) {
            return "ReportUserFomula";
        }

        if (olapService.isOLAPRequest(queryConditionDto)) {
            return "OLAP";
        }

        // Compared case-insensitively; any other query type, including null, takes the period
        // path.
        if ("USERDEFINE".equalsIgnoreCase(queryConditionDto.getQueryType())) {
            taskId = exportDatasByUserdefine(queryConditionDto, keyParams);
        } else {
            taskId = exportDatasByPeriod(queryConditionDto, keyParams);
        }
        return taskId;
    }

    /**
     * Second and minute reports without drill-down conditions clear the caller's keyParams list in
     * place, so the caller sees the emptied list afterwards.
     */
    protected String exportDatasByPeriod(QueryConditionDto queryParam, List<String> keyParams) {
        HistoryDataReq req = toReq(queryParam, keyParams);
        // 秒级和分钟级报表无下钻条件时不带查询字段
        if ((Period.SECOND_1.getFlag().equals(queryParam.getPeriod())
                || Period.MINUTE_1.getFlag().equals(queryParam.getPeriod()))
                && CollectionUtils.isEmpty(queryParam.getPcondition())) {
            // 去掉指标标识及下钻资源实例ID字段
            keyParams.clear();
            req.getProperties().clear();
            LOGGER.warn("[ODAE]clear all properties for basic report drilling ODAE query!");
        }

        // The security check sees the request after clearing, before res_ins_id is appended.
        if (!SecurityCheck.getInstance().checkHistoryReq(req)) {
            LOGGER.warn("[Commoninfo]:  invailed data");
            return null;
        }
        // add to serch resource key
        req.getProperties().add("res_ins_id");
        // Because res_ins_id is added after the clear, a cleared second or minute request ends up
        // asking only for that one property.
        HistoryDataExportTaskReq sendTaskRequest = DTOToDTOUtil
                .historyDataReqToHistoryDataExportTaskReq(req);

        return sendAndGetExportReportTaskId(sendTaskRequest);
    }

    /**
     * Returns null if the request fails the check, the resource type id is empty, the
     * specification-to-aggregation map is null or empty, or the lookup or conversion throws
     * ServiceException.
     */
    protected String exportDatasByUserdefine(QueryConditionDto queryParam,
            List<String> keyParams) {
        HistoryDataReq req = toReq(queryParam, keyParams);

        if (!SecurityCheck.getInstance().checkHistoryReq(req)) {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine invailed data");
            return null;
        }

        String resourceTypeId = getResTypeID(queryParam);
        if (Util.isNullOrEmpty(resourceTypeId)) {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine resourceTypeId is null.");
            return null;
        }

        LOGGER.warn("[Commoninfo]: queryDatasByUserdefine resourceTypeId = {}", resourceTypeId);

        HistoryUserDefineDataReq historyUserDefineDataReq = null;

        try {
            Map<String, String> specId2AggregationType = getSpecificationAggregationType(resourceTypeId);
            if (null == specId2AggregationType || specId2AggregationType.isEmpty()) {
                LOGGER.warn("[NULL], queryDatasByUserdefine specId2AggregationType is null");
                return null;
            }
            historyUserDefineDataReq = convertHistoryDefineQueryReq(req, specId2AggregationType);
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine historyUserDefineDataReq = {}",
                    RestTransferUtil.tansferRequest(historyUserDefineDataReq));
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: queryDatasByUserdefine throw e ", e.getMessage());
            return null;
        }
        HistoryDataExportTaskReq exportTaskReq = UserDefineReportExportDTOUtil
                .historyDataReqToHistoryDataExportTaskReq(historyUserDefineDataReq);
        return sendAndGetExportReportTaskId(exportTaskReq);
    }

    /**
     * Submits a prebuilt request and blocks exactly like the internal paths, returning the task id
     * only once the task reports success.
     */
    public String send(HistoryDataExportTaskReq exportTaskReq) {
        return sendAndGetExportReportTaskId(exportTaskReq);
    }

    /**
     * Works in two phases: create the task and read its id, then poll its status until success,
     * failure, an empty or null status reply, or the poll limit.
     */
    private String sendAndGetExportReportTaskId(HistoryDataExportTaskReq sendTaskRequest) {
        LOGGER.warn("create report export task starts");
        HistoryDataExportTaskResp sendTaskRespoonse = historyDataExportService
                .sendExportTask(sendTaskRequest);
        LOGGER.warn("create report export task ends");
        String taskId = null;
        // A reply missing data or the id leaves taskId null even if retCode is zero, and a
        // non-zero retCode with an id only logs the failure.
        if (null != sendTaskRespoonse && null != sendTaskRespoonse.getData()
                && null != sendTaskRespoonse.getData().get(TASK_ID_KEY)) {
            if (TASK_CREATE_SUCCESS_CODE == sendTaskRespoonse.getRetCode()) {
                taskId = (String) sendTaskRespoonse.getData().get(TASK_ID_KEY);
                LOGGER.warn("create export task success, taskId is {}", taskId);
            } else {
                LOGGER.warn("create export task failed, return info : {}",
                        sendTaskRespoonse.getRetInfo());
            }
        }

        if (StringUtils.isEmpty(taskId)) {
            return null;
        }

        boolean taskStatusFail = false;
        boolean taskStatusSuccess = false;
        List<Map<String, Object>> datas = null;
        Map<String, Object> taskInfoMap = null;
        int loopCount = 0;
        HistoryDataExportTaskStatusResp statusResponse;
        LOGGER.warn("query report export task {} status starts", taskId);
        // Each poll fetches the status and then sleeps before inspecting it, so even an immediate
        // success costs one second. Example: running on polls 1–4 and success on poll 5 returns
        // after about five seconds.
        do {
            statusResponse = historyDataExportService.getTaskStatus(taskId);
            try {
                Thread.sleep(SLEEPTIME);
            } catch (InterruptedException e) {
                LOGGER.warn("query task status is interrupted, exception info : {}", e.getMessage());
                // Restores the interrupt flag so code further up the call stack can still see the
                // interruption.
                Thread.currentThread().interrupt();
                return null;
            }

            if (null != statusResponse) {
                datas = statusResponse.getData();
                if (CollectionUtils.isNotEmpty(datas)) {
                    taskInfoMap = datas.get(0);
                    // Only the first status entry is examined, and only when its id matches;
                    // otherwise the poll is counted but no flag changes.
                    if (null != taskInfoMap && taskId.equals(taskInfoMap.get(TASK_ID_KEY))) {

                        if (TASK_STATUS_SUCCESS.equals(taskInfoMap.get(TASK_STATUS_KEY))) {
                            LOGGER.warn("task id {} can get report data now", taskId);
                            taskStatusSuccess = true;
                        } else if (TASK_STATUS_FAIL.equals(taskInfoMap.get(TASK_STATUS_KEY))) {
                            LOGGER.error("task {} failed, status info : {}", taskId,
                                    taskInfoMap.get(TASK_STATUS_INFO_KEY));
                            taskStatusFail = true;
                        } else if (TASK_STATUS_RUNNING.equals(taskInfoMap.get(TASK_STATUS_KEY))) {
                            LOGGER.warn("task {} is running, status info : {}", taskId,
                                    taskInfoMap.get(TASK_STATUS_INFO_KEY));
                        }

                    }
                }
            }
            loopCount++;
        } while (loopCount < MAX_LOOP_COUNT && !taskStatusFail && !taskStatusSuccess
                && null != statusResponse && statusResponse.getTotal() > 0);
        LOGGER.warn("query report export task {} status ends", taskId);
        // A null last response, a zero total or any status other than success returns null.
        if (null == statusResponse || statusResponse.getTotal() == 0 || !taskStatusSuccess) {
            // A null reply is checked before its total is read. The final branch covers the poll
            // limit being reached while the task was still running or in an unrecognised state.
            if (null == statusResponse) {
                LOGGER.warn(
                        "export task {} data generation time exceeds 60 minutes, returns null as taskId",
                        taskId);
            } else if (statusResponse.getTotal() == 0) {
                LOGGER.warn("export task {}, total is zero, returns null as taskId", taskId);
            } else if (taskStatusFail) {
                LOGGER.error("export task {} failed, returns null as taskId", taskId);
            } else {
                LOGGER.warn(
                        "export task {} data generation time exceeds 60 minutes, returns null as taskId",
                        taskId);
            }
            return null;
        } else {
            return taskId;
        }
    }

    /**
     * Returns null for a rejected filter, a formula failure or the "OLAP" marker. Otherwise it
     * returns a possibly empty list.
     */
    public List<QueryResultDto> queryData(QueryConditionDto queryParam, List<String> keyParams,
            String taskId, String reportId) {
        if (!SecurityCheck.getInstance().checkFilter(queryParam)) {
            LOGGER.warn("invalid query parameter.");
            return null;
        }
        ReportUserFomulaService reportUserFomulaService = new ReportUserFomulaService(queryParam);
        // User-defined formula reports are computed directly by ReportUserFomulaService, ignoring
        // taskId, because getExportTaskId created no export task for them.
        if (reportUserFomulaService.isContainUserDefineFormula()) {
            try {
                List<QueryResultDto> result = reportUserFomulaService.getRstResult();
                StringBuilder logBufUsrDefFomula = new StringBuilder("queryData() rst is: \n");
                logBufUsrDefFomula.append(JSONParser.log(result)).append('\n');
                LOGGER.debug(logBufUsrDefFomula.toString());
                return result;
            } catch (ServiceException ex) {
                LOGGER.error("[ServiceException]: OLAP query error {}", ex.getMessage());
            }
            return null;
        }

        if ("OLAP".equals(taskId)) {
            return null;
        }

        return getExportReportData(queryParam, keyParams, taskId, reportId);

    }

    /**
     * reportId selects fromRsp or fromRspNoColor, and the request's range bounds, narrowed to int,
     * select which export records are read.
     */
    private List<QueryResultDto> getExportReportData(QueryConditionDto queryParam,
            List<String> keyParams, String taskId, String reportId) {
        boolean isColor = ExportCommonReportHandler.isColorList(reportId);
        List<QueryResultDto> queryResultDTOList = new ArrayList<QueryResultDto>();
        HistoryDataReq req = toReq(queryParam, keyParams);

        int start = (int) req.getRange().getStart();
        int end = (int) req.getRange().getEnd();
        HistoryDataCSVRsp response = historyDataExportService.getExportReportCSVRecords(taskId,
                start, end);
        // A null reply or zero total leaves the list empty rather than returning null.
        if (response != null && 0 != response.getTotal()) {
            HistoryDataRsp historyDataRsp = DTOToDTOUtil
                    .transferCSVRecordToHistoryDataRsp(req, response);
            if (isColor) {
                queryResultDTOList.addAll(fromRsp(historyDataRsp, queryParam, keyParams));
            } else {
                queryResultDTOList.addAll(fromRspNoColor(historyDataRsp, queryParam, keyParams));
            }
        }
        LOGGER.warn("task {}, from {} to {}, queryResultDTOList size is {}", taskId, start, end,
                queryResultDTOList.size());
        // Runs on every returned list, so callers only ever see Double or null indicator values.
        setInvalidIndicatorValueToNull(queryResultDTOList);
        return queryResultDTOList;
    }

    /**
     * <br>
     * 获取预测导出数据
     * 
     * @param taskId 导出任务ID
     */
    public HistoryDataCSVRsp getExportPredictionData(String taskId, int start, int end) {
        // Passes the reply through unchanged, so null here means the underlying read failed.
        HistoryDataCSVRsp response = historyDataExportService.getExportReportCSVRecords(taskId,
                start, end);
        return response;
    }

    // 这里把非法指标值设置为null
    private void setInvalidIndicatorValueToNull(List<QueryResultDto> queryResultDtoList) {
        // Changes the DTOs in place: for each data item cast to ObjectInfo with a non-null
        // indicator map, every value that is not a Double becomes null. Example: {a: 1.5, b:
        // "N/A", c: 3} becomes {a: 1.5, b: null, c: null}, since the Integer 3 is not a Double
        // either.
        int size = queryResultDtoList.size();
        for (int i = 0; i < size; i++) {
            QueryResultDto queryResultDto = queryResultDtoList.get(i);
            int dataSize = queryResultDto.getData().size();
            for (int j = 0; j < dataSize; j++) {
                if (null != ((ObjectInfo) queryResultDto.getData().get(j)).getIndicators()) {
                    for (Map.Entry<String, Object> entry : ((ObjectInfo) queryResultDto.getData().get(j))
                            .getIndicators().entrySet()) {
                        if (!(entry.getValue() instanceof Double)) {
                            entry.setValue(null);
                        }
                    }
                }
            }
        }
    }
}

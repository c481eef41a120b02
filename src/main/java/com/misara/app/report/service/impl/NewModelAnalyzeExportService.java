/*
 * Answers statistical analysis queries (TopN, group, compare, indicator compare, ring compare and
 * same-period compare) for the new model. TopN is handed straight to the analyze data service.
 * Every other query goes through getAnalyzeData, which turns the request into an export task
 * request, creates the task, polls its status once per second until it succeeds or fails or the
 * poll limit is reached, then reads rows 1..total as CSV records and parses them into
 * QueryResultDto lists for AnalyzeDataUtil to shape. Any failure along that path yields an empty
 * list rather than an exception, so callers block for up to about an hour and may get empty
 * results.
 */
package com.misara.app.report.service.impl;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.service.DataSourceService;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.HistoryDataExportTaskResp;
import com.misara.app.report.model.historydata.HistoryDataExportTaskStatusResp;
import com.misara.app.report.resource.pojo.AnalyzeDataReq;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.resource.pojo.NewModelQueryConditionDTO;
import com.misara.app.report.service.inf.IAggregationSAO;
import com.misara.app.report.service.inf.INewModelAnalyzeDataService;
import com.misara.app.report.service.inf.INewModelHistoryDataSAO;
import com.misara.app.report.util.AnalyzeDataUtil;
import com.misara.app.report.util.NewModelExportUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Description: 新模型导出实现类<br>
 */
@Service("newModelAnalyzeExportService")
public class NewModelAnalyzeExportService extends AbstractNewModelAnalyzeService
{
    /**
     * LOGGER
     */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(NewModelAnalyzeExportService.class);
    
    /**
     * 导出任务返回创建任务id
     */
    private static final String TASK_ID_KEY = "exportId";
    
    /**
     * 任务创建接口调用成功标志
     */
    private static final int TASK_CREATE_SUCCESS_CODE = 0;
    
    /**
     * 导出任务返回文件状态
     */
    private static final String TASK_STATUS_KEY = "status";
    
    /**
     * 导出任务返回文件生成成功
     */
    private static final String TASK_STATUS_SUCCESS = "success";
    
    /**
     * 导出任务返回文件生成中
     */
    private static final String TASK_STATUS_RUNNING = "running";
    
    /**
     * 导出任务返回文件生成失败
     */
    private static final String TASK_STATUS_FAIL = "failed";
    
    /**
     * 导出任务返回文件详细信息
     */
    private static final String TASK_STATUS_INFO_KEY = "statusInfo";
    
    /**
     * 最大循环次数，如果超过60分钟未生成完成数据，则直接退出，60分钟以内每秒循环一次
     */
    private static final int MAX_LOOP_COUNT = 3600;
    
    /**
     * 进入循环等待睡眠时间
     */
    private static final int sleepTime = 1000;
    
    /**
     * 指标查询接口
     */
    @Autowired
    PerfOlapNewModelService perfOlapNewModelService;
    
    /**
     * 拓扑接口实现类
     */
    @Autowired
    IAggregationSAO aggregationSAO;
    
    /**
     * 历史数据接口
     */
    @Autowired
    INewModelHistoryDataSAO newModelHistoryDataSAO;
    
    /**
     * 新模型原始数据接口类
     */
    @Autowired
    INewModelAnalyzeDataService newModelAnalyzeDataService;
    
    /**
     * 导出接口实现类
     */
    @Autowired
    HistoryDataExportService historyDataExportService;
    
    /**
     * 查询TopN结果
     *
     * @param analyzeDataReqDto
     *            analyzeDataReqDto
     * @return TopNAnalyzeRespDto
     */
    @Override
    public TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto analyzeDataReqDto)
    {
        // TopN does not use the export-task path at all; the injected analyze data service builds
        // the whole response.
        return newModelAnalyzeDataService.queryAnalyzeTopN(analyzeDataReqDto);
    }
    
    /**
     * 汇总查询
     *
     * @param analyzeDataReqDto
     *            analyzeDataReqDto
     * @return GroupAnalyzeRespDto
     */
    @Override
    public GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto analyzeDataReqDto)
    {
        // An empty list, from a task that could not be created, failed or timed out, is still
        // passed to the fill method.
        List<QueryResultDto> queryResultDTOList = getAnalyzeData(analyzeDataReqDto);
        // 填充汇总请求
        return AnalyzeDataUtil.fillGroupAnalyzeResp(queryResultDTOList);
    }
    
    /**
     * 对比查询
     *
     * @param analyzeDataReqDto
     *            analyzeDataReqDto
     * @return CompAnalyzeRespDto
     */
    @Override
    public CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto analyzeDataReqDto)
    {
        // Compare, indicator compare and ring compare share this shape: one export task round
        // trip, then a fill method that also reads the original request.
        List<QueryResultDto> resultDtos = getAnalyzeData(analyzeDataReqDto);
        return AnalyzeDataUtil.fillAnalyzeCompareResp(resultDtos, analyzeDataReqDto);
    }
    
    /**
     * 指标对比查询
     *
     * @param analyzeDataReqDto
     *            analyzeDataReqDto
     * @return IndicatorCompRespDto
     */
    @Override
    public IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto analyzeDataReqDto)
    {
        List<QueryResultDto> resultDtos = getAnalyzeData(analyzeDataReqDto);
        return AnalyzeDataUtil.fillIndicatorCompResp(resultDtos, analyzeDataReqDto);
    }
    
    /**
     * 环比查询
     *
     * @param analyzeDataReqDto
     *            analyzeDataReqDto
     * @return RingCompareRespDto
     */
    @Override
    public RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto analyzeDataReqDto)
    {
        List<QueryResultDto> resultDtos = getAnalyzeData(analyzeDataReqDto);
        return AnalyzeDataUtil.fillRingCompareResp(resultDtos, analyzeDataReqDto);
    }
    
    /**
     * 同比查询
     *
     * @param analyzeDataReqDto
     *            analyzeDataReqDto
     * @return SameCompareRespDto
     */
    @Override
    public SameCompareRespDto analyzeSameCompare(SameCompareReqDto analyzeDataReqDto)
    {
        // Two export tasks run one after the other, current period first, so a same-period query
        // can wait up to twice the poll limit.
        List<QueryResultDto> curResultDtos = getAnalyzeData(analyzeDataReqDto);
        String jsonStr = JsonUtil.toJson(analyzeDataReqDto);
        // The JSON round trip yields a separate request object, so changing its dates leaves
        // analyzeDataReqDto's own range intact for fillSameCompareResp.
        SameCompareReqDto preReqDTO = JsonUtil.fromJson(jsonStr, SameCompareReqDto.class);
        preReqDTO.setDateFrom(analyzeDataReqDto.getPreDateFrom());
        preReqDTO.setDateTo(analyzeDataReqDto.getPreDateTo());
        // For example, current range from dateFrom to dateTo and previous range from preDateFrom
        // to preDateTo; all other filters are copied unchanged.
        List<QueryResultDto> preResultDtos = getAnalyzeData(preReqDTO);
        // 填充同比对比请求
        return AnalyzeDataUtil.fillSameCompareResp(curResultDtos, preResultDtos, analyzeDataReqDto);
    }
    
    /**
     * 根据入参，获取统计分析结果
     *
     * @param analyzeDataReqDto
     *            统计分析请求
     * @return 统计分析结果
     */
    private List<QueryResultDto> getAnalyzeData(AnalyzeDataReqDto analyzeDataReqDto)
    {
        // Builds the task request, including aggregation config and time_id handling, from the
        // same analysis request.
        HistoryDataExportTaskReq taskReq = transferToTaskReq(analyzeDataReqDto);
        // Null when no task id was returned or the task did not reach the success status; the rows
        // are then skipped and an empty list is returned.
        Map<String, Object> result = getExportIdAndTotal(taskReq);
        List<QueryResultDto> queryResultDTOList = new ArrayList<QueryResultDto>();
        // 将入参转换newModelQueryConditionDTO
        String jsonStr = JsonUtil.toJson(analyzeDataReqDto);
        // Fields are matched by name through JSON, so only properties with the same names in both
        // types carry over.
        NewModelQueryConditionDTO newModelQueryConditionDTO = JsonUtil.fromJson(jsonStr,
                NewModelQueryConditionDTO.class);
        // Rebuilt here because transferToTaskReq keeps its own copy private; this req supplies the
        // structure the CSV records are mapped onto.
        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO,
                DataSourceService.getRequiredKeyList());
        if (null != result && null != result.get("taskId"))
        {
            String taskId = (String) result.get("taskId");
            // total comes from the status response stored by getExportIdAndTotal and sets how many
            // rows to read.
            int total = (int) result.get("total");
            // 从odae获取数据
            HistoryDataCSVRsp response = historyDataExportService.getExportReportCSVRecords(taskId, 1, total);
            // A missing response or zero rows is logged and leaves the list empty.
            if (null == response || response.getTotal() == 0)
            {
                LOGGER.error("get data from odae is null");
            }
            else
            {
                // 补充index、record等字段
                HistoryDataRsp historyDataRsp = NewModelExportUtil.transferCSVRecordToHistoryDataRsp(req, response);
                // 解析query
                queryResultDTOList.addAll(perfOlapNewModelService.fromRsp(historyDataRsp, newModelQueryConditionDTO,
                        DataSourceService.getRequiredKeyList()));
                // Logged after parsing so the size reflects the parsed results, not the raw CSV
                // row count.
                LOGGER.warn("task {}, from {} to {}, queryResultDTOList size is {}", taskId, 1, total,
                        queryResultDTOList.size());
            }
        }
        return queryResultDTOList;
    }
    
    /**
     * 将统计分析请求转换为导出任务请求
     *
     * @param object
     *            统计分析请求
     * @return HistoryDataExportTaskReq
     */
    private HistoryDataExportTaskReq transferToTaskReq(Object object)
    {
        // 将入参转换newModelQueryConditionDTO
        String jsonStr = JsonUtil.toJson(object);
        // Although typed as Object, the argument must be an AnalyzeDataReqDto, because it is cast
        // to that type below to read objList and groupBy.
        NewModelQueryConditionDTO newModelQueryConditionDTO = JsonUtil.fromJson(jsonStr,
                NewModelQueryConditionDTO.class);
        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO,
                DataSourceService.getRequiredKeyList());
        // Only one resource type, derived from the query condition, is sent when looking up
        // aggregation config.
        String[] resources = new String[]
        { perfOlapNewModelService.getResTypeID(newModelQueryConditionDTO) };
        // 从拓扑获取
        Map<String, String> aggregationMap = aggregationSAO
                .getIndicatorAggregationByResType(SOLUTION_MAP.get(newModelQueryConditionDTO.getSolution()), resources);
        // convertAnalyzeRequest and SOLUTION_MAP come from the parent class; the solution key
        // selects which solution's aggregation config is fetched.
        AnalyzeDataReq analyzeDataReq = convertAnalyzeRequest(req, aggregationMap,
                ((AnalyzeDataReqDto) object).getObjList(), ((AnalyzeDataReqDto) object).getGroupBy());
        // 统计分析
        if (analyzeDataReq.getGroupBy() != null && !analyzeDataReq.getGroupBy().isEmpty())
        {
            // 获取到聚合配置，按聚合配置查询
            if (analyzeDataReq.getStat() != null && !analyzeDataReq.getStat().isEmpty())
            {
                // With both grouping and aggregation stats, indicators are cleared so the stat
                // config decides the columns, and time_id is added to groupBy so results stay per
                // time point; groupBy must therefore be a mutable list.
                LOGGER.warn("get aggregation config success, query group by");
                // 查询指定指标
                analyzeDataReq.setIndicators(null);
                analyzeDataReq.getGroupBy().add("time_id");
            }
            else
            {
                // 异常场景查询全量指标
                LOGGER.error("no aggregation config, query all");
                // Without aggregation stats, grouping is dropped and the task exports ungrouped
                // rows for all indicators.
                analyzeDataReq.setGroupBy(null);
            }
        }
        // 默认返回时间字段
        analyzeDataReq.getProperties().add("time_id");
        // 转换下
        String taskReqJsonStr = JsonUtil.toJson(analyzeDataReq);
        // Converted by matching JSON field names; time_id has already been added to properties so
        // every row carries its time.
        return JsonUtil.fromJson(taskReqJsonStr, HistoryDataExportTaskReq.class);
    }
    
    /**
     * 创建导出任务并等待完成，返回taskId与total
     *
     * @param sendTaskRequest
     *            sendTaskRequest
     * @return taskId与total
     */
    private Map<String, Object> getExportIdAndTotal(HistoryDataExportTaskReq sendTaskRequest)
    {
        // 创建导出任务
        String taskId = createExportTask(sendTaskRequest);
        // Null or empty task id means creation failed; no polling happens.
        if (StringUtils.isEmpty(taskId))
        {
            return null;
        }
        // 查询任务状态
        HistoryDataExportTaskStatusResp statusResp = getHistoryDataExportTaskStatusResp(taskId);
        // Null here covers interruption, a missing status response, failure, timeout and a zero
        // total.
        if (statusResp == null)
        {
            return null;
        }
        // 拼接返回信息
        Map<String, Object> taskMap = new HashMap<String, Object>();
        taskMap.put("taskId", taskId);
        // total is the row count from the last status response, later used as the upper bound of
        // the CSV read.
        taskMap.put("total", statusResp.getTotal());
        return taskMap;
    }
    
    /**
     * getHistoryDataExportTaskStatusResp
     *
     * @param taskId
     *            taskId
     * @return HistoryDataExportTaskStatusResp
     */
    private HistoryDataExportTaskStatusResp getHistoryDataExportTaskStatusResp(String taskId)
    {
        // ------询问是否可以拿到报表数据
        HistoryDataExportTaskStatusResp statusResp = null;
        // taskFail stops the loop through its condition; taskSuccess alone decides whether a
        // response is returned.
        boolean taskFail = false;
        boolean taskSuccess = false;
        int loopCount = 0;
        // Each pass polls once and then sleeps sleepTime (1000 ms), so MAX_LOOP_COUNT of 3600
        // bounds the wait to roughly 60 minutes plus call time.
        LOGGER.warn("query report export task {} status starts", taskId);
        do
        {
            // 询问任务状态
            statusResp = historyDataExportService.getTaskStatus(taskId);
            // 等待一秒
            try
            {
                // An interrupted sleep is logged, the interrupt flag is kept and polling stops.
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e)
            {
                LOGGER.warn("query task status is interrupted, exception info : {}", e.getMessage());
                Thread.currentThread().interrupt();
                // taskSuccess is still false here, so the method returns null.
                break;
            }
            if (statusResp == null)
            {
                // A missing status response stops polling at once and is treated as not
                // successful.
                break;
            }
            // 将data转换为json结构
            List<Map<String, Object>> datas = statusResp.getData();
            // continue in a do-while jumps to the loop condition, so an empty data list still
            // counts as one poll and is still checked against total.
            if (datas == null || datas.isEmpty())
            {
                loopCount++;
                continue;
            }
            Map<String, Object> infoMap = datas.get(0);
            // Only the first entry is checked; if its exportId differs from the task id, the poll
            // counts but the status is ignored.
            if (infoMap == null || !taskId.equals(infoMap.get(TASK_ID_KEY)))
            {
                loopCount++;
                continue;
            }
            // taskId相同则查询task状态
            if (TASK_STATUS_SUCCESS.equals(infoMap.get(TASK_STATUS_KEY)))
            {
                // 可以获取报表数据
                LOGGER.warn("task id {} can get report data now", taskId);
                taskSuccess = true;
                // Success is the only way out that returns the response.
                break;
            }
            else if (TASK_STATUS_FAIL.equals(infoMap.get(TASK_STATUS_KEY)))
            {
                LOGGER.error("task {} failed, status info : {}", taskId, infoMap.get(TASK_STATUS_INFO_KEY));
                // Not an immediate break: loopCount is incremented and the loop condition then
                // ends polling.
                taskFail = true;
            }
            else if (TASK_STATUS_RUNNING.equals(infoMap.get(TASK_STATUS_KEY)))
            {
                LOGGER.warn("task {} is running", taskId);
            }
            // Running and any unrecognised status both just use up one poll; the loop continues
            // only while polls remain, the task has not failed and the response reports a total
            // above zero, so a zero total ends polling after one pass.
            loopCount++;
        }
        while (loopCount < MAX_LOOP_COUNT && !taskFail && statusResp != null && statusResp.getTotal() > 0);
        // Logging is kept apart from the polling loop and runs for every exit path.
        exportTaskLog(taskId, taskFail, statusResp);
        // For example, after 3600 running polls taskSuccess is false and null is returned even
        // though the response is not null.
        return taskSuccess ? statusResp : null;
    }
    
    /**
     * 打印导出任务状态查询结束后的日志
     */
    private void exportTaskLog(String taskId, boolean taskFail, HistoryDataExportTaskStatusResp statusResp)
    {
        LOGGER.warn("query report export task {} status ends", taskId);
        // One message is chosen in the order null response, zero total, failure; a timeout with a
        // positive total and no failure logs only the end line.
        if (statusResp == null || statusResp.getTotal() == 0 || taskFail)
        {
            if (statusResp == null)
            {
                LOGGER.warn("export task {} data generation time exceeds 60 minutes, returns null as taskId", taskId);
            }
            else if (statusResp.getTotal() == 0)
            {
                LOGGER.warn("export task {}, total is zero, returns null as taskId", taskId);
            }
            else if (taskFail)
            {
                LOGGER.error("export task {} failed, returns null as taskId", taskId);
            }
        }
    }
    
    /**
     * 创建导出任务，返回taskId
     */
    private String createExportTask(HistoryDataExportTaskReq sendTaskRequest)
    {
        LOGGER.warn("create report export task starts");
        // The request is sent once with no retry; a null response is handled below.
        HistoryDataExportTaskResp taskResp = historyDataExportService.sendExportTask(sendTaskRequest);
        LOGGER.warn("create report export task ends");
        // 没有返回则直接返回
        String taskId = null;
        // Missing response, missing data or a missing exportId all end with null before the return
        // code is checked.
        if (taskResp == null || taskResp.getData() == null || taskResp.getData().get(TASK_ID_KEY) == null)
        {
            return taskId;
        }
        // Only return code 0 accepts the id; any other code logs retInfo and returns null even if
        // an id was present.
        if (taskResp.getRetCode() == TASK_CREATE_SUCCESS_CODE)
        {
            taskId = (String) taskResp.getData().get(TASK_ID_KEY);
            LOGGER.warn("create export task success, taskId is {}", taskId);
        }
        else
        {
            LOGGER.warn("create export task failed, return info : {}", taskResp.getRetInfo());
        }
        return taskId;
    }
    
}

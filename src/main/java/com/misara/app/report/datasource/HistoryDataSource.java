/*
 * Answers report-framework history and analysis queries by turning each query into an export task
 * on the history data export service, polling that task once a second until it reports success or
 * failure, and then fetching its rows in 20000-row pages in parallel on the shared thread pool.
 * The merged CSV pages are converted back into QueryResultDto lists, and any indicator value that
 * is not a Double is set to null. Analysis entry points go through doAnalyzeQuery, while plain
 * queries go through queryData, which picks the formula path, the user-defined period path or the
 * regular period path. Both routes end in getExportReportData.
 */
package com.misara.app.report.datasource;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.HistoryDataExportTaskResp;
import com.misara.app.report.model.historydata.HistoryDataExportTaskStatusResp;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.service.impl.ReportUserFomulaService;
import com.misara.app.report.service.inf.IHistoryDataExportService;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.service.inf.IOLAPService;
import com.misara.app.report.service.tasks.AnalyzeReportQueryTask;
import com.misara.app.report.util.AnalyzeDataUtil;
import com.misara.app.report.util.DTOToDTOUtil;
import com.misara.app.report.util.SecurityCheck;
import com.misara.app.report.util.UserDefineReportExportDTOUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestTransferUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryUserDefineDataReq;
import com.misara.cbb.dataquery.history.req.AnalyzeRequest;
import com.misara.cbb.sdk.json.JSONParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 历史数据查询实现
 *
 */
@Service
public class HistoryDataSource extends MisaraDataSource {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataSource.class);
    
    /**
     * Map key read twice: from the task-creation response to get the new task id, and from each
     * status entry to find the entry for that task.
     */
    private static final String TASK_ID_KEY      = "exportId";
    /**
     * 任务创建成功的返回码
     */
    private static final int TASK_CREATE_SUCCESS_CODE = 0;
    
    
    /**
     * 多线程获取FutureTask时的超时时间（单位：秒）
     */
    private static final int FUTURE_TIMEOUT_SECONDS   = 120;
    
    /**
     * 长生成任务状态key值
     */
    private static final String TASK_STATUS_KEY       = "status";
    
    /**
     * 长生成任务成功状态
     */
    private static final String TASK_STATUS_SUCCESS   = "success";
    
    /**
     * 长生成任务执行失败状态
     */
    private static final String TASK_STATUS_FAIL   = "failed";
    
    /**
     * 长生成任务状态详情key值
     */
    private static final String TASK_STATUS_INFO_KEY  = "statusInfo";
    
    /**
     * 一次获取任务状态的最大次数，超过之后停止查询（主要防止因服务器死机导致query被阻塞无法继续下去）
     */
    private static final int MAX_LOOP_COUNT  = 3600;
    
    /**
     * 调用enhance数据生成服务分页获取数据，每页大小为2W条
     */
    private static final int PAGE_SIZE = 20000;

    /**
     * Pause in milliseconds after every status poll, so with MAX_LOOP_COUNT the polling lasts
     * roughly an hour at most, plus the time the calls take.
     */
    private static final int SLEEP_TIME = 1000;
    
    /**
     * Creates export tasks, reports their status and is handed to each page task to read a row
     * range.
     */
    @Autowired
    private IHistoryDataExportService historyDataExportService;
    
    /**
     * Runs one AnalyzeReportQueryTask per page, so all pages of one export are fetched at the same
     * time.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    
    /**
     * Set only through setOlapService, not injected, so queryData needs it set before it runs,
     * because it calls getOlapService().
     */
    private IOLAPService             olapService;
    
    /**
     * Set only through setService, and exposed through getService.
     */
    private IHistoryDataService  service;
    
    @Override
    public IOLAPService getOlapService() {
        return olapService;
    }

    @Override
    public void setOlapService(IOLAPService olapService) {
        this.olapService = olapService;
    }

    @Override
    public void setService(IHistoryDataService service) {
        this.service = service;
    }

    @Override
    public String getDataSourceName() {
        return "MisaraNew";
    }
    
    /**
     * Each analysis method follows the same pattern: convert and check the request, run it as one
     * export task, then shape the rows with the matching AnalyzeDataUtil filler.
     */
    @Override
    public TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
        
        return AnalyzeDataUtil.fillAnalyzeTopNResp(result);
    }
    
    @Override
    public CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
        
        return AnalyzeDataUtil.fillAnalyzeCompareResp(result, queryParam);
    }
    
    /**
     * Runs two full export tasks one after the other, built from separate request objects, so the
     * current and previous time windows never share state.
     */
    @Override
    public SameCompareRespDto analyzeSameCompare(SameCompareReqDto queryParam, List<String> keyParams) {
        AnalyzeRequest curAnalyzeReq = checkAndConvertReq(queryParam, keyParams);
        curAnalyzeReq.setStartTime(queryParam.getCurDateFrom());
        curAnalyzeReq.setEndTime(queryParam.getCurDateTo());
        List<QueryResultDto> curResult = doAnalyzeQuery(queryParam, keyParams, curAnalyzeReq);
        
        AnalyzeRequest perAnalyzeReq = checkAndConvertReq(queryParam, keyParams);
        perAnalyzeReq.setStartTime(queryParam.getPreDateFrom());
        perAnalyzeReq.setEndTime(queryParam.getPreDateTo());
        List<QueryResultDto> perResult = doAnalyzeQuery(queryParam, keyParams, perAnalyzeReq);
        
        return AnalyzeDataUtil.fillSameCompareResp(curResult, perResult, queryParam);
    }
    
    @Override
    public RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        // The window starts at the time given by resetStartTime rather than the query's own start,
        // so the filler gets the earlier data it compares against.
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        analyzeReq.setStartTime(resetStartTime(queryParam));
        analyzeReq.setEndTime(queryParam.getDateTo());
        
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
        
        return AnalyzeDataUtil.fillRingCompareResp(result, queryParam);
    }
    
    @Override
    public IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        
        LOGGER.warn("queryParam:{}, keyParams:{}", JsonUtil.toJson(queryParam), JsonUtil.toJson(keyParams));
        
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
        
        LOGGER.warn("result:{}", JsonUtil.toJson(result));
        
        return AnalyzeDataUtil.fillIndicatorCompResp(result, queryParam);
    }
    
    @Override
    public GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        // 如果groups中包含有属性字段，需要对response中的属性进行过滤
        if (null != analyzeReq.getGroupBys() && !analyzeReq.getGroupBys().isEmpty()) {
            // Prunes the request's property list in place, keeping only the properties that are
            // also group-by keys; when there are no group-bys the properties stay as they are.
            Iterator<String> itr = analyzeReq.getProperties().iterator();
            while (itr.hasNext()) {
                String property = itr.next();
                // Group-by keys carry the resource type, so a property is matched in that form;
                // for example type 5 with property name gives R5_Pname.
                String propertyNameWithResId = "R" + analyzeReq.getType() + "_P" + property;
                if (!analyzeReq.getGroupBys().contains(propertyNameWithResId)) {
                    itr.remove();
                }
            }
        }
        
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
        
        return AnalyzeDataUtil.fillGroupAnalyzeResp(result);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected List<QueryResultDto> doAnalyzeQuery(QueryConditionDto queryParam, List<String> keyParams,
        AnalyzeRequest analyzeRequest) {
        // The task request comes from the AnalyzeRequest, but the rows are later interpreted using
        // a request rebuilt from queryParam and keyParams.
        HistoryDataExportTaskReq sendTaskRequest = DTOToDTOUtil.historyDataReqToHistoryDataExportTaskReq(analyzeRequest);
        return getExportReportData(queryParam, keyParams, sendTaskRequest);
    }
    
    /**
     * 导出最终报表查询数据
     */
    private List<QueryResultDto> getExportReportData(QueryConditionDto queryParam, List<String> keyParams,
            HistoryDataExportTaskReq sendTaskRequest) {
    	List<QueryResultDto> queryResultDTOList = new ArrayList<>();
    	// This request is used only to map the CSV records back onto the queried indicators and
    	// properties; it is not sent anywhere.
    	HistoryDataReq req = toReq(queryParam, keyParams);
    
        HistoryDataCSVRsp response = asynGetExportReportData(sendTaskRequest);
    
    	// Every failure below returns an empty HistoryDataCSVRsp rather than null, so a failure
    	// and a zero total both end here as an empty list; this method never returns null.
    	if (response != null && !(0 == response.getTotal()))
        {
    		HistoryDataRsp historyDataRsp = DTOToDTOUtil.transferCSVRecordToHistoryDataRsp(req, response);
    		queryResultDTOList.addAll(fromRsp(historyDataRsp, queryParam, keyParams));
    	}
        LOGGER.warn("queryResultDTOList size is {}", queryResultDTOList.size());
        // Done on every path, including the empty one, so callers only ever see Double or null
        // indicator values.
        setInvalidIndicatorValueToNull(queryResultDTOList);
        return queryResultDTOList;
    }
    
    /**
     * Creates the export task, waits for it and then gathers all its pages. The task id is taken
     * only when the response, its data map and the id entry are all present and the return code is
     * 0; otherwise no polling happens and an empty response comes back.
     */
    private HistoryDataCSVRsp asynGetExportReportData(HistoryDataExportTaskReq sendTaskRequest) {
    	LOGGER.info("create report export task starts");
    	HistoryDataExportTaskResp sendTaskRespoonse = historyDataExportService.sendExportTask(sendTaskRequest);
    	LOGGER.info("create report export task ends");
    
    	String taskId = null;
    	if (null != sendTaskRespoonse && null != sendTaskRespoonse.getData() && null != sendTaskRespoonse.getData().get(
                TASK_ID_KEY))
        {
    		if (TASK_CREATE_SUCCESS_CODE == sendTaskRespoonse.getRetCode())
            {
    			taskId = (String) sendTaskRespoonse.getData().get(TASK_ID_KEY);
                LOGGER.info("create export task success, taskId is {}", taskId);
    		}
            else
            {
    			LOGGER.warn("create export task failed, return info : {}", sendTaskRespoonse.getRetInfo());
    		}
    	}
    	if (StringUtils.isNotEmpty(taskId))
        {
    		boolean taskStatusFail = false;
            boolean taskStatusSuccess = false;
            int loopCount = 0;
    		HistoryDataExportTaskStatusResp statusResponse = null;
    		LOGGER.info("query report export task {} status starts", taskId);
    		// The loop stops after 3600 polls, when the task is reported succeeded or failed, when
    		// a status call returns null, or when the reported total is 0. The do-while form
    		// guarantees at least one poll.
    		do
            {
    			statusResponse = historyDataExportService.getTaskStatus(taskId);
    			try
                {
    				// The sleep follows the poll, so the first status is read at once and the last
    				// one is already in hand when the loop exits.
    				Thread.sleep(SLEEP_TIME);
    			} catch (InterruptedException e)
                {
    				LOGGER.warn("query task status is interrupted, exception info : {}", e.getMessage());
    				Thread.currentThread().interrupt();
    				// Sets the interrupt flag again so the thread's owner still sees the
    				// interruption, then gives up with an empty response.
    				return new HistoryDataCSVRsp();
    			}
    			if (null != statusResponse)
                {
    				List<Map<String, Object>> datas = statusResponse.getData();
    				if (null != datas)
                    {
    					for (Map<String, Object> taskInfoMap : datas)
                        {
    						// Status data may list several tasks, so only the entry whose id
    						// equals this task's id is used; a status other than success or failed
    						// keeps the loop going.
    						if (null != taskInfoMap && taskId.equals(taskInfoMap.get(TASK_ID_KEY)))
                            {
    							if (TASK_STATUS_SUCCESS.equals(taskInfoMap.get(TASK_STATUS_KEY)))
                                {
    								LOGGER.info("task id {} can get report data now", taskId);
    								taskStatusSuccess = true;
    							}
                                else if (TASK_STATUS_FAIL.equals(taskInfoMap.get(TASK_STATUS_KEY)))
                                {
    								LOGGER.error("task {} failed, status info : {}", taskId, taskInfoMap.get(
                                            TASK_STATUS_INFO_KEY));
    								taskStatusFail = true;
    							}
    						}
    					}
    				}
    			}
    		} while (++loopCount < MAX_LOOP_COUNT && !taskStatusFail && !taskStatusSuccess && statusResponse != null && statusResponse.getTotal() > 0);
    		LOGGER.info("query report export task {} status ends", taskId);
    		// A null status, a zero total or a task that did not succeed all give an empty response
    		// instead of null, so callers need no null check.
    		if (null == statusResponse || statusResponse.getTotal() == 0 || !taskStatusSuccess)
            {
    			// When polls run out without success or failure, none of these branches logs, but
    			// an empty response is still returned.
    			if (null == statusResponse)
                {
    				LOGGER.warn("export task {} data generation time exceeds 60 minutes, returns empty list", taskId);
    			}
                else if (statusResponse.getTotal() == 0)
                {
    				LOGGER.info("export task {}, total is zero", taskId);
    			}
                else if (taskStatusFail)
                {
    				LOGGER.error("export task {} failed", taskId);
    			}
    			return new HistoryDataCSVRsp();
    		}
    
    		int start = 1;
    		int total = statusResponse.getTotal();
    		LOGGER.info("get all analyze report data starts, task id is {}, total is {}", taskId, total);
    		// This is the page count rounded up. For example, a total of 45000 gives 2 full pages
    		// plus a remainder, so 3 pages; a total of 40000 gives exactly 2.
    		int size = ((total - start + 1) % PAGE_SIZE == 0) ? (total - start + 1) / PAGE_SIZE : (total - start + 1) / PAGE_SIZE + 1;
    		List<Future<HistoryDataCSVRsp>> futureList = new ArrayList<>(size);
    		for (int i = 0; i < size; i++)
            {
    			// Row positions are 1-based and inclusive. With a total of 45000 the pages are
    			// 1-20000, 20001-40000 and 40001-45000, because min clips the last page to the
    			// total.
    			int startPosition = 1 + i * PAGE_SIZE;
    			int endPosition = startPosition + PAGE_SIZE - 1;
    			endPosition = Math.min(endPosition, total);
    			AnalyzeReportQueryTask task = new AnalyzeReportQueryTask(historyDataExportService, startPosition, endPosition, taskId);
    			// Every page is submitted before any result is awaited, so the pages run side by
    			// side on the pool.
    			Future<HistoryDataCSVRsp> future = threadPoolTaskExecutor.submit(task);
    			futureList.add(future);
    		}
    
    		try
            {
    			// The first page's response becomes the result and later pages are appended to its
    			// data list in submit order, so rows keep their position order. Each wait allows
    			// up to 120 seconds, so a page that is slow to finish adds to the total time.
    			HistoryDataCSVRsp response = futureList.get(0).get(FUTURE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    			// If the first page is null or has no data list, the later futures are never read
    			// and the method falls through to the empty response.
    			if (null != response && null != response.getDatas())
                {
    				for (int i = 1; i < size; i++)
                    {
    					HistoryDataCSVRsp tmp = futureList.get(i).get(FUTURE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        
    					// A later page that is null or has no data is skipped, so the result can
    					// have fewer rows than the status total.
    					if (null != tmp && null != tmp.getDatas())
                        {
    						response.getDatas().addAll(tmp.getDatas());
    					}
    				}
                    LOGGER.info("get all analyze report data ends, task id is {}", taskId);
    				return response;
    			}
    		} catch (InterruptedException e)
            {
    			LOGGER.error("get HistoryDataRsp is interrupted, task id is {}, caused by {}", taskId, e.getMessage());
    			Thread.currentThread().interrupt();
    		} catch (ExecutionException e)
            {
    			LOGGER.error("task {} execution failed, caused by {}", taskId, e.getMessage());
    		} catch (TimeoutException e)
            {
    			LOGGER.error("task {} failed, caused by {}", taskId, e.getMessage());
    		}
    	}
    	// Reached when no task id was obtained, or when page fetching failed, timed out or was
    	// interrupted.
    	return new HistoryDataCSVRsp();
    }
    
    /**
     * Edits the indicator maps in place through Map.Entry.setValue. Values such as integers,
     * strings or nulls all become null, and only Double values survive; each data element is
     * expected to be an ObjectInfo.
     */
    private void setInvalidIndicatorValueToNull(List<QueryResultDto> queryResultDtoList) {
    	for (QueryResultDto queryResultDto : queryResultDtoList)
        {
    		int dataSize = queryResultDto.getData().size();
    		for (int j = 0; j < dataSize; j++)
            {
    			// Rows without an indicator map are left unchanged.
    			if (null != ((ObjectInfo) queryResultDto.getData().get(j)).getIndicators())
                {
    				for (Map.Entry<String, Object> entry : ((ObjectInfo) queryResultDto.getData().get(j)).getIndicators().entrySet())
                    {
    					if (!(entry.getValue() instanceof Double))
                        {
    						entry.setValue(null);
    					}
    				}
    			}
    		}
    	}
    }
    
	@Override
	public List<QueryResultDto> queryData(QueryConditionDto queryParam,
                                          List<String> keyParams) {
        
        LOGGER.warn("Enter HistoryDataSource queryData, req from puer report framework"
                +"\nkeyParams: {}",JSONParser.log(keyParams));
        
        // A rejected filter gives null, unlike the export path, which gives an empty list.
        if(!SecurityCheck.getInstance().checkFilter(queryParam)){
            LOGGER.warn("invalid query parameter.");
            return null;
        }
        ReportUserFomulaService iReportUserFomulaService = new ReportUserFomulaService(queryParam); 
        LOGGER.warn("isContainUserDefineFormula: {}",iReportUserFomulaService.isContainUserDefineFormula());
        
        // 定义的指标是公式，这个值就有效了
        if(iReportUserFomulaService.isContainUserDefineFormula()){
            // User-defined formulas are fully answered by ReportUserFomulaService, and a
            // ServiceException there yields null; the export path is not used for them.
            try {
                List<QueryResultDto> result = iReportUserFomulaService.getRstResult();                
                StringBuilder logBufUsrDefFomula = new StringBuilder("queryData() rst is: \n");
                logBufUsrDefFomula.append(JSONParser.log(result))
                    .append('\n');
                LOGGER.warn(logBufUsrDefFomula.toString());
                
     			return result;
            } catch (ServiceException ex) {
                LOGGER.error("[ServiceException]: OLAP query error {}",ex.getMessage());
            }		
			return null;
        } 
        
        // OLAP requests get null here and are not queried by this source.
        if(getOlapService().isOLAPRequest(queryParam)){
            return null;
        }
        
        List<QueryResultDto> result;
        // The query type is compared ignoring case; any other value, including null, takes the
        // regular period path.
        if("USERDEFINE".equalsIgnoreCase(queryParam.getQueryType())){
            LOGGER.warn("user define");
            result = queryDatasByUserdefine(queryParam, keyParams);
        }else{
            LOGGER.warn("regular");
            result = queryDatasByPeriod(queryParam, keyParams);
        }
         return result;
    }
    
    /**
     * 通过长生成查询历史数据
     * @param queryParam 查询参数
     * @param keyParams 查询指标属性等
     * @return 查询结果 
     */
    @Override
    protected List<QueryResultDto> queryDatasByPeriod(QueryConditionDto queryParam, List<String> keyParams) {
        // No indicator condition means nothing to query, so null is returned.
        if (null == queryParam.getIcondition() || queryParam.getIcondition().size() == 0)
        {
            return null;
        }
        HistoryDataReq req = this.toReq(queryParam, keyParams);
        // For one-second and one-minute periods with no property condition, all properties are
        // dropped. This clears the caller's keyParams list as well as the request's properties, so
        // the caller's list is changed after the call.
        if (Period.SECOND_1.getFlag().equals(queryParam.getPeriod())
                || Period.MINUTE_1.getFlag().equals(queryParam.getPeriod()))
        {
            if (CollectionUtils.isEmpty(queryParam.getPcondition()))
            {
                
                keyParams.clear();
                req.getProperties().clear();
                LOGGER.warn("[ODAE]clear all properties for basic report drilling ODAE query!");
            }
        }
        if (!SecurityCheck.getInstance().checkHistoryReq(req))
        {
            LOGGER.warn("[Commoninfo]:  invailed data");
            return null;
        }
        
        // Added after the security check, so res_ins_id is always requested even though the
        // checked request did not list it.
        req.getProperties().add("res_ins_id");
        HistoryDataExportTaskReq sendTaskRequest = DTOToDTOUtil.historyDataReqToHistoryDataExportTaskReq(req);

        return getExportReportData(queryParam, keyParams, sendTaskRequest);
    }
    
    /**
     * 查询用户自定义长度的历史数据
     * @param queryParam 查询参数
     * @param keyParams 查询指标属性等
     * @return 查询结果 
     */
	@SuppressWarnings("unused")
	@Override
	protected List<QueryResultDto> queryDatasByUserdefine(
                                                          QueryConditionDto queryParam,
                                                          List<String> keyParams) {
        
		// Each early exit below returns null rather than an empty list.
		HistoryDataReq req = this.toReq(queryParam, keyParams);
        if (!SecurityCheck.getInstance().checkHistoryReq(req))
        {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine invailed data");
            return null;
        }
        String resourceTypeId = getResTypeID(queryParam);
        if (Util.isNullOrEmpty(resourceTypeId))
        {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine resourceTypeId is null.");
            return null;
        }
        LOGGER.warn("[Commoninfo]: queryDatasByUserdefine resourceTypeId = {}",resourceTypeId);
        HistoryUserDefineDataReq historyUserDefineDataReq;

		try {
			// The aggregation type of each specification under the resource type drives the
			// user-defined request; without any entries no query is built.
			Map<String, String> specId2AggregationType = getSpecificationAggregationType(resourceTypeId);
			if ( null == specId2AggregationType || specId2AggregationType.isEmpty() ) {
		   		LOGGER.warn("[NULL], queryDatasByUserdefine specId2AggregationType is null");
		   		return null;
			}
            historyUserDefineDataReq = convertHistoryDefineQueryReq(req,specId2AggregationType);
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine historyUserDefineDataReq = {}",RestTransferUtil.tansferRequest(historyUserDefineDataReq));
		} catch (ServiceException e) {
            LOGGER.error("[ServiceException]: queryDatasByUserdefine throw e {}",e.getMessage());
			return null;
		}
        // This path uses the user-defined converter instead of DTOToDTOUtil, but shares the same
        // task, poll and page flow.
        HistoryDataExportTaskReq exportTaskReq = UserDefineReportExportDTOUtil.historyDataReqToHistoryDataExportTaskReq(historyUserDefineDataReq);
		
        LOGGER.warn("export history data by user-defined period starts");
        List<QueryResultDto> result = getExportReportData(queryParam, keyParams, exportTaskReq);
        LOGGER.warn("export history data by user-defined period ends");
        
    	return result;
    }
    
    /**
     * Returns whatever setService last stored, or null if it was never called.
     */
    public IHistoryDataService getService() {
        return service;
    }
}

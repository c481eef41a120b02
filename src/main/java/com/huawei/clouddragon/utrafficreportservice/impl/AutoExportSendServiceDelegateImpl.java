/*
 * Spring component that serves the auto-export and send-task operations by delegating each call to
 * the injected AutoExportSendResource and turning the result into JSON text. Each method logs an
 * entry line and makes one resource call, with the HTTP context moved to the last argument. It
 * then returns JsonUtil.toJson of the ExportResultInfo, map or report list that comes back. Three
 * methods first parse their JSON body into a map, and testConnectInfo returns the resource's
 * string without re-serializing it. No state is kept between calls beyond the injected resource.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.AutoExportSendServiceDelegate;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.resource.AutoExportSendResource;
import com.misara.app.report.util.ExportResultInfo;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 自动导出服务 
 *
 */
@Component
public class AutoExportSendServiceDelegateImpl implements AutoExportSendServiceDelegate {
	
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AutoExportSendServiceDelegateImpl.class);
	
    /**
     * Filled by field injection after the no-argument constructor runs, so an instance created
     * with new outside Spring has a null resource and each method would throw
     * NullPointerException.
     */
    @Autowired
	private AutoExportSendResource autoExportSendResource;
	
	public AutoExportSendServiceDelegateImpl(){
		
	}
	
	

	/**
	 * 创建发送任务
	 * @param viewConfInfo
	 * @return
	 */
	public String createSendTask(HttpContext context, String viewConfInfo) throws ServiceException {
		LOGGER.info("[Begin]: createSendTask viewConfInfo");
		// The resource takes the context as its last argument, the reverse of this method's
		// parameter order.
		ExportResultInfo   expResultInfo  = this.autoExportSendResource.createSendTask(viewConfInfo, context);
		return JsonUtil.toJson(expResultInfo);
	}

		

	/**
	 * 创建自动导出SendTask任务
	 * @param taskInfo
	 * @return
	 */
	public String createExportSendTask(HttpContext context, String taskInfo) throws ServiceException {
		LOGGER.info("[Begin]: createExportSendTask taskInfo");
		// This HashMap only supplies HashMap.class to fromJson, and the parsed map then replaces
		// it. The cast is unchecked, so value types are whatever the JSON parser produced.
		Map<String,Object> dataInfoMap = new HashMap();
		dataInfoMap=(Map<String,Object>)JsonUtil.fromJson(taskInfo,dataInfoMap.getClass());
		
		ExportResultInfo   expResultInfo  = this.autoExportSendResource.createExportSendTask(dataInfoMap, context);
		return JsonUtil.toJson(expResultInfo);
	}

		

	/**
	 * 创建ExportSendTask
	 * @param exportTask
	 * @param sendTask
	 * @return
	 */
	public String createExportSendTaskByGet(HttpContext context, String exportTask, String sendTask) throws ServiceException{
		LOGGER.info("[Begin]: createExportSendTaskByGet ");
		// Both task strings go to the resource in the order received, export task before send
		// task.
		ExportResultInfo   expResultInfo = this.autoExportSendResource.createExportSendTaskByGet(exportTask, sendTask, context);
		return  JsonUtil.toJson(expResultInfo);
	}

		

	/**
	 * 创建Export任务
	 * @param viewConfInfo
	 * @return
	 */
	public String createExportTask(HttpContext context, String viewConfInfo) throws ServiceException {
		LOGGER.info("[Begin]: createExportTask viewConfInfo ");
		ExportResultInfo   expResultInfo = this.autoExportSendResource.createExportTask(viewConfInfo, context);
		return  JsonUtil.toJson(expResultInfo);
		       
	}

		

	/**
	 * 创建Export任务
	 * @param viewConfInfo
	 * @return
	 */
	public String createExportTaskByGet(HttpContext context, String viewConfInfo) throws ServiceException{
		LOGGER.info("[Begin]: createExportTaskByGet viewConfInfo ");
		ExportResultInfo   expResultInfo = this.autoExportSendResource.createExportTaskByGet(viewConfInfo, context);
		return  JsonUtil.toJson(expResultInfo);
		
	}
	
	

	/**
	 * 创建SendTask任务
	 * @param viewConfInfo
	 * @return
	 */
	public String createSendTaskByGet(HttpContext context, String viewConfInfo) throws ServiceException{
		LOGGER.info("[Begin]: createSendTaskByGet viewConfInfo");
		ExportResultInfo   expResultInfo = this.autoExportSendResource.createSendTaskByGet(viewConfInfo, context);
		return  JsonUtil.toJson(expResultInfo);
		
	}

		
	
	
	/**
	 * 删除任务
	 * @param taskId	
	 * @return
	 */
	public String deleteTask(HttpContext context, long taskId) throws ServiceException{
		LOGGER.info("[Begin]: deleteTask taskId {} ", taskId);
		// The task id is passed as is; no range check happens here, so zero or negative ids reach
		// the resource.
		ExportResultInfo expResultInfoOfExportTask = autoExportSendResource.deleteTask(taskId, context);
		return JsonUtil.toJson(expResultInfoOfExportTask);
	}
	
	

	/**
	 * 更新自动导出发送任务
	 * @param taskInfo
	 * @return
	 */
	public String updateExportSendTask(HttpContext context, String taskInfo) throws ServiceException {
		LOGGER.info("[Begin]: updateExportSendTask taskInfo");
		
		Map<String,Object> dataInfoMap = new HashMap();
		// Parsed the same way as in createExportSendTask, so the same unchecked map reaches the
		// resource.
		dataInfoMap=(Map<String,Object>)JsonUtil.fromJson(taskInfo,dataInfoMap.getClass());
		ExportResultInfo   expResultInfo  = autoExportSendResource.updateExportSendTask(dataInfoMap, context);
		return JsonUtil.toJson(expResultInfo);
	}

		
	

	/**
	 * 查询自动导出发送
	 * @param taskId
	 * @return
	 */
	public String queryExportSendTask(HttpContext context, long taskId) throws ServiceException{
		LOGGER.info("[Begin]: queryExportSendTask taskId {} ", taskId);
			
		// The resource returns a map rather than an ExportResultInfo, and that map is serialized
		// directly.
		Map<String,Object> dataInfoMap = autoExportSendResource.queryExportSendTask(taskId, context);
		
		return JsonUtil.toJson(dataInfoMap);
	}
		
	
	
	
	/**
	 * 查询报表文件
	 * @param taskId
	 * @return
	 */
	public String queryExportTask(HttpContext context, long taskId) throws ServiceException{
		LOGGER.info("[Begin]: queryExportTask taskId {} ", taskId);
		List<ExportReportInfo> reportList = autoExportSendResource.queryExportTask(taskId, context);
		return JsonUtil.toJson(reportList);
	}	
	
    /**
     * 按时间查询导出任务
     * @param time
     * @return
     */
   public String queryExportTaskByTime(HttpContext context, long time) throws ServiceException {
       LOGGER.info("[Begin]: queryExportTaskByTime time {} ", time);
       // The time value is forwarded unchanged; its unit and meaning are defined by the resource.
       List<ExportReportInfo> reportList = autoExportSendResource.queryExportTaskByTime(time, context);
       return JsonUtil.toJson(reportList);
   }
	

	/**
	 * 查询发送服务器文件
	 * @param taskId
	 * @return
	 */
	public String querySendTask(HttpContext context, long taskId) throws ServiceException{
		LOGGER.info("[Begin]: querySendTask taskId {} ", taskId);
		List<SendReportInfo>  sendReportList = autoExportSendResource.querySendTask(taskId, context);
		return JsonUtil.toJson(sendReportList);
	}

	/**
	 * 展示所有的导出任务列表
	 * @return
	 */
	public String showTaskList(HttpContext context, String dataSource) throws ServiceException {
		LOGGER.info("[Begin]: showTaskList");
		// Unlike the other methods, this one does not forward the HTTP context; only the data
		// source name reaches the resource.
		List<ExportReportInfo> expReportList =  autoExportSendResource.showTaskList(dataSource);
		return JsonUtil.toJson(expReportList);
	}

	

	/**
	 * 连接测试
	 * @param taskInfo
	 * @return
	 */
	public String testConnectInfo(HttpContext context, String taskInfo) throws ServiceException{
		LOGGER.info("[Begin]: testConnectInfo taskInfo");
		
		Map<String,String> strMap = new HashMap<String,String>();
		// Parsed into a plain HashMap; the String value type is only a compile-time cast, since
		// fromJson receives HashMap.class.
		strMap=(Map<String,String>)JsonUtil.fromJson(taskInfo,strMap.getClass());
		// Returns the resource's string directly instead of passing it through JsonUtil.toJson
		// like the other methods.
		return autoExportSendResource.testConnectInfo(strMap, context);
	}

		

}

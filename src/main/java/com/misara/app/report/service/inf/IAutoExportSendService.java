package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.util.ExportResultInfo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 自动导出并发送服务接口类
 */
@Service
public interface IAutoExportSendService {
	/**
	 * 根据任务ID查询发送任务
	 * 
	 * @param jobId
	 * @return
	 */
	List<SendReportInfo> getSendReportInfoById(Long jobId) throws ServiceException;

	/**
	 * 根据任务ID查询导出任务
	 * 
	 * @param jobId
	 * @return
	 */
	List<ExportReportInfo> getExportReportInfoById(Long jobId) throws ServiceException;

	/**
	 * 创建导出任务
	 * 
	 * @param taskInfo
	 * @param context
	 * @return
	 * @throws ServiceException
	 */
	ExportResultInfo createExportReportTask(String taskInfo, HttpContext context)
			throws ServiceException;

	/**
	 * 创建发送任务
	 * 
	 * @param taskInfo
	 * @param context
	 * @return
	 * @throws ServiceException
	 */
	ExportResultInfo createSendReportTask(String taskInfo, HttpContext context)
			throws ServiceException;

	/**
	 * 删除导出任务
	 * 
	 * @param jobId
	 * @param context
	 * @return
	 * @throws ServiceException
	 */
	ExportResultInfo deleteExportTask(Long jobId, HttpContext context) throws ServiceException;

	/**
	 * 删除发送任务
	 * 
	 * @param jobId
	 * @param context
	 * @return
	 * @throws ServiceException
	 */
	ExportResultInfo deleteSendTask(Long jobId, HttpContext context) throws ServiceException;

	/**
	 * 更新导出任务
	 * 
	 * @param taskInfo
	 * @return
	 * @throws ServiceException
	 */
	ExportResultInfo updateExportTask(String taskInfo) throws ServiceException;

	/**
	 * 更新发送任务
	 * 
	 * @param taskInfo
	 * @param context
	 * @return
	 * @throws ServiceException
	 */
	ExportResultInfo updateSendTask(String taskInfo, HttpContext context)
			throws ServiceException;

	/**
	 * 根据用户id输出所拥有的任务列表
	 * 
	 * @param userId
	 * @return
	 * @throws ServiceException
	 */
	List<ExportReportInfo> showTaskList(String userId) throws ServiceException;

	/**
	 * 测试发送任务连接
	 * 
	 * @param paramsInfo
	 * @param context
	 * @return
	 * @throws ServiceException
	 */
	String testConnectInfo(Map<String, String> paramsInfo, HttpContext context)
			throws ServiceException;

	/**
	 * 在一个生成报告的时间点和现在时间点中间导出任务列表
	 *
	 * @param jobId
	 * @return
	 */
	List<ExportReportInfo> getExportReportInfoByTime(Long jobId) throws ServiceException;

	/**
	 * 同时更新导出任务和发送任务
	 * 
	 * @param exportInfo
	 * @param sendInfo
	 * @param context
	 * @return
	 * @throws ServiceException
	 */
	ExportResultInfo updateExportSendTask(String exportInfo, String sendInfo,
			HttpContext context) throws ServiceException;

}

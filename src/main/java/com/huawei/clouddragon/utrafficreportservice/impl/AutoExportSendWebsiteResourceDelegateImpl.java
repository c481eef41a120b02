/*
 * Spring component that handles the website variant of the auto-export operations. It forwards
 * each call to the IAutoExportSendService bean named autoExportSendWebsiteService, with the HTTP
 * context first and the other arguments unchanged, and returns its string as is. Each method logs
 * only its own name before the call, so payloads and task ids stay out of the log.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.AutoExportSendWebsiteResourceDelegate;
import com.misara.website.app.report.service.inf.IAutoExportSendService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class AutoExportSendWebsiteResourceDelegateImpl implements AutoExportSendWebsiteResourceDelegate{

	private static final Logger LOGGER = OssLogFactory.getLogger(AutoExportSendWebsiteResourceDelegateImpl.class);
	/**
	 * The qualifier picks the bean registered as autoExportSendWebsiteService among
	 * IAutoExportSendService implementations; changing it rewires every method here to a different
	 * service.
	 */
	@Autowired()
	@Qualifier("autoExportSendWebsiteService")
	private IAutoExportSendService autoExportSendService;
	
	


	public String createExportSendTask(HttpContext context, String taskInfo) throws ServiceException{
		LOGGER.info("[Begin]: createExportSendTask");
		return autoExportSendService.createExportSendTask(context, taskInfo);
	}

	public String deleteTask(HttpContext context, long taskId) throws ServiceException{
		LOGGER.info("[Begin]: deleteTask");
		return autoExportSendService.deleteTask( context, taskId);
	}

	public String updateExportSendTask(HttpContext context, String taskInfo) throws ServiceException{
		LOGGER.info("[Begin]: updateExportSendTask");
		return autoExportSendService.updateExportSendTask( context, taskInfo);
	}

	public String queryExportSendTask(HttpContext context, long taskId) throws ServiceException{
		LOGGER.info("[Begin]: queryExportSendTask");
		return autoExportSendService.queryExportSendTask( context, taskId);
	}

	/**
	 * The data source string is passed through without a check, so null or empty values reach the
	 * service.
	 */
	public String showTaskList(HttpContext context, String dataSource) throws ServiceException{
		LOGGER.info("[Begin]: showTaskList");
		return autoExportSendService.showTaskList(context, dataSource);
	}

	public String testConnectInfo(HttpContext context, String taskInfo) throws ServiceException{
		LOGGER.info("[Begin]: testConnectInfo");
		return autoExportSendService.testConnectInfo( context, taskInfo);
	}

	

}

/*
 * Spring component that forwards each report call to the injected IReportService and returns the
 * service's string as is. The HTTP context goes first and every other argument follows unchanged
 * and in order. Apart from one log line on entry, no method adds logic, so input checks, error
 * handling and any ServiceException come from the service. The calls cover the Compare, Group,
 * IndicatorCompare, SameCompare, RingCompare and TopN analyses with their export forms. They also
 * cover data queries, export file status, and period, resource and threshold lookups, all keyed by
 * the dsname string.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.BasicReportResourceDelegate;
import com.misara.website.app.report.service.inf.IReportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BasicReportResourceDelegateImpl implements BasicReportResourceDelegate{
	
	/**
	 * The logger is created for BasicReportServiceDelegateImpl, so entries from this class appear
	 * under that class's logger name and follow its level settings.
	 */
	private static final Logger LOGGER = OssLogFactory.getLogger(BasicReportServiceDelegateImpl.class);
	/**
	 * Injected by type with no qualifier, so the context must hold one IReportService bean or one
	 * named reportService.
	 */
	@Autowired()
	private IReportService reportService;

	/**
	 * Each analysis query has an export counterpart taking the same dsname and content strings.
	 * Both strings are passed through unparsed, so their format is set by the service.
	 */
	public String queryAnalyzeCompare(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: queryAnalyzeCompare");
		return reportService.queryAnalyzeCompare(context, dsname, content);
	}

	public String exportAnalyzeCompare(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: exportAnalyzeCompare");
		return reportService.exportAnalyzeCompare(context, dsname, content);
	}

	public String queryAnalyzeGroup(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: queryAnalyzeGroup");
		return reportService.queryAnalyzeGroup(context, dsname, content);
	}

	public String exportAnalyzeGroup(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: queryAnalyzeCompare");
		return reportService.exportAnalyzeGroup(context, dsname, content);
	}

	public String analyzeIndicatorCompare(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: analyzeIndicatorCompare");
		return reportService.analyzeIndicatorCompare(context, dsname, content);
	}

	public String exportAnalyzeIndiCompare(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: exportAnalyzeIndiCompare");
		return reportService.exportAnalyzeIndiCompare(context, dsname, content);
	}

	
	public String analyzeSameCompare(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: analyzeSameCompare");
		return reportService.analyzeSameCompare(context, dsname, content);
	}

	
	public String exportAnalyzeSameCompare(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: exportAnalyzeRingCompare");
		return reportService.exportAnalyzeSameCompare(context, dsname, content);
	}

	
	public String analyzeRingCompare(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: analyzeRingCompare");
		return reportService.analyzeRingCompare(context, dsname, content);
	}

	
	public String exportAnalyzeRingCompare(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: exportAnalyzeRingCompare");
		return reportService.exportAnalyzeRingCompare(context, dsname, content);
	}

	public String queryAnalyzeTopN(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: queryAnalyzeTopN");
		return reportService.queryAnalyzeTopN(context, dsname, content);
	}

	public String exportAnalyzeTopN(HttpContext context, String dsname, String content) throws ServiceException{
		LOGGER.info("[Begin]: exportAnalyzeTopN");
		return reportService.exportAnalyzeTopN(context, dsname, content);
	}

	public String exportAnalyseData(HttpContext context, String dsname) throws ServiceException{
		// Logs at warn level with the data source name, so these calls still appear when info
		// entries are filtered out.
		LOGGER.warn("[Begin]: exportAnalyseData dsname {}", dsname);
		return reportService.exportAnalyseData(context, dsname);
	}

	
	public String createQueryCondition(HttpContext context, String dsname) throws ServiceException{
		LOGGER.info("[Begin]: createQueryCondition");
		return reportService.createQueryCondition(context, dsname);
	}

	
	/**
	 * queryData and queryDataNotAdaptive take identical arguments and differ only in which service
	 * method receives them.
	 */
	public String queryData(HttpContext context, String dsname, String condition) throws ServiceException{
		LOGGER.info("[Begin]: queryData");
		return reportService.queryData(context, dsname, condition);
	}
	
	public String queryDataNotAdaptive(HttpContext context, String dsname, String condition) throws ServiceException{
		LOGGER.info("[Begin]: queryDataNotAdaptive");
		return reportService.queryDataNotAdaptive(context, dsname, condition);
	}

	
	public String getFileStatus(HttpContext context, String dsname,
			String filename) throws ServiceException {
		// Logged at warn level with both data source and file name, so it is kept under the same
		// filter settings as exportAnalyseData.
		LOGGER.warn("[Begin]: getFileStatus dsname {} filename {}",dsname,filename);
		return reportService.getFileStatus( context, dsname, filename);
	}

	
	public String getExportData(HttpContext context, String dsname,
			String type) throws ServiceException {
		LOGGER.info("[Begin]: getExportData");
		return reportService.getExportData( context, dsname, type);
	}

	

	@Override
	public String getDataUnite(HttpContext context, String dsname) throws ServiceException {
		LOGGER.info("[Begin]: getDataUnite");
		return reportService.getDataUnite(context, dsname);
	}

	
	public String getPeriod(HttpContext context, String dsname)
			throws ServiceException {
		LOGGER.info("[Begin]: getPeriod");
		// Like the other lookups, the service string is returned unchanged, so an empty or null
		// result reaches the caller as is.
		return this.reportService.getPeriod(context, dsname);
	}

	

	public String getResRelative(HttpContext context, String dsname, String restypeid) throws ServiceException {
		LOGGER.info("[Begin]: getResRelative");
		return this.reportService.getResRelative(context, dsname, restypeid);
	}

	
	public String getResDescList(HttpContext context, String dsname)
			throws ServiceException {
		
		LOGGER.info("[Begin]: getResDescList");
		return this.reportService.getResDescList(context, dsname);
	}

	
	public String getResByID(HttpContext context, String dsname,
			String resourceid, String modelType, String solution) throws ServiceException {
		// Logs at warn level but without any of its four lookup arguments.
		LOGGER.warn("[Begin]: getResByID");
		// resourceid, modelType and solution follow the context and dsname in the order received.
		return this.reportService.getResByID(context, dsname, resourceid, modelType, solution);
	}

	

	@Override
	public String createQueryThresholdCondition(HttpContext context,
												String dsname) throws ServiceException {
		LOGGER.info("[Begin]: createQueryThresholdCondition");
		return this.reportService.createQueryThresholdCondition(context, dsname);
	}

	

	@Override
	public String queryThresholdData(HttpContext context, String dsname,
			String conditionid) throws ServiceException {
		// conditionid is forwarded as given; nothing here checks it against a condition created by
		// createQueryThresholdCondition.
		LOGGER.info("[Begin]: queryThresholdData");
		return this.reportService.queryThresholdData(context, dsname, conditionid);
	}


}

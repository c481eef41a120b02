/*
 * Serves report data queries and starts report export jobs on top of the DataSourceResource base.
 * A data query is parsed, its extParam values are HTML-unescaped, and it is then routed by runtime
 * type: new-model conditions go to perfOlapNewModelService, extended conditions go to
 * CustomQueryHandler, and all others go to the base query. The analysis export overrides parse the
 * request template and, when its model type is "newmodel", queue a NewModelAnalyzeExportHandler on
 * ExportReportManager; otherwise they delegate to the base export. Every export started here puts
 * its file name into the shared fileStatus map with status 0 before any export work runs, and the
 * workers receive that same map.
 */
package com.misara.app.report.resource;

import com.huawei.bsp.redis.oper.MapOper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.service.ExportReportDataService;
import com.ralledor.framework.report.service.ExportReportManager;
import com.ralledor.framework.report.service.ExportThreadTopn;
import com.ralledor.framework.report.util.ThrdHttpContext;
import com.misara.app.report.bandwidthanalyse.model.AnalyseExportTemplate;
import com.misara.app.report.resource.pojo.NewModelQueryConditionDTO;
import com.misara.app.report.resource.pojo.QueryConditionExDto;
import com.misara.app.report.service.impl.CustomQueryHandler;
import com.misara.app.report.service.impl.NewModelAnalyzeExportHandler;
import com.misara.app.report.service.inf.IBandwidthAnalyseService;
import com.misara.app.report.service.inf.INewModelAnalyzeDataService;
import com.misara.app.report.service.inf.IPerfOlapNewModelService;
import com.misara.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.util.HtmlUtils;

/**
 * Uses fileStatus, service, MAPPER, LOGGER and helpers such as getTemplate, checkQueryCondition,
 * isInvalidFileName and getExportPath, none of which are declared in this class.
 */
public class MisaraDataResource extends DataSourceResource {

	/**
	 * HTTP status attached to every generateSvcException call in this class.
	 */
	public static final int BAD_REQUEST_STATUS = 400;

	/**
	 * Error code for rejected query conditions and analysis templates; checkParam uses its own
	 * code, "1032004", instead.
	 */
	public static final String ERROR_CODE = "3000030";

	/**
	 * SORTINDICATOR and SORTTHRESHOLD are the only two sortType values that checkParam accepts.
	 */
	private static final String SORTINDICATOR = "sortIndicator";

	private static final String SORTTHRESHOLD = "sortThreshold";

	@Autowired
	private IBandwidthAnalyseService bandwidthAnalyseService;
	
	@Autowired
	private IPerfOlapNewModelService perfOlapNewModelService;
	
	@Autowired
	@Qualifier("newModelAnalyzeExportService")
	private INewModelAnalyzeDataService newModelAnalyzeExportService;

	@Override
	protected MapOper<byte[]> getCacheProxy() {
		// A new MapOper over the "reportrdb" cache is built on each call rather than held in a
		// field.
		return new MapOper<byte[]>("reportrdb", "reportrdb");
	}

	@Override
	@GET
	@Path("ds/{dsname}/data/{condition}")
	@Produces("application/json")
	public List<QueryResultDto> queryData(String queryCondition, String dsname, HttpContext context) throws ServiceException {
		// The literal condition "error" is rejected before any parsing is attempted.
		if ("error".equals(queryCondition)) {
			throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
		}
		// The returned object may be a subclass of QueryConditionDto, and the routing below
		// depends on its runtime type.
		QueryConditionDto queryConditionObj = getQueryCondition(queryCondition, QueryConditionDto.class);
		
		// Unescaping happens before validation, so the checks and the handlers below see decoded
		// extParam values.
		dealExtParam(queryConditionObj);
		
		// This is an exact class match, so subclasses of NewModelQueryConditionDTO skip this
		// branch and fall through to the general checks.
		if(queryConditionObj.getClass() == NewModelQueryConditionDTO.class) {
			// New-model conditions get their own validation here and are answered without ever
			// reaching checkQueryCondition.
			if (super.checkNewModelQueryCondition(queryConditionObj) < 0) {
				throw generateSvcException("Query condition invalid... ", ERROR_CODE, BAD_REQUEST_STATUS);
			}
			if(queryConditionObj instanceof NewModelQueryConditionDTO) {
				LOGGER.warn("NewModelQueryConditionDTO queryData");
				return perfOlapNewModelService.getHistoryData((NewModelQueryConditionDTO)queryConditionObj);
			}else {
				LOGGER.warn("NewModelQueryConditionDTO not queryData");
			}
		}
		
		// A negative result means the condition is invalid; zero or any positive value passes.
		int ret = super.checkQueryCondition(queryConditionObj);
		if (ret < 0) {
			throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
		}
		// Extended conditions are answered by a fresh CustomQueryHandler instead of the base
		// query.
		if(queryConditionObj instanceof QueryConditionExDto){
			CustomQueryHandler handler = new CustomQueryHandler();
			LOGGER.warn("QueryConditionExDto queryData");
			return handler.queryData((QueryConditionExDto)queryConditionObj);
		}
		LOGGER.warn("Not real time province+city request, just return current city data.");
		// A ServiceException from the base query is logged and passed on to the caller.
		try {
			// The base method receives the raw condition string, not queryConditionObj, so it
			// works from its own parse of that string.
			return super.queryData(queryCondition, dsname, context);
		} catch (ServiceException e) {
			LOGGER.error("super.queryData is null");
			throw e;
		}
	}
	
	/**
	 * Edits the extParam map in place. A null or empty map is skipped entirely, and the same map
	 * instance is then handed back through setExtParam.
	 */
	private void dealExtParam(QueryConditionDto queryCondition) {
		Map<String, Object> extParams = queryCondition.getExtParam();
		if(!MapUtils.isEmpty(extParams)) {
			LOGGER.warn("extParams is not null, need to htmlUnescape.");
			for (Map.Entry<String, Object> entry: extParams.entrySet()) {
				if(entry.getValue() != null) {
					// Values are turned into Strings, so non-string values come back as their
					// toString form, and null values are left as they are. The extra replace turns
					// a "&#x60" that has no closing semicolon into a backtick, since the unescape
					// leaves that form unchanged; for example "a&#x60b" becomes "a`b".
					String valuetemp = HtmlUtils.htmlUnescape(entry.getValue().toString()).replaceAll("&#x60", "`");
					entry.setValue(valuetemp);
				}
			}
			queryCondition.setExtParam(extParams);
			LOGGER.warn("---------extParams------{}", JsonUtil.toJson(extParams));
			LOGGER.warn("extParams is not null, htmlUnescape is finished.");
		}
	}

	/**
	 * 获取4K除报表外其他部分外的数据
	 */
	public String getExport4KTopnData(@PathParam("dsname") String dsname, @PathParam("type") String type,
									  @PathParam("sortType") String sortType,
									  @PathParam("reportID") String reportID, HttpContext context,
									  String content) throws ServiceException {
		// checkParam parses content itself, and getTemplate parses it a second time on the next
		// line.
		checkParam(sortType, reportID, content);
		SingleReportTemplate template = getTemplate(content);
		QueryConditionDto querycondition = template.getQueryCondition();

		String fileName = template.getName();

		Map<String, String> typePeriod = new HashMap<String, String>();
		typePeriod.put(type, template.getPeriodLabel());

		// 获取导出数据量
		int exportLen = 20000;
		// The export size defaults to 20000. A pageDesc "length" that is a Number is used
		// directly, and any other value is parsed as trimmed text, so "500" gives 500. A value
		// that does not parse, such as "abc" or a missing key read as "null", is logged and the
		// default is kept.
		if (querycondition.getPageDesc() != null && !querycondition.getPageDesc().isEmpty()) {
			try {
				Object length = querycondition.getPageDesc().get("length");
				exportLen = length instanceof Number ? ((Number) length).intValue()
						: Integer.parseInt(String.valueOf(length).trim());
			} catch (NumberFormatException e) {
				// allow to print out a log if can't transfer topN size
				LOGGER.error("Wrong Export Num.");
			}
		}
		ExportReportDataService export = new ExportReportDataService(fileName);
		// The worker writes an .xls file under the export directory, while the client is given the
		// zip name built below.
		String filePathName = getExportPath() + "/" + export.getFn() + ".xls";

		// typeFlag is true only for the types "table" and "line".
		boolean typeFlag = "table".equals(type) || "line".equals(type);

		ExportThreadTopn exportThread = new ExportThreadTopn(export, template, filePathName, sortType, reportID);
		exportThread.setExportLen(exportLen);
		exportThread.setDsname(dsname);
		exportThread.setTypePeriod(typePeriod);
		exportThread.setService(service);
		exportThread.setTypeFlag(typeFlag);

		// The zip name is the part of export.getFn() before its first dot followed by ".zip", so
		// "report.xls" becomes "report.zip".
		String fn = export.getFn().substring(0, export.getFn().indexOf(".")) + ".zip";
		// The entry is stored with status 0 before the thread starts, so the name is already
		// present in fileStatus when the export begins.
		fileStatus.put(fn, 0);
		exportThread.setFileStatus(fileStatus);

		// The thread runs on its own, and this method returns without waiting for it to finish.
		exportThread.start();
		ThrdHttpContext.removeHttpContext();

		fn = encodeFileName(fn);

		return fn;
	}

	/**
	 * Checks run in this order: sortType must be one of the two constants, reportID must map to a
	 * non-null entry in ExportThreadTopn.SHEET_NAME_MAP, the template must parse, its period must
	 * be "w", its name must be a valid file name, and checkQueryCondition must not return a
	 * negative value. Any failure throws code 1032004 with status 400.
	 */
	private void checkParam(String sortType, String reportID, String content) throws ServiceException {
		if (!sortType.equals(SORTINDICATOR) && !sortType.equals(SORTTHRESHOLD)) {
			LOGGER.error("getExport4KTopnData sortType is error:{}", sortType);
			throw generateSvcException("Invalid template name ", "1032004", BAD_REQUEST_STATUS);
		}
		if (ExportThreadTopn.SHEET_NAME_MAP.get(reportID) == null) {
			LOGGER.error("getExport4KTopnData reportID is error:{}", reportID);
			throw generateSvcException("Invalid template name.", "1032004", BAD_REQUEST_STATUS);
		}
		SingleReportTemplate template = getTemplate(content);
		if (template == null) {
			throw generateSvcException("Invalid template name.", "1032004", BAD_REQUEST_STATUS);
		}
		String period = template.getQueryCondition().getPeriod();
		if (!"w".equals(period)) {
			LOGGER.error("getExport4KTopnData export period is not 'w',value:{}",period);
			throw generateSvcException("Invalid template period", "1032004", BAD_REQUEST_STATUS);
		}

		String fileName = template.getName();
		if (isInvalidFileName(fileName)) {
			throw generateSvcException("Invalid template name", "1032004", BAD_REQUEST_STATUS);
		}

		QueryConditionDto querycondition = template.getQueryCondition();
		int ret = checkQueryCondition(querycondition);
		if (ret < 0) {
			throw generateSvcException("Invalid template name", "1032004", BAD_REQUEST_STATUS);
		}
	}

	@Consumes("application/json")
	@Produces("application/json")
	@POST
	@Path("ds/export/bandwidthanalyse")
	public String exportAnalyseData(HttpContext context, String content) throws ServiceException {
		try {
			// A body made of the JSON literal null makes readValue return null, which the check
			// below rejects.
			AnalyseExportTemplate analyseExportTemplate = MAPPER.readValue(content, AnalyseExportTemplate.class);
			if (analyseExportTemplate == null) {
				throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
			}
			LOGGER.error("getAnalyseData: {} ", JsonUtil.toJson(analyseExportTemplate));
			return bandwidthAnalyseService.exportAnalyseData(analyseExportTemplate, fileStatus, getExportPath());
		} catch (IOException e) {
			LOGGER.error("[ServiceException]: exportAnalyseData failed!");
			throw new ServiceException("exportAnalyseData failed!");
		}
	}
		
	@Override
	public String exportAnalyzeGroup(@PathParam("dsname") String dsname, HttpContext context,
			String content) throws ServiceException {
		AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
				AnalyzeReportExtendTemplate.class);
		if (analyzeExtendTemplate == null) {
			throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
		}
		String fileName;
		if("newmodel".equals(analyzeExtendTemplate.getQueryCondition().getModelType())) {
			fileName = addNewModelExportTask("GROUP", analyzeExtendTemplate);
		}else {
			fileName = super.exportAnalyzeGroup(dsname, context, content);
		}
		return fileName;
	}
	
	@Override
	public String exportAnalyzeTopN(@PathParam("dsname") String dsname, HttpContext context,
			String content) throws ServiceException {
		AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
				AnalyzeReportExtendTemplate.class);
		if (analyzeExtendTemplate == null) {
			throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
		}
		String fileName;
		// Same routing as exportAnalyzeGroup, with the task type "TOPN".
		if("newmodel".equals(analyzeExtendTemplate.getQueryCondition().getModelType())) {
			fileName = addNewModelExportTask("TOPN", analyzeExtendTemplate);
		}else {
			fileName = super.exportAnalyzeTopN(dsname, context, content);
		}
		return fileName;
	}
	
	@Override
	public String exportAnalyzeCompare(@PathParam("dsname") String dsname, HttpContext context,
			String content) throws ServiceException {
		AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
				AnalyzeReportExtendTemplate.class);
		if (analyzeExtendTemplate == null) {
			throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
		}
		String fileName;
		// Same routing as exportAnalyzeGroup, with the task type "COMPARE".
		if("newmodel".equals(analyzeExtendTemplate.getQueryCondition().getModelType())) {
			fileName = addNewModelExportTask("COMPARE", analyzeExtendTemplate);
		}else {
			fileName = super.exportAnalyzeCompare(dsname, context, content);
		}
		return fileName;
	}

	@Override
	public String exportAnalyzeRingCompare(@PathParam("dsname") String dsname, HttpContext context,
			String content) throws ServiceException {
		AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
				AnalyzeReportExtendTemplate.class);
		if (analyzeExtendTemplate == null) {
			throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
		}
		String fileName;
		// Same routing as exportAnalyzeGroup, with the task type "INDI_RINGCOMP".
		if("newmodel".equals(analyzeExtendTemplate.getQueryCondition().getModelType())) {
			fileName = addNewModelExportTask("INDI_RINGCOMP", analyzeExtendTemplate);
		}else {
			fileName = super.exportAnalyzeRingCompare(dsname, context, content);
		}
		return fileName;
	}

	@Override
	public String exportAnalyzeSameCompare(@PathParam("dsname") String dsname, HttpContext context,
			String content) throws ServiceException {
		AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
				AnalyzeReportExtendTemplate.class);
		if (analyzeExtendTemplate == null) {
			throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
		}
		String fileName;
		// Same routing as exportAnalyzeGroup, with the task type "INDI_SAMECOMP".
		if("newmodel".equals(analyzeExtendTemplate.getQueryCondition().getModelType())) {
			fileName = addNewModelExportTask("INDI_SAMECOMP", analyzeExtendTemplate);
		}else {
			fileName = super.exportAnalyzeSameCompare(dsname, context, content);
		}
		return fileName;
	}

	@Override
	public String exportAnalyzeIndiCompare(@PathParam("dsname") String dsname, HttpContext context,
			String content) throws ServiceException {
		AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
				AnalyzeReportExtendTemplate.class);
		if (analyzeExtendTemplate == null) {
			throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
		}
		String fileName;
		// Same routing as exportAnalyzeGroup, with the task type "INDI_COMPARE"; only this variant
		// logs the branch it takes and the resulting file name.
		if("newmodel".equals(analyzeExtendTemplate.getQueryCondition().getModelType())) {
			LOGGER.warn("new model type, exportAnalyzeIndiCompare");
			fileName = addNewModelExportTask("INDI_COMPARE", analyzeExtendTemplate);
		}else {
			LOGGER.warn("default exportAnalyzeIndiCompare");
			fileName = super.exportAnalyzeIndiCompare(dsname, context, content);
			LOGGER.warn("fileName:{}", fileName);
		}
		return fileName;
	}

	/**
	 * Builds one handler per request and wires it with the export service, the template, the
	 * export type and the shared fileStatus map. The file name comes from initFileName, and a name
	 * that fails isInvalidFileName aborts with status 500 before anything is queued or registered.
	 */
	private String addNewModelExportTask(String exportType, AnalyzeReportExtendTemplate analyzeExtendTemplate) throws ServiceException {
		NewModelAnalyzeExportHandler newModelAnalyzeExportHandler = new NewModelAnalyzeExportHandler();
		newModelAnalyzeExportHandler.setNewModelAnalyzeExportService(newModelAnalyzeExportService);
		newModelAnalyzeExportHandler.setAnalyzeExtendTemplate(analyzeExtendTemplate);
		newModelAnalyzeExportHandler.setMethodType(exportType);
		newModelAnalyzeExportHandler.setFileStatus(this.fileStatus);
		// The name must be known before the task is queued, because it is both the fileStatus key
		// and the method's return value.
		String fileName = newModelAnalyzeExportHandler.initFileName();
		if(isInvalidFileName(fileName)) {
			throw new ServiceException("Query error...", 500);
		}
		// Status 0 is stored before the task is queued, so the entry already exists by the time
		// the handler can update it.
		this.fileStatus.put(fileName, 0);
		LOGGER.warn("fileName {}",fileName);
		// The task runs later on the export manager, so the name returned below refers to an
		// export that has not yet finished.
		ExportReportManager.getInstance().addExportTask(newModelAnalyzeExportHandler);
		return fileName;
	}

}

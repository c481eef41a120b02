/*
 * Relays report export requests from the web tier to the report backend over REST.
 * exportCommonReport validates the template JSON and narrows each query to the requesting user's
 * city when the region service reports one. It then copies the bspsession cookie value into every
 * query condition and posts the result. getTotalRecords copies the session into a single query
 * condition, posts it and logs the outcome, while getExportTaskNum reads the current export
 * concurrency count locally. The area narrowing edits the deserialized template in place through
 * ConditionUtils and falls back to the unmodified template for the iweb data source, for new-model
 * queries and for a query without a resource type.
 */
package com.misara.website.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.TaskNumResp;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.dto.Bases;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.ExportTaskNumMgmt;
import com.misara.app.report.handler.autoexporttask.bean.ExportResultInfo;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.sysconfig.module.util.ModelSrvUtil;
import com.misara.website.app.report.service.common.ExportOperationLogUtil;
import com.misara.website.app.report.service.common.ParamCheck;
import com.misara.website.app.report.service.inf.IExportReportService;
import com.misara.website.app.report.service.inf.IRegionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 导出报表
 */
@Component("exportReportWebsiteService")
public class ExportReportService implements IExportReportService {
    /**
     * ossLog
     */
    private static final Logger LOGGER = OssLogFactory.getLogger(ExportReportService.class);

    /**
     * 分组操作符
     */
    private static final String OPER_GROUP_BY = "GroupBy";

    /**
     * BASE名称
     */
    private static final String BASE_NAME = "City";

    private static final int NUM_400 = 400;

    /**
     * Supplies the user's city name; a null city means no area filter is added.
     */
    @Autowired
    private IRegionService regionService;

    /**
     * Initial StringBuilder capacity for the total-records URL; the builder grows past it when
     * dsName is long.
     */
    private static final int URL_LENGTH_CAPACITY = 100;

    /**
     * A null or invalid parameter (checked less the double quotes of its JSON) returns a finished
     * result with error code 10000 instead of throwing. Unparseable JSON or a template with no
     * contents throws with status 400.
     */
    @Override
    public String exportCommonReport(HttpContext context, String exportReportTemplate) throws ServiceException {
        if (null == exportReportTemplate || ParamCheck.checkParaInvalid(StringUtils.remove(exportReportTemplate, '"')))
        {
            ExportResultInfo exportResultInfo = new ExportResultInfo();
            exportResultInfo.setFinished(true);
            exportResultInfo.setSessionId("");
            LOGGER.warn("[NULL]param is null");
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }
        boolean  valid = true;
        try {
            // This parse only validates; addAreaFilter and setBspSession each parse the string
            // again.
            ExportReportTemplate template = JsonUtil.fromJson(exportReportTemplate, ExportReportTemplate.class);
            if (null == template || null == template.getExportReportContents()
                    || template.getExportReportContents().isEmpty())
            {
                valid = false;
            }
        }catch(IllegalArgumentException e) {
            throw new ServiceException("bad request", NUM_400);
        }

        // The throw sits outside the try, so only JsonUtil's IllegalArgumentException is mapped
        // inside it, and an empty or missing contents list gets the same 400.
        if (!valid) {
            throw new ServiceException("bad request", NUM_400);
        }
        
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");

        // The area filter runs first as a string round trip; the session is then set on a fresh
        // parse of that string, so both edits reach the posted JSON.
        String tmExportReportTemplate = addAreaFilter(context, exportReportTemplate);
        ExportReportTemplate template = setBspSession(context, tmExportReportTemplate);
        restfulParametes.setRawData(JsonUtil.toJson(template));
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/basicreport/export/commonreport", restfulParametes);
        if (response != null)
        {
            // A response with no content is recorded as a failed export in the operation log, and
            // null is still returned to the caller.
            if(response.getResponseContent() == null){
                ExportOperationLogUtil.addExportOperationLog(context.getHttpServletRequest(),
                    "Failed to get export file name",false);
            }
            return response.getResponseContent();
        }
        // A null response returns null and writes no operation-log entry.
        return null;
    }
    
    /**
     * Every cookie segment containing bspsession overwrites the session on all contents, so the
     * last match wins. The value is everything after the first '=', or the whole segment when it
     * has no '=' (indexOf -1 plus 1 gives 0). A missing cookie header gives one empty segment and
     * no change.
     */
    private ExportReportTemplate setBspSession(HttpContext context, String tmExportReportTemplate)
    {
        ExportReportTemplate template = JsonUtil.fromJson(tmExportReportTemplate, ExportReportTemplate.class);
        String cookie = context.getHttpServletRequest().getHeader("cookie");
        String[] split = StringUtils.defaultString(cookie).split(";");
        for (String temKey : split) {
            if (temKey.contains("bspsession")) {
                for (ExportReportContent content : template.getExportReportContents()) {
                    content.getSingleReportTemplate().getQueryCondition()
                        .setSession(temKey.substring(temKey.indexOf('=') + 1));
                }
            }
        }
        return template;
    }
    
    /**
     * The input string is returned untouched when the user has no city, when the data source is
     * iweb, or when a content reached in the loop is a newmodel query or has no resource type. In
     * that last case, edits already made to earlier contents are dropped with the object. Contents
     * with no query condition are skipped, and otherwise the edited object is serialized again.
     */
    private String addAreaFilter(HttpContext context, String exportReportTemplate) 
        throws ServiceException {
        
        String area = regionService.getUserCityName(context.getHttpServletRequest());
        if (area == null)
        {
            return exportReportTemplate;
        }
        ExportReportTemplate exportReportTemplateObj = JsonUtil.fromJson(exportReportTemplate, ExportReportTemplate.class);
        String dsName = exportReportTemplateObj.getDsName();
        if("iweb".equalsIgnoreCase(dsName))
        {
            return exportReportTemplate;
        }
        List<ExportReportContent> contents = exportReportTemplateObj.getExportReportContents();
        for (ExportReportContent c : contents)
        {
            SingleReportTemplate template = c.getSingleReportTemplate();
            QueryConditionDto queryCondition = template.getQueryCondition();
            if (queryCondition == null)
            {
                continue;
            }
            if("newmodel".equalsIgnoreCase(queryCondition.getModelType()))
            {
                return exportReportTemplate;
            }
            if (addArea(area, queryCondition))
            {
                return exportReportTemplate;
            }
        }
        return JsonUtil.toJson(exportReportTemplateObj);
    }
    
    /**
     * Returns true only when no resource type id is found, which tells the caller to keep the
     * original template. Otherwise it edits the query in place and returns false. An empty
     * pcondition list is replaced by a new list, so the appended condition has a place to go.
     */
    private boolean addArea(String area, QueryConditionDto queryCondition)
    {
        List<XCondition> pConditions = queryCondition.getPcondition();
        if (CollectionUtils.isEmpty(pConditions))
        {
            queryCondition.setPcondition(new ArrayList<>());
        }
        String resTypeId = ConditionUtils.getResTypeId(queryCondition);
        if (resTypeId == null)
        {
            return true;
        }
        String areaProperty = String.valueOf(ModelSrvUtil.getInstance().getAreaProperty(Integer.parseInt(resTypeId)));
        boolean hasArea = false;
        boolean hasOcondition = false; 
        // The OCondition pass runs while hasOcondition is still false, so matching bases get a
        // like filter; the flag turns true only afterwards, for the pcondition pass.
        if ((queryCondition.getOcondition() != null) && (queryCondition.getOcondition().size() != 0)) {
            hasArea = isHasSetOConditionArea(area, queryCondition, resTypeId, areaProperty, hasOcondition);
            hasOcondition = true;
        }
        // hasArea from the OCondition pass is carried in, so a match there prevents a new
        // pcondition from being appended even when no pcondition matches.
        hasArea = isHasArea(area, queryCondition, areaProperty, hasArea, hasOcondition);
        if (!hasArea)
        {
            // The appended condition uses CSLCT when OConditions exist and like otherwise, with no
            // group-by nesting.
            queryCondition.getPcondition()
                .add(ConditionUtils.createXCondition(Integer.parseInt(areaProperty), Integer.parseInt(resTypeId),
                    area, false, hasOcondition));
        }

        return false;
    }

    /**
     * hasArea is not reset between OConditions, so after one OCondition has an area base, later
     * ones without one get no City base. An added base goes under the key "City" and replaces any
     * existing entry with that key.
     */
    private boolean isHasSetOConditionArea(String area, QueryConditionDto queryCondition, String resTypeId,
            String areaProperty, boolean hasOcondition) {
        boolean hasArea = false;
        // 如果包含OCondition分组则判断OCondition
        for (OCondition oCondition : queryCondition.getOcondition()) {
            //校正为空的bases
            if (oCondition.getBases() == null || oCondition.getBases().size() == 0) {
                // An empty map has no base to match, so such an OCondition gets the City base
                // whenever hasArea is still false.
                oCondition.setBases(new HashMap<>());
            }
            for (Map.Entry<String, Bases> entry : oCondition.getBases().entrySet())
            {
                Bases bases = entry.getValue();
                if (areaProperty.equals(bases.getId()))
                {
                    bases.setCondition(ConditionUtils.getAreaCondition(area, false, hasOcondition));
                    hasArea = true;
                }
            }
            if (!hasArea)
            {
                oCondition.getBases()
                    .put(BASE_NAME, ConditionUtils.createAreaBases(area, resTypeId, areaProperty));
            }
        }
        return hasArea;
    }

    /**
     * Only the first pcondition whose name equals the area property id is edited, and its old
     * condition is replaced. It gets an && GroupBy wrapper around a CSLCT filter when OConditions
     * exist and its current operator is GroupBy, and a plain like filter otherwise. With no match,
     * the incoming hasArea is returned unchanged.
     */
    private boolean isHasArea(String area, QueryConditionDto queryCondition, String areaProperty, boolean hasArea,
            boolean hasOcondition) {
        boolean tmpHasArea = hasArea;
        for (XCondition pCondition : queryCondition.getPcondition())
        {
            if (!areaProperty.equals(pCondition.getName()))
            {
                continue;
            }
            if (hasOcondition && (pCondition.getCondition() != null) 
                    && OPER_GROUP_BY.equals(pCondition.getCondition().getOperator()))
            {
                // X轴有分组条件则增加多一层Y轴的城市分组条件
                pCondition.setCondition(ConditionUtils.getAreaCondition(area, true, true));
            }
            else
            {
                pCondition.setCondition(ConditionUtils.getAreaCondition(area, false, false));
            }
            tmpHasArea = true;
            break;
        }
        return tmpHasArea;
    }
    
    /**
     * 获取报表的总行数
     * 
     * @param context
     *            http上下文
     * @param dsName
     *            数据源名称如iweb
     * @param queryCondition
     *            queryCondition(json格式)
     * @return 相应报表的总行数
     * @throws ServiceException
     *             参数为空或非法,抛出异常
     */
    @Override
    public String getTotalRecords(HttpContext context, String dsName, String queryCondition) throws ServiceException
    {
        // Invalid parameters (the condition checked less the double quotes of its JSON) throw
        // "1000006" with status 400. Unlike the export path, only the first "bspsession" cookie
        // segment is used.
        if (null == dsName || ParamCheck.checkParaInvalid(dsName) || null == queryCondition
            || ParamCheck.checkParaInvalid(StringUtils.remove(queryCondition, '"')))
        {
            LOGGER.warn("[NULL]param is null");
            throw new ServiceException("1000006", NUM_400);
        }
        String newQueryCondition;
        try {
            QueryConditionDto queryConditionDto = JsonUtil.fromJson(queryCondition, QueryConditionDto.class);
            String cookie = context.getHttpServletRequest().getHeader("cookie");
            String[] split = StringUtils.defaultString(cookie).split(";");
            for (String temKey : split) {
                if (temKey.contains("bspsession")) {
                    queryConditionDto.setSession(temKey.substring(temKey.indexOf('=') + 1));
                    break;
                }
            }
            newQueryCondition = JsonUtil.toJson(queryConditionDto);
        }catch(IllegalArgumentException e) {
            LOGGER.warn("incorrect param");
            throw new ServiceException("1000006", NUM_400);
        }

        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(newQueryCondition);
        
        StringBuilder url = new StringBuilder(URL_LENGTH_CAPACITY);
        // dsName is appended to the path as given; for example "iweb" gives
        // .../export/totalrecords/iweb.
        url.append("/rest/utrafficreportservice/v1/basicreport/export/totalrecords").append("/").append(dsName);
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                url.toString(), restfulParametes);
        
        if (response != null)
        {
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}",response.getResponseContent());
            // A body of "-1" is logged as a failed total-records query, and any other body,
            // including null, is logged as a success.
            if("-1".equals(response.getResponseContent())){
                ExportOperationLogUtil.addQueryTotalRecordsOperationLog(context.getHttpServletRequest(),false);
            }
            else{
                ExportOperationLogUtil.addQueryTotalRecordsOperationLog(context.getHttpServletRequest(),true);
            }
            return response.getResponseContent();
        }
        // A null response yields "0" as the count.
        return "0";
    }

    @Override
    public TaskNumResp getExportTaskNum()
    {
        // Reads the live count from the shared task-number manager on each call.
        int exportTaskNum = ExportTaskNumMgmt.getInstance().getConcurrencyTaskNum();
        LOGGER.warn("get running export task thread number:{}", exportTaskNum);
        TaskNumResp taskNumResp = new TaskNumResp();
        taskNumResp.setTaskNum(exportTaskNum);
        return taskNumResp;
    }
    
    
}

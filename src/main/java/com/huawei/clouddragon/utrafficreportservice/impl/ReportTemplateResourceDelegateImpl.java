/*
 * Serves the report-template REST operations by checking or HTML-escaping request values and then
 * handing them to the injected IReportTemplateService, which does the real work. Create, modify
 * and export read the raw servlet request body through one shared helper, and a missing stream or
 * an IOException ends in the same service exception. Free-text inputs are NFKC-normalized and
 * matched against character-class regexes (checkValue, checkParam) before any escaping, so the
 * checks see the raw text. The two updates that change report visibility or column widths also
 * write a localized operation-log entry that records success or failure.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportTemplateResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.app.sbf.report.service.inf.IReportTemplateService;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.common.util.UUIDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

/**
 * Spring bean with no per-request state besides the injected service, so the one default singleton
 * instance serves all requests.
 */
@Component
public class ReportTemplateResourceDelegateImpl implements ReportTemplateResourceDelegate
{
    /**
     * Message passed to generateSvcException when the request body cannot be obtained or read, and
     * when delTemplateContent receives no ids.
     */
    public static final String SERVLET_REQUEST_FAIL = "get servlet request fail.";

    /**
     * Message carried by every ServiceException that checkParam throws.
     */
    public static final String BAD_PARAM = "bad_param";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportTemplateResourceDelegateImpl.class);
    /** 
     * 错误码：无效参数
     */
    private static final int BAD_CODE = 400;

    /**
     * Error code attached to every validation failure in checkParam and checkValue.
     */
    private static final int BAD_PARAM_CODE = 403;

    /**
     * Injected by Spring; all template work is delegated to this service.
     */
    @Autowired
    private IReportTemplateService reportTemplateService;

    /**
     * Chooses one of three lookups. A recognized dsName wins and selects templates by model type;
     * otherwise a blank name returns every template; otherwise the escaped path and name act as a
     * filter. For example, dsName "iweb" with any name goes to the model-type query, while dsName
     * "other" with name "  " returns all templates. checkDsName logs an unrecognized dsName, and
     * the call then falls through to the name-based branches.
     */
    @Override
    public Map<String, ReportTemplateNew> getReportTemplate(HttpContext context, String path, String name,
            String dsName, String modelType) throws ServiceException
    {

        if (null != dsName && (this.checkDsName(dsName)))
        {
            return this.reportTemplateService.getReportTemplateByModelType(dsName, modelType);
        }

        if (null == name || "".equals(name.trim()))
        {
            return this.reportTemplateService.getReportTemplates();
        }

        return this.reportTemplateService.getReportTemplates(HtmlUtils.htmlEscape(path), HtmlUtils.htmlEscape(name));
    }

    /**
     * Does the same name/path lookup as getReportTemplate, but reads it from a JSON body and has
     * no data-source branch. Any key other than "name" or "path" is rejected:
     * {"name":"a","type":1} throws, while {} returns all templates.
     */
    @Override
    public Map<String, ReportTemplateNew> getReportTemplatePost(HttpContext context, String requestBody)
            throws ServiceException
    {
        LOGGER.info("start to do updateColumnWidth, request is ", requestBody);
        String path;
        String name;
        if (null == requestBody || requestBody.isEmpty())
        {
            return this.reportTemplateService.getReportTemplates();
        }
        else
        {
            @SuppressWarnings("unchecked")
            Map<String, Objects> requestBodyMap = JsonUtil.fromJson(requestBody, Map.class);
            for (Map.Entry<String, Objects> entry : requestBodyMap.entrySet())
            {
                if (!"name".equals(entry.getKey()) && !"path".equals(entry.getKey()))
                {
                    LOGGER.error("incorrect param");
                    throw new ServiceException("1000006", BAD_CODE);
                }
            }
            // Absent keys become empty strings, so a missing name is handled like a blank one
            // below.
            path = Objects.toString(requestBodyMap.get("path"), "");
            name = Objects.toString(requestBodyMap.get("name"), "");
            if (null == name || "".equals(name.trim()))
            {
                return reportTemplateService.getReportTemplates();
            }
            // Checks run only once a non-blank name is present, and before HTML escaping. The
            // pattern needs at least one character, so a body with a name but no path fails on the
            // path check.
            checkValue(name, "getReportTemplatePost name has special chars.");
            checkValue(path, "getReportTemplatePost path has special chars.");
            return reportTemplateService.getReportTemplates(HtmlUtils.htmlEscape(path), HtmlUtils.htmlEscape(name));

        }
    }

    @Override
    public Boolean saveGroupInfo(HttpContext context, String reportId, String groupInfo) throws ServiceException
    {
        return reportTemplateService.saveGroupInfo(groupInfo, reportId);
    }

    @Override
    public List<String> getAllReportTemplates(HttpContext context) throws ServiceException
    {
        return this.reportTemplateService.getAllReportTemplates();
    }

    @Override
    public Map<String, ReportTemplateNew> getCustomReportTemplates(HttpContext context, String period,
            String domain, String modelType, String userdefineFlag) throws ServiceException
    {

        return this.reportTemplateService.getCustomReportTemplates(period, domain, modelType, userdefineFlag);
    }

    /**
     * Passes the request body stream to the service as the template content, together with the
     * escaped metadata; the int type is passed unchanged. A null stream from the helper and an
     * IOException from the service both end in the same service exception.
     */
    @Override
    public String createReportTemplate(HttpContext context, String path, String name, int type, String ds,
            String dsbasicurl, String modelType, String userdefineFlag) throws ServiceException
    {
        InputStream in = getReportTemplateContentByHttpRequest(context);

        if (null != in)
        {
            try
            {
                return this.reportTemplateService.createReportTemplate(HtmlUtils.htmlEscape(path),
                        HtmlUtils.htmlEscape(name), type, HtmlUtils.htmlEscape(ds), HtmlUtils.htmlEscape(dsbasicurl),
                        HtmlUtils.htmlEscape(modelType), HtmlUtils.htmlEscape(userdefineFlag), context, in);

            }
            catch (IOException e)
            {
                throw this.reportTemplateService.generateSvcException(SERVLET_REQUEST_FAIL, "3000030",
                        599);
            }
        }
        throw this.reportTemplateService.generateSvcException(SERVLET_REQUEST_FAIL, "3000030",
                599);
    }

    /**
     * Proceeds only if the request stream can be obtained. The service then writes the export
     * through the context, and the method returns null.
     */
    @Override
    public String export(HttpContext context) throws ServiceException
    {
        InputStream in = getReportTemplateContentByHttpRequest(context);

        if (null != in)
        {
            try
            {

                this.reportTemplateService.exportTemplates(context);
                return null;
            }
            catch (IOException e)
            {
                throw this.reportTemplateService.generateSvcException(SERVLET_REQUEST_FAIL, "3000030",
                        599);
            }
        }
        throw this.reportTemplateService.generateSvcException(SERVLET_REQUEST_FAIL, "3000030",
                599);
    }

    /**
     * Takes a comma-separated id list and checks each id with UUIDUtils.checkUuid before any
     * deletion. It then deletes them all in one service call and returns 0. Per String.split,
     * "a,b," yields two ids, while "a,,b" yields an empty middle id that goes to checkUuid. A null
     * or blank ids string gets the same service exception as a failed body read.
     */
    @Override
    public Integer delTemplateContent(HttpContext context, String ids) throws ServiceException
    {

        if (StringUtils.isNotBlank(ids))
        {
            String[] idsArr = ids.split(",");
            List<String> reportlist = new ArrayList<String>(idsArr.length);
            for (String id : idsArr)
            {
                UUIDUtils.checkUuid(id);
                reportlist.add(id);
            }
            this.reportTemplateService.deleteReportTemplate(reportlist, context);
            return 0;
        }
        throw this.reportTemplateService.generateSvcException(SERVLET_REQUEST_FAIL, "3000030",
                599);
    }

    @Override
    public Map<String, String> getReportTemplatesAndSpecPaths(HttpContext context, String pathName)
            throws ServiceException
    {

        return this.reportTemplateService.getReportTemplatesAndSpecPaths(pathName);
    }

    @Override
    public List<String> getSpecPath(HttpContext context, String name) throws ServiceException
    {

        return this.reportTemplateService.getSpecPaths(HtmlUtils.htmlEscape(name));
    }

    /**
     * Only the target path name is escaped; the report ids go to the service as given, along with
     * the context.
     */
    @Override
    public void moveReportToPath(HttpContext context, String pathName, List<String> reportIDs) throws ServiceException
    {

        this.reportTemplateService.putReportTemplatesToPath(reportIDs, HtmlUtils.htmlEscape(pathName), context);

    }

    @Override
    public Map<String, String> getTemplateContent(HttpContext context, String id) throws ServiceException
    {

        // The id must pass the UUID check before any content is fetched.
        UUIDUtils.checkUuid(id);
        return this.reportTemplateService.getReportTemplateContent(id);
    }

    /**
     * Checks the id before touching the request body, so a bad id fails without reading the
     * stream. A null name is forwarded as null instead of being escaped.
     */
    @Override
    public String modifyTemplateContent(HttpContext context, String id, String name) throws ServiceException
    {

        UUIDUtils.checkUuid(id);
        InputStream in = getReportTemplateContentByHttpRequest(context);
        if (null != in)
        {
            try
            {

                return this.reportTemplateService.modifyReportTemplate(id,
                        null == name ? null : HtmlUtils.htmlEscape(name), context, in);
            }
            catch (IOException e)
            {
                throw this.reportTemplateService.generateSvcException(SERVLET_REQUEST_FAIL, "3000030",
                        599);
            }

        }
        throw this.reportTemplateService.generateSvcException(SERVLET_REQUEST_FAIL, "3000030",
                599);
    }

    /**
     * Returns the raw servlet request body stream. If getInputStream throws, it logs and returns
     * null, and callers treat that null as a read failure.
     */
    private InputStream getReportTemplateContentByHttpRequest(HttpContext context)
    {
        try
        {
            return context.getHttpServletRequest().getInputStream();
        }
        catch (IOException e)
        {
            LOGGER.error("get servlet request fail. IOException.");
            return null;
        }

    }

    @Override
    public List<DomainReport> showAllReport(HttpContext context, String dataSource, String modelType)
            throws ServiceException
    {
        return reportTemplateService.showAllReport(dataSource, modelType);
    }

    /**
     * Parses a JSON array of DomainReport into a mutable list and sends it to the service in one
     * call. An empty array such as "[]" returns false without calling the service or writing an
     * operation log, and a null body throws with BAD_CODE. Otherwise a WARNING-level operation log
     * is written for both outcomes, with its result taken from the service's flag.
     */
    @Override
    public Boolean updateAllReport(HttpContext context, String requestBody) throws ServiceException
    {
        LOGGER.info("start to updateAllReport,request is", requestBody);
        if (null != requestBody)
        {
            DomainReport[] reportArr = JsonUtil.fromJson(requestBody, DomainReport[].class);
            List<DomainReport> reportList = new ArrayList<DomainReport>(Arrays.asList(reportArr));
            if (reportList.isEmpty())
            {
                LOGGER.error("There is no report");
                return false;
            }
            boolean flag = reportTemplateService.updateAllReport(reportList);
            LogResult result = flag? LogResult.SUCCESSFUL:LogResult.FAILURE;
            Locale loc = SysEnvironment.getLocale();
            String targetObj = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.visible.object", loc);
            String sourceName = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.visible.source", loc);
            String operationName = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.visible.operation",
                    loc);
            String detailInfo = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.visible.details", loc);
            OperationLogUtils.writeLogString(context.getHttpServletRequest(), LogLevel.WARNING,
                    targetObj, sourceName, operationName, detailInfo, result);
            LOGGER.info("do updateAllReport {}", flag ? "sucess" : "faild");
            return flag;
        }
        else 
        {
            throw new ServiceException("the report is null.",BAD_CODE);
        }
    }

    /**
     * Parses one ColumnWidth from JSON and runs checkParam before the service update. It then
     * writes an operation log and returns the flag as the string "true" or "false".
     */
    @Override
    public String updateColumnWidth(HttpContext context, String requestBody) throws ServiceException
    {
        LOGGER.info("start to do updateColumnWidth, request is ", requestBody);

        if (null == requestBody || requestBody.isEmpty())
        {
            LOGGER.error("columnWidth is null");
            throw new ServiceException("the report is null.");
        }
        ColumnWidth columnWidth = JsonUtil.fromJson(requestBody, ColumnWidth.class);
        checkParam(columnWidth);
        boolean flag = reportTemplateService.updateColumnWidth(columnWidth);
        LogResult result = flag? LogResult.SUCCESSFUL:LogResult.FAILURE;
        Locale loc = SysEnvironment.getLocale();
        String targetObj;
        String sourceName;
        String operationName;
        String detailInfo;
        // A non-empty extend1 selects the statistics message keys for the log entry; otherwise the
        // column-width keys are used. An empty extend1 never gets here, because checkParam's
        // pattern needs at least one character.
        if(null != columnWidth.getExtend1() && !columnWidth.getExtend1().isEmpty()) {
            targetObj = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.statistics.object", loc);
            sourceName = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.statistics.source", loc);
            operationName = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.statistics.operation",
                    loc);
            detailInfo = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.statistics.details", loc);
        }else {
            targetObj = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.columnWidth.object", loc);
            sourceName = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.columnWidth.source", loc);
            operationName = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.columnWidth.operation",
                    loc);
            detailInfo = ResourceUtil.getMessage("com.ralledor.app.sbf.ui.main.oplog.report.columnWidth.details", loc);
        }
        OperationLogUtils.writeLogString(context.getHttpServletRequest(), LogLevel.WARNING,
                targetObj, sourceName, operationName, detailInfo, result);
        LOGGER.info("do updateColumnWidth ,{}", flag ? "sucess" : "faild");
        return flag ? "true" : "false";
    }

    /**
     * Requires id and resTypeId, and rejects any field whose NFKC-normalized text is empty or
     * contains a listed punctuation character; columnsWidth and extend1 are checked only when
     * present. Normalizing first folds compatibility forms, so a full-width dollar sign becomes
     * '$' and is rejected. Every failure throws BAD_PARAM with BAD_PARAM_CODE.
     */
    private void checkParam(ColumnWidth columnWidth) throws ServiceException
    {
        if (null == columnWidth.getId() || null == columnWidth.getResTypeId())
        {
            LOGGER.error("checkParam faild. id of param is null or restypeId of param is null");
            throw new ServiceException(BAD_PARAM, BAD_PARAM_CODE);
        }
        String regex = "^[^\\/\\\\:\"';^\\|&\\[\\]\\`~@#$%\\*\\?<>\\(\\)\\.!]+$";
                
        Pattern pattern = Pattern.compile(regex);
        if(null != columnWidth.getId()
                && !pattern.matcher(Normalizer.normalize(columnWidth.getId(), Normalizer.Form.NFKC)).matches()) {
            LOGGER.error("checkParam faild. id of param has special chars.");
            throw new ServiceException(BAD_PARAM, BAD_PARAM_CODE);
        }
        if(null != columnWidth.getResTypeId()
                && !pattern.matcher(Normalizer.normalize(columnWidth.getResTypeId(), Normalizer.Form.NFKC)).matches()) {
            LOGGER.error("checkParam faild. resTypeId of param has special chars.");
            throw new ServiceException(BAD_PARAM, BAD_PARAM_CODE);
        }
        // This pattern leaves '.' out of the forbidden set, so a columnsWidth such as "120.5"
        // passes, where the same text would fail for id or extend1.
        Pattern columnsWidthPattern = Pattern.compile("^[^\\/\\\\:\"';^\\|&\\[\\]\\`~@#$%\\*\\?<>\\(\\)\\!]+$");
        if(null != columnWidth.getColumnsWidth()
                && !columnsWidthPattern.matcher(Normalizer.normalize(columnWidth.getColumnsWidth(), Normalizer.Form.NFKC)).matches()) {
            LOGGER.error("checkParam faild. columnWidth of param has special chars.");
            throw new ServiceException(BAD_PARAM, BAD_PARAM_CODE);
        }
        if(null != columnWidth.getExtend1() && 
                !pattern.matcher(Normalizer.normalize(columnWidth.getExtend1(), Normalizer.Form.NFKC)).matches()) {
            LOGGER.error("checkParam faild. extend1 of param has special chars.");
            throw new ServiceException(BAD_PARAM, BAD_PARAM_CODE);
        }

    }

    /**
     * Accepts only the exact, case-sensitive names "Misara" and "iweb". Any other value, such as
     * "IWEB", is logged and returns false.
     */
    private boolean checkDsName(String dsName)
    {

        if (dsName.equals("Misara") || dsName.equals("iweb"))
        {
            return true;
        }
        else
        {
            LOGGER.warn("data source name is not exist,return all report template");
            return false;
        }

    }

    /**
     * 校验值是否合法.
     * @param value 需要校验的值.
     */
    private void checkValue(String value,String description) throws ServiceException {
        // Forbids a smaller set of characters than checkParam, so names and paths may contain '/',
        // '.', '(' or '#'. An empty value still fails, because at least one character is required.
        String regex = "^[^\"';^\\|&$\\[\\]\\`<>]+$";
       
        Pattern pattern = Pattern.compile(regex);
        // Normalizing before matching means full-width forms of the listed characters are compared
        // as their ASCII forms.
        String newValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
        if(!pattern.matcher(newValue).matches()) {
            LOGGER.error("checkValue faild. {}",description);
            throw new ServiceException("bad_value", BAD_PARAM_CODE);
        }
    }

    @Override
    public List<ColumnWidth> queryColumnWidth(HttpContext context) throws ServiceException
    {
        return reportTemplateService.queryColumnWidth();
    }

}

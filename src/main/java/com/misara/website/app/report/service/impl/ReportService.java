/*
 * Forwards report requests to a backend REST data-source API and returns the backend's response
 * body as a string. Most public methods follow one pattern: they check the data-source name with
 * ParamCheck, and some also check the JSON body by parsing it into a DTO. They then build a URL
 * from BASICREPORT_DS_URL, the name and a suffix, send it through a new RestAdapter, and return
 * the response content, or null when no response object comes back. createQueryCondition is
 * different: it reads the servlet body through getRawContent, may add the user's city as an area
 * filter, copies the bspsession cookie value into the condition, and passes the resulting JSON to
 * the injected delegate. The only shared state is the injected beans and the static Jackson
 * mapper.
 */
package com.misara.website.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;
import com.google.json.JsonSanitizer;
import com.huawei.baize.resource.jpath.util.StringEscapeUtils;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.delegate.BasicReportServiceDelegate;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.reportservice.util.TimeFormatUtil;
import com.ralledor.app.sbf.report.bean.NewModelQueryConditionDTO;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.Bases;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.resource.pojo.SolutionConfigVo;
import com.misara.app.report.util.AreaUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.sysconfig.module.util.ModelSrvUtil;
import com.misara.website.app.report.service.check.ParameterCheckUtil;
import com.misara.website.app.report.service.common.ExportOperationLogUtil;
import com.misara.website.app.report.service.common.MetadataReqDto;
import com.misara.website.app.report.service.common.MetadataResource;
import com.misara.website.app.report.service.common.ParamCheck;
import com.misara.website.app.report.service.inf.IRegionService;
import com.misara.website.app.report.service.inf.IReportService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletInputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean registered as "reportService". The two injected fields are only set when the
 * container creates the instance.
 */
@Component("reportService")
public class ReportService implements IReportService
{
    /**
     * 参数非法错误信息
     */
    public static final String PARAM_IS_INVALID_MSG = "[NULL]param is invalid";

    /**
     * 参数非法错误码
     */
    public static final String EXCEPTION_CODE = "1000006";

    /**
     * 基础报表数据源地址
     */
    public static final String BASICREPORT_DS_URL = "/rest/utrafficreportservice/v1/basicreport/ds/";

    /**
     * Log template with one placeholder, which most proxy methods fill with the raw backend
     * response body.
     */
    public static final String DATA_BY_RESP = "[Commoninfo]: look flow data by resp: {}";

    /**
     * Error id used for rejected parameters from queryData onward. The analyze, export-analyse and
     * query-condition methods use EXCEPTION_CODE instead.
     */
    public static final String ERROR_CODE = "3000030";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportService.class);

    /**
     * Shared Jackson mapper, used only by validParam. It is never reconfigured after construction,
     * so sharing it across request threads is fine.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Charset that getRawContent uses to decode the request body bytes.
     */
    private static final String CAHRSET_UTF8 = "UTF-8";

    /**
     * Map key under which buildQueryConditionWithAreaAndOcondition adds a new area base to an
     * OCondition that has none matching the area property.
     */
    private static final String BASE_NAME = "City";

    /**
     * Operator value that marks a p-condition as grouped in handlePCondition.
     */
    private static final String OPER_GROUP_BY = "GroupBy";

    /**
     * Header name that queryData copies from the backend response onto the outgoing response. The
     * same text appears as a literal when queryData forwards the request header.
     */
    private static final String IWEB_REQUEST_KEY = "iwebRequestKey";

    /**
     * 新建StringBuilder初始容量
     */
    private static final int STRING_BUILDER_CAPACITY = 100;

    /**
     * 读取请求体的缓冲区大小
     */
    private static final int READ_BUFFER_SIZE = 4096;

    /**
     * Used only by addAreaFilter, to resolve the city of the user making the request.
     */
    @Autowired
    private IRegionService regionService;

    /**
     * Receives the condition JSON built by createQueryCondition and the raw body from
     * createQueryThresholdCondition.
     */
    @Autowired
    private BasicReportServiceDelegate delegate;

    /**
     * Checks only that the text deserializes as cls. Every caller discards the parsed object and
     * forwards the original string unchanged. Any IOException from Jackson, such as malformed JSON
     * or a type mismatch, becomes a ServiceException with EXCEPTION_CODE and status 400, and the
     * cause is not kept.
     */
    private static <T> T validParam(String param, Class<T> cls)
            throws ServiceException
    {
        try
        {
            return MAPPER.readValue(param, cls);
        }
        catch (IOException e)
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
    }

    /**
     * Rejects a bad data-source name, checks the body as AnalyzeDataReqDto, and posts it
     * unchanged. For dsname "flow" the target is
     * "/rest/utrafficreportservice/v1/basicreport/ds/flow/analyze/compare".
     */
    @Override
    public String queryAnalyzeCompare(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        // The return value is ignored; only the exception on failure matters here.
        validParam(content, AnalyzeDataReqDto.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        // The original content string is what gets sent, not a re-serialized DTO, so fields the
        // DTO does not model still reach the backend.
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/compare");
        // A new RestAdapter is created for each call around the client returned by
        // RestfulBackendProxy.
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        // A null response gives null to the caller rather than an error. An exception thrown by
        // post propagates out of the method.
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Same flow as queryAnalyzeCompare, but the body must parse as AnalyzeReportExtendTemplate and
     * goes to the "/analyze/compare/export" suffix.
     */
    @Override
    public String exportAnalyzeCompare(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeReportExtendTemplate.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/compare/export");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Group analysis query. The body is checked as AnalyzeDataReqDto and posted to
     * "{dsname}/analyze/group".
     */
    @Override
    public String queryAnalyzeGroup(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeDataReqDto.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/group");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Export of the group analysis. The body is checked as AnalyzeReportExtendTemplate and posted
     * to "{dsname}/analyze/group/export".
     */
    @Override
    public String exportAnalyzeGroup(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeReportExtendTemplate.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/group/export");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Indicator comparison. The body is checked as AnalyzeDataReqDto and posted to
     * "{dsname}/analyze/indicator/compare".
     */
    @Override
    public String analyzeIndicatorCompare(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeDataReqDto.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/indicator/compare");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Reads the servlet request body, up to the declared Content-Length, then decodes it as UTF-8,
     * applies NFKC normalization and runs it through JsonSanitizer. The stream is consumed and
     * closed here, so each request can read its body only once; each path in this class calls this
     * at most once per request. An IOException yields "" instead of an exception.
     */
    private String getRawContent(HttpContext context)
    {
        byte[] b = new byte[0];
        ServletInputStream in = null;
        try
        {
            in = context.getHttpServletRequest().getInputStream();
            int len = context.getHttpServletRequest().getContentLength();
            // The servlet API returns -1 when the length is unknown. In that case nothing is read
            // and the empty byte array is decoded.
            if (-1 != len)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[READ_BUFFER_SIZE];
                int total = 0;
                // Reads in chunks of at most READ_BUFFER_SIZE. A length of 10000 is read as 4096,
                // 4096 and 1808 bytes.
                while (total < len)
                {
                    // Capping each read at len - total stops the loop from reading past the
                    // declared length.
                    int read = in.read(buffer, 0, Math.min(buffer.length, len - total));
                    // If the stream ends before len bytes arrive, the bytes read so far are kept.
                    // The error is logged only when nothing at all was read.
                    if (read == -1)
                    {
                        if (total == 0)
                        {
                            LOGGER.error(
                                    "[Commonerror]: there is no more data because the end of the stream has been reached.");
                        }
                        break;
                    }
                    out.write(buffer, 0, read);
                    total += read;
                }
                b = out.toByteArray();
            }
            String json = new String(b, CAHRSET_UTF8);
            // NFKC folds compatibility characters, such as full-width letters and digits, into
            // their plain forms before sanitizing.
            json = Normalizer.normalize(json, Normalizer.Form.NFKC);
            // JsonSanitizer rewrites the text into well-formed JSON, so callers get sanitized
            // output rather than the raw bytes.
            return JsonSanitizer.sanitize(json);
        }
        catch (IOException e)
        {
            LOGGER.error("[IOException]: Get Body error, IOException.");
            return "";
        }
        finally
        {
            // A failure to close is only logged and never replaces the returned value.
            try
            {
                if (null != in)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                LOGGER.error("[IOException]:close inputstream fail.");
            }
        }
    }

    /**
     * Indicator comparison export. The body is checked as AnalyzeReportExtendTemplate and posted
     * to "{dsname}/analyze/indicator/compare/export".
     */
    @Override
    public String exportAnalyzeIndiCompare(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeReportExtendTemplate.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/indicator/compare/export");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * The only analyze method whose body is checked as SameCompareReqDto. The body is posted to
     * "{dsname}/analyze/indicator/samecompare".
     */
    @Override
    public String analyzeSameCompare(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, SameCompareReqDto.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/indicator/samecompare");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Export for the same-period comparison. The body is checked as AnalyzeReportExtendTemplate
     * and posted to ".../samecompare/export".
     */
    @Override
    public String exportAnalyzeSameCompare(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeReportExtendTemplate.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/indicator/samecompare/export");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Ring comparison. The body is checked as AnalyzeDataReqDto and posted to
     * "{dsname}/analyze/indicator/ringcompare".
     */
    @Override
    public String analyzeRingCompare(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeDataReqDto.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/indicator/ringcompare");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String exportAnalyzeRingCompare(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeReportExtendTemplate.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/indicator/ringcompare/export");
        LOGGER.warn("[Commoninfo]: restfulParametes.getRawData: {}", restfulParametes.getRawData());
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Top-N query. The body is checked as AnalyzeDataReqDto and posted to "{dsname}/analyze/topn".
     */
    @Override
    public String queryAnalyzeTopN(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeDataReqDto.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/topn");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Top-N export. The body is checked as AnalyzeReportExtendTemplate and posted to
     * "{dsname}/analyze/topn/export".
     */
    @Override
    public String exportAnalyzeTopN(HttpContext context, String dsname, String content) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        validParam(content, AnalyzeReportExtendTemplate.class);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(content);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/analyze/topn/export");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Bandwidth analysis export. The body comes from the servlet stream through getRawContent,
     * with no DTO check. An export operation log entry is written as a failure on a bad name, a
     * success when a response arrives, and a failure when none does. If post throws, no entry is
     * written.
     */
    @Override
    public String exportAnalyseData(HttpContext context, String dsname) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            // The failure entry is written before the exception is thrown, so rejected requests
            // are also recorded.
            ExportOperationLogUtil.addExportOperationLog(context.getHttpServletRequest(), StringUtils.EMPTY, false);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(getRawContent(context));
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/bandwidthanalyse/export");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            ExportOperationLogUtil.addExportOperationLog(context.getHttpServletRequest(), StringUtils.EMPTY, true);
            return response.getResponseContent();
        }
        ExportOperationLogUtil.addExportOperationLog(context.getHttpServletRequest(), StringUtils.EMPTY, false);
        return null;
    }

    /**
     * Parses the body into a QueryConditionDto, runs the precision check, attaches the session,
     * and serializes the condition for the delegate. The adaptive flag, or a model type of
     * "newmodel" in any case, selects delegate.queryData; anything else selects
     * queryDataNotAdaptive. For example, adaptive false with modelType "NewModel" still goes to
     * queryData.
     */
    @Override
    public String createQueryCondition(HttpContext context, String dsname) throws ServiceException
    {
        // Runs before the data-source check, so the time format is set even for requests that are
        // then rejected.
        TimeFormatUtil.setTimeFormat(context);
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        QueryConditionDto queryCondition = getQueryCondition(context, dsname);
        // Validation runs on the parsed condition before the session is added, so the session
        // value plays no part in the check.
        ParameterCheckUtil.iConditionPrecisionCheck(queryCondition);
        // The session is set on the DTO and so travels inside the JSON sent to the delegate.
        setBspSession(context, queryCondition);
        boolean adaptive = queryCondition.isAdaptive();
        LOGGER.error("adaptive: {}", adaptive);
        if(adaptive || "newmodel".equalsIgnoreCase(queryCondition.getModelType()))
        {
            return delegate.queryData(context, dsname, JsonUtil.toJson(queryCondition));
        }
        else
        {
            return delegate.queryDataNotAdaptive(context, dsname, JsonUtil.toJson(queryCondition));
        }
    }

    /**
     * Bodies for the "Misara" source, matched case-insensitively, go through the area filter
     * first. Every other source is parsed straight from the raw request body.
     */
    private QueryConditionDto getQueryCondition(HttpContext context, String dsname)
            throws ServiceException
    {
        String json;
        if ("Misara".equalsIgnoreCase(dsname))
        {
            json = addAreaFilter(context);
        }
        else
        {
            json = getRawContent(context);
        }

        QueryConditionDto queryCondition;
        try
        {
            // First attempt: parse the text as it stands.
            queryCondition = (QueryConditionDto) JsonUtil.fromJson(json, QueryConditionDto.class);
        }
        catch (IllegalArgumentException e)
        {
            json = unescapeFromRawJsonContent(json);
            queryCondition = (QueryConditionDto) JsonUtil.fromJson(json, QueryConditionDto.class);
        }

        // JsonUtil can return null, for example when the body is the literal JSON null. This is
        // turned into a 400.
        if (queryCondition == null)
        {
            LOGGER.warn("queryCondition is null");
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        return queryCondition;
    }

    /**
     * Copies the bspsession cookie value into the condition. The Cookie header is split on ';',
     * and each part containing "bspsession" contributes the text after its first '='. For example,
     * "a=1; bspsession=XYZ" yields "XYZ", because the leading space sits before the '='. If
     * several parts match, the last one wins. With no Cookie header, the session is left
     * unchanged.
     */
    private void setBspSession(HttpContext context, QueryConditionDto queryCondition)
    {
        String cookie = context.getHttpServletRequest().getHeader("cookie");
        if (cookie == null)
        {
            return;
        }
        String[] split = cookie.split(";");
        for (String temKey : split)
        {
            if (temKey.contains("bspsession"))
            {
                // If a matching part has no '=', indexOf gives -1, substring(0) returns the whole
                // part, and that whole part becomes the session.
                queryCondition.setSession(temKey.substring(temKey.indexOf('=') + 1));
            }
        }
    }

    /**
     * Adds the user's city as an area filter to the query condition. The body comes back unchanged
     * when there is no city, when the model type is "newmodel", or when no resource type id can be
     * found. A pie condition gets the filter added and is returned as plain JSON. Any other
     * condition has the filter merged into its o- and p-conditions and is returned as a quoted,
     * escaped string, which getQueryCondition later unescapes.
     */
    private String addAreaFilter(HttpContext context) throws ServiceException
    {
        // 获取请求参数原文
        String json = getRawContent(context);
        LOGGER.warn("before add area filter raw json:{}", json);
        // 获取用户所使用的区域
        String area = regionService.getUserCityName(context.getHttpServletRequest());
        // A null city means no filtering applies, and the raw body is returned as is.
        if (area == null)
        {
            return json;
        }
        QueryConditionDto queryCondition = null;
        try
        {
            LOGGER.warn("try parse json: {}", json);
            queryCondition = JsonUtil.fromJson(json, NewModelQueryConditionDTO.class);
        }
        catch (IllegalArgumentException e)
        {
            // Fallback for a body sent as an escaped JSON string. It unescapes the text, strips
            // the surrounding quotes, and parses again. From here on, json holds the unescaped
            // text, so the early returns below return that form.
            json = StringEscapeUtils.unescape(json);
            json = trimBothEndsChars(json, "\"");
            queryCondition = JsonUtil.fromJson(json, NewModelQueryConditionDTO.class);
            LOGGER.warn("before add area queryCondition:{}", JsonUtil.toJson(queryCondition));
        }
        LOGGER.warn("before add area filter:{}", json);
        // 新模型的资源不用加入地域过滤
        if ("newmodel".equalsIgnoreCase(queryCondition.getModelType()))
        {
            return json;
        }
        // The resource type comes from the main condition first. The pie condition's id is used
        // only when that lookup gives null.
        String resTypeId = ConditionUtils.getResTypeId(queryCondition);
        PieQueryCondition pieQueryCondition = queryCondition.getPieCondition();
        if (null != pieQueryCondition && null == resTypeId)
        {
            resTypeId = pieQueryCondition.getResTypeID();
        }
        if (null == resTypeId)
        {
            return json;
        }

        // resTypeId must be a decimal integer; parseInt throws NumberFormatException otherwise,
        // and this method does not catch it.
        String areaProperty = String.valueOf(
                ModelSrvUtil.getInstance().getAreaProperty(Integer.parseInt(resTypeId)));
        // 若为饼图，需要在基础过滤条件中增加地域条件
        if (Objects.nonNull(pieQueryCondition))
        {
            AreaUtil.pieConditionAddAreaFilter(pieQueryCondition, area, areaProperty);
            return JsonUtil.toJson(queryCondition);
        }

        json = buildQueryConditionWithAreaAndOcondition(queryCondition, areaProperty, area, resTypeId);
        LOGGER.warn("after add area filter raw json :{}", json);

        // Wraps and escapes the JSON so that getQueryCondition's first parse fails and its
        // unescape fallback recovers the object.
        json = escapeFromJsonContent(json);

        LOGGER.warn("after add area filter:{}", json);
        return json;
    }

    /**
     * Removes runs of splitter from both ends of srcStr. For example, "\"\"{…}\"" becomes "{…}".
     * splitter goes into a regex without quoting, so it must not contain regex metacharacters; the
     * only caller passes a double quote.
     */
    private String trimBothEndsChars(String srcStr, String splitter)
    {
        String regex = "^" + splitter + "*|" + splitter + "*$";
        return srcStr.replaceAll(regex, "");
    }

    /**
     * Merges the area condition into the query. In each OCondition, every base whose id equals
     * areaProperty gets the area condition. An OCondition with no such base gets a new City base.
     * Then the first p-condition named areaProperty is updated. A new p-condition is appended only
     * when there are no OConditions and no p-condition matched. The result is the serialized
     * condition.
     */
    private String buildQueryConditionWithAreaAndOcondition(QueryConditionDto queryCondition, String areaProperty,
            String area, String resTypeId)
    {
        boolean hasArea = false;
        boolean hasOcondition = false;
        if (CollectionUtils.isNotEmpty(queryCondition.getOcondition()))
        {
            for (OCondition oCondition : queryCondition.getOcondition())
            {
                // Reset for each OCondition, so the City base check below looks at one OCondition
                // at a time.
                hasArea = false;
                // 防止过滤条件为null
                if (MapUtils.isEmpty(oCondition.getBases()))
                {
                    // A null or empty bases map is replaced, so the put of the City base below
                    // cannot hit a null map.
                    oCondition.setBases(new HashMap<>());
                }
                for (Map.Entry<String, Bases> entry : oCondition.getBases().entrySet())
                {
                    Bases bases = entry.getValue();
                    if (areaProperty.equals(bases.getId()))
                    {
                        // hasOcondition is still false on every pass of this loop, because it is
                        // set only after the loop.
                        ConditionDto conditionDto = ConditionUtils.getAreaCondition(area, false, hasOcondition);
                        bases.setCondition(conditionDto);
                        hasArea = true;
                    }
                }
                // hasArea is reset per entry, so every entry without an area base gets a City
                // base.
                if (!hasArea)
                {
                    oCondition.getBases().put(BASE_NAME,
                            ConditionUtils.createAreaBases(area, resTypeId, areaProperty));
                }
            }
            // Set only when OConditions exist, so the p-condition handling below knows the area is
            // also grouped in the OConditions.
            hasOcondition = true;
        }
        // getPcondition must not be null here, because both the loop and the add below dereference
        // it.
        for (XCondition pCondition : queryCondition.getPcondition())
        {
            if (areaProperty.equals(pCondition.getName()))
            {
                handlePCondition(pCondition, hasOcondition, area);
                hasArea = true;
                break;
            }
        }
        // When OConditions exist, no p-condition is appended even if none carries the area. For
        // example, with no OConditions and a p-condition list that lacks the area,
        // createXCondition(area, false, false) is appended.
        if (CollectionUtils.isEmpty(queryCondition.getOcondition()) && !hasArea)
        {
            queryCondition.getPcondition()
                    .add(ConditionUtils.createXCondition(Integer.parseInt(areaProperty),
                            Integer.parseInt(resTypeId),
                            area, false, hasOcondition));
        }
        return JsonUtil.toJson(queryCondition);
    }

    /**
     * Chooses a grouped area condition only when OConditions were present and the existing
     * operator is "GroupBy". For example, hasOcondition true with operator "GroupBy" gives
     * getAreaCondition(area, true, true); every other combination gives (area, false, false).
     */
    private void handlePCondition(XCondition pCondition, boolean hasOcondition, String area)
    {
        // 若ocondition存在地域分组，则设置p值条件为分组形式
        if (hasOcondition && !Objects.isNull(pCondition.getCondition())
                && OPER_GROUP_BY.equals(pCondition.getCondition().getOperator()))
        {
            pCondition.setCondition(ConditionUtils.getAreaCondition(area, true, true));
        }
        else
        {
            pCondition.setCondition(ConditionUtils.getAreaCondition(area, false, false));
        }
    }

    /**
     * Escapes double quotes and backslashes and wraps the text in quotes, so {"a":"b"} becomes
     * "{\"a\":\"b\"}". Backslashes already in the text are doubled. Null yields an empty
     * string.
     */
    private String escapeFromJsonContent(String json)
    {
        if (json == null)
        {
            return "";
        }
        Escapers.Builder builder = Escapers.builder();
        // The Guava escaper handles each input character once, so the backslashes it adds for
        // quotes are not escaped again, and the order of these two rules does not matter.
        builder.addEscape('\"', "\\\"");
        builder.addEscape('\\', "\\\\");
        Escaper escaper = builder.build();
        String newJson = escaper.escape(json);
        return "\"" + newJson + "\"";
    }

    /**
     * Reverses the quoted form. It trims the text, strips one pair of outer quotes if both are
     * present, then turns \" into " and afterwards \\ into \. For example, "{\"a\":\"b\"}" with
     * its outer quotes becomes {"a":"b"}. Null input returns null.
     */
    private String unescapeFromRawJsonContent(String rawJson)
    {
        if (rawJson == null)
        {
            return null;
        }
        String json = rawJson.trim();
        if (json.startsWith("\"") && json.endsWith("\""))
        {
            json = json.substring(1, json.length() - 1);
        }

        json = json.replace("\\\"", "\"");
        json = json.replace("\\\\", "\\");
        return json;
    }

    /**
     * Fetches query results for a condition id. The literal "error" is rejected with a
     * message-bearing exception. The name and the quote-stripped condition are then validated. The
     * request's iwebRequestKey header is forwarded, and a GET is sent to
     * "{dsname}/data/{condition}". A non-empty reply copies its iwebRequestKey header and HTTP
     * status onto this response.
     */
    @Override
    public String queryData(HttpContext context, String dsname, String condition) throws ServiceException
    {
        if (condition != null && "error".equals(condition)) {
            throw generateSvcException("Query condition invalid...", ERROR_CODE, 400);
        }
        // StringUtils.remove returns null for null input, so a null condition reaches ParamCheck.
        // The quotes are stripped only for this check; the URL below uses the original condition.
        if (ParamCheck.checkParaInvalid(dsname) || ParamCheck.checkParaInvalid(StringUtils.remove(condition, '"')))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        String requestKey = context.getHttpServletRequest().getHeader("iwebRequestKey");
        restfulParametes.putHttpContextHeader("iwebRequestKey", requestKey);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/data/").append(condition);
        RestfulResponse response = null;
        try {
            RestfulBackendProxy.setErrorHandler(null);
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(), restfulParametes);
            if (response != null && response.getResponseContent() != null && !response.getResponseContent().isEmpty()) {
                // Tries the exact header name first, then its lower-case form. The value is null
                // if neither is present.
                String iwebRequestKey = response.getRespHeaderStr(IWEB_REQUEST_KEY) == null ?
                    response.getRespHeaderStr(IWEB_REQUEST_KEY.toLowerCase(Locale.ROOT)) :
                    response.getRespHeaderStr(IWEB_REQUEST_KEY);
                LOGGER.warn("queryData response content is not null.");
                LOGGER.warn("iwebRequestKey = {}, errorCode = {}",
                    iwebRequestKey, response.getStatus());
                context.setResponseHeader(IWEB_REQUEST_KEY, iwebRequestKey);
                // The backend status is passed through, so a backend error status reaches the
                // client even though the body is returned normally.
                context.setResponseStatus(response.getStatus());
            }
        } catch (ServiceException e) {
            LOGGER.error("[ERROR] queryData is error {}", e.getMessage());
            // A ServiceException from the GET becomes the string "[]", not an exception, so
            // callers cannot tell a failure from an empty result.
            return "[]";
        }
        if (response != null)
        {
          return response.getResponseContent();
        }
        return null;
    }

    /**
     * Builds a ServiceException that carries a readable message, then sets its id and HTTP status
     * separately.
     */
    private ServiceException generateSvcException(String msg, String errorCode, int httpCode) {
        ServiceException e = new ServiceException(msg);
        e.setId(errorCode);
        e.setHttpCode(httpCode);
        return e;
    }

    /**
     * Same checks as queryData, but it sends a GET with no forwarded headers to
     * "/data/{condition}/notadaptive". It does not catch exceptions, so a ServiceException from
     * the GET propagates.
     */
    @Override
    public String queryDataNotAdaptive(HttpContext context, String dsname, String condition) throws ServiceException
    {
        if (condition != null && "error".equals(condition)) {
            throw generateSvcException("Query condition invalid...", ERROR_CODE, 400);
        }
        if (ParamCheck.checkParaInvalid(dsname) || ParamCheck.checkParaInvalid(StringUtils.remove(condition, '"')))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/data/").append(condition).append("/notadaptive");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(), restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * The file name goes as the request parameter "filename", not as a path segment, in a GET to
     * "{dsname}/export/filestatus".
     */
    @Override
    public String getFileStatus(HttpContext context, String dsname, String filename) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname) || ParamCheck.checkParaInvalid(filename))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("filename", filename);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/export/filestatus");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(), restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * type becomes a path segment, as in "{dsname}/export/{type}". The body is read and sanitized
     * through getRawContent, not checked against a DTO.
     */
    @Override
    public String getExportData(HttpContext context, String dsname, String type) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname) || ParamCheck.checkParaInvalid(type))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(getRawContent(context));
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/export/").append(type);
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * GET to "{dsname}/meta/dataunit". Unlike its siblings, it does not log the response.
     */
    @Override
    public String getDataUnite(HttpContext context, String dsname) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/meta/dataunit");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(),
                restfulParametes);
        if (response != null)
        {
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * GET to "{dsname}/meta/period". It returns the body, or null when there is no response.
     */
    @Override
    public String getPeriod(HttpContext context, String dsname) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/meta/period");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * The resource type id goes as the request parameter "restypeid" to "{dsname}/meta/relative".
     */
    @Override
    public String getResRelative(HttpContext context, String dsname, String restypeid) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname) || ParamCheck.checkParaInvalid(restypeid))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("restypeid", restypeid);
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/meta/relative");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * GET to "{dsname}/meta/resources", listing resource descriptions.
     */
    @Override
    public String getResDescList(HttpContext context, String dsname) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/meta/resources");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * With a non-empty solution, the lookup goes to the model service through getNewModelResource,
     * and modelType is ignored, although dsname is still validated. Otherwise it sends a GET to
     * "{dsname}/meta/resources/{resourceid}" with modelType as a parameter.
     */
    @Override
    public String getResByID(HttpContext context, String dsname, String resourceid, String modelType, String solution)
            throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname) || ParamCheck.checkParaInvalid(resourceid))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        if (StringUtils.isNotEmpty(solution)) //如果solution非空，去获取新模型解决方案相关资源
        {
            LOGGER.warn("enter getNewModelResource resourceid is {} solution is {}", resourceid, solution);
            return getNewModelResource(resourceid, solution);
        }
        else //否则去获取经营资源
        {
            LOGGER.warn("get long jing resource dsname is {} resourceid is {}", dsname, resourceid);
            RestfulParametes restfulParametes = new RestfulParametes();
            StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
            url.append(BASICREPORT_DS_URL).append(dsname).append("/meta/resources/").append(resourceid);
            restfulParametes.put("modelType", modelType);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(),
                    restfulParametes);
            if (response != null) {
                LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
                return response.getResponseContent();
            }
        }
        // Reached only on the non-solution branch when there is no response; the solution branch
        // returns earlier.
        return null;
    }

    /**
     * Passes the sanitized raw body straight to the delegate, with no DTO check in this class.
     */
    @Override
    public String createQueryThresholdCondition(HttpContext context, String dsname) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        return delegate.queryThresholdData(context, dsname, getRawContent(context));
    }

    /**
     * conditionid has its quotes removed only for validation; the URL
     * "{dsname}/threshold/value/{conditionid}" uses it as given.
     */
    @Override
    public String queryThresholdData(HttpContext context, String dsname, String conditionid) throws ServiceException
    {
        if (ParamCheck.checkParaInvalid(dsname) || ParamCheck.checkParaInvalid(StringUtils.remove(conditionid, '"')))
        {
            LOGGER.warn(PARAM_IS_INVALID_MSG);
            throw new ServiceException(ERROR_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        StringBuilder url = new StringBuilder(STRING_BUILDER_CAPACITY);
        url.append(BASICREPORT_DS_URL).append(dsname).append("/threshold/value/").append(conditionid);
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url.toString(),
                restfulParametes);
        if (response != null)
        {
            LOGGER.warn(DATA_BY_RESP, response.getResponseContent());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Builds a request with one MetadataResource holding the solution and resourceid as its single
     * measurable type, then posts it to the model service's metadata-detail endpoint. It returns
     * the reply re-serialized as SolutionConfigVo[], or "" when the reply is empty, parses to no
     * elements, or its first element has no resources.
     */
    private String getNewModelResource(String resourceid, String solution) throws ServiceException
    {
        if (StringUtils.isEmpty(resourceid) || StringUtils.isEmpty(solution))
        {
            LOGGER.error("getNewModelResource parameter is error , please check it");
            throw new ServiceException(ERROR_CODE, 400);
        }
        MetadataResource metadataResource = new MetadataResource();
        metadataResource.setSolution(solution);
        List<String> measurableTypes = new ArrayList<>();
        measurableTypes.add(resourceid);
        metadataResource.setMeasurableTypes(measurableTypes);
        List<MetadataResource> resources = new ArrayList<>();
        resources.add(metadataResource);
        MetadataReqDto metadataReqDto = new MetadataReqDto();
        metadataReqDto.setResources(resources);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(JsonUtil.toJson(metadataReqDto));
        LOGGER.warn("get reources from AnlyModelService, request param: {}", JSON.toJSONString(restfulParametes));
        try
        {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                    "/rest/anlymodelservice/v1/res/metadata-detail", restfulParametes);
            if (StringUtils.isEmpty(response.getResponseContent()))
            {
                LOGGER.error("get reource from anlymodelservice is null");
                // Each empty case returns "" rather than null, so getResByID gives "" on this
                // branch but null on the other when there is no data.
                return "";
            }
            SolutionConfigVo[] solutionConfigVos = (SolutionConfigVo[]) JsonUtil.fromJson(response.getResponseContent(),
                    SolutionConfigVo[].class);
            if (solutionConfigVos == null || solutionConfigVos.length == 0)
            {
                LOGGER.error("get reource from anlymodelservice is null");
                return "";
            }
            SolutionConfigVo solutionConfigVo = solutionConfigVos[0];
            if (solutionConfigVo == null || CollectionUtils.isEmpty(solutionConfigVo.getResourceList()))
            {
                LOGGER.error("get reource from anlymodelservice is null");
                return "";
            }
            // The whole array is serialized and returned, though only the first element was
            // checked.
            String resp = JsonUtil.toJson(solutionConfigVos);
            LOGGER.warn("solutionConfigVos[0]:{}", resp);
            return resp;
        }
        catch (ServiceException e)
        {
            LOGGER.error("get Indicator Aggregation By ResType from AnlyModelService, error", e);
            LOGGER.warn("get resource By ResType from AnlyModelService failed");
            return "";
        }
    }
}

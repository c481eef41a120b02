/*
 * Forwards summary-report requests from the web layer to the backend REST service under
 * /rest/utrafficreportservice/v1/rtnsummary and returns the backend's response body as a string.
 * Methods that take a JSON string pass three gates before sending anything: a blank-or-invalid
 * check on the text with its quotes removed, parsing into OlapTableComReq plus a special-character
 * check, and a non-null type. Only then is the original string posted unchanged. Other methods
 * send their arguments as query parameters. Each call builds its own RestAdapter over
 * RestfulBackendProxy.getRestful(), and a missing response gives null, except in export, which
 * returns an empty string.
 */
package com.misara.website.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.util.ExceptionUtils;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.check.ParameterCheckUtil;
import com.misara.website.app.report.service.common.ParamCheck;
import com.misara.website.app.report.service.inf.ISummaryDataService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 汇总类数据服务实现类
 *
 */

@Component("summaryDataWebsiteService")
public class SummaryDataService implements ISummaryDataService {

    /**
     * Error code thrown with status 400 when the first, blank-or-invalid check on the raw
     * parameter fails.
     */
    public static final String EXCEPTION_CODE = "3000030";

    /**
     * Error code thrown with status 400 when JSON parsing or the special-character check raises
     * IllegalArgumentException.
     */
    public static final String INVALID_PARAM_ERROR_CODE = "1000006";

    /**
     * Used as the exception's first argument when parsing succeeds but yields null or a request
     * without a type.
     */
    public static final String BAD_REQUEST_MSG = "bad request";

    private static final Logger LOGGER = OssLogFactory.getLogger(SummaryDataService.class);

    /**
     * 导出OLAP数据
     */
    @Override
    public String exportOLAPCommon(HttpContext context, String param)
            throws ServiceException {

        // Blank or otherwise invalid raw input (less the double quotes of its JSON) is rejected
        // before any parsing is tried.
        if (ParamCheck.checkParaInvalid(StringUtils.remove(param, '"'))) {
            LOGGER.warn("[NULL]param is invalid ");
            // The 400 marks this as a client error, and nothing has been parsed or sent yet.
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        // Records the null-or-typeless outcome so that it is thrown after the try block, with
        // BAD_REQUEST_MSG rather than the parse-failure code.
        boolean validParam = true;
        try {
            // The parsed object is used only for validation; the raw param string, not a
            // re-serialised copy, is what gets posted below.
            OlapTableComReq olapTableComReq = JsonUtil.fromJson(param, OlapTableComReq.class);
            // Runs before the null test below, so it receives the parsed result even when that
            // result is null.
            ParameterCheckUtil.checkSpecialCharacters(olapTableComReq);
            if (null == olapTableComReq || null == olapTableComReq.getType()) {
                validParam = false;
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is converted to INVALID_PARAM_ERROR_CODE; any other
            // runtime exception from parsing or checking propagates unchanged.
            LOGGER.warn("incorrect param ");
            throw new ServiceException(INVALID_PARAM_ERROR_CODE, 400);
        }

        if (!validParam) {
            throw new ServiceException(BAD_REQUEST_MSG, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        // The validated text is sent as the raw request body, so the backend sees exactly what the
        // caller supplied.
        restfulParametes.setRawData(param);
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        // A new adapter is created per call; the POST result is the backend's response or null.
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/rtnsummary/exportsummarydata",
                restfulParametes);
        if (rsp != null) {
            // Logs the full response body at warn level before returning it.
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}.", rsp.getResponseContent());
            return rsp.getResponseContent();
        }

        // Callers must handle null here, which means the adapter gave no response.
        return null;
    }

    /**
     * 导出OLAP数据的报告状态
     */
    @Override
    public String exportReportsOfOLAPCommon(HttpContext context, String filename)
            throws ServiceException {

        // A file name that fails checkFileNameValid is rejected with EXCEPTION_CODE and status 400
        // before any request is made.
        if (!ParamCheck.checkFileNameValid(filename)) {
            LOGGER.warn("[NULL] param is invalid");
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        // The name goes out as the query parameter "filename" on a GET, with no request body.
        restfulParametes.put("filename", filename);
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                "/rest/utrafficreportservice/v1/rtnsummary/exportsummarydata/filestatus",
                restfulParametes);
        if (rsp != null) {
            LOGGER.warn("[Commoninfo]: look flow data by resp : {}", rsp.getResponseContent());
            return rsp.getResponseContent();
        }

        return null;
    }

    /**
     * 表格化展示任务
     *
     * @param context 安全上下文
     * @param param   参数
     * @throws ServiceException 服务异常
     */
    @Override
    public String getTableDataRsp(HttpContext context, String param)
            throws ServiceException {
        // Same three-gate validation as exportOLAPCommon; this method differs only in the endpoint
        // it posts to.
        if (ParamCheck.checkParaInvalid(StringUtils.remove(param, '"'))) {
            LOGGER.warn("[NULL]param is  invalid");
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        boolean validParam = true;
        try {
            OlapTableComReq olapTableComReq = JsonUtil.fromJson(param, OlapTableComReq.class);
            ParameterCheckUtil.checkSpecialCharacters(olapTableComReq);
            if (null == olapTableComReq || null == olapTableComReq.getType()) {
                validParam = false;
            }
        } catch (IllegalArgumentException e) {
            // Unlike the sibling methods, this passes the caught exception to the logger as the
            // placeholder argument.
            LOGGER.warn("incorrect param, {}", e);
            throw new ServiceException(INVALID_PARAM_ERROR_CODE, 400);
        }
        if (!validParam) {
            throw new ServiceException(BAD_REQUEST_MSG, 400);
        }

        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(param);
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        // Posts the unchanged param to the getformatdatarsp endpoint.
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/rtnsummary/getformatdatarsp",
                restfulParametes);
        if (rsp != null) {
            LOGGER.warn("[Commoninfo]:look flow data by resp: {}", rsp.getResponseContent());
            return rsp.getResponseContent();
        }

        return null;
    }

    /**
     * 配置文件查询
     *
     * @param context 上下文
     * @param type    指标类型
     * @param name    指标名称
     * @return 查询结果
     * @throws ServiceException 服务异常
     */
    @Override
    public String getSummaryPropertiesCfgInfoData(HttpContext context, String type,
                                                  String name) throws ServiceException {
        // Both arguments must pass; if either type or name is invalid, the request is rejected
        // before any backend call.
        if (ParamCheck.checkParaInvalid(type) || ParamCheck.checkParaInvalid(
                name)) {
            LOGGER.warn("[NULL] param is invalid");
            throw new ServiceException(EXCEPTION_CODE, 400);
        }

        RestfulParametes restfulParametes = new RestfulParametes();
        // The backend names differ from the Java names: type is sent as docName and name as
        // tableId.
        restfulParametes.put("docName", type);
        restfulParametes.put("tableId", name);
        // GET with query parameters only, so no Content-Type header is set here.
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                "/rest/utrafficreportservice/v1/rtnsummary/propertiescfgdata",
                restfulParametes);
        if (rsp != null) {
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}", rsp.getResponseContent());
            return rsp.getResponseContent();
        }

        return null;
    }

    /**
     * 获取区间流量查询数据
     *
     * @param context 上下文
     * @param param   参数信息
     * @return 查询结果
     * @throws ServiceException 服务异常
     */
    @Override
    public String getIntervalCountData(HttpContext context, String param)
            throws ServiceException {

        // Same three-gate validation as exportOLAPCommon, followed by a POST to the tabledata
        // endpoint.
        if (ParamCheck.checkParaInvalid(StringUtils.remove(param, '"'))) {
            LOGGER.warn("[NULL]param is invalid");
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        boolean validParam = true;
        try {
            OlapTableComReq olapTableComReq = JsonUtil.fromJson(param, OlapTableComReq.class);
            ParameterCheckUtil.checkSpecialCharacters(olapTableComReq);
            if (null == olapTableComReq || null == olapTableComReq.getType()) {
                validParam = false;
            }
        } catch (IllegalArgumentException e) {
            LOGGER.warn("incorrect param");
            throw new ServiceException(INVALID_PARAM_ERROR_CODE, 400);
        }
        if (!validParam) {
            throw new ServiceException(BAD_REQUEST_MSG, 400);
        }

        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(param);
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        // Sends the caller's JSON unchanged as the body.
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/rtnsummary/tabledata",
                restfulParametes);
        if (rsp != null) {
            LOGGER.warn(" [Commoninfo]: look flow data by resp: {}", rsp.getResponseContent());
            return rsp.getResponseContent();
        }

        return null;
    }

    /**
     * 列表化展示任务
     *
     * @param context 上下文
     * @param param   参数
     * @return 任务结果
     * @throws ServiceException 服务异常
     */
    @Override
    public String getTableListRsp(HttpContext context, String param)
            throws ServiceException {

        // Same three-gate validation as exportOLAPCommon; the target here is getformatdatalistrsp.
        if (ParamCheck.checkParaInvalid(StringUtils.remove(param, '"'))) {
            LOGGER.warn("[NULL]param is invalid");
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        boolean validParam = true;
        try {
            OlapTableComReq olapTableComReq = JsonUtil.fromJson(param, OlapTableComReq.class);
            ParameterCheckUtil.checkSpecialCharacters(olapTableComReq);
            if (null == olapTableComReq || null == olapTableComReq.getType()) {
                validParam = false;
            }
        } catch (IllegalArgumentException e) {
            LOGGER.warn("incorrect param");
            throw new ServiceException(INVALID_PARAM_ERROR_CODE, 400);
        }
        if (!validParam) {
            throw new ServiceException(BAD_REQUEST_MSG, 400);
        }

        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(param);
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/rtnsummary/getformatdatalistrsp",
                restfulParametes);
        if (rsp != null) {
            LOGGER.warn("[Commoninfo]: look flow  data by resp: {}", rsp.getResponseContent());
            return rsp.getResponseContent();
        }

        return null;
    }

    /**
     * 列表化导出数据
     *
     * @param context 上下文
     * @param param   参数
     * @return 导出结果
     * @throws ServiceException 服务异常
     */
    @Override
    public String exportFormatDataListRsp(HttpContext context, String param)
            throws ServiceException {

        // Same three-gate validation as exportOLAPCommon before posting to
        // exportformatdatalistrsp.
        if (ParamCheck.checkParaInvalid(StringUtils.remove(param, '"'))) {
            LOGGER.warn("[NULL]param is invalid");
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        boolean validParam = true;
        try {
            OlapTableComReq olapTableComReq = JsonUtil.fromJson(param, OlapTableComReq.class);
            ParameterCheckUtil.checkSpecialCharacters(olapTableComReq);
            if (null == olapTableComReq || null == olapTableComReq.getType()) {
                validParam = false;
            }
        } catch (IllegalArgumentException e) {
            LOGGER.warn("incorrect param");
            throw new ServiceException(INVALID_PARAM_ERROR_CODE, 400);
        }

        if (!validParam) {
            throw new ServiceException(BAD_REQUEST_MSG, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(param);
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/rtnsummary/exportformatdatalistrsp",
                restfulParametes);

        // Returns the backend body as received; a missing response falls through to null.
        if (rsp != null) {
            LOGGER.warn("[Commoninfo]: look flow data by resp : {}", rsp.getResponseContent());
            return rsp.getResponseContent();
        }
        return null;

    }

    @Override
    public String queryTbls(ExpansionTblReq queryCondition) throws ServiceException {
        // checkReqParam returns true when the request is invalid (null, or no order), and that
        // result goes to ExceptionUtils.checkCondition together with the message and status 400.
        ExceptionUtils.checkCondition(checkReqParam(queryCondition), "Invalid query request", 400);
        RestfulParametes restfulParametes = new RestfulParametes();
        // Unlike the string-based methods, the typed request is serialised again with
        // JsonUtil.toJson before sending.
        restfulParametes.setRawData(JsonUtil.toJson(queryCondition));
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/rtnsummary/prediction/expansion/tables",
                restfulParametes);
        // No response logging here, unlike the OLAP methods above.
        if (rsp != null) {
            return rsp.getResponseContent();
        }
        return null;
    }

    @Override
    public String queryTrend(String rowId, String period, long queryTime, String reportId) throws ServiceException {
        // Capacity 4 matches the four query parameters put into the map below.
        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("rowId", rowId);
        paramMap.put("period", period);
        // The numeric time is sent as its decimal text, for example 1700000000000 becomes
        // "1700000000000".
        paramMap.put("queryTime", Long.toString(queryTime));
        paramMap.put("reportId", reportId);

        RestfulParametes restfulParametes = new RestfulParametes();
        // All four values go out as query parameters on the GET; null arguments are placed in the
        // map as they are.
        restfulParametes.setParamMap(paramMap);
        // The content-type header is set even though this GET carries no body.
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                "/rest/utrafficreportservice/v1/rtnsummary/prediction/expansion/trend",
                restfulParametes);
        if (rsp != null) {
            return rsp.getResponseContent();
        }
        return null;
    }

    /**
     * True means the request fails the check: a null request gives true, and a request with a
     * non-null order gives false.
     */
    private boolean checkReqParam(ExpansionTblReq queryCondition) {
        return queryCondition == null || queryCondition.getOrder() == null;
    }

    @Override
    public String export(ExpansionTblReq queryCondition) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(JsonUtil.toJson(queryCondition));
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/rtnsummary/prediction/export",
                restfulParametes);
        if (rsp != null) {
            return rsp.getResponseContent();
        }
        // Returns an empty string instead of null when the adapter gives no response, unlike every
        // other method in this class.
        return "";
    }

}

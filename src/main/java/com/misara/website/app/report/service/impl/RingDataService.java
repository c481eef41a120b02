/*
 * Forwards ring-report queries and exports to the backend traffic report service and returns the
 * reply body as a string. Every public method rejects input that fails
 * ParamCheck.checkParaInvalid. It then parses the JSON into a typed request for the
 * special-character check. Five methods add a "like" area condition when AreaUtil finds an area
 * for the caller, then re-serialise the request. The two traffic-trend methods instead wrap
 * like-values in single quotes through addQuote. Each method posts the resulting JSON to its own
 * ringdataqry path and returns null when no response object comes back.
 */
package com.misara.website.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ringdata.ExportLoadPeakDataReq;
import com.misara.app.report.model.historydata.ringdata.ExptConvgencyRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.cbb.common.util.AreaUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.sysconfig.module.util.ModelSrvUtil;
import com.misara.website.app.report.service.check.ParameterCheckUtil;
import com.misara.website.app.report.service.common.ParamCheck;
import com.misara.website.app.report.service.inf.IRingDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * RingDataService
 * 环形图数据服务
 */
@Component("ringDataWebsiteService")
public class RingDataService implements IRingDataService {
    /**
     * 日志
     */
    private static final Logger LOGGER = OssLogFactory.getLogger(RingDataService.class);
    /**
     * 单引号
     */
    private static final String SINGLE_QUOTE = "'";
    /**
     * 模糊查询标志: like
     */
    private static final String OP_LIKE = "like";
    /**
     * Found by a plain substring search over the raw JSON text, so it matches anywhere, inside any
     * key or value.
     */
    public static final String TYPE = "type";
    private static final String PARAM_IS_INVALID_REQ = "[NULL]param is invalid, req: {}";
    /**
     * Error code for input that fails the generic parameter check; always thrown together with
     * HTTP status 400.
     */
    private static final String EXCEPTION_CODE = "3000030";
    private static final String DATA_BY_RESP_STATUS = "[Commoninfo]: look flow data by resp.status: {}";
    /**
     * Error code used when the JSON text holds no "type" substring (getConvergenceProportion,
     * peakUtilizationOfASG).
     */
    private static final String INVALID_PARAMS_ERRCODE = "1000006";

    /**
     * The area condition goes into the nested query request rather than the wrapper, because
     * addAreaCondition needs a HistoryDataReq carrying a type and a filter.
     */
    @Override
    public String exportRingReportData(HttpContext context, String req) throws ServiceException {
        // The check runs on the text with every double quote removed, so JSON string delimiters
        // are not judged; the unmodified req is what gets parsed and sent.
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        String area = AreaUtil.getArea(context);
        // Only when the caller's context carries an area is the body parsed, checked and
        // rewritten; otherwise the client text is sent as is, without the special-character check.
        if (area != null) {
            ExptConvgencyRingReportDataReq reqObj = (ExptConvgencyRingReportDataReq) JsonUtil
                .fromJson(req, ExptConvgencyRingReportDataReq.class);
            //特殊字符校验
            ParameterCheckUtil.checkSpecialCharacters(reqObj);
            addAreaCondition(area, reqObj.getQueryReq());
            // Replacing req with the re-serialised object is what makes the added inverse-filter
            // condition reach the backend.
            req = JsonUtil.toJson(reqObj);
        }
        restfulParametes.setRawData(req);
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post("/rest/utrafficreportservice/v1/ringdataqry/exportringconvgencyreportdata", restfulParametes);
        // The status is only logged, so a non-success reply body is still returned to the caller;
        // null comes back only when no response object exists.
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String getConvergenceProportion(HttpContext context, String req) throws ServiceException {
        // Parsing happens before the check because validateRingConvergenceRatioParam inspects the
        // typed object, not the raw text.
        GetConvergenceProportionReq reqObj = (GetConvergenceProportionReq) JsonUtil.fromJson(req, GetConvergenceProportionReq.class);
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"')) || !ParamCheck.validateRingConvergenceRatioParam(reqObj)) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        String area = AreaUtil.getArea(context);
        // req stays untouched; tempReq holds the rewritten JSON only when an area filter was
        // added.
        String tempReq = req;
        if (area != null) {
            ParameterCheckUtil.checkSpecialCharacters(reqObj);
            addAreaCondition(area, reqObj);
            tempReq = JsonUtil.toJson(reqObj);
        }
        // The type test runs after the area rewrite, so it checks the exact JSON that will be
        // posted.
        if (null == tempReq || "".equals(tempReq) || !tempReq.contains(TYPE)) {
            throw new ServiceException(INVALID_PARAMS_ERRCODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(tempReq);
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/utrafficreportservice/v1/ringdataqry/getconvenceproportion", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String getRingReportData(HttpContext context, String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        String area = AreaUtil.getArea(context);
        if (area != null) {
            GetRingReportDataReq reqObj = (GetRingReportDataReq) JsonUtil.fromJson(req, GetRingReportDataReq.class);
            ParameterCheckUtil.checkSpecialCharacters(reqObj);
            addAreaCondition(area, reqObj);
            req = JsonUtil.toJson(reqObj);
        }
        // Plain substring test: a body such as {"subtype":1} also passes, because it contains
        // "type".
        if (req.indexOf("type") == -1) {
            throw new ServiceException("bad request", 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(req);
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
            .post("/rest/utrafficreportservice/v1/ringdataqry/getringreportdata", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String getLoadPeakTonNData(HttpContext context, String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        String area = AreaUtil.getArea(context);
        if (area != null) {
            // RingLoadPeakTopNDataReq extends HistoryDataReq, so it is passed straight to
            // addAreaCondition with no nested query request.
            RingLoadPeakTopNDataReq reqObj = (RingLoadPeakTopNDataReq) JsonUtil.fromJson(req, RingLoadPeakTopNDataReq.class);
            ParameterCheckUtil.checkSpecialCharacters(reqObj);
            addAreaCondition(area, reqObj);
            req = JsonUtil.toJson(reqObj);
        }
        restfulParametes.setRawData(req);
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post("/rest/utrafficreportservice/v1/ringdataqry/loadpeakdatatopn", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * Adds the area condition to the query's filter. A missing filter is created and attached so
     * that the area condition is serialised with the request. type must be a numeric string.
     * Otherwise Integer.parseInt throws NumberFormatException before any request is sent.
     */
    private void addAreaCondition(String area, HistoryDataReq queryReq) {
        Filter filter = queryReq.getFilter();
        if (filter == null) {
            filter = new Filter();
            queryReq.setFilter(filter);
        }
        // The area property depends on the request type, and its int value becomes both the
        // condition id and its name. For example, if getAreaProperty returns 12, the id is
        // "condition_12" and the name is "12".
        int areaProperty = ModelSrvUtil.getInstance().getAreaProperty(Integer.parseInt(queryReq.getType()));
        addAreaCondition(area, filter, areaProperty);
    }

    /**
     * 方法名:  addAreaCondition
     * 功 能:  增加地域过滤条件
     **/
    private void addAreaCondition(String businessarea, Filter filter, int areaProperty) {
        Expression item = new Expression();
        item.setId("condition_" + areaProperty);
        item.setName(String.valueOf(areaProperty));
        item.setOperator(OP_LIKE);
        // The area is wrapped in single quotes and % wildcards, so area "north" gives the value
        // "'%north%'", which matches any value containing it.
        item.setValue("'%" + businessarea + "%'");
        List<Expression> expList = new ArrayList<>(1);
        expList.add(item);
        Condition cond = new Condition();
        cond.setCondList(expList);
        // The criteria names the single expression by its id, so the condition consists of exactly
        // that expression.
        cond.setCriteria(item.getId());
        // Added to the inverse filter alongside any conditions the client already sent.
        filter.addInvFilter(cond);
    }

    /**
     * Mirrors exportRingReportData: the area condition goes into the nested query request, and the
     * call posts to the export sub-path of the load-peak top-N service.
     */
    @Override
    public String exportLoadPeakData(HttpContext context,String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        String area = AreaUtil.getArea(context);
        if (area != null) {
            ExportLoadPeakDataReq reqObj = (ExportLoadPeakDataReq) JsonUtil
                .fromJson(req, ExportLoadPeakDataReq.class);
            ParameterCheckUtil.checkSpecialCharacters(reqObj);
            addAreaCondition(area, reqObj.getQueryReq());
            req = JsonUtil.toJson(reqObj);
        }
        restfulParametes.setRawData(req);
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post("/rest/utrafficreportservice/v1/ringdataqry/loadpeakdatatopn/export", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String peakUtilizationOfASG(HttpContext context, String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        // The parsed object serves only the special-character check; the original text, not a
        // re-serialisation, is what gets sent.
        PeakUtilizationOfASGReq peakUtilizationOfASGReq = JsonUtil.fromJson(req, PeakUtilizationOfASGReq.class);
        ParameterCheckUtil.checkSpecialCharacters(peakUtilizationOfASGReq);
        // Without a "type" substring the request is refused with code 1000006 instead of being
        // posted.
        if (null != req && !"".equals(req) && req.contains(TYPE)) {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.setRawData(req);
            restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .post("/rest/utrafficreportservice/v1/ringdataqry/peakUtilizationofasg", restfulParametes);
            if (response != null) {
                LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
                return response.getResponseContent();
            }
        } else {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(INVALID_PARAMS_ERRCODE, 400);
        }
        // Reached only when the type check passed but the backend call returned no response
        // object.
        return null;
    }

    @Override
    public String exportPeakUtilizationOfASG(HttpContext context, String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        // No area condition is added here or in the trend and tidal-effect methods; the parsed
        // object is used only for checking.
        ExportHisDataReq exportHisDataReq = JsonUtil.fromJson(req, ExportHisDataReq.class);
        ParameterCheckUtil.checkSpecialCharacters(exportHisDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(req);
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
            .post("/rest/utrafficreportservice/v1/ringdataqry/peakutilizationofasg/export", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String getTrafficTrand(HttpContext context, String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        HistoryDataReq historyDataReq = JsonUtil.fromJson(req, HistoryDataReq.class);
        ParameterCheckUtil.checkSpecialCharacters(historyDataReq);
        if (null == req || req.indexOf(TYPE) == -1) {
            throw new ServiceException("bad request", 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        // addQuote mutates the parsed object, and that object, not req, is serialised and posted,
        // so the added quotes reach the backend.
        addQuote(historyDataReq);
        restfulParametes.setRawData(JsonUtil.toJson(historyDataReq));
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
            .post("/rest/utrafficreportservice/v1/ringdataqry/ringtrafficvarytrend", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String exportTrafficTrand(HttpContext context, String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        ExportHisDataReq exportHisDataReq = JsonUtil.fromJson(req, ExportHisDataReq.class);
        ParameterCheckUtil.checkSpecialCharacters(exportHisDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();
        // Quoting applies to the nested query request, whose serialised wrapper is what gets
        // posted.
        addQuote(exportHisDataReq.getQueryReq());
        restfulParametes.setRawData(JsonUtil.toJson(exportHisDataReq));
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
            .post("/rest/utrafficreportservice/v1/ringdataqry/ringtrafficvarytrend/export", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String getTidalEffectData(HttpContext context, String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        HistoryDataReq historyDataReq = JsonUtil.fromJson(req, HistoryDataReq.class);
        ParameterCheckUtil.checkSpecialCharacters(historyDataReq);
        if (null == req || req.indexOf(TYPE) == -1) {
            throw new ServiceException("bad request", 400);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        // The original text is sent; the parsed copy served only for the special-character check.
        restfulParametes.setRawData(req);
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
            .post("/rest/utrafficreportservice/v1/ringdataqry/tidaleffect", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }

    @Override
    public String exportTidalEffectData(HttpContext context, String req) throws ServiceException {
        if (ParamCheck.checkParaInvalid(StringUtils.remove(req, '"'))) {
            LOGGER.error(PARAM_IS_INVALID_REQ, req);
            throw new ServiceException(EXCEPTION_CODE, 400);
        }
        HistoryDataReq historyDataReq = JsonUtil.fromJson(req, HistoryDataReq.class);
        ParameterCheckUtil.checkSpecialCharacters(historyDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(req);
        restfulParametes.putHttpContextHeader("Content-Type", "application/" + "json" + ";charset=" + "UTF-8");
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
            .post("/rest/utrafficreportservice/v1/ringdataqry/tidaleffect/export", restfulParametes);
        if (response != null) {
            LOGGER.warn(DATA_BY_RESP_STATUS, response.getStatus());
            return response.getResponseContent();
        }
        return null;
    }



    /**
     * 方法名:  addQuote
     * 功 能:  引号添加
     **/
    private void addQuote(HistoryDataReq req){
        // Expects the request to hold a filter whose inverse filter has a condition list; entries
        // are updated in place, so no new list is built.
        List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
        for (int i = 0; i < invCondListofReq.size(); i++) {
            Expression tempCondition = invCondListofReq.get(i);
            // The operator is trimmed, lower-cased and matched with contains, so "LIKE", " like "
            // and "not like" all qualify.
            if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains(OP_LIKE)) {
                String tempValue = tempCondition.getValue();
                // Values already starting with a single quote are left alone: %abc% becomes
                // '%abc%', while '%abc%' stays as it is, so the step never quotes a value twice.
                if (!tempValue.startsWith(SINGLE_QUOTE)) {
                    req.getFilter().getInvFilter().getCondList().get(i).setValue(SINGLE_QUOTE + tempValue + SINGLE_QUOTE);

                }
            }
        }
    }

}

/*
 * Serves report model lookups by delegating to the injected IReportModelDao, and fetches group
 * condition data from a backend REST service. getGroupConditions validates the GroupConditionReq
 * and converts it into a HistoryDataIwebReq carrying type, range, fields, a distinct flag and an
 * optional filter. It then posts that request as JSON to the request's own URL, forwarding the
 * caller's bspsession cookie as a header. A validation failure, a missing or non-200 reply, or a
 * ServiceException all yield an empty HistoryDataIwebRsp instead of an error.
 */
package com.misara.app.report.reportmodel.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.GroupConditionReq;
import com.misara.app.report.model.iweb.HistoryDataIwebRsp;
import com.huawei.clouddragon.utrafficreportservice.model.Range;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.groupanalysis.tools.CharDecodeUtil;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.iweb.HistoryDataIwebReq;
import com.misara.app.report.reportmodel.inf.IReportModelDao;
import com.misara.app.report.reportmodel.inf.IReportModelService;
import com.misara.app.report.util.Const;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.sdk.check.SecurityCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class ReportModelService implements IReportModelService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportModelService.class);

    /**
     * These are expression ids that the filter's criteria string refers to; with both a search key
     * and a gCondition the criteria reads "condition1 and condition2".
     */
    private static final String SEARCHKEY_CRITERIA = "condition1";

    private static final String GCONDITION_CRITERIA = "condition2";

    /**
     * REST timeout in milliseconds, two minutes, applied to the backend post.
     */
    private static final int TIME_OUT_DEFAULT = 120000;

    @Autowired
    private IReportModelDao reportModelDao;

    /**
     * The four lookup methods only log and pass their arguments to the DAO unchanged.
     */
    @Override
    public List<ReportModelInfo> getModelInfo(String dsName) {
        LOGGER.info("get model info by dataSource:{}", dsName);
        return reportModelDao.getModelInfo(dsName);
    }

    @Override
    public String getFieldInfo(String dsName, String modelName, String resTypeId) {
        LOGGER.info("get model Field info by dataSource:{},modelName:{},resTypeId:{}", dsName, modelName, resTypeId);
        return reportModelDao.getFieldInfo(dsName, modelName, resTypeId);
    }

    @Override
    public List<ReportModelInfo> getGroupResType(String dsName, String modelName) {
        LOGGER.warn("Get model Group resType , dataSource is : {}, modelName is : {}", dsName, modelName);
        return reportModelDao.getGroupResType(dsName, modelName);
    }

    @Override
    public String getGroupField(String dsName, String modelName, String resTypeId) {
        LOGGER.warn("get model group field . dataSource is :{}, modelName is : {}, resTypeId is :{}", dsName, modelName, resTypeId);
        return reportModelDao.getGroupField(dsName, modelName, resTypeId);
    }

    /**
     * A fresh empty response is returned when validation fails or the reply is null or not 200. A
     * ServiceException is only logged and also leaves the empty response; on success the reply
     * body is parsed by JsonUtil.
     */
    @Override
    public HistoryDataIwebRsp getGroupConditions(final HttpContext context, final GroupConditionReq conditionRequest) {
        HistoryDataIwebRsp groupConditionResp = new HistoryDataIwebRsp();
        if (!checkConditionRequest(conditionRequest)) {
            return groupConditionResp;
        }
        HistoryDataIwebReq req = constructConditionReq(conditionRequest);
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            String reqJSON = RestTransferUtil.tansferRequest(req);
            LOGGER.warn("tansfer req is {}", reqJSON);
            restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
            // The backend call reuses the caller's bspsession cookie value as a header, so it runs
            // under the caller's session.
            setBspSession(context, restfulParametes);
            restfulParametes.setRawData(reqJSON);
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(TIME_OUT_DEFAULT);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .post(conditionRequest.getUrl(), restfulParametes, restfulOptions);
            if (response == null || response.getStatus() != 200) {
                LOGGER.error("failed to get group condition .");
                return groupConditionResp;
            }
            groupConditionResp = JsonUtil.fromJson(response.getResponseContent(), HistoryDataIwebRsp.class);
        } catch (ServiceException e) {
            LOGGER.error("tansfer history data iweb request is failed .");
        }
        LOGGER.warn("The method of getGroupConditions is finish");
        return groupConditionResp;
    }

    /**
     * Splits the Cookie header on ";" and, for every segment containing "bspsession", puts the
     * text after the first "=" into the header. For example, "a=1; bspsession=xyz" yields "xyz"; a
     * segment without "=" makes indexOf return -1, so the whole segment is used.
     */
    private void setBspSession(final HttpContext context, final RestfulParametes restfulParametes) {
        String cookie = context.getHttpServletRequest().getHeader("cookie");
        if (StringUtils.isEmpty(cookie)) {
            return;
        }
        String[] split = cookie.split(";");
        for (String temKey : split) {
            if (temKey.contains("bspsession")) {
                restfulParametes.putHttpContextHeader("bspsession", temKey.substring(temKey.indexOf('=') + 1));
            }
        }
    }

    /**
     * Copies resTypeId into type and also copies modelType. The range start and end go into a
     * RecordRange only when a range is given, and fields become commonData only when the list is
     * non-empty.
     */
    private HistoryDataIwebReq constructConditionReq(final GroupConditionReq conditionRequest) {
        LOGGER.warn("GroupConditionReq is {}", JsonUtil.toJson(conditionRequest));
        HistoryDataIwebReq req = new HistoryDataIwebReq();
        req.setType(conditionRequest.getResTypeId());
        req.setModelType(conditionRequest.getModelType());
        if (conditionRequest.getRange() != null) {
            RecordRange range = new RecordRange();
            range.setStart(conditionRequest.getRange().getStart());
            range.setEnd(conditionRequest.getRange().getEnd());
            req.setRange(range);
        }
        if (CollectionUtils.isNotEmpty(conditionRequest.getFields())) {
            req.setCommonData(conditionRequest.getFields());
        }
        // Distinct results are requested only when nodeType equals "attribute" ignoring case; a
        // null nodeType gives false.
        req.setEnableDistinct("attribute".equalsIgnoreCase(conditionRequest.getNodeType()));
        dealFilterCondition(conditionRequest, req);
        LOGGER.warn("construct history data iweb request is {}", JsonUtil.toJson(req));
        return req;
    }

    /**
     * A filter is built only when a search key or a gCondition is present; otherwise req carries
     * no filter.
     */
    private void dealFilterCondition(final GroupConditionReq conditionRequest, final HistoryDataIwebReq req) {
        if (StringUtils.isNotEmpty(conditionRequest.getSearchKey()) || conditionRequest.getGCondition() != null) {
            List<Expression> condList = new ArrayList<>();
            StringBuffer conditionBuf = new StringBuffer();
            if (StringUtils.isNotEmpty(conditionRequest.getSearchKey())) {
                conditionBuf.append(SEARCHKEY_CRITERIA);
                Expression expression = new Expression();
                expression.setId(SEARCHKEY_CRITERIA);
                expression.setName(conditionRequest.getRefObjectItem());
                expression.setOperator("like");
                String value = conditionRequest.getSearchKey();
                // The key is decoded by CharDecodeUtil, its single quotes are doubled, and it is
                // wrapped as a quoted like pattern, so the key O'Neil becomes '%O''Neil%'.
                expression.setValue("'%" + CharDecodeUtil.charDecode(value).replace("'", "''") + "%'");
                condList.add(expression);
            }
            if (conditionRequest.getGCondition() != null) {
                if (StringUtils.isNotEmpty(conditionRequest.getSearchKey())) {
                    conditionBuf.append(" and ").append(GCONDITION_CRITERIA);
                } else {
                    conditionBuf.append(GCONDITION_CRITERIA);
                }
                Expression exp = new Expression();
                exp.setId(GCONDITION_CRITERIA);
                exp.setName(conditionRequest.getGCondition().getLeftOpObj());
                exp.setOperator(conditionRequest.getGCondition().getOp());
                // For the "in" operator, compared ignoring case, the right operand is wrapped in
                // parentheses, so "1,2" becomes "(1,2)"; any other operator passes the operand
                // unchanged.
                if ("in".equalsIgnoreCase(conditionRequest.getGCondition().getOp())) {
                    StringBuffer valueBuffer = new StringBuffer();
                    valueBuffer.append("(").append(conditionRequest.getGCondition().getRightOpObj()).append(")");
                    exp.setValue(valueBuffer.toString());
                } else {
                    exp.setValue(conditionRequest.getGCondition().getRightOpObj());
                }
                condList.add(exp);
            }
            Condition filter = new Condition();
            String criteria = conditionBuf.toString();
            filter.setCriteria(criteria);
            filter.setCondList(condList);
            req.setFilter(filter);
        }
    }

    /**
     * Returns true only for a non-null request that passes checkIwebParams and whose modelType is
     * in Const.MODEL_TYPE_LIST. An empty modelType is already rejected by checkIwebParams, so the
     * isNotEmpty test always holds when it is reached.
     */
    private boolean checkConditionRequest(final GroupConditionReq conditionRequest) {
        if (conditionRequest == null) {
            LOGGER.error("GroupConditionReq is null, please check it");
            return false;
        }
        if (checkIwebParams(conditionRequest)) {
            return false;
        }
        String modelType = conditionRequest.getModelType();
        if (StringUtils.isNotEmpty(modelType) && !Const.MODEL_TYPE_LIST.contains(modelType)) {
            LOGGER.error("modelType is error");
            return false;
        }
        return true;
    }

    /**
     * The sense is inverted: true means the request must be rejected. Checks run in order:
     * resTypeId and modelType must be non-empty, and url must be non-empty and begin with exactly
     * one "/", which excludes forms like "//host". The search key must not contain " or " in any
     * case and, once decoded, must contain no backslash.
     */
    private boolean checkIwebParams(final GroupConditionReq conditionRequest) {
        if (StringUtils.isEmpty(conditionRequest.getResTypeId()) || StringUtils.isEmpty(conditionRequest.getModelType())) {
            LOGGER.error("resTypeId or modelType is null , please check it");
            return true;
        }
        String url = conditionRequest.getUrl();
        if (StringUtils.isEmpty(url) || !url.startsWith("/") || url.startsWith("//")) {
            LOGGER.error("URL is invalid , please check it");
            return true;
        }
        String searchKey = conditionRequest.getSearchKey();
        if (StringUtils.isNotEmpty(searchKey) && (StringUtils.containsIgnoreCase(searchKey, " or ")
            || StringUtils.contains(CharDecodeUtil.charDecode(searchKey), '\\'))) {
            LOGGER.error("searchKey is danger , please check it");
            return true;
        }
        // A gCondition passes only if leftOpObj is alphanumeric, the trimmed op resolves to an
        // Operation.StringOper constant through Util.getEnum, and every comma-separated part of
        // rightOpObj satisfies SecurityCheck.isSqlStr. When splitting, spaces around the commas
        // are dropped and a null operand is treated as empty.
        GroupConditionReq.GCondition gCondition = conditionRequest.getGCondition();
        if (gCondition != null && (!StringUtils.isAlphanumeric(gCondition.getLeftOpObj())
            || Util.getEnum(Operation.StringOper.class, StringUtils.trim(gCondition.getOp())) == null
            || !Arrays.stream(StringUtils.defaultString(gCondition.getRightOpObj()).split("\\s*,\\s*"))
                .allMatch(SecurityCheck::isSqlStr))) {
            LOGGER.error("gCondition is danger , please check it");
            return true;
        }
        // A range is rejected when start is zero or negative or lies after end; start equal to end
        // is accepted, so 5..5 passes while 6..5 fails.
        Range rang = conditionRequest.getRange();
        if (rang != null && (rang.getStart() <= 0 || rang.getStart() > rang.getEnd())) {
            LOGGER.error("start is less than 0 , please check it");
            return true;
        }
        return false;
    }
}

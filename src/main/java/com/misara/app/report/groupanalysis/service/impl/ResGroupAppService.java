/*
 * Spring service that manages resource groups and exports their aggregated data by relaying each
 * call as a REST request to a backend report service and mapping the JSON reply to model objects.
 * Each group call builds RestfulParametes, sends them through a RestAdapter, and treats the reply
 * as failed when hasError finds a non-200 status or an exceptionId in the body. Read methods then
 * throw ServiceException, while the changing methods return a GroupResponse with success false.
 * Delete, save or update, and export first describe the group through setLogDetails and then write
 * a localized operation log with the outcome. Export fetches the group, queries aggregated data
 * through getAggregateDate, turns each response row into a labelled map with convertExportData and
 * hands the rows to ExportFileOper for the file.
 */
package com.misara.app.report.groupanalysis.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.CalIndicator;
import com.huawei.clouddragon.utrafficreportservice.model.ExportQueryDataReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupBySourceReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupRequest;
import com.huawei.clouddragon.utrafficreportservice.model.GroupResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroupData;
import com.huawei.clouddragon.utrafficreportservice.model.Row;
import com.huawei.clouddragon.utrafficreportservice.model.TreeObjectGroupRequest;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.framework.report.util.TimeUtil;
import com.misara.app.report.groupanalysis.bean.ResourceForFunction;
import com.misara.app.report.groupanalysis.service.inf.IResGroupAppService;
import com.misara.app.report.groupanalysis.tools.ExportFileOper;
import com.misara.app.report.groupanalysis.tools.PoiWriter;
import com.misara.cbb.common.domain.util.DomainInfoUtil;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.sdk.json.JSONParser;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ResGroupAppService implements IResGroupAppService {

    /**
     * Feature ID sent with each domain to the resource-info query when collecting resource IDs for
     * getAllResGroup.
     */
    private static final int FEATURE_OBJECT_MANAGE = 2250;

    /**
     * Solution type used to list the domains whose resource IDs getAllResGroup gathers.
     */
    private static final String MOBILECARRIER = "mobilecarrier";

    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(ResGroupAppService.class);

    /**
     * Resolved once at class initialization, so every localized log text uses the locale in effect
     * at that moment.
     */
    private static final Locale LOCALE = SysEnvironment.getLocale();

    /**
     * Form parameter name under which several calls send their request object as JSON, unlike
     * getGroupBySource and saveOrUpdateResGroup, which send JSON as the raw body.
     */
    private static final String REQUESTSTRING = "requeststring";

    private static final String RESP_LOG_FORMAT =
            "[ResponseObj]: response.getResponseContent(): {}";

    private static final String EMPTY_RESP_MSG = "the response is null.";

    /**
     * convertExportData needs at least the group name, resource name, time and one indicator
     * column, so fewer than four labels are rejected.
     */
    private static final int MIN_COLUMN_LABELS_SIZE = 4;

    /**
     * Index of the time column in each export row.
     */
    private static final int SECOND_COLUMN_LABEL = 2;

    /**
     * First index of the indicator columns; every label from here on is filled from the row's data
     * values.
     */
    private static final int THIRD_COLUMN_LABEL = 3;

    /**
     * gettransTime removes this many hours from a timestamp before applying the client offset.
     */
    private static final int EIGHT_HOUR = 8;

    private static final int HOUR_TO_MINUTE = 60;

    private static final int MINUTE_TO_SECOND = 60;

    private static final long SECOND_TO_MILLSEC = 1000L;

    /**
     * Header name that carries the caller's user ID to the backend on calls made for a user.
     */
    private static final String USER_ID = "userId";

    @Override
    public GroupResponse deleteResGroup(HttpServletRequest httpContext, String groupID,
            String userId) throws ServiceException {
        // The group is read first so the log can name it; getResGroup throws on a failed lookup,
        // so the early false return happens only when the lookup parses to null. The detail is
        // built from that pre-delete copy, and a RISK-level log is written for both outcomes, with
        // success mirroring hasError.
        GroupResponse response = new GroupResponse();
        ResGroup group = getResGroup(groupID);
        if (group == null) {
            response.setSuccess(false);
            return response;
        }

        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("groupID", groupID);
        restfulParametes.putHttpContextHeader(USER_ID, userId);
        RestfulResponse restfulResponse =
                new RestAdapter(RestfulBackendProxy.getRestful()).post(
                        "/rest/utrafficreportservice/v1/group/deleteResGroup", restfulParametes);

        StringBuffer detail = new StringBuffer();
        String deleteGroupMsg = "com.misara.app.sysconfig.group.oplog.deleteGroup";
        setLogDetails(group, detail, deleteGroupMsg);
        if (hasError(restfulResponse)) {
            writeOperationLog(httpContext, detail, LogLevel.RISK, deleteGroupMsg, LogResult.FAILURE);
            response.setSuccess(false);
        } else {
            writeOperationLog(httpContext, detail, LogLevel.RISK, deleteGroupMsg,
                    LogResult.SUCCESSFUL);
            response.setSuccess(true);
        }

        return response;
    }

    /**
     * 记录操作日志
     */
    private void writeOperationLog(HttpServletRequest httpContext, StringBuffer detail,
            LogLevel logLevel, String msgKey, LogResult logResult) {
        // Resolves the module name, log category and operation text for LOCALE from message keys
        // and passes them, with the prebuilt detail and the result, to OperationLogUtils; only
        // msgKey varies between callers.
        OperationLogUtils.writeLogString(
                httpContext,
                logLevel,
                ResourceUtil.getMessage("com.misara.app.sysconfig.group.oplog.objectManagent",
                        LOCALE), ResourceUtil.getMessage("com.misara.app.sysconfig.group.oplog",
                        LOCALE), ResourceUtil.getMessage(msgKey, LOCALE), detail.toString(),
                logResult);
    }

    /**
     * 设置日志详情
     */
    private void setLogDetails(ResGroup group, StringBuffer detail, String msgKey) {
        // Appends text shaped as action(groupNameLabel:name.resTypeLabel:resName); for a stored
        // name "A&amp;B" the name part reads "A&B". The buffer is appended to and never reset, so
        // each caller passes a fresh one.
        detail.append(ResourceUtil.getMessage(msgKey, LOCALE)).append('(')
                .append(ResourceUtil.getMessage("com.misara.app.sysconfig.group.oplog.groupNameLabel", LOCALE)).append(':')
                .append(decodeChar(group.getGroupName())).append('.')
                .append(ResourceUtil.getMessage("com.misara.app.sysconfig.group.oplog.resTypeLabel", LOCALE)).append(':')
                .append(group.getResName()).append(')');
    }

    @Override
    public ResGroupData getAllResGroup(int page, int size, String userId) throws ServiceException {
        // Collects deduplicated resource IDs over all mobile-carrier domains, then sends them as a
        // JSON array in the requeststring parameter, with page and size as strings. A failing
        // domain lookup propagates as ServiceException before the backend is called.
        List<String> selDomainResIDs = getSelectDomainResID(MOBILECARRIER, FEATURE_OBJECT_MANAGE);
        RestfulParametes params = new RestfulParametes();
        params.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        String requeststring = JsonUtil.toJson(selDomainResIDs);
        params.put(REQUESTSTRING, requeststring);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.putHttpContextHeader(USER_ID, userId);
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).post(
                        "/rest/utrafficreportservice/v1/group/getAllGroup", params);
        // A null or failed response ends in ServiceException rather than an empty result.
        if (null != response && !hasError(response)) {
            LOGGER.warn(RESP_LOG_FORMAT, response.getResponseContent());
            return (ResGroupData) JSONParser.create().readValue(response.getResponseContent(),
                    ResGroupData.class);

        } else {
            LOGGER.error("[NULL], the response is null.");
            throw new ServiceException("the response is null.");
        }
    }

    @Override
    public ResGroupData getGroupBySource(GroupBySourceReq groupBySourceReq, String userId)
            throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        params.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        params.putHttpContextHeader(USER_ID, userId);
        String url = "/rest/utrafficreportservice/v1/group/getGroupBySource";
        // The request object travels as the raw JSON body rather than as a form parameter; the
        // reply is handled as in getAllResGroup.
        params.setRawData(JsonUtil.toJson(groupBySourceReq));
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).post(url, params);

        if (response != null && !hasError(response)) {
            LOGGER.warn(RESP_LOG_FORMAT, response.getResponseContent());
            return (ResGroupData) JSONParser.create().readValue(response.getResponseContent(),
                    ResGroupData.class);
        }
        LOGGER.error("[NULL], the response is null.");
        throw new ServiceException("the response is null.");
    }

    // 查询所有域对应的resourceID
    private List<String> getSelectDomainResID(String solutionType, int featureID)
            throws ServiceException {
        // Gathers IDs in first-seen order and drops duplicates with a linear contains check:
        // domain A yielding 5 and 7 and domain B yielding 7 and 9 gives ["5","7","9"]. A null or
        // empty domain list gives an empty list, and a failing resource query for any domain
        // aborts the whole collection.
        List<String> resourceIDs = new ArrayList<String>();
        List<String> domainList = DomainInfoUtil.getAllDomainsByAppId(solutionType);
        List<ResourceForFunction> resources = null;
        if (domainList != null && !domainList.isEmpty()) {
            for (String domain : domainList) {
                resources = this.getResourceInfo(domain, featureID);
                for (ResourceForFunction resource : resources) {
                    if (!resourceIDs.contains(String.valueOf(resource.getResourceID()))) {
                        resourceIDs.add(String.valueOf(resource.getResourceID()));
                    }
                }
            }
        }
        return resourceIDs;
    }

    private List<ResourceForFunction> getResourceInfo(String domain, int featureID)
            throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        RestfulResponse response = null;
        String url =
                "/rest/misara/svc-sysconfig/v1/license/scene/resourceinfo?solution=" + domain
                        + "&featureid=" + featureID;
        response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
        LOGGER.warn("[Commoninfo]: getResourceInfo from basic service: {}",
                response.getResponseContent());
        // Only the status is checked here, so unlike hasError a 200 body containing exceptionId is
        // still parsed. TypeRefTwo keeps the element type so the list holds ResourceForFunction
        // objects.
        if (200 == response.getStatus()) {
            List<ResourceForFunction> resource =
                    (List<ResourceForFunction>) JSONParser.create().readValue(
                            response.getResponseContent(), new TypeRefTwo());
            return resource;
        } else {
            throw new ServiceException("getResourceInfo response is null, app error");
        }
    }

    @Override
    public GroupResponse getTreeObjectList(TreeObjectGroupRequest request) throws ServiceException {
        // Sends the request as JSON in the requeststring parameter and maps the reply with
        // JsonUtil; a null or failed response throws ServiceException.
        RestfulParametes parametes = new RestfulParametes();
        parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        parametes.put(REQUESTSTRING, JsonUtil.toJson(request));
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).post(
                        "/rest/utrafficreportservice/v1/group/getTreeObjectList", parametes);
        if (response != null && !hasError(response)) {
            LOGGER.warn(RESP_LOG_FORMAT, response.getResponseContent());
            return (GroupResponse) JsonUtil.fromJson(response.getResponseContent(),
                    GroupResponse.class);
        }
        throw new ServiceException(EMPTY_RESP_MSG);
    }

    @Override
    public GroupResponse getAggregateDate(GroupRequest request) throws ServiceException {
        // Same request pattern as getTreeObjectList; exportQueryData calls it with the
        // GroupRequest built by corvert, and the reply's rows and total drive the exported rows.
        RestfulParametes parametes = new RestfulParametes();
        parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        parametes.put(REQUESTSTRING, JsonUtil.toJson(request));
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).post(
                        "/rest/utrafficreportservice/v1/group/getAggregateDate", parametes);
        if (response != null && !hasError(response)) {
            LOGGER.error(RESP_LOG_FORMAT, response.getResponseContent());
            return (GroupResponse) JsonUtil.fromJson(response.getResponseContent(),
                    GroupResponse.class);
        }
        throw new ServiceException(EMPTY_RESP_MSG);
    }

    @Override
    public GroupResponse saveOrUpdateResGroup(HttpServletRequest httpContext, ResGroup group,
            String userId) throws ServiceException {
        // A null group ID marks a new group, so the add message is logged; otherwise the update
        // message is. Both outcomes write the same MINOR-level log and differ only in the result,
        // and success mirrors hasError. group must be non-null, since its ID and name are read
        // after the call.
        GroupResponse response = new GroupResponse();
        RestfulParametes parametes = new RestfulParametes();
        parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        parametes.putHttpContextHeader(USER_ID, userId);
        parametes.setRawData(JsonUtil.toJson(group));
        RestfulResponse restfulResponse =
                new RestAdapter(RestfulBackendProxy.getRestful()).post(
                        "/rest/utrafficreportservice/v1/group/saveOrUpdateResGroup", parametes);
        StringBuffer detail = new StringBuffer();
        String addGroupMsg = "com.misara.app.sysconfig.group.oplog.addGroup";
        String updateGroupMsg = "com.misara.app.sysconfig.group.oplog.updateGroup";
        if (hasError(restfulResponse)) {
            if (group.getGroupID() == null) {
                setLogDetails(group, detail, addGroupMsg);
                writeOperationLog(httpContext, detail, LogLevel.MINOR, addGroupMsg, LogResult.FAILURE);
            } else {
                setLogDetails(group, detail, updateGroupMsg);
                writeOperationLog(httpContext, detail, LogLevel.MINOR, updateGroupMsg,
                        LogResult.FAILURE);
            }

            response.setSuccess(false);
        } else {
            if (group.getGroupID() == null) {
                setLogDetails(group, detail, addGroupMsg);
                writeOperationLog(httpContext, detail, LogLevel.MINOR, addGroupMsg,
                        LogResult.SUCCESSFUL);
            } else {
                setLogDetails(group, detail, updateGroupMsg);
                writeOperationLog(httpContext, detail, LogLevel.MINOR, updateGroupMsg,
                        LogResult.SUCCESSFUL);
            }

            response.setSuccess(true);
        }

        return response;
    }

    @Override
    public ResGroup getResGroup(String groupID) throws ServiceException {
        // Reads one group by ID, with TypeRefThree giving the parser its ResGroup target. Because
        // failed or null responses throw, deleteResGroup and exportQueryData stop before writing
        // any operation log.
        RestfulParametes params = new RestfulParametes();
        params.put("groupID", groupID);
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(
                        "/rest/utrafficreportservice/v1/group/getResGroup", params);
        if (response != null && !hasError(response)) {
            LOGGER.error(RESP_LOG_FORMAT, response.getResponseContent());
            return (ResGroup) JSONParser.create().readValue(response.getResponseContent(),
                    new TypeRefThree());
        }
        LOGGER.error("[Commonerror]: {}", EMPTY_RESP_MSG);
        throw new ServiceException(EMPTY_RESP_MSG);
    }

    @Override
    public ResGroup getResGroupByName(String groupName, String resID) throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        params.put("groupName", groupName);
        params.put("resID", resID);
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(
                        "/rest/utrafficreportservice/v1/group/getResGroupByName", params);
        if (null != response && !hasError(response)) {
            LOGGER.warn(RESP_LOG_FORMAT, response.getResponseContent());
            String responseStr = response.getResponseContent();
            // An empty body or the literal text null, in any case, is treated as no match and
            // returns null instead of being parsed.
            if (responseStr != null && !responseStr.isEmpty()
                    && !responseStr.equalsIgnoreCase("null")) {
                return (ResGroup) JSONParser.create().readValue(responseStr, new TypeRefThree());
            }

            return null;
        } else {
            LOGGER.error("[Commonerror]: {}", EMPTY_RESP_MSG);
            throw new ServiceException(EMPTY_RESP_MSG);
        }
    }

    @Override
    public String exportQueryData(HttpServletRequest httpContext, ExportQueryDataReq req)
            throws ServiceException {
        if (req == null) {
            throw new ServiceException("the request param is null.");
        }

        // The group is fetched before any file work so the operation log can name it; a
        // ServiceException here or from getAggregateDate propagates with no operation log.
        ResGroup group = getResGroup(req.getGroupID());
        if (group == null) {
            throw new ServiceException("the request param is null.");
        }

        // success becomes true only after the rows are written; a null writer leaves it false, so
        // a failure is logged but the file name is still returned.
        boolean success = false;
        String fileName = "";
        try {
            ExportFileOper exportOper = new ExportFileOper();
            // The file name combines the requested name with the time zone field. If getFileName
            // throws, fileName stays empty and that empty name is returned.
            fileName = exportOper.getFileName(req.getFileName() + "_" + req.getTimeZong());

            Map<String, BigDecimal> convertedTimes = new HashMap<String, BigDecimal>();
            Map<String, String> convertedHeader = new HashMap<String, String>();
            List<String> headers = req.getColumnLabels();
            // convertHeader fills convertedHeader and convertedTimes from the labels, and the same
            // two maps must reach switchHeaderMap and switchDataMap so headers and row keys are
            // renamed alike.
            exportOper.convertHeader(headers, convertedHeader, convertedTimes);

            List<String> newHeaders = exportOper.switchHeaderMap(headers, convertedHeader);
            PoiWriter poiWriter = exportOper.getPoiWriter(newHeaders, fileName);
            if (null != poiWriter) {
                // corvert builds the plain query, and convertExportData keys each value by the
                // original column labels before switchDataMap moves them to the new headers.
                GroupResponse resp = this.getAggregateDate(corvert(req));
                List<Map<String, Object>> exportDataList =
                        convertExportData(req, resp, req.getFormat(), req.getTimeZoneOffset());

                List<Map<String, Object>> switchedExportDataList =
                        exportOper.switchDataMap(exportDataList, convertedHeader, convertedTimes);

                exportOper.exportExcel(poiWriter, switchedExportDataList, newHeaders);

                success = true;
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // A NumberFormatException from a bad offset or time_id is an IllegalArgumentException
            // and lands here, as do the argument checks in convertExportData.
            LOGGER.error("[ServiceException]: Illegal Argument Exception.", e.getMessage());
            success = false;
        }

        // The operation log carries the same detail for both outcomes; only the result differs.
        StringBuffer detail = new StringBuffer();
        String exportQueryDataMsg = "com.misara.app.sysconfig.group.oplog.exportQueryData";
        if (success) {
            setLogDetails(group, detail, exportQueryDataMsg);
            writeOperationLog(httpContext, detail, LogLevel.MINOR, exportQueryDataMsg,
                    LogResult.SUCCESSFUL);
        } else {
            setLogDetails(group, detail, exportQueryDataMsg);
            writeOperationLog(httpContext, detail, LogLevel.MINOR, exportQueryDataMsg,
                    LogResult.FAILURE);
        }
        return fileName;
    }

    private GroupRequest corvert(ExportQueryDataReq req) {
        // Copies the query fields into a new GroupRequest; export-only data such as file name,
        // column labels and format is not carried over.
        GroupRequest groupRequest = new GroupRequest();
        groupRequest.setBegin(req.getBegin());
        groupRequest.setCalIndicators(req.getCalIndicators());
        groupRequest.setEndTime(req.getEndTime());
        groupRequest.setGroupBy(req.getGroupBy());
        groupRequest.setGroupID(req.getGroupID());
        groupRequest.setOrder(req.getOrder());
        groupRequest.setPageSize(req.getPageSize());
        groupRequest.setPeriod(req.getPeriod());
        groupRequest.setResourceID(req.getResourceID());
        groupRequest.setSearchKey(req.getSearchKey());
        groupRequest.setStartTime(req.getStartTime());
        return groupRequest;

    }

    private long gettransTime(long dateFrom, String timeZoneOffset){
        // Shifts a millisecond timestamp back eight hours and forward by the offset read as
        // minutes: with offset "60", 28,800,000 ms is removed and 3,600,000 ms added, a net shift
        // of minus seven hours. A non-numeric or null offset throws NumberFormatException.
        return dateFrom-EIGHT_HOUR*HOUR_TO_MINUTE*MINUTE_TO_SECOND*SECOND_TO_MILLSEC+Long.parseLong(timeZoneOffset)*HOUR_TO_MINUTE*SECOND_TO_MILLSEC;
    }

    public List<Map<String, Object>> convertExportData(ExportQueryDataReq req, GroupResponse resp, String timeformat,String timeoffest) {
        // Builds resp.getTotal() rows, each a LinkedHashMap so the key order follows columnLabels:
        // label 0 holds the group name, label 1 the resource name, label 2 the time and each later
        // label an indicator value. Rows are read by index, so a total larger than the row list
        // yields default time and "--" values rather than an error.
        if (resp == null) {
            throw new IllegalArgumentException("the resp param is null.");
        }
        List<String> columnLabels = req.getColumnLabels();
        if (columnLabels.size() < MIN_COLUMN_LABELS_SIZE) {
            throw new IllegalArgumentException("the resp param is illegal.");
        }

        // "#.00" drops the leading zero for values below one, so 0.5 formats as ".50" and is
        // patched to "0.50" below, while 3.14159 formats as "3.14".
        DecimalFormat doubleFormat = new DecimalFormat("#.00");
        List<Map<String, Object>> reverseRowsMap =
                new ArrayList<Map<String, Object>>(resp.getTotal());
        for (int i = 0; i < resp.getTotal(); i++) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put(columnLabels.get(0), req.getGroupName());
            row.put(columnLabels.get(1), req.getResourceName());

            //获取时间
            SimpleDateFormat format = new SimpleDateFormat(timeformat, Locale.US);
            // With a group-by, each row's period start comes from inventory time_id (default "0");
            // TimeUtil formats it, and on its ServiceException the request's format pattern is
            // used instead. Without a group-by, one range built from the request's start and end,
            // shifted by gettransTime, repeats on every row.
            if (req.getGroupBy() != null && !req.getGroupBy().isEmpty()) {
                long startTime =
                        Long.parseLong(getInventoryValue(resp, i, "time_id", "0"));
                String startTimeTmp;
                try{
                    startTimeTmp = TimeUtil.getFormatTime(startTime);
                }catch(ServiceException e)
                {
                    LOGGER.error("time format error,use default time format");
                    startTimeTmp = format.format(startTime);
                }
                row.put(columnLabels.get(SECOND_COLUMN_LABEL), startTimeTmp);
            } else {
                Long startTime = gettransTime(req.getStartTime(),timeoffest);
                Long endTime = gettransTime(req.getEndTime(),timeoffest);
                String timeScope = format.format(startTime) + " ~ " + format.format(endTime);
                row.put(columnLabels.get(SECOND_COLUMN_LABEL), timeScope);
            }

            for (int j = THIRD_COLUMN_LABEL; j < columnLabels.size(); j++) {
                // Column IDs are indexed like the labels, so columnIds must be at least as long as
                // columnLabels; each ID becomes the data key, and a missing value becomes "--".
                String temp = getResponseCalIndicator(req, req.getColumnIds().get(j));
                Double number = getDataValue(resp, i, temp, null);
                if (number == null) {
                    row.put(columnLabels.get(j), "--");
                } else {
                    String value = doubleFormat.format(number);
                    value = value.startsWith(".") ? "0" + value : value;
                    row.put(columnLabels.get(j), value);
                }
            }
            reverseRowsMap.add(row);
        }

        return reverseRowsMap;
    }

    private String getInventoryValue(GroupResponse resp, int index, String key, String defaultValue) {
        // Returns the default when rows are null, empty or shorter than index + 1, when the row or
        // its inventory lacks the key, or when the value is an empty string.
        if (resp.getRows() == null || resp.getRows().isEmpty()
                || resp.getRows().size() < index + 1) {
            return defaultValue;
        }
        Row row = resp.getRows().get(index);
        if (row != null && row.getInventory() != null && row.getInventory().get(key) != null) {
            String value = row.getInventory().get(key);
            if (StringUtils.isEmpty(value)) {
                return defaultValue;
            } else {
                return value;
            }
        }
        return defaultValue;
    }

    private Double getDataValue(GroupResponse resp, int index, String key, Double defaultValue) {
        // Applies the same bounds rules as getInventoryValue but returns the stored Double as is;
        // convertExportData passes null as the default to mark a missing value.
        if (resp.getRows() == null || resp.getRows().isEmpty()
                || resp.getRows().size() < index + 1) {
            return defaultValue;
        }

        Row row = resp.getRows().get(index);
        if (row != null && row.getData() != null && row.getData().get(key) != null) {
            return row.getData().get(key);
        }
        return defaultValue;
    }

    private String getResponseCalIndicator(GroupRequest request, String indicator) {
        // Builds the data key for the first calculated indicator whose indicator equals the given
        // ID; resource 12, indicator "45" and method "sum" give "r12_i45_sum". No match returns an
        // empty string, and each CalIndicator needs a non-null indicator for the equals call.
        StringBuffer result = new StringBuffer();
        for (CalIndicator calIndicator : request.getCalIndicators()) {
            if (calIndicator.getIndicator().equals(indicator)) {
                result.append('r').append(request.getResourceID()).append("_i")
                        .append(calIndicator.getIndicator()).append('_')
                        .append(calIndicator.getCalMethod());
                break;
            }
        }
        return result.toString();
    }

    private boolean hasError(RestfulResponse response) {
        // A reply counts as an error when the status is not 200 or a 200 body contains the text
        // exceptionId. response must be non-null, so callers that may receive null check it first.
        if (200 != response.getStatus()) {
            return true;
        }
        String content = response.getResponseContent();
        return null != content && content.contains("exceptionId");
    }

    /**
     * Subclass of Jackson's TypeReference that keeps the List<ResourceForFunction> type at
     * runtime, so the parse in getResourceInfo yields typed elements.
     */
    static class TypeRefTwo extends TypeReference<List<ResourceForFunction>> {
        public TypeRefTwo() {
        }
    }

    /**
     * Captures ResGroup as the parse target for getResGroup and getResGroupByName.
     */
    static class TypeRefThree extends TypeReference<ResGroup> {
        public TypeRefThree() {
        }
    }

    private String decodeChar(String oldString) {
        // A null name returns null, which the StringBuffer in setLogDetails appends as the text
        // null.
        if (oldString == null) {
            return null;
        }
        // Reverses HTML entity escaping so the log shows the name as typed. "&amp;" is replaced
        // after the quote, apostrophe and angle-bracket entities, so "&amp;lt;" ends as "&lt;" and
        // not "<".
        return oldString.replaceAll("&quot;", "\"").replaceAll("&#x27;", "'")
                .replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&").replaceAll("&#40;", "(")
                .replaceAll("&#41;", ")").replaceAll("&#x2F;", "/");
    }

}

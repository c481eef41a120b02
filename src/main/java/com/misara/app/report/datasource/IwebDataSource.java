/*
 * Serves report data and threshold queries for the "iweb" data source, turning report-framework
 * condition DTOs into history, analyze or CSV requests for IHistoryIwebDataService and turning the
 * replies back into QueryResultDto rows. The gcondition path builds a HistoryDataIwebReq and
 * splits large object-id IN lists into pages of 100. The icondition path builds a HistoryDataReq
 * and converts result rows with display values and threshold levels. Thresholds come from the
 * single-resource REST endpoint, IPerfAlarmSAO and IIwebThresholdService. ipOptPortMap and the
 * three port handlers are instance state that row conversion refills and queryThresholdValue later
 * reads, so the threshold lookup for those port types depends on an earlier data query.
 */
package com.misara.app.report.datasource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.baize.base.math.DigitFloatUtils;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportTemplateDao;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.reportservice.model.OptPortThreshold;
import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.QueryThresholdConditionDto;
import com.ralledor.framework.report.dto.QueryThresholdDto;
import com.ralledor.framework.report.dto.Resource;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.ExportReportManager;
import com.ralledor.framework.report.service.inf.IExportAnalyzeDataHandler;
import com.misara.app.report.datasource.ext.ConditionPreProcessor;
import com.misara.app.report.datasource.inf.IResourceProvider;
import com.misara.app.report.model.alarm.IndicatorThresholdDTO;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.iweb.CustomizedReport;
import com.misara.app.report.model.iweb.HistoryDataIwebReq;
import com.misara.app.report.model.iweb.HistoryDataIwebRsp;
import com.misara.app.report.model.iweb.IwebOrder;
import com.misara.app.report.service.impl.ReportServiceAnalyzeExportHandler;
import com.misara.app.report.service.impl.ReportUserFomulaService;
import com.misara.app.report.service.inf.IHistoryIwebDataService;
import com.misara.app.report.service.inf.IIwebThresholdService;
import com.misara.app.report.service.inf.INewModelAnalyzeDataService;
import com.misara.app.report.service.inf.IOLAPService;
import com.misara.app.report.service.inf.IPerfAlarmSAO;
import com.misara.app.report.util.AnalyzeDataUtil;
import com.misara.app.report.util.SecurityCheck;
import com.misara.app.report.util.Util;
import com.misara.app.report.view.inf.IHistoryDataDisplayer;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestTransferUtil;
import com.misara.cbb.data.history.ColumnType;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.OrderType;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.AnalyzeRequest;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Indicator;
import com.misara.cbb.dataquery.history.req.Order;
import com.misara.cbb.dataquery.history.req.Range;
import com.misara.cbb.perfinventory.model.inv.PerfInventoryFilterResp;
import com.misara.cbb.perfinventory.model.inv.PerformanceInventory;
import com.misara.cbb.pubbean.threshold.IndicatorThreshold;
import com.misara.cbb.pubbean.threshold.SingleThreshold;
import com.misara.cbb.pubbean.threshold.ThresholdValue;
import com.misara.cbb.sdk.json.JSONParser;
import com.misara.cbb.sysconfig.module.IndicatorSpecification;
import com.misara.cbb.sysconfig.module.ResourceSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class IwebDataSource implements DataSource
{
    /**
     * Property ids stripped from the requested property set in toReq after key and relation
     * properties are merged in; "resTypeID" and "resId" are also the keys that hisDataBean2RprtDto
     * writes into each row's ext map itself.
     */
    public static final List<String> EXCLUED_REQPROPS = Collections.unmodifiableList(Arrays.asList("resTypeID",
        "resId"));

    /**
     * 环类型的指标id
     */
    public static final String INDI_10010 = "10010";

    /**
     * 环类型的指标id
     */
    public static final String INDI_10013 = "10013";

    /**
     * 阈值等级
     */
    public static final String MAJOR = "Major";

    /**
     * 阈值等级
     */
    public static final String MINOR = "Minor";

    /**
     * 阈值等级
     */
    public static final String WARNING = "Warning";

    /**
     * 阈值等级
     */
    public static final String CLEAR = "Clear";

    /**
     * 新模型类型标识
     */
    public static final String NEW_MODEL_KEY_WORD = "newmodel";

    /**
     * Property ids that getKeyProp always adds to the requested inventory properties, whatever key
     * parameters the caller passes.
     */
    private final List<String> fixProperties = Arrays.asList("1001");

    @Autowired
    private IHistoryIwebDataService service;

    @Autowired
    private IOLAPService olapService;

    @Autowired
    private IResourceProvider resourceProvider;

    @Autowired
    private IHistoryDataDisplayer valueDisplayer;

    @Autowired
    private IPerfAlarmSAO perfAlarmSAO;

    @Autowired
    private INewModelAnalyzeDataService newModelAnalyzeDataService;

    @Autowired
    private IIwebThresholdService iwebThresholdService;

    /**
     * The three port handlers are created here rather than injected, and each keeps inventory
     * captured during row conversion for later threshold lookups by object id.
     */
    private HandleOptical handlerOptical = new HandleOptical();

    @Autowired
    private ReportTemplateDao reportTemplateDao;

    private HandleTRANLaser handlerTRANLaser = new HandleTRANLaser();

    private HandleTRANSDHPort handlerTRANSDHPort = new HandleTRANSDHPort();

    // 光端口id -> 光端口阈值属性
    private Map<String, Map<String, String>> ipOptPortMap = new HashMap<>();

    private static final String OTN_POWERPORT_RESTYPE_ID = "7026"; // OTN光端口资源类型

    private static final String MSTP_TRAN_LASER_RESTYPE_ID = "9006"; // MSTPTRAN_LASER资源类型

    private static final String MSTP_TRAN_SDHPORT_RESTYPE_ID = "9007"; // MSTPTRAN_端口资源类型

    private static final String OPTPORT_RESTYPE_ID = "1060"; // 光端口资源类型

    private static final String OPTPORT_RXHIGH_PROPERTY_ID = "1017";

    private static final String OPTPORT_RXLOW_PROPERTY_ID = "1018";

    private static final String OPTPORT_TXHIGH_PROPERTY_ID = "1020";

    private static final String OPTPORT_TXLOW_PROPERTY_ID = "1021";

    private static final String OPTPORT_RXPOWER_AVG_INDICATOR_ID = "10001";

    private static final String OPTPORT_RXPOWER_MAX_INDICATOR_ID = "10002";

    private static final String OPTPORT_RXPOWER_MIN_INDICATOR_ID = "10007";

    private static final String OPTPORT_TXPOWER_AVG_INDICATOR_ID = "10003";

    private static final String OPTPORT_TXPOWER_MAX_INDICATOR_ID = "10004";

    private static final String OPTPORT_TXPOWER_MIN_INDICATOR_ID = "10008";

    /**
     * Separator in threshold-query object ids; queryThresholdValue keeps the text after the first
     * separator, so "abc_123" becomes "123".
     */
    private static final String SPLITE_BTW_IP_RESINSID = "_";

    private static final long BATCH_SIZE = 2000;

    private static final int OUT_INDICATOR = 10010;

    private static final int NUMBER13 = 10013;

    private static final int NUMBER11 = 10011;

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(IwebDataSource.class);

    /**
     * 环类型
     */
    private static final String RING_TYPE = "1050";

    /**
     * 业务分类
     */
    private static final String BUSSINESS_TYPE = "1033";

    /**
     * ONE to TEN are used as switch labels for threshold compare-logic codes (1 to 4) and for the
     * level keys of a threshold value map (1 to 10).
     */
    private static final int ONE = 1;

    private static final int TWO = 2;

    private static final int THREE = 3;

    private static final int FOUR = 4;

    private static final int FIVE = 5;

    private static final int SIX = 6;

    private static final int SEVEN = 7;

    private static final int EIGHT = 8;

    private static final int NINE = 9;

    private static final int TEN = 10;

    /**
     * An IN filter with more ids than this is split into pages of this size by paginatedQuery; 250
     * ids give three queries of 100, 100 and 50.
     */
    private static final int ID_PAGENATED_SIZE = 100;

    /**
     * Reads the source resource type from the request's extension parameters; returns null when
     * there are no extension parameters, and it is passed to ConditionPreProcessor as is.
     */
    public static String getSrcResType(QueryConditionDto reportReq)
    {
        Map<String, Object> extParam = reportReq.getExtParam();
        if ((extParam == null) || extParam.isEmpty())
        {
            return null;
        }
        return (String)extParam.get("resTypeID");
    }

    /**
     * Takes the resource type from the first entry of the first non-empty condition list, checked
     * in the order icondition, pcondition, gcondition. A request with all three empty or null
     * throws IllegalArgumentException, which reaches the callers of toReq, toIwebReq and fromRsp.
     */
    public static String getResTypeID(QueryConditionDto reportReq)
    {
        if (null != reportReq.getIcondition() && !reportReq.getIcondition().isEmpty())
        {
            return reportReq.getIcondition().get(0).getResTypeID();
        }
        else if (null != reportReq.getPcondition() && !reportReq.getPcondition().isEmpty())
        {
            return reportReq.getPcondition().get(0).getResTypeID();
        }
        else if (null != reportReq.getGcondition() && !reportReq.getGcondition().isEmpty())
        {
            return reportReq.getGcondition().get(0).getResTypeID();
        }
        else
        {
            throw new IllegalArgumentException("Cannot find resType");
        }
    }

    public String getDataSourceName()
    {
        return "iweb";
    }

    public List<KVPair> getSupportResList()
    {
        return resourceProvider.getSupportResList();
    }

    public List<String> getRelativeRes(String resTypeID)
    {
        return resourceProvider.getRelativeRes(resTypeID);
    }

    /**
     * Looks up the registered REST URL for the "getResourceDetails" function of this data source
     * and model type, then fetches and parses a Resource with resID sent as the indicatorGrpId
     * parameter.
     */
    public Resource getResByID(final String resID, final String dsname, final String modelType)
    {

        CustomizedReport report = new CustomizedReport();
        report.setDataSource(dsname);
        report.setModelName(modelType);
        report.setRegFeature("user-defined-report");
        report.setRegFunction("getResourceDetails");
        // The URL comes from the report template table keyed by data source, model name, feature
        // and function, so a missing registration surfaces as whatever selectRegReportInfo
        // returns.
        String regUrl = reportTemplateDao.selectRegReportInfo(report);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("indicatorGrpId", resID);
        Resource resource = null;
        try
        {
            RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(regUrl, restfulParametes);
            resource = JsonUtil.fromJson(response.getResponseContent(), Resource.class);
            // On ServiceException only a warning is logged and the method falls through to return
            // null, so callers must handle a null Resource.
            return resource;
        }
        catch (ServiceException e)
        {
            LOGGER.warn("Query Interface Occur Exceprion,Url is {}", regUrl);
        }
        return resource;
    }

    public Resource getResByID(String resTypeID)
    {
        return resourceProvider.getResByID(resTypeID);
    }

    /**
     * Entry point for gcondition report queries; a request rejected by checkIwebFilter yields null
     * rather than an empty list.
     */
    public List<QueryResultDto> queryData(QueryConditionDto queryParam, List<String> keyParams)
    {
        LOGGER.info("Enter queryData, req from puer report framework "
            + "\nkeyParams: {}", JSONParser.log(keyParams));
        if (!SecurityCheck.getInstance().checkIwebFilter(queryParam))
        {
            return null;
        }
        List<QueryResultDto> result;

        result = queryDatasByPeriod(queryParam, keyParams);

        return result;

    }

    /**
     * 拼接对象id的in查询
     *
     * @param list 分页后的集合
     * @return Expression
     */
    private Expression constructRedIdInExpression(List<String> list)
    {
        // Builds a single-quoted comma list from the page of ids, e.g. ["a", "o'k"] gives
        // "('a','o''k')"; an empty list gives "()".
        StringBuffer idBuffer = new StringBuffer();
        int subSize = list.size();
        for (int j = 0; j < subSize; j++)
        {
            // Doubling each single quote keeps an id containing a quote inside its own quoted
            // literal.
            idBuffer.append("'" + list.get(j).replace("'", "''") + "',");
        }
        String uuidStr = "";
        if (idBuffer.length() > 0)
        {
            // Drops the trailing comma left by the loop; skipped when nothing was appended so
            // substring never gets a negative end.
            uuidStr = idBuffer.toString().substring(0, idBuffer.toString().length() - 1);

        }
        Expression expression = new Expression();
        expression.setId("res_ins_id_e");
        expression.setName("res_ins_id");
        expression.setOperator("in");
        expression.setValue("(" + uuidStr + ")");
        return expression;
    }

    /**
     * Returns null when there is no gcondition; otherwise converts to an iweb request and picks
     * one of three paths: paginated IN query, full query with a default row range, or a single
     * ranged query.
     */
    protected List<QueryResultDto> queryDatasByPeriod(QueryConditionDto queryParam, List<String> keyParams)
    {
        List<QueryResultDto> result = null;

        if (null == queryParam.getGcondition() || queryParam.getGcondition().size() == 0)
        {
            return result;
        }
        HistoryDataIwebReq req = toIwebReq(queryParam, keyParams);
        boolean paginated = false;
        List<String> idList = null;
        if (null != req.getFilter() && null != req.getFilter().getCondList()
            && !req.getFilter().getCondList().isEmpty())
        {
            for (Expression expression : req.getFilter().getCondList())
            {
                if ("res_ins_id_e".equals(expression.getId()) && "in".equals(expression.getOperator()))
                {
                    // Recovers the ids from the IN literal by stripping parentheses and quotes,
                    // e.g. "('a','b')" gives ["a","b"]; an id that itself contains a comma, quote
                    // or parenthesis is split or altered here.
                    String[] ids = expression.getValue()
                        .replace("(", "")
                        .replace(")", "")
                        .replace("'", "")
                        .split(",");
                    // Only the first matching res_ins_id_e IN expression with more than
                    // ID_PAGENATED_SIZE ids triggers pagination; smaller lists are sent in one
                    // request.
                    if (ids.length > ID_PAGENATED_SIZE)
                    {
                        paginated = true;
                        idList = Arrays.asList(ids);
                        break;
                    }
                }
            }
        }
        if (paginated)
        {
            result = paginatedQuery(req, queryParam, keyParams, idList);

        }
        else if (req.getRange() == null)
        {
            // Without a topN or page range the query gets a default row window in
            // dealwithAllQueryNew; with one the request goes out as built and a ServiceException
            // leaves the result null.
            result = dealwithAllQueryNew(req, queryParam, keyParams);
        }
        else
        {
            try
            {
                HistoryDataIwebRsp rsp = service.getIwebHistoryData(req);
                result = fromIwebRsp(rsp, queryParam, keyParams);
            }
            catch (ServiceException e)
            {
                LOGGER.error("[ServiceException]: getHistoryData error", e.getMessage());
            }
        }
        return result;
    }

    /**
     * 分页查询In查询
     *
     * @param req 入参
     * @param queryParam 入参
     * @param keyParams 入参
     * @param ids 要查询的对象in
     * @return List<QueryResultDto>
     */
    private List<QueryResultDto> paginatedQuery(HistoryDataIwebReq req,
        QueryConditionDto queryParam, List<String> keyParams, List<String> ids)
    {
        // Sends one request per page of 100 ids, reusing and mutating the same request: its
        // res_ins_id_e expression is swapped for each page and dealwithAllQueryNew overwrites its
        // range each time.
        if (null == req.getFilter() || null == req.getFilter().getCondList()
            || req.getFilter().getCondList().isEmpty())
        {
            return new ArrayList<>();
        }
        List<QueryResultDto> result = new ArrayList<>();
        int maxSize = ids.size();
        // Ceiling division: 250 ids give 250 / 100 = 2 remainder 50, so three pages; 200 ids give
        // exactly two.
        int size = maxSize % ID_PAGENATED_SIZE == 0 ? maxSize / ID_PAGENATED_SIZE
            : (maxSize / ID_PAGENATED_SIZE) + 1;
        for (int i = 0; i < size; i++)
        {
            int startPos = i * ID_PAGENATED_SIZE;
            int endPos = maxSize < (i + 1) * ID_PAGENATED_SIZE ? maxSize : (i + 1) * ID_PAGENATED_SIZE;
            List<String> subList = ids.subList(startPos, endPos);
            Expression expression = constructRedIdInExpression(subList);

            // The condition list belongs to req, so removing the old id expression and appending
            // the page's one leaves req holding the last page's filter after the loop.
            List<Expression> expressions = req.getFilter().getCondList();
            Iterator<Expression> itr = expressions.iterator();
            while (itr.hasNext())
            {
                Expression oriExpression = itr.next();
                if (expression.getId().equals(oriExpression.getId()))
                {
                    itr.remove();
                    break;
                }

            }
            expressions.add(expression);
            List<QueryResultDto> tmpList = dealwithAllQueryNew(req, queryParam, keyParams);
            if (tmpList.isEmpty())
            {
                continue;
            }

            // fromIwebRsp returns at most one QueryResultDto, so only the first element is merged;
            // pages whose timestamp equals an existing result are folded into it, adding their
            // rows and totals.
            QueryResultDto tmp = tmpList.get(0);
            Iterator<QueryResultDto> resultItr = result.iterator();
            boolean mergeFlag = false;
            while (resultItr.hasNext())
            {
                QueryResultDto oneResult = resultItr.next();
                // Timestamps are compared with ==, which compares values only if getTime returns a
                // primitive; otherwise a page is added as a separate result.
                if (tmp.getTime() == oneResult.getTime())
                {
                    oneResult.getData().addAll(tmp.getData());
                    oneResult.setTotal(oneResult.getTotal() + tmp.getTotal());
                    mergeFlag = true;
                    break;
                }
            }
            if (!mergeFlag)
            {
                result.addAll(tmpList);
            }

        }
        return result;
    }

    /**
     * query Data to CSV
     */
    public String queryDataCSV(QueryConditionDto queryParam, List<String> keyParams, String path)
    {

        // construct query log
        String logStr = new StringBuilder().append(
            "Enter queryData, req from puer report framework \n[Commoninfo]: queryParam:")
            .append(JSONParser.log(queryParam))
            .append('\n')
            .append("[Commoninfo]: keyParams:")
            .append(JSONParser.log(keyParams))
            .toString();
        // CSV export path: applies checkFilter rather than the iweb filter check, then tries user
        // formula, then OLAP, then the plain icondition history query, returning the first path
        // that applies.
        LOGGER.info(logStr);
        if (!SecurityCheck.getInstance().checkFilter(queryParam))
        {
            return null;
        }
        List<QueryResultDto> result = new ArrayList<>();
        // for userfomula indicator
        ReportUserFomulaService iReportUserFomulaService = new ReportUserFomulaService(queryParam);
        // For user-defined formula requests the response is the result list's toString form, not a
        // CSV file path, and a ServiceException returns null.
        if (iReportUserFomulaService.isContainUserDefineFormula())
        {

            try
            {
                result = iReportUserFomulaService.getRstResult();

                String logStrUsrDefFomula = "queryData() rst is: \n" + JSONParser.log(result) + '\n';
                LOGGER.debug(logStrUsrDefFomula);
                return result.toString();
            }
            catch (ServiceException ex)
            {
                LOGGER.error("[ServiceException]: OLAP query error {}", ex);
                return null;
            }
        }
        // OLAP requests also return the toString of the service result; the history CSV path below
        // is never reached for them.
        if (olapService.isOLAPRequest(queryParam))
        {
            try
            {
                return olapService.queryData(queryParam).toString();
            }
            catch (ServiceException ex)
            {
                LOGGER.error("[ServiceException]: OLAP query error {}", ex);
                return null;
            }
        }
        String rsp = "";
        // Without icondition no query is made and the empty string is returned; a ServiceException
        // from the CSV service also leaves the empty string.
        if (queryParam.getIcondition() != null && queryParam.getIcondition().size() != 0)
        {
            HistoryDataReq req = toReq(queryParam, keyParams);

            if (!SecurityCheck.getInstance().checkHistoryReq(req))
            {
                LOGGER.warn("[Commonerror]: invailed data");
                return null;
            }

            try
            {
                LOGGER.warn("[Begin], getHistoryDataCSV begin!");
                // The CSV service receives the output path and returns its string result, which
                // this method passes through unchanged.
                rsp = service.getHistoryDataCSV(req, path);
            }
            catch (ServiceException e)
            {
                LOGGER.error("[End], getHistoryData error");
            }
        }

        LOGGER.warn("[Commoninfo]: Exit queryDataCSV");
        JSONParser.log("result", result);
        return rsp;
    }

    /**
     * Runs the icondition history request through the service's 4K top-N query with the given type
     * and report id, returning null on failed filter or request checks and an empty list when
     * there is no icondition or the service throws.
     */
    public List<QueryResultDto> query4KTopNData(QueryConditionDto queryParam, List<String> keyParams,
        String type, String reportID)
    {
        if (!SecurityCheck.getInstance().checkFilter(queryParam))
        {
            return null;
        }
        List<QueryResultDto> result = new ArrayList<>();
        if (queryParam.getIcondition() != null && queryParam.getIcondition().size() != 0)
        {
            HistoryDataReq req = toReq(queryParam, keyParams);

            if (!SecurityCheck.getInstance().checkHistoryReq(req))
            {
                LOGGER.debug("invailed data");
                return null;
            }

            try
            {
                HistoryDataRsp rsp = service.query4KTopNData(req, type, reportID);
                result = fromRsp(rsp, queryParam, keyParams);
            }
            catch (ServiceException e)
            {
                LOGGER.error("getHistoryData error");
            }
        }
        LOGGER.debug("Exit queryData");
        JSONParser.log("result", result);
        return result;
    }

    /**
     * Fills an unranged history request with a first-row-one window, 1000 rows when an order
     * column is set and 3000 otherwise, then converts the reply; a ServiceException yields an
     * empty list.
     */
    private List<QueryResultDto> dealwithAllQuery(HistoryDataReq req, QueryConditionDto queryParam,
        List<String> keyParams)
    {
        List<QueryResultDto> result = new ArrayList<>();
        RecordRange range = new RecordRange();
        range.setStart(1);
        int maxQueryRow = 1000;
        if (null == req.getOrder() || null == req.getOrder().getColumn())
        {
            maxQueryRow = 3000;
        }
        range.setEnd(maxQueryRow);
        req.setRange(range);

        try
        {
            HistoryDataRsp rsp = service.getHistoryData(req);
            if (rsp != null)
            {
                LOGGER.warn("[Commoninfo]: Result Total :{}", rsp.getTotal());
            }
            else
            {
                LOGGER.warn("rsp is null");
            }

            result.addAll(fromRsp(rsp, queryParam, keyParams));
        }
        catch (ServiceException e)
        {
            LOGGER.error("[ServiceException]: getHistoryData error {}", e);
        }
        return result;
    }

    /**
     * Same default window as dealwithAllQuery but keyed on the iweb order's name, e.g. a sorted
     * query asks for rows 1 to 1000 and an unsorted one for 1 to 3000.
     */
    private List<QueryResultDto> dealwithAllQueryNew(HistoryDataIwebReq req, QueryConditionDto queryParam,
        List<String> keyParams)
    {
        List<QueryResultDto> result = new ArrayList<>();
        RecordRange range = new RecordRange();
        range.setStart(1);
        int maxQueryRow = 1000;
        if (null == req.getOrder() || null == req.getOrder().getName())
        {
            maxQueryRow = 3000;
        }
        range.setEnd(maxQueryRow);
        req.setRange(range);

        // The model type is copied again here because the paginated path calls this method with a
        // request whose fields it has already changed.
        req.setModelType(queryParam.getModelType());
        try
        {
            HistoryDataIwebRsp rsp = service.getIwebHistoryData(req);
            if (rsp != null)
            {
                LOGGER.warn("[Commoninfo]: Result Total :{}", rsp.getTotal());
            }
            else
            {
                LOGGER.warn("rsp is null");
            }

            result.addAll(fromIwebRsp(rsp, queryParam, keyParams));
        }
        catch (ServiceException e)
        {
            LOGGER.error("[ServiceException]: getHistoryData error {}", e);
        }
        return result;
    }

    /**
     * Builds the icondition history request; ConditionPreProcessor runs first because it may
     * rewrite reportReq before any field is read, and the same DTO is changed in place for the
     * caller.
     */
    protected HistoryDataReq toReq(QueryConditionDto reportReq, List<String> keyParams)
    {
        new ConditionPreProcessor().process(reportReq, getSrcResType(reportReq));
        Util.rejectNullParam(reportReq);
        HistoryDataReq req = new HistoryDataReq();
        req.setType(getResTypeID(reportReq));
        req.setPeriod(Period.getPeriod(reportReq.getPeriod()).getValue());
        Set<String> keyProps = getKeyProp(keyParams);
        Set<String> properties = getProperties(reportReq, keyProps);
        // Key-map and relation properties can include resTypeID or resId, which are removed here
        // after merging.
        properties.removeAll(EXCLUED_REQPROPS);
        req.setProperties(new ArrayList<>(properties));
        req.setIndicators(getFieldNames(reportReq.getIcondition()));
        req.setFilter(convertFilter(reportReq));
        req.setOrder(convertOrder(reportReq.getOrders()));
        RecordRange topNRange = convertTopN(reportReq.getTopN());
        // A positive topN wins over the page description: topN 10 gives rows 1 to 10 even if
        // pageDesc asks for rows 21 to 30.
        req.setRange(topNRange == null ? convertRange(reportReq) : topNRange);
        fillTimeInfo(reportReq, req);
        return req;
    }

    /**
     * Builds the iweb request from gcondition, copying template, session and user for the service,
     * and converting filter and order into their iweb forms.
     */
    protected HistoryDataIwebReq toIwebReq(QueryConditionDto reportReq, List<String> keyParams)
    {
        new ConditionPreProcessor().process(reportReq, getSrcResType(reportReq));
        Util.rejectNullParam(reportReq);
        HistoryDataIwebReq req = new HistoryDataIwebReq();

        req.setTemplateId(reportReq.getTemplateId());
        req.setSession(reportReq.getSession());
        req.setUserId(reportReq.getUserId());
        req.setType(getResTypeID(reportReq));
        req.setPeriod(Period.getPeriod(reportReq.getPeriod()).getValue());

        req.setModelType(reportReq.getModelType());

        // Each gcondition id becomes a requested column; with null gcondition an empty list is
        // sent, though queryDatasByPeriod never gets here in that case.
        req.setCommonData(getIwebFieldNames(reportReq.getGcondition()));
        req.setFilter(convertNewFilter(reportReq));
        req.setOrder(convertIwebOrder(reportReq.getOrders()));
        RecordRange topNRange = convertTopN(reportReq.getTopN());
        req.setRange(topNRange == null ? convertRange(reportReq) : topNRange);
        fillTimeInfoNew(reportReq, req);
        return req;
    }

    /**
     * Union of the pcondition ids, the key-map properties and the resource type's relation fields;
     * the set removes duplicates among the three sources.
     */
    private Set<String> getProperties(QueryConditionDto reportReq, Set<String> keyProps)
    {
        Set<String> properties = new HashSet<>(getRequestProp(reportReq));
        JSONParser.log("Add key Params to properties request:", keyProps);
        properties.addAll(keyProps);
        String resTypeID = getResTypeID(reportReq);
        // 从元数据中查询出的关键属性key添加到返回的属性列表中
        Set<String> srcRelationProps = resourceProvider.getSrcRelateField(resTypeID);
        if (srcRelationProps != null)
        {
            properties.addAll(srcRelationProps);
        }
        return properties;
    }

    /**
     * query PcConditions
     */
    private List<String> getRequestProp(QueryConditionDto reportReq)
    {
        return getFieldNames(reportReq.getPcondition());
    }

    /**
     * Maps each caller key parameter through the provider's key map, skipping those with no
     * mapping, then adds fixProperties; an empty keyParams still yields fixProperties.
     */
    private Set<String> getKeyProp(List<String> keyParams)
    {
        Set<String> properties = new HashSet<>();
        for (String keyParm : keyParams)
        {
            Map<String, String> keyMap = resourceProvider.getKeyMap();
            if (keyMap != null && keyMap.get(keyParm) != null && !properties.contains(keyMap.get(keyParm)))
            {
                properties.add(keyMap.get(keyParm));
            }
        }
        properties.addAll(fixProperties);
        return properties;
    }

    /**
     * A new converter is created per call, so no filter state is kept between requests.
     */
    private Filter convertFilter(QueryConditionDto reportReq)
    {
        FilterConvertor filterConvertor = new FilterConvertor();
        return filterConvertor.convertFilter(reportReq, resourceProvider);
    }

    private Condition convertNewFilter(QueryConditionDto reportReq)
    {
        IwebFilterConvertor iwebFilterConvertor = new IwebFilterConvertor();
        return iwebFilterConvertor.convertIwebFilter(reportReq);
    }

    /**
     * Extracts condition ids in request order, returning an empty list for null so callers can
     * pass it straight into the request.
     */
    private List<String> getFieldNames(List<XCondition> conditions)
    {

        if (null == conditions)
        {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>(conditions.size());

        for (XCondition condition : conditions)
        {
            result.add(condition.getId());
        }

        return result;
    }

    private List<String> getIwebFieldNames(List<GCondition> conditions)
    {

        if (null == conditions)
        {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>(conditions.size());

        for (GCondition condition : conditions)
        {
            result.add(condition.getId());
        }

        return result;
    }

    /**
     * Converts all non-null sort orders but returns only the first, so secondary orders are
     * dropped; a null or empty list gives null, which dealwithAllQuery treats as unsorted.
     */
    private Order convertOrder(List<SortOrders> reportOrders)
    {
        if (Util.isNullOrEmpty(reportOrders))
        {
            return null;
        }
        List<Order> orders = new ArrayList<>();

        for (SortOrders reportOrder : reportOrders)
        {
            if (reportOrder != null)
            {
                orders.add(convertOrder(reportOrder));
            }
        }
        return orders.get(0);
    }

    /**
     * An empty PID means the order targets an indicator column named by IID; otherwise it targets
     * an inventory column named by PID.
     */
    private Order convertOrder(SortOrders reportOrder)
    {
        Order order = new Order();
        order.setType(getOrderyType(reportOrder));
        Column column = new Column();
        order.setColumn(column);
        boolean isIndicator = Util.isNullOrEmpty(reportOrder.getPID());
        column.setName(isIndicator ? reportOrder.getIID() : reportOrder.getPID());
        column.setType(isIndicator ? ColumnType.INDICATOR.toString() : ColumnType.INVENTORY.toString());
        return order;
    }

    /**
     * Iweb counterpart of convertOrder; again only the first non-null order is kept.
     */
    private IwebOrder convertIwebOrder(List<SortOrders> reportOrders)
    {
        if (Util.isNullOrEmpty(reportOrders))
        {
            return null;
        }
        List<IwebOrder> orders = new ArrayList<>();

        for (SortOrders reportOrder : reportOrders)
        {
            if (reportOrder != null)
            {
                orders.add(convertIwebOrder(reportOrder));
            }
        }
        return orders.get(0);
    }

    /**
     * The iweb order carries just a name and direction, chosen with the same PID-then-IID rule as
     * convertOrder.
     */
    private IwebOrder convertIwebOrder(SortOrders reportOrder)
    {
        IwebOrder order = new IwebOrder();
        order.setType(getOrderyType(reportOrder));
        boolean isIndicator = Util.isNullOrEmpty(reportOrder.getPID());
        order.setName(isIndicator ? reportOrder.getIID() : reportOrder.getPID());
        return order;
    }

    /**
     * Only "A", in any case, means ascending; any other key, including null, sorts descending.
     */
    private String getOrderyType(SortOrders reportOrder)
    {
        boolean isAsc = "A".equalsIgnoreCase(reportOrder.getOrderkey());
        return isAsc ? OrderType.ASCEND.toString() : OrderType.DESCEND.toString();
    }

    /**
     * Turns the zero-based page description into a one-based inclusive range: startRow 20 and
     * length 10 give rows 21 to 30. A missing startRow or length becomes the text "null" and
     * Long.parseLong throws NumberFormatException.
     */
    private RecordRange convertRange(QueryConditionDto reportReq)
    {
        RecordRange range = null;

        Map<String, Object> pageRange = reportReq.getPageDesc();
        if (pageRange != null)
        {
            range = new RecordRange();
            long start = Long.parseLong(String.valueOf(pageRange.get("startRow")));
            long length = Long.parseLong(String.valueOf(pageRange.get("length")));
            range.setStart(start + 1);
            range.setEnd(start + length);
        }

        return range;
    }

    /**
     * topN 5 gives rows 1 to 5; zero or a negative topN returns null so the caller falls back to
     * the page range.
     */
    private RecordRange convertTopN(int topN)
    {
        RecordRange range = null;

        if (topN > 0)
        {
            range = new RecordRange();
            range.setStart(1);
            range.setEnd(topN);
        }
        return range;
    }

    /**
     * Copies the report's time window unchanged; no unit conversion or validation is done here.
     */
    private void fillTimeInfo(QueryConditionDto reportReq, HistoryDataReq req)
    {

        req.setStartTime(reportReq.getDateFrom());
        req.setEndTime(reportReq.getDateTo());
    }

    private void fillTimeInfoNew(QueryConditionDto reportReq, HistoryDataIwebReq req)
    {

        req.setStartTime(reportReq.getDateFrom());
        req.setEndTime(reportReq.getDateTo());
    }

    /**
     * Converts each result set of a history reply into a QueryResultDto; a null reply or empty
     * result set gives an empty list. Thresholds and relation fields are loaded once and shared by
     * all result sets.
     */
    protected List<QueryResultDto> fromRsp(HistoryDataRsp rsp, QueryConditionDto reportReq,
        List<String> keyParams)
    {

        List<QueryResultDto> results;
        if (rsp == null || Util.isNullOrEmpty(rsp.getResultSet()))
        {
            results = new ArrayList<>();
            return results;
        }
        results = new ArrayList<>(rsp.getResultSet().size());

        String period = reportReq.getPeriod();
        String resType = getResTypeID(reportReq);

        List<IndicatorThresholdDTO> thresholdListTemp = getThreshold(resType);
        List<String> properites = getRequestProp(reportReq);

        // 从元数据中查询出的关键属性key添加到返回的属性列表中
        Set<String> srcRelationProps = resourceProvider.getSrcRelateField(resType);

        Set<String> keyProp = getKeyProp(keyParams);
        // 按时间倒序排列
        rsp.getResultSet().sort((r1, r2) ->
        {
            // Sorts result sets newest first: times 100, 300 and 200 come out as 300, 200, 100;
            // equal times keep their relative order because List.sort is stable.
            long r1Time = r1.getTime();
            long r2Time = r2.getTime();
            if (r1Time - r2Time == 0)
            {
                return 0;
            }
            else if (r2Time - r1Time > 0)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        });

        for (Result aResult : rsp.getResultSet())
        {
            QueryResultDto result =
                hisDataBean2RprtDto(period, resType, thresholdListTemp, srcRelationProps, properites, aResult,
                    rsp.getTotal(), keyProp);
            results.add(result);
        }

        return results;
    }

    /**
     * Wraps the whole iweb reply into a single QueryResultDto stamped with the reply's time, so
     * callers see at most one element.
     */
    protected List<QueryResultDto> fromIwebRsp(HistoryDataIwebRsp rsp, QueryConditionDto reportReq,
        List<String> keyParams)
    {

        List<QueryResultDto> results;
        if (rsp == null || Util.isNullOrEmpty(rsp.getResultSet()))
        {
            results = new ArrayList<>();
            return results;
        }
        results = new ArrayList<>(rsp.getResultSet().size());

        String period = reportReq.getPeriod();
        String resType = getResTypeID(reportReq);
        long time = rsp.getTime();

        Set<String> keyProp = getKeyProp(keyParams);

        // Thresholds are fetched per resource type and model type on every conversion.
        List<IndicatorThresholdDTO> thresholdListTemp = getIwebThreshold(resType, reportReq.getModelType());
        List<HashMap<String, String>> historyDataResult = rsp.getResultSet();
        QueryResultDto result =
            hisDataBean2RprtDtoNew(period, resType, thresholdListTemp, historyDataResult, rsp.getTotal(),
                keyProp, time);
        results.add(result);
        return results;
    }

    /**
     * Builds one QueryResultDto per time slice, with one ObjectInfo per row carrying display
     * values, threshold levels, inventory properties and an ext map.
     */
    private QueryResultDto hisDataBean2RprtDto(String period, String resType,
        List<IndicatorThresholdDTO> thresholdListTemp, Set<String> srcRelationProps,
        List<String> properites, Result historyDataResult, long total, Set<String> keyProp)
    {
        QueryResultDto dto = new QueryResultDto();
        dto.setTime(historyDataResult.getTime());
        dto.setTotal(total);
        dto.setPeriod(period);
        List<ObjectInfo> objs = new ArrayList<>(historyDataResult.getRows().size());
        dto.setData(objs);

        // The optical-port map and the three handlers are reset here, so after fromRsp finishes
        // they hold only the rows of the last result set processed; queryThresholdValue later
        // reads them.
        initIPOPTPortMap();// 初始化光端口属性的map
        handlerOptical.initOTNPowerport();
        handlerTRANLaser.initMSTPTRANLaser();
        handlerTRANSDHPort.initMSTPTRANSDHPort();
        // 新接口获取
        List<SingleThreshold> allSinglethresholdListTemp = new ArrayList<>();
        if (RING_TYPE.equals(resType))
        {
            // Single-resource thresholds are loaded only for RING_TYPE, once per result set; for
            // other types the list stays empty and setIndicatorLevel skips the uuid path.
            allSinglethresholdListTemp = getALLSingleThresholdByType(Integer.parseInt(resType));
        }
        for (Row row : historyDataResult.getRows())
        {
            ObjectInfo objInfo = new ObjectInfo();
            objInfo.setObjID(row.getResId());
            objInfo.setResTypeID(resType);
            objs.add(objInfo);
            Map<String, Object> extResult = new HashMap<>();
            extResult.put("resId", row.getResId());
            Map<String, Double> indicatorMap = row.getData();
            Map<String, String> ivnentoryMap = row.getInventory();
            // Each save call returns early unless the resource type is its own port type, so at
            // most one of the four stores anything for a row.
            saveIPOptPortInv(ivnentoryMap, resType, row.getResId());// 按对象id保存光端口(1060)的阈值属性
            handlerOptical.saveOTNPowerportInv(ivnentoryMap, resType, row.getResId()); // OTN光端口
            handlerTRANLaser.saveMSTPTRANLaserInv(ivnentoryMap, resType, row.getResId()); // MTSPTRAN激光器
            handlerTRANSDHPort.saveMSTPTRANSDHPortInv(ivnentoryMap, resType, row.getResId()); // MTSPTRAN线路端口
            if (indicatorMap != null)
            {
                // Threshold levels are computed only for rows that have indicator values; rows
                // without them get no thresStatus.
                objInfo.setIndicators(valueDisplayer.toDisplay(indicatorMap, resType, period));
                objInfo.setThresStatus(setIndicatorLevel(indicatorMap,
                    ivnentoryMap,
                    resType,
                    thresholdListTemp,
                    allSinglethresholdListTemp));
            }

            if (row.getInventory() != null)
            {
                for (Map.Entry<String, String> propEntry : row.getInventory().entrySet())
                {
                    String propName = propEntry.getKey();
                    String propValue = propEntry.getValue();
                    // A property is left out of ext only if it was explicitly requested in
                    // pcondition and is neither a key property nor a relation field; unrequested
                    // ones are kept in ext.
                    if (!keyProp.contains(propName)
                        && (srcRelationProps == null || !srcRelationProps.contains(propName))
                        && properites.contains(propName))
                    {
                        continue;
                    }
                    extResult.put(propName, propValue);
                }
                // The full inventory is copied into properties, so ext is a subset plus resId and
                // resTypeID.
                Map<String, Object> inventoryMap = new HashMap<>();
                for (Entry<String, String> entry : row.getInventory().entrySet())
                {
                    inventoryMap.put(entry.getKey(), entry.getValue());
                }
                objInfo.setProperties(inventoryMap);
                objInfo.setExt(extResult);
                // Added after setExt, but the map is the same object, so resTypeID still appears
                // in the row's ext.
                extResult.put("resTypeID", resType);
            }
            // Every row gets the provider's full key map, including rows with no inventory.
            objInfo.setKeyMap(resourceProvider.getKeyMap());
        }

        return dto;
    }

    /**
     * 新模型合并对象历史
     *
     * @param period 采集周期
     * @param resType resTypeId
     * @param thresholdListTemp 阈值
     * @param historyDataResult 数据
     * @param total total
     * @param keyProp keyProp
     * @param time time
     * @return QueryResultDto
     */
    private QueryResultDto hisDataBean2RprtDtoNew(String period, String resType,
        List<IndicatorThresholdDTO> thresholdListTemp, List<HashMap<String, String>> historyDataResult,
        long total, Set<String> keyProp, long time)
    {
        // Each reply row is a column-to-string map: all values are kept as strings in properties
        // and each column gets a threshold level entry, null when none applies.
        QueryResultDto dto = new QueryResultDto();
        dto.setTime(time);
        dto.setTotal(total);
        dto.setPeriod(period);
        List<ObjectInfo> objs = new ArrayList<>(historyDataResult.size());
        dto.setData(objs);

        for (HashMap<String, String> row : historyDataResult)
        {
            ObjectInfo objInfo = new ObjectInfo();
            objs.add(objInfo);
            objInfo.setResTypeID(resType);
            Map<String, Object> dataMap = new HashMap<>();
            Map<String, Object> thresholdMap = new HashMap<>();

            for (Entry<String, String> dataEntry : row.entrySet())
            {
                String key = dataEntry.getKey();
                String value = dataEntry.getValue();
                setThreshold(key, value, thresholdListTemp, thresholdMap);
                dataMap.put(key, value);
            }
            objInfo.setProperties(dataMap);

            objInfo.setThresStatus(thresholdMap);
        }

        return dto;
    }

    /**
     * 给指标列的每个指标设置阈值标红等级
     *
     * @param key 指标id
     * @param value 指标对应的指标值
     * @param thresholdListTemp 接口获取的对应类型的阈值等级
     * @param thresholdMap 存放阈值的map
     */
    private void setThreshold(String key, String value, List<IndicatorThresholdDTO> thresholdListTemp,
        Map<String, Object> thresholdMap)
    {
        // Non-numeric or null values and an absent threshold list give a null level; only numeric
        // values reach the comparison loop.
        if (thresholdListTemp == null || thresholdListTemp.isEmpty() || value == null || !isNumeric(value))
        {
            thresholdMap.put(key, null);// 没有阈值或指标值为非数字
            return;
        } // 只处理有阈值且为数字的
        for (IndicatorThresholdDTO dto : thresholdListTemp)
        {
            // 由指标id在阈值列表里查找相应的阈值
            if (dto.getIndicatorId().equals(key))
            {
                // 按对应比较类型进行比较，设置相应的阈值标红等级
                String dyeType = null;
                try
                {
                    int compareType = dto.getCompareLogic();
                    // Only the threshold value under key 1 is compared, and only the Major level
                    // can result; e.g. compare logic 3 with threshold 80 and value "50" gives 80 >
                    // 50, so Major.
                    Double thresholdValue = dto.getValues().get(1).getRaiseValue();
                    switch (compareType)
                    {
                        // 阈值不小于指标值，标红
                        case ONE:
                            dyeType = getColorIfValueNotSmallThanThreshold(value, thresholdValue);
                            thresholdMap.put(key, dyeType);
                            return;
                        case TWO:
                            dyeType = getColorIfValueNotBigThanThreshold(value, thresholdValue);
                            thresholdMap.put(key, dyeType);
                            return;
                        case THREE:
                            dyeType = getColorIfValueBigThanThreshold(value, thresholdValue);
                            thresholdMap.put(key, dyeType);
                            return;
                        case FOUR:
                            dyeType = getColorIfValueSmallThanThreshold(value, thresholdValue);
                            thresholdMap.put(key, dyeType);
                            return;
                        // A compare logic outside 1 to 4 produces nothing for this entry, and the
                        // loop goes on to later thresholds with the same indicator id.
                        default:
                    }
                }
                catch (NumberFormatException e)
                {
                    // A parse failure records null but keeps looping, so a later matching
                    // threshold can still set a level.
                    LOGGER.error("parse Double catch exception, message:{}", e.getMessage());
                    thresholdMap.put(key, null);
                }
            }
        }
        // Reached when no threshold for this key returned a level, so the key always ends up in
        // thresholdMap, possibly with null.
        thresholdMap.put(key, null);// 没有匹配的阈值
    }

    /**
     * 阈值比较：阈值大于等于指标值
     *
     * @param value 指标值
     * @param thresholdValue 阈值等级值
     * @return Major
     * @throws NumberFormatException NumberFormatException
     */
    private String getColorIfValueNotSmallThanThreshold(String value, Double thresholdValue)
        throws NumberFormatException
    {
        // Major when the threshold is at least the value, e.g. threshold 80 and value 80.0 give
        // Major; a non-numeric value throws NumberFormatException to the caller.
        if (thresholdValue >= Double.parseDouble(value))
        {
            return MAJOR;
        }
        return null;
    }

    /**
     * 阈值比较：阈值小于等于指标值
     *
     * @param value 指标值
     * @param thresholdValue 阈值等级值
     * @return Major
     * @throws NumberFormatException NumberFormatException
     */
    private String getColorIfValueNotBigThanThreshold(String value, Double thresholdValue)
        throws NumberFormatException
    {
        // Major when the threshold is at most the value, e.g. threshold 20 and value "25" give
        // Major, and value "15" gives null.
        if (thresholdValue <= Double.parseDouble(value))
        {
            return MAJOR;
        }
        return null;
    }

    /**
     * 阈值比较：阈值大于指标值
     *
     * @param value 指标值
     * @param thresholdValue 阈值等级值
     * @return Major
     * @throws NumberFormatException NumberFormatException
     */
    private String getColorIfValueBigThanThreshold(String value, Double thresholdValue)
        throws NumberFormatException
    {
        // Strict version of the not-small check: threshold 80 and value "80" give null, value
        // "79.9" gives Major.
        if (thresholdValue > Double.parseDouble(value))
        {
            return MAJOR;
        }
        return null;
    }

    /**
     * 阈值比较：阈值小于指标值
     *
     * @param value 指标值
     * @param thresholdValue 阈值等级值
     * @return Major
     * @throws NumberFormatException NumberFormatException
     */
    private String getColorIfValueSmallThanThreshold(String value, Double thresholdValue)
        throws NumberFormatException
    {
        // Strict version of the not-big check: threshold 20 and value "20" give null, value "20.1"
        // gives Major.
        if (thresholdValue < Double.parseDouble(value))
        {
            return MAJOR;
        }
        return null;
    }

    // 作用：判断一个值是否为正整数或者负整数都可以，或者是否是一个数字（小数也可以）
    private static boolean isNumeric(String str)
    {
        // The patterns are compiled on each call; together they accept "12", "-3", "1.5", "-0.25",
        // "1e5" and "-2.5E-3" but reject "1.", ".5", "+3" and "1,000".
        Pattern patternInt = Pattern.compile("\\d+\\.\\d+$|-\\d+\\.\\d+$");// 匹配浮点数
        Pattern patternFloat = Pattern.compile("^\\d+$|-\\d+$");// 匹配整数
        Pattern patternScientific = Pattern.compile("^((-?\\d+\\.?\\d*)[Ee]{1}([+-]?\\d+))$");// 科学计数法
        Matcher isInt = patternInt.matcher(str);
        Matcher isFloat = patternFloat.matcher(str);
        Matcher isScientific = patternScientific.matcher(str);
        if (isInt.matches())
        {
            return true; // 判断浮点数
        }
        else if (isFloat.matches())
        {
            return true;// 判断整数
        }
        else if (isScientific.matches())
        {
            return true;// 科学计数法
        }
        else
        {
            return false;
        }
    }

    /**
     * Empties the map in place rather than replacing it, so its contents always reflect the rows
     * of the latest conversion.
     */
    private void initIPOPTPortMap()
    {
        if (null == ipOptPortMap)
        {
            ipOptPortMap = new HashMap<>();
        }
        else
        {
            ipOptPortMap.clear();
        }
    }

    /**
     * For OPTPORT_RESTYPE_ID rows only, stores the up to four threshold properties found in the
     * inventory under the object id; a row lacking all four still gets an empty entry, which
     * replaces any older one.
     */
    private void saveIPOptPortInv(Map<String, String> ivnentoryMap, String resType, String objID)
    {
        if (!resType.equals(OPTPORT_RESTYPE_ID))
        {
            return;
        }
        Map<String, String> invMap = new HashMap<>();
        if (null != ivnentoryMap.get(OPTPORT_RXHIGH_PROPERTY_ID))
        {
            invMap.put(OPTPORT_RXHIGH_PROPERTY_ID, ivnentoryMap.get(OPTPORT_RXHIGH_PROPERTY_ID));
        }
        if (null != ivnentoryMap.get(OPTPORT_RXLOW_PROPERTY_ID))
        {
            invMap.put(OPTPORT_RXLOW_PROPERTY_ID, ivnentoryMap.get(OPTPORT_RXLOW_PROPERTY_ID));
        }
        if (null != ivnentoryMap.get(OPTPORT_TXHIGH_PROPERTY_ID))
        {
            invMap.put(OPTPORT_TXHIGH_PROPERTY_ID, ivnentoryMap.get(OPTPORT_TXHIGH_PROPERTY_ID));
        }
        if (null != ivnentoryMap.get(OPTPORT_TXLOW_PROPERTY_ID))
        {
            invMap.put(OPTPORT_TXLOW_PROPERTY_ID, ivnentoryMap.get(OPTPORT_TXLOW_PROPERTY_ID));
        }

        ipOptPortMap.put(objID, invMap);
    }

    /**
     * Fetches every single-resource threshold of a resource type; any ServiceException yields an
     * empty list, which makes setIndicatorLevel skip the uuid-specific path.
     */
    public List<SingleThreshold> getALLSingleThresholdByType(Integer type)
    {
        List<SingleThreshold> moduleList = new ArrayList<>();
        String singleThresholdUrl = "/rest/misara/svc-alarm/v1/threshold/singleresourcethreshold/get";
        RestfulParametes restfulParametes = new RestfulParametes();
        // The type is JSON-encoded before being sent as a query parameter, so an Integer 1050 is
        // sent as the text 1050.
        restfulParametes.put("type", JsonUtil.toJson(type));
        try
        {
            RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(singleThresholdUrl, restfulParametes);
            // NewTypeReference tells the parser to build List<SingleThreshold> rather than generic
            // maps.
            moduleList = JSONParser.create()
                .readValue(response.getResponseContent(), new NewTypeReference());
        }
        catch (ServiceException e)
        {
            LOGGER.error("[ServiceException]: getSingleThreshold error! {}", e.getMessage());
        }
        return moduleList;
    }

    /**
     * Same lookup as getALLSingleThresholdByType narrowed to one indicator id; the endpoint path
     * differs by the trailing segment only.
     */
    public List<SingleThreshold> getSingleThreshold(Integer type, Integer indicator)
    {
        List<SingleThreshold> moduleList = new ArrayList<>();
        String singleThresholdUrl = "/rest/misara/svc-alarm/v1/threshold/singleresourcethreshold";
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("type", JsonUtil.toJson(type));
        restfulParametes.put("indicator", JsonUtil.toJson(indicator));
        try
        {
            RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(singleThresholdUrl, restfulParametes);
            moduleList = JSONParser.create()
                .readValue(response.getResponseContent(), new NewTypeReference());
        }
        catch (ServiceException e)
        {
            LOGGER.error("[ServiceException]: getSingleThreshold error! {}", e.getMessage());
        }
        return moduleList;
    }

    /**
     * Computes a threshold level per indicator of one row. Port-specific checks fill the map
     * first; then each indicator is evaluated against uuid-specific single thresholds or, failing
     * that, against legacy thresholds split into business-specific and generic ones.
     */
    private Map<String, Object> setIndicatorLevel(Map<String, Double> indicatorMap,
        Map<String, String> inventoryMap, String resType, List<IndicatorThresholdDTO> thresholdListTemp,
        List<SingleThreshold> allSinglethresholdListTemp)
    {
        Map<String, Object> setIndMap = new HashMap<>();
        // These four calls only act for their own port resource types; later steps in this method
        // can overwrite the levels they wrote for the same indicator.
        setOptportThreshold(indicatorMap, inventoryMap, resType, setIndMap);
        handlerOptical.setOTNPowerportThreshold(indicatorMap, inventoryMap, resType, setIndMap);
        handlerTRANLaser.setTRANLaserThreshold(indicatorMap, inventoryMap, resType, setIndMap);
        handlerTRANSDHPort.setTRANSDHPortThreshold(indicatorMap, inventoryMap, resType, setIndMap);

        String uuid = "";

        // 业务分类
        String bussinessType = inventoryMap.get(BUSSINESS_TYPE);

        // The uuid is the value of property "1004"; when the row lacks it the uuid stays empty and
        // uuid matches below only succeed against a threshold whose uuid is also empty.
        for (Entry<String, String> invEntrySet : inventoryMap.entrySet())
        {
            // 1004 uuid
            if ("1004".equals(invEntrySet.getKey()))
            {
                uuid = invEntrySet.getValue();
                break;
            }
        }
        for (Entry<String, Double> indEntry : indicatorMap.entrySet())
        {
            String indicator = indEntry.getKey();
            Double thValue = indEntry.getValue();
            // A missing value records a null level and skips all threshold matching for that
            // indicator.
            if (null == thValue)
            {
                setIndMap.put(indicator, null);
                continue;
            }
            // 每个指标单独判断是否按单资源阈值
            boolean b = false;
            // Only indicators "10010", "10013" and "10011" can use single thresholds: "10011"
            // looks for thresholds with indicator id 10011, while "10010" and "10013" both look
            // for id 10013, matched on this row's uuid.
            if (CollectionUtils.isNotEmpty(allSinglethresholdListTemp)
                && (INDI_10010.equals(indicator) || INDI_10013.equals(indicator)
                    || "10011".equals(indicator)))
            {
                // 新接口返回的单板阈值
                for (SingleThreshold indicatorthreshold : allSinglethresholdListTemp)
                {
                    if (null != indicatorthreshold)
                    {
                        if (!INDI_10010.equals(indicator) && !INDI_10013.equals(indicator))
                        {
                            if (indicatorthreshold.getIndicatorId() == NUMBER11)
                            {
                                String uuId = indicatorthreshold.getUuid();
                                if (uuId.equals(uuid))
                                {
                                    b = true;
                                }
                            }
                        }
                        else if (indicatorthreshold.getIndicatorId() == NUMBER13)
                        {
                            String uuId = indicatorthreshold.getUuid();
                            if (uuId.equals(uuid))
                            {
                                b = true;
                            }
                        }
                    }
                }
            }
            // 新接口返回的阈值是带有uuid的
            if (b)
            {
                // Applies every single threshold that matches the indicator rule and uuid; when
                // several match, the last one applied decides the level.
                for (SingleThreshold indicatorthreshold : allSinglethresholdListTemp)
                {
                    if (!INDI_10010.equals(indicator) && !INDI_10013.equals(indicator))
                    {
                        if (indicatorthreshold.getIndicatorId() == NUMBER11)
                        {
                            String uuId = indicatorthreshold.getUuid();
                            if (uuId.equals(uuid))
                            {
                                Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
                                int comp = indicatorthreshold.getCompareLogic();
                                setIndMap = setThresholdValue(map, comp, setIndMap, thValue, indicator);
                            }
                        }
                    }
                    else
                    {
                        if (indicatorthreshold.getIndicatorId() == NUMBER13)
                        {
                            String uuId = indicatorthreshold.getUuid();
                            if (uuId.equals(uuid))
                            {
                                Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
                                int comp = indicatorthreshold.getCompareLogic();
                                setIndMap = setThresholdValue(map, comp, setIndMap, thValue, indicator);
                            }
                        }
                    }
                }
                continue;
            }

            // 不是新接口返回的
            if (null != thresholdListTemp && !thresholdListTemp.isEmpty())
            {
                // First pass over legacy thresholds: bussinessTypeSet collects indicators with a
                // filled threshold for this row's business type, bussinessTypeSetOther those with
                // a business-scoped threshold for other types, and allType every indicator seen.
                Set<String> bussinessTypeSet = new HashSet<>();
                Set<String> bussinessTypeSetOther = new HashSet<>();
                List<String> allType = new ArrayList<>();
                for (IndicatorThresholdDTO indicatorthreshold : thresholdListTemp)
                {
                    String indicatorStr = indicatorthreshold.getIndicatorId();
                    String resName = indicatorthreshold.getResName();
                    List<String> resIds = indicatorthreshold.getResIds();
                    Map<Integer, ThresholdValue> values = indicatorthreshold.getValues();
                    allType.add(indicatorStr);
                    // Thresholds with both a resource name and resource ids are business-scoped;
                    // ones without ids are generic and only feed allType.
                    if (StringUtils.isNotEmpty(resName) && CollectionUtils.isNotEmpty(resIds))
                    {
                        if (resIds.contains(bussinessType))
                        {
                            for (Entry<Integer, ThresholdValue> entry : values.entrySet())
                            {
                                ThresholdValue value = entry.getValue();
                                if (value.getClearValue() != null || value.getHighValue() != null
                                    || value.getLowValue() != null || value.getRaiseValue() != null)

                                {
                                    bussinessTypeSet.add(indicatorStr);
                                }
                            }

                        }
                        else
                        {
                            bussinessTypeSetOther.add(indicatorStr);
                        }
                    }
                }
                // Indicators with a business-specific match are removed from both fallback sets,
                // so their generic thresholds are skipped; e.g. 10001 with generic T0 and T1
                // scoped to business B uses T1 for rows of business B and T0 for rows of business
                // C.
                allType.removeAll(bussinessTypeSet);
                bussinessTypeSetOther.removeAll(bussinessTypeSet);

                for (IndicatorThresholdDTO indicatorthreshold : thresholdListTemp)
                {
                    String indicatorStr = indicatorthreshold.getIndicatorId();
                    String resName = indicatorthreshold.getResName();
                    List<String> resIds = indicatorthreshold.getResIds();
                    // 具体业务优先
                    if (indicator.equals(indicatorStr) && StringUtils.isNotEmpty(resName)
                        && resName.contains(BUSSINESS_TYPE) && CollectionUtils.isNotEmpty(resIds)
                        && resIds.contains(bussinessType) && bussinessTypeSet.contains(indicatorStr))
                    {
                        // The resIds loop applies the same threshold once per id equal to the
                        // row's business type, so a duplicated id evaluates it twice with the same
                        // result.
                        for (String resId : resIds)
                        {
                            if (resId.equals(bussinessType))
                            {
                                Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
                                int comp = indicatorthreshold.getCompareLogic();
                                setIndMap = setThresholdValue(map, comp, setIndMap, thValue, indicator);
                            }
                        }
                    }
                    // 没有具体业务时走通用业务
                    if (indicator.equals(indicatorStr)
                        && (allType.contains(indicatorStr) || bussinessTypeSetOther.contains(indicatorStr))
                        && CollectionUtils.isEmpty(resIds))
                    {
                        // Generic thresholds (no resource ids) apply to indicators that had no
                        // business-specific match, either because no scoped threshold exists or
                        // because the scoped ones target other business types.
                        Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
                        int comp = indicatorthreshold.getCompareLogic();

                        setIndMap = setThresholdValue(map, comp, setIndMap, thValue, indicator);
                    }
                }
                continue;
            }
            return setIndMap;
        }
        return setIndMap;
    }

    /**
     * Spreads the threshold's level map into two ladders of raise values, keys 1 to 5 and keys 6
     * to 10, then applies the compare logic to the first ladder and, for logic 1, may fall back to
     * the second.
     */
    private Map<String, Object> setThresholdValue(Map<Integer, ThresholdValue> map, int comp,
        Map<String, Object> setIndMap, Double thValue, String indicator)
    {
        Double press = null;
        Double major = null;
        Double minor = null;
        Double tip = null;
        Double clear = null;
        Double pressD = null;
        Double majorD = null;
        Double minorD = null;
        Double tipD = null;
        Double clearD = null;
        // Each level key keeps only its raise value; unknown keys are logged and ignored, and
        // absent keys leave their level null so the ladders below skip them.
        for (Entry<Integer, ThresholdValue> propEntry : map.entrySet())
        {
            int propKey = propEntry.getKey();
            ThresholdValue thresholdValue = propEntry.getValue();
            Double tValueTemp = thresholdValue.getRaiseValue();
            switch (propKey)
            {
                case ONE:
                    press = tValueTemp;
                    break;
                case TWO:
                    major = tValueTemp;
                    break;
                case THREE:
                    minor = tValueTemp;
                    break;
                case FOUR:
                    tip = tValueTemp;
                    break;
                case FIVE:
                    clear = tValueTemp;
                    break;
                case SIX:
                    pressD = tValueTemp;
                    break;
                case SEVEN:
                    majorD = tValueTemp;
                    break;
                case EIGHT:
                    minorD = tValueTemp;
                    break;
                case NINE:
                    tipD = tValueTemp;
                    break;
                case TEN:
                    clearD = tValueTemp;
                    break;
                default:
                    LOGGER.warn("[Commoninfo]: propKey is default");
                    break;
            }
        }
        // Compare logic 1 tests value >= level and 2 tests value <= level, both via ThresValue; 3
        // and 4 are the strict > and < forms. Any other code writes nothing here.
        switch (comp)
        {
            // 上限阈值
            case ONE:
                // Levels are tried from key 1 down to key 5 and the first hit wins: levels 90, 80,
                // 70 and value 85 fail 90 but pass 80, giving Major.
                indNotSmallThread(setIndMap, new ThresValue(thValue, press, major, minor, tip, clear),
                    indicator);
                break;
            // 下限阈值
            case TWO:
                threadNotSmallInd(setIndMap, new ThresValue(thValue, press, major, minor, tip, clear),
                    indicator);
                break;
            case THREE:
                // Strict upper check: with level 80 for key 2 and value 80, key 2 does not fire
                // and the next defined level is tried.
                threadBigInd(setIndMap, thValue, press, major, minor, tip, clear, indicator);
                break;
            case FOUR:
                indBigThread(setIndMap, thValue, press, major, minor, tip, clear, indicator);
                break;
            default:
                LOGGER.warn("[Commoninfo]: comp is default");
                break;
        }
        // Runs after the main ladder and only changes the result when logic 1 left no level and
        // the map has more than five entries.
        filterResult(indicator,
            comp,
            map,
            setIndMap,
            pressD,
            majorD,
            minorD,
            tipD,
            clearD,
            thValue);
        return setIndMap;
    }

    /**
     * compareLogic为1且返回的阈值多于5条时，若上限阈值未命中，再用6-10号阈值按小于比较设置等级
     */
    private void filterResult(String indicator, int comp, Map<Integer, ThresholdValue> map,
        Map<String, Object> setIndMap,
        Double pressD, Double majorD, Double minorD, Double tipD, Double clearD, Double thValue)
    {
        // Second ladder, keys 6 to 10, uses strict less-than: with key 6 at 5 and value 3, no
        // upper level hit, and 3 < 5 gives Critical.
        if (comp == 1 && map.size() > 5 && setIndMap.get(indicator) == null)
        {
            if (null != pressD && thValue < pressD)
            {
                setIndMap.put(indicator, "Critical");
            }
            else if (null != majorD && thValue < majorD)
            {
                setIndMap.put(indicator, MAJOR);
            }
            else if (null != minorD && thValue < minorD)
            {
                setIndMap.put(indicator, MINOR);
            }
            else if (null != tipD && thValue < tipD)
            {
                setIndMap.put(indicator, WARNING);
            }
            else if (null != clearD && thValue < clearD)
            {
                setIndMap.put(indicator, CLEAR);
            }
            else
            {
                setIndMap.put(indicator, null);
            }
        }
    }

    /**
     * Strict lower ladder: levels 10, 20 and value 15 give not < 10, then 15 < 20, so Major; no
     * hit writes null.
     */
    private void indBigThread(Map<String, Object> setIndMap, Double thValue, Double press, Double major,
        Double minor, Double tip, Double clear, String indicator)
    {
        if (null != press && thValue < press)
        {
            setIndMap.put(indicator, "Critical");
        }
        else if (null != major && thValue < major)
        {
            setIndMap.put(indicator, MAJOR);
        }
        else if (null != minor && thValue < minor)
        {
            setIndMap.put(indicator, MINOR);
        }
        else if (null != tip && thValue < tip)
        {
            setIndMap.put(indicator, WARNING);
        }
        else if (null != clear && thValue < clear)
        {
            setIndMap.put(indicator, CLEAR);
        }
        else
        {
            setIndMap.put(indicator, null);
        }
    }

    /**
     * Strict upper ladder: levels 90, 80 and value 85 give not > 90, then 85 > 80, so Major; no
     * hit writes null.
     */
    private void threadBigInd(Map<String, Object> setIndMap, Double thValue, Double press, Double major,
        Double minor, Double tip, Double clear, String indicator)
    {
        if (null != press && thValue > press)
        {
            setIndMap.put(indicator, "Critical");
        }
        else if (null != major && thValue > major)
        {
            setIndMap.put(indicator, MAJOR);
        }
        else if (null != minor && thValue > minor)
        {
            setIndMap.put(indicator, MINOR);
        }
        else if (null != tip && thValue > tip)
        {
            setIndMap.put(indicator, WARNING);
        }
        else if (null != clear && thValue > clear)
        {
            setIndMap.put(indicator, CLEAR);
        }
        else
        {
            setIndMap.put(indicator, null);
        }
    }

    /**
     * Inclusive lower ladder: levels 10, 20 and value 10 give 10 <= 10, so Critical; a value above
     * every level writes null.
     */
    private void threadNotSmallInd(Map<String, Object> setIndMap, ThresValue thresholdValue,
        String indicator)
    {
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() <= thresholdValue.getPress())
        {
            setIndMap.put(indicator, "Critical");
        }
        else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() <= thresholdValue.getMajor())
        {
            setIndMap.put(indicator, MAJOR);
        }
        else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() <= thresholdValue.getMinor())
        {
            setIndMap.put(indicator, MINOR);
        }
        else if (thresholdValue.getTip() != null && thresholdValue.getThValue() <= thresholdValue.getTip())
        {
            setIndMap.put(indicator, WARNING);
        }
        else if (thresholdValue.getClear() != null && thresholdValue.getThValue() <= thresholdValue.getClear())
        {
            setIndMap.put(indicator, CLEAR);
        }
        else
        {
            setIndMap.put(indicator, null);
        }
    }

    /**
     * Inclusive upper ladder: levels 90, 80 and value 80 give not >= 90, then 80 >= 80, so Major;
     * a value below every level writes null.
     */
    private void indNotSmallThread(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator)
    {
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() >= thresholdValue.getPress())
        {
            setIndMap.put(indicator, "Critical");
        }
        else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() >= thresholdValue.getMajor())
        {
            setIndMap.put(indicator, MAJOR);
        }
        else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() >= thresholdValue.getMinor())
        {
            setIndMap.put(indicator, MINOR);
        }
        else if (thresholdValue.getTip() != null && thresholdValue.getThValue() >= thresholdValue.getTip())
        {
            setIndMap.put(indicator, WARNING);
        }
        else if (thresholdValue.getClear() != null && thresholdValue.getThValue() >= thresholdValue.getClear())
        {
            setIndMap.put(indicator, CLEAR);
        }
        else
        {
            setIndMap.put(indicator, null);
        }
    }

    /**
     * For OPTPORT_RESTYPE_ID only, reads the four power threshold properties from the row's
     * inventory; non-real values leave their bound null, which disables the matching check.
     */
    private void setOptportThreshold(Map<String, Double> indicatorMap, Map<String, String> inventoryMap,
        String resType, Map<String, Object> setIndMap)
    {

        if (resType.equals(OPTPORT_RESTYPE_ID) && inventoryMap != null)
        {
            Double rxHighThreshold = null;
            Double rxLowThreshold = null;
            Double txHighThreshold = null;
            Double txLowThreshold = null;
            OptPortThreshold optPortThreshold = new OptPortThreshold();
            // DigitFloatUtils.isReal guards Double.valueOf, so a non-numeric inventory text leaves
            // the bound unset instead of throwing.
            if (DigitFloatUtils.isReal(inventoryMap.get(OPTPORT_RXHIGH_PROPERTY_ID)))
            {
                rxHighThreshold = Double.valueOf(inventoryMap.get(OPTPORT_RXHIGH_PROPERTY_ID));
                optPortThreshold.setRxHighThreshold(rxHighThreshold);
            }
            if (DigitFloatUtils.isReal(inventoryMap.get(OPTPORT_RXLOW_PROPERTY_ID)))
            {
                rxLowThreshold = Double.valueOf(inventoryMap.get(OPTPORT_RXLOW_PROPERTY_ID));
                optPortThreshold.setRxLowThreshold(rxLowThreshold);
            }
            if (DigitFloatUtils.isReal(inventoryMap.get(OPTPORT_TXHIGH_PROPERTY_ID)))
            {
                txHighThreshold = Double.valueOf(inventoryMap.get(OPTPORT_TXHIGH_PROPERTY_ID));
                optPortThreshold.setTxHighThreshold(txHighThreshold);
            }
            if (DigitFloatUtils.isReal(inventoryMap.get(OPTPORT_TXLOW_PROPERTY_ID)))
            {
                txLowThreshold = Double.valueOf(inventoryMap.get(OPTPORT_TXLOW_PROPERTY_ID));
                optPortThreshold.setTxLowThreshold(txLowThreshold);
            }
            // The thresholds come from the row's own inventory, not from the threshold services.
            setIndMap(indicatorMap, setIndMap, optPortThreshold);
        }
    }

    /**
     * Applies the power-range checks to every indicator with a value; null keys or values are
     * skipped without writing anything.
     */
    private void setIndMap(Map<String, Double> indicatorMap, Map<String, Object> setIndMap,
        OptPortThreshold optPortThreshold)
    {
        for (Entry<String, Double> indEntry : indicatorMap.entrySet())
        {
            String indicator = indEntry.getKey();
            Double thValue = indEntry.getValue();
            if (thValue == null || indicator == null)
            {
                continue;
            }
            // 只判断平均和最大的收发光功率
            setRxPowerAvg(setIndMap, optPortThreshold, indicator, thValue);
            setTxPowerAvg(setIndMap, optPortThreshold, indicator, thValue);

        }
    }

    /**
     * 发送功率的阈值判断
     */
    private void setTxPowerAvg(Map<String, Object> setIndMap, OptPortThreshold optPortThreshold,
        String indicator, Double thValue)
    {
        // Only OPTPORT_TXPOWER_AVG and OPTPORT_TXPOWER_MAX are checked, and only when both bounds
        // exist: high -1 and low -8 give Critical for -9 or 0 and null for -5.
        if ((indicator.equals(OPTPORT_TXPOWER_AVG_INDICATOR_ID)
            || indicator.equals(OPTPORT_TXPOWER_MAX_INDICATOR_ID))
            && optPortThreshold.getTxHighThreshold() != null && optPortThreshold.getTxLowThreshold() != null)
        {
            if (thValue > optPortThreshold.getTxHighThreshold()
                || thValue < optPortThreshold.getTxLowThreshold())
            {
                setIndMap.put(indicator, "Critical");
            }
            else
            {
                setIndMap.put(indicator, null);// 未越限
            }
        }
    }

    /**
     * 接收功率的阈值判断
     */
    private void setRxPowerAvg(Map<String, Object> setIndMap, OptPortThreshold optPortThreshold,
        String indicator, Double thValue)
    {
        // Same range check for OPTPORT_RXPOWER_AVG and OPTPORT_RXPOWER_MAX: high -8 and low -20
        // give Critical for -25 and null for -10.
        if ((indicator.equals(OPTPORT_RXPOWER_AVG_INDICATOR_ID)
            || indicator.equals(OPTPORT_RXPOWER_MAX_INDICATOR_ID))
            && optPortThreshold.getRxHighThreshold() != null && optPortThreshold.getRxLowThreshold() != null)
        {
            if (thValue > optPortThreshold.getRxHighThreshold()
                || thValue < optPortThreshold.getRxLowThreshold())
            {
                setIndMap.put(indicator, "Critical");
            }
            else
            {
                setIndMap.put(indicator, null);// 未越限
            }
        }
    }

    public String getModuleName()
    {
        return "iweb";
    }

    /**
     * Model-aware thresholds for iweb rows; the service is passed the model type along with the
     * resource type.
     */
    private List<IndicatorThresholdDTO> getIwebThreshold(String resTypeId, String modelType)
    {
        return iwebThresholdService.getThresholdsByResId(resTypeId, modelType);
    }

    /**
     * Legacy thresholds by resource type, used for history rows and merged into threshold-query
     * replies.
     */
    private List<IndicatorThresholdDTO> getThreshold(String resTypeId)
    {
        return perfAlarmSAO.getIndicatorThresholds(resTypeId);
    }

    /**
     * Posts to the inventory service and maps each returned instance's unique id to the requested
     * property values it has.
     */
    public Map<Long, Map<Integer, String>> getPropertiesByResInsID(Integer resTypeID, List<Long> resInsID,
        List<Integer> propIDList)
    {
        PerfInventoryFilterResp rsp = null;
        RestfulParametes restfulParametes = new RestfulParametes();
        Map<Long, Map<Integer, String>> retmap = new HashMap<>();
        try
        {
            // Lists are sent in their toString form, e.g. [1, 2]; a null list is sent as null.
            restfulParametes.put("attrlist", null == propIDList ? null : propIDList.toString());
            restfulParametes.put("invIDList", null == resInsID ? null : resInsID.toString());
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/perfinvolapanlyservice/v1/inventory/" + Integer.toString(resTypeID) + "/0",
                restfulParametes);
            // The parsed reply is dereferenced straight away, so a reply without added inventory
            // data fails here instead of returning an empty map.
            rsp = JSONParser.parseObject(response.getResponseContent(), PerfInventoryFilterResp.class);
            int addsize = rsp.getAddedInventoryData().size();
            for (int i = 0; i < addsize; i++)
            {
                Map<Integer, String> insRetMap = new HashMap<>();
                PerformanceInventory ins = rsp.getAddedInventoryData().get(i);
                Long insId = ins.getUniqueid();
                // Properties with a null value are omitted, and a null propIDList gives every
                // instance an empty map.
                if (null != propIDList)
                {
                    for (Integer pk : propIDList)
                    {
                        String pv = ins.propertyValueByID(pk);
                        if (pv != null)
                        {
                            insRetMap.put(pk, pv);
                        }
                    }
                }
                retmap.put(insId, insRetMap);
            }
        }
        catch (ServiceException e)
        {
            // A ServiceException keeps whatever instances were already added, usually none, and
            // returns that map.
            LOGGER.error("[ServiceException]: get PerfInventoryFilterResp from srv failed {}",
                e.getMessage());
        }
        return retmap;
    }

    /**
     * 获取阈值查询接口返回值
     */
    public List<QueryThresholdDto> queryThresholdValue(List<QueryThresholdConditionDto> condList)
    {

        // Builds one QueryThresholdDto per condition, choosing between the port-specific stores
        // filled by earlier data conversion and a merge of single-resource and legacy thresholds.
        List<QueryThresholdDto> thresholdList = new ArrayList<>(condList.size());
        for (QueryThresholdConditionDto queryCondtion : condList)
        {
            String resTypeId = queryCondtion.getResTypeID();
            String objID = "";
            String uuid = null;
            if (queryCondtion.getObjID() != null)
            {
                objID = queryCondtion.getObjID();
                // Only the second underscore-separated segment is kept: "a_b_c" gives "b".
                if (objID.contains(SPLITE_BTW_IP_RESINSID))
                {
                    objID = objID.split(SPLITE_BTW_IP_RESINSID)[1];
                }
                // For RING_TYPE the object id doubles as the uuid that single thresholds must
                // match.
                if (RING_TYPE.equals(resTypeId))
                {
                    uuid = objID;
                    LOGGER.warn("[Commoninfo]: RING_TYPE uuid {}", uuid);
                }
            }
            // 根据resType查找对应的指标阈值
            String indicatorTemp = "";

            // 获取新model阈值
            List<SingleThreshold> tempList = new ArrayList<>();
            List<SingleThreshold> thresholdListTemp = new ArrayList<>();
            // Picks one single-threshold lookup by requested indicator with priority "10013", then
            // "10011", then "10010"; "10010" is looked up as 10013 but remembered so matches can
            // be reported under its own id.
            if (RING_TYPE.equals(resTypeId))
            {
                List<String> indicatorList = queryCondtion.getIndicators();
                if (!CollectionUtil.isEmpty(indicatorList))
                {
                    // 光口
                    if (indicatorList.contains(INDI_10013))
                    {
                        // indicatorTemp records which indicator drove the lookup; the "10011"
                        // branch leaves it empty.
                        thresholdListTemp = getSingleThreshold(Integer.parseInt(resTypeId), NUMBER13);
                        indicatorTemp = INDI_10013;
                    }
                    // 电口
                    else if (indicatorList.contains("10011"))
                    {
                        thresholdListTemp = getSingleThreshold(Integer.parseInt(resTypeId), NUMBER11);
                    }
                    // 旧
                    else if (indicatorList.contains(INDI_10010))
                    {
                        thresholdListTemp = getSingleThreshold(Integer.parseInt(resTypeId), NUMBER13);
                        indicatorTemp = INDI_10010;
                    }
                }
            }
            // b records whether a uuid match with indicator id 10011 or 10010 was found; the
            // legacy list is loaded here for every condition.
            boolean b = false;
            // 旧模型阈值
            List<IndicatorThresholdDTO> thresholdList1 = getThreshold(resTypeId);
            // 过滤新接口返回值
            for (SingleThreshold singleThreshold : thresholdListTemp)
            {
                // Keeps only single thresholds whose uuid equals this object's uuid; for non-ring
                // types uuid is null and the list is empty, so nothing is kept.
                String uuId = singleThreshold.getUuid();
                if (uuId.equals(uuid))
                {
                    // 电口指标10011或旧指标10010
                    if (singleThreshold.getIndicatorId() == NUMBER11
                        || singleThreshold.getIndicatorId() == OUT_INDICATOR)
                    {
                        // 旧指标按10010返回
                        if (INDI_10010.equals(indicatorTemp))
                        {
                            singleThreshold.setIndicatorId(OUT_INDICATOR);
                        }
                        tempList.add(singleThreshold);
                        b = true;
                    }
                    else if (singleThreshold.getIndicatorId() == NUMBER11)
                    {
                        tempList.add(singleThreshold);
                        b = true;
                    }
                    else
                    {
                        tempList.add(singleThreshold);
                    }
                }
            }
            // 新接口阈值过滤结束
            // 旧接口返回值过滤
            if (b)
            {
                // In every branch the single-threshold list ends up as the uuid-filtered list: b
                // is only set after an add, so tempList is never empty when b is true.
                if (CollectionUtils.isNotEmpty(tempList))
                {
                    thresholdListTemp = tempList;
                }
                else
                {
                    thresholdList1 = getThreshold(resTypeId);
                }
            }
            else
            {
                thresholdListTemp = tempList;
                thresholdList1 = getThreshold(resTypeId);
            }
            QueryThresholdDto queryDto = new QueryThresholdDto();
            List<String> conditionIndicators = queryCondtion.getIndicators();

            // Add for OPTPort optical power threshold search
            if (resTypeId.equals(OPTPORT_RESTYPE_ID))
            {
                // Reads ipOptPortMap, which holds only the rows of the last hisDataBean2RprtDto
                // call, so an object not in that query gets empty threshold lists.
                setOPTPortThould(objID, resTypeId, queryDto);
            }
            // OTN光端口
            else if (resTypeId.equals(OTN_POWERPORT_RESTYPE_ID))
            {
                handlerOptical.setOTNPowerport(objID, resTypeId, queryDto);
            }
            else if (resTypeId.equals(MSTP_TRAN_LASER_RESTYPE_ID)
                && handlerTRANLaser.isHighOrLowThreshold(conditionIndicators))
            {
                // The MSTP handlers are used only when the requested indicators are high/low
                // threshold ones; otherwise the generic merge below is used.
                handlerTRANLaser.setTRANLaser(objID, resTypeId, queryDto);
            }
            else if (resTypeId.equals(MSTP_TRAN_SDHPORT_RESTYPE_ID)
                && handlerTRANSDHPort.isHighOrLowThreshold(conditionIndicators))
            {
                handlerTRANSDHPort.setTRANSDHPort(objID, resTypeId, queryDto);
            }
            else
            {
                // 新旧模型合并
                Map<String, List<Object>> indMapAll = setIndMapAll(thresholdListTemp, thresholdList1);
                // Object id and type are set only in this generic branch and in the optical
                // branch; the handler branches fill queryDto themselves.
                queryDto.setIndicators(indMapAll);
                queryDto.setObjID(objID);
                queryDto.setResTypeID(resTypeId);
            }
            thresholdList.add(queryDto);
        }
        return thresholdList;
    }

    /**
     * 新旧模型阈值合并，同一指标优先使用新阈值
     */
    private Map<String, List<Object>> setIndMapAll(List<SingleThreshold> thresholdListTemp,
        List<IndicatorThresholdDTO> thresholdList1)
    {
        // 新接口阈值
        Map<String, List<Object>> indMap1 = new HashMap<>();
        // Single-threshold levels are labelled for keys 1 to 5; any other key gets an empty status
        // with its raise value.
        for (IndicatorThreshold indicatorthreshold : thresholdListTemp)
        {
            int indicator = indicatorthreshold.getIndicatorId();
            Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
            List<Object> valueList = new ArrayList<>(map.entrySet().size());
            for (Entry<Integer, ThresholdValue> propEntry : map.entrySet())
            {
                Map<String, Object> tmpMap = new HashMap<>();
                ThresholdValue thresholdValue = propEntry.getValue();
                // 单值
                Double tValue = thresholdValue.getRaiseValue();
                tmpMap.put("value", tValue);
                String level = "";
                // Only the raise value is reported per level; clear, high and low values of
                // ThresholdValue are not included.
                switch (propEntry.getKey())
                {
                    case ONE:
                        level = "Critical";
                        break;
                    case TWO:
                        level = MAJOR;
                        break;
                    case THREE:
                        level = MINOR;
                        break;
                    case FOUR:
                        level = WARNING;
                        break;
                    case FIVE:
                        level = CLEAR;
                        break;
                    default:
                        break;
                }
                tmpMap.put("status", level);
                valueList.add(tmpMap);
            }
            indMap1.put(String.valueOf(indicator), valueList);
        }
        // 旧接口阈值
        Map<String, List<Object>> indMap2 = new HashMap<>();
        // Legacy thresholds also label keys 6 to 10 with the same five level names, so an
        // indicator can list each level twice.
        for (IndicatorThresholdDTO indicatorthreshold : thresholdList1)
        {
            String indicator = indicatorthreshold.getIndicatorId();
            Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
            List<Object> valueList = new ArrayList<>(map.entrySet().size());
            for (Entry<Integer, ThresholdValue> propEntry : map.entrySet())
            {
                Map<String, Object> tmpMap = new HashMap<>();
                ThresholdValue thresholdValue = propEntry.getValue();
                // 单值
                Double tValue = thresholdValue.getRaiseValue();
                tmpMap.put("value", tValue);
                String level = "";
                // Keys outside 1 to 10 keep an empty status string, not null.
                switch (propEntry.getKey())
                {
                    case ONE:
                        level = "Critical";
                        break;
                    case TWO:
                        level = MAJOR;
                        break;
                    case THREE:
                        level = MINOR;
                        break;
                    case FOUR:
                        level = WARNING;
                        break;
                    case FIVE:
                        level = CLEAR;
                        break;
                    case SIX:
                        level = "Critical";
                        break;
                    case SEVEN:
                        level = MAJOR;
                        break;
                    case EIGHT:
                        level = MINOR;
                        break;
                    case NINE:
                        level = WARNING;
                        break;
                    case TEN:
                        level = CLEAR;
                        break;
                    default:
                        break;
                }
                tmpMap.put("status", level);
                valueList.add(tmpMap);
            }
            indMap2.put(indicator, valueList);
        }
        // 新旧模型数据合并整合
        Map<String, List<Object>> indMapAll = new HashMap<>();
        // Single thresholds take precedence: new "10013" and legacy "10013" and "10001" give
        // "10013" from the new list and "10001" from the legacy list.
        Set<String> indicatorKeys = indMap1.keySet();
        Iterator<String> indicatorKey = indicatorKeys.iterator();
        while (indicatorKey.hasNext())
        {
            String indicator = indicatorKey.next();
            // 新旧阈值都存在，优先使用新阈值
            if (indMap2.containsKey(indicator))
            {
                indMap2.remove(indicator);
            }
        }
        // Two legacy entries with the same indicator id collapse earlier in indMap2, the later one
        // replacing the earlier.
        indMapAll.putAll(indMap1);
        indMapAll.putAll(indMap2);
        return indMapAll;
    }

    /**
     * 光端口阈值查询
     */
    private void setOPTPortThould(String objID, String resTypeId, QueryThresholdDto queryDto)
    {
        // Uses the stored optical-port properties for this object; all entries are reported as
        // Critical because the port check only knows in-range or out-of-range.
        Map<String, String> indicatorMap = ipOptPortMap.get(objID);
        Map<String, List<Object>> indMap = new HashMap<>();
        List<Object> rxValueList = new ArrayList<>();
        List<Object> txValueList = new ArrayList<>();
        Map<String, Object> rxLowThresholdMap = new HashMap<>();
        Map<String, Object> rxHighThresholdMap = new HashMap<>();
        Map<String, Object> txLowThresholdMap = new HashMap<>();
        Map<String, Object> txHighThresholdMap = new HashMap<>();
        if (indicatorMap != null)
        {
            for (Entry<String, String> propEntry : indicatorMap.entrySet())
            {
                String propertyIDKey = propEntry.getKey();

                if (OPTPORT_RXHIGH_PROPERTY_ID.equals(propertyIDKey))
                {

                    // Stored values come straight from inventory without a numeric check, so a
                    // non-numeric one makes Double.valueOf throw NumberFormatException here.
                    rxHighThresholdMap.put("value", Double.valueOf(propEntry.getValue()));
                    rxHighThresholdMap.put("status", "Critical");
                    rxValueList.add(rxHighThresholdMap);
                }
                if (OPTPORT_RXLOW_PROPERTY_ID.equals(propertyIDKey))
                {
                    rxLowThresholdMap.put("value", Double.valueOf(propEntry.getValue()));
                    rxLowThresholdMap.put("status", "Critical");
                    rxValueList.add(rxLowThresholdMap);
                }
                if (OPTPORT_TXHIGH_PROPERTY_ID.equals(propertyIDKey))
                {
                    txHighThresholdMap.put("value", Double.valueOf(propEntry.getValue()));
                    txHighThresholdMap.put("status", "Critical");
                    txValueList.add(txHighThresholdMap);
                }
                if (OPTPORT_TXLOW_PROPERTY_ID.equals(propertyIDKey))
                {
                    txLowThresholdMap.put("value", Double.valueOf(propEntry.getValue()));
                    txLowThresholdMap.put("status", "Critical");
                    txValueList.add(txLowThresholdMap);
                }

            }
        }
        // The same receive and transmit lists are shared by the average, maximum and minimum
        // indicators, so changing one changes all three.
        indMap.put(OPTPORT_RXPOWER_AVG_INDICATOR_ID, rxValueList);// 10001
        indMap.put(OPTPORT_RXPOWER_MAX_INDICATOR_ID, rxValueList);// 10002
        indMap.put(OPTPORT_RXPOWER_MIN_INDICATOR_ID, rxValueList);// 10007

        indMap.put(OPTPORT_TXPOWER_AVG_INDICATOR_ID, txValueList);// 10003
        indMap.put(OPTPORT_TXPOWER_MAX_INDICATOR_ID, txValueList);// 10004
        indMap.put(OPTPORT_TXPOWER_MIN_INDICATOR_ID, txValueList);// 10008

        queryDto.setIndicators(indMap);
        queryDto.setObjID(objID);
        queryDto.setResTypeID(resTypeId);
    }

    /**
     * Lists every Period enum constant in declaration order with its flag, label, interval and
     * history point count.
     */
    public List<DataPeriod> getPeriod()
    {
        List<DataPeriod> list = new ArrayList<>(Period.values().length);
        for (Period period : Period.values())
        {
            DataPeriod periodObj = new DataPeriod();
            periodObj.setPeriod(period.getFlag());
            periodObj.setLabel(period.getLabel());
            periodObj.setInterval(period.getInterval());
            periodObj.setHistory(period.getHistoryPointNum());
            list.add(periodObj);
        }

        return list;
    }

    /**
     * Same-period comparison: runs the analyze query twice with identical conditions but different
     * windows, current then previous, and lets AnalyzeDataUtil pair them up.
     */
    public SameCompareRespDto analyzeSameCompare(SameCompareReqDto queryParam, List<String> keyParams)
    {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType()))
        {
            return newModelAnalyzeDataService.analyzeSameCompare(queryParam);
        }
        // Only the current request is null-checked; a failed check returns an empty response
        // without querying.
        AnalyzeRequest curAnalyzeReq = checkAndConvertReq(queryParam, keyParams);
        if (curAnalyzeReq == null)
        {
            LOGGER.error("analyzeReq is null");
            return new SameCompareRespDto();
        }
        curAnalyzeReq.setStartTime(queryParam.getCurDateFrom());
        curAnalyzeReq.setEndTime(queryParam.getCurDateTo());
        List<QueryResultDto> curResult = doAnalyzeQuery(queryParam, keyParams, curAnalyzeReq);
        // Converted again rather than copied because setting times mutates the request; this runs
        // toReq and ConditionPreProcessor a second time on the same DTO.
        AnalyzeRequest perAnalyzeReq = checkAndConvertReq(queryParam, keyParams);
        perAnalyzeReq.setStartTime(queryParam.getPreDateFrom());
        perAnalyzeReq.setEndTime(queryParam.getPreDateTo());
        List<QueryResultDto> perResult = doAnalyzeQuery(queryParam, keyParams, perAnalyzeReq);
        return AnalyzeDataUtil.fillSameCompareResp(curResult, perResult, queryParam);
    }

    /**
     * Ring comparison: one analyze query whose start is moved back one period, then
     * AnalyzeDataUtil builds the period-over-period response.
     */
    public RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto queryParam, List<String> keyParams)
    {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType()))
        {
            return newModelAnalyzeDataService.analyzeRingCompare(queryParam);
        }
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        if (analyzeReq == null)
        {
            LOGGER.error("analyzeReq is null");
            return new RingCompareRespDto();
        }
        // The extended start makes the query also cover the period just before dateFrom.
        analyzeReq.setStartTime(resetStartTime(queryParam));
        analyzeReq.setEndTime(queryParam.getDateTo());
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
        return AnalyzeDataUtil.fillRingCompareResp(result, queryParam);
    }

    /**
     * Moves the start back by one period; MONTH and YEAR snap to calendar boundaries in the JVM's
     * default time zone.
     */
    protected long resetStartTime(AnalyzeDataReqDto queryParam)
    {
        long startTime = queryParam.getDateFrom();
        Period periodObj = Period.getPeriod(queryParam.getPeriod());
        switch (periodObj)
        {
            case MONTH:
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(startTime);
                // Snaps to the first of the month at midnight and then steps back a month: a start
                // on the 15th of March gives the 1st of February, 00:00:00.000.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.MONTH, -1);
                startTime = calendar.getTimeInMillis();
                break;
            case YEAR:
                Calendar calendarY = new GregorianCalendar();
                calendarY.setTimeInMillis(startTime);
                calendarY.set(calendarY.get(Calendar.YEAR), 0, 1, 0, 0, 0);
                calendarY.set(Calendar.MILLISECOND, 0);
                calendarY.add(Calendar.YEAR, -1);
                startTime = calendarY.getTimeInMillis();
                break;
            default:
                // Other periods subtract getValue() seconds converted to milliseconds, e.g. a
                // value of 900 moves the start back 900000 ms.
                startTime -= periodObj.getValue() * 1000L;
        }
        return startTime;
    }

    /**
     * Shared front end of the analysis methods: validates the filter and request, maps indicator
     * ids to aggregation types and builds an AnalyzeRequest; any failed step returns null.
     */
    protected AnalyzeRequest checkAndConvertReq(AnalyzeDataReqDto queryParam, List<String> keyParams)
    {
        if (!SecurityCheck.getInstance().checkFilter(queryParam))
        {
            return null;
        }
        HistoryDataReq req = toReq(queryParam, keyParams);

        if (!SecurityCheck.getInstance().checkHistoryReq(req))
        {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine invailed data");
            return null;
        }

        String resourceTypeId = getResTypeID(queryParam);

        if (StringUtils.isEmpty(resourceTypeId))
        {
            LOGGER.error("[NULL]: queryDatasByUserdefine resourceTypeId is null.");
            return null;
        }

        AnalyzeRequest analyzeRequest = null;
        try
        {
            // An empty aggregation map is treated as failure because every indicator would be sent
            // without an aggregation type.
            Map<String, String> specId2AggregationType = getSpecificationAggregationType(resourceTypeId);
            if (null == specId2AggregationType || specId2AggregationType.isEmpty())
            {
                LOGGER.warn("[NULL], queryDatasByUserdefine specId2AggregationType is null");
                return null;
            }

            // Selected objects are copied onto the request and, when present, also enforced as an
            // inventory IN filter.
            analyzeRequest = convertAnalyzeRequest(req, specId2AggregationType);
            analyzeRequest.setSelectObjs(queryParam.getObjList());// reset select objs
            // Missing filter, inventory filter and condition list are created on demand so the
            // object filter can be appended.
            if (null != queryParam.getObjList() && queryParam.getObjList().size() > 0)
            {
                if (null == analyzeRequest.getFilter())
                {
                    analyzeRequest.setFilter(new Filter());
                }
                if (null == analyzeRequest.getFilter().getInvFilter())
                {
                    analyzeRequest.getFilter().setInvFilter(new Condition());
                }
                if (null == analyzeRequest.getFilter().getInvFilter().getCondList())
                {
                    analyzeRequest.getFilter().getInvFilter().setCondList(new ArrayList<Expression>());
                }

                // An existing res_ins_id_filter or res_ins_id_e expression wins, so the object
                // list is not added a second time.
                boolean existFlag = false;
                Iterator<Expression> itr =
                    analyzeRequest.getFilter().getInvFilter().getCondList().iterator();
                while (itr.hasNext())
                {
                    Expression tmp = itr.next();
                    if ("res_ins_id_filter".equals(tmp.getId()) || "res_ins_id_e".equals(tmp.getId()))
                    {
                        existFlag = true;
                        break;
                    }
                }
                if (!existFlag)
                {
                    Expression resInsIdExpression = new Expression();
                    resInsIdExpression.setId("res_ins_id_filter");
                    resInsIdExpression.setName("res_ins_id");
                    resInsIdExpression.setValue(toInListValue(queryParam.getObjList()));
                    resInsIdExpression.setOperator(Operation.StringOper.In.toString());
                    analyzeRequest.getFilter().getInvFilter().getCondList().add(resInsIdExpression);
                    // The expression is also registered as a criterion under its id; adding it to
                    // the list alone does not use it in the filter.
                    analyzeRequest.getFilter().getInvFilter().addCriteria("res_ins_id_filter");
                }

            }
            // Group by
            analyzeRequest.setGroupBys(queryParam.getGroupBy());
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine historyUserDefineDataReq = {}",
                RestTransferUtil.tansferRequest(analyzeRequest));
        }
        catch (ServiceException e)
        {
            LOGGER.error("[ServiceException]: queryDatasByUserdefine throw e {}", e.getMessage());
            return null;
        }

        return analyzeRequest;
    }

    /**
     * Renders values as a quoted IN list with spaces removed and single quotes doubled: ["a b",
     * "c'd"] gives "('ab','c''d')"; an empty iterable gives "()".
     */
    private static String toInListValue(Iterable<?> values)
    {
        StringBuilder builder = new StringBuilder("(");
        boolean first = true;
        for (Object value : values)
        {
            if (!first)
            {
                builder.append(',');
            }
            builder.append('\'')
                .append(String.valueOf(value).replace(" ", "").replace("'", "''"))
                .append('\'');
            first = false;
        }
        return builder.append(')').toString();
    }

    /**
     * Indicator comparison; a null request from checkAndConvertReq makes doAnalyzeQuery return
     * null, which is passed on to AnalyzeDataUtil.
     */
    public IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto queryParam, List<String> keyParams)
    {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType()))
        {
            return newModelAnalyzeDataService.analyzeIndicatorCompare(queryParam);
        }
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);

        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);

        return AnalyzeDataUtil.fillIndicatorCompResp(result, queryParam);
    }

    /**
     * Group analysis; same conversion and query path as the other analysis methods, with only the
     * response builder differing.
     */
    public GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto queryParam, List<String> keyParams)
    {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType()))
        {
            return newModelAnalyzeDataService.queryAnalyzeGroup(queryParam);
        }
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);

        return AnalyzeDataUtil.fillGroupAnalyzeResp(result);
    }

    public TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto queryParam, List<String> keyParams)
    {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType()))
        {
            return newModelAnalyzeDataService.queryAnalyzeTopN(queryParam);
        }
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
        return AnalyzeDataUtil.fillAnalyzeTopNResp(result);
    }

    public CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto queryParam, List<String> keyParams)
    {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType()))
        {
            return newModelAnalyzeDataService.queryAnalyzeCompare(queryParam);
        }
        AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
        List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
        return AnalyzeDataUtil.fillAnalyzeCompareResp(result, queryParam);
    }

    /**
     * Returns null for a null request; without a range it probes the total first, otherwise it
     * runs one capped query.
     */
    protected List<QueryResultDto> doAnalyzeQuery(QueryConditionDto queryParam, List<String> keyParams,
        AnalyzeRequest analyzeRequest)
    {
        List<QueryResultDto> result = null;
        if (analyzeRequest == null)
        {
            LOGGER.error("analyzeRequest is null");
            return null;
        }
        if (analyzeRequest.getRange() == null)
        {
            result = getAllAnalyzeDatas(analyzeRequest, queryParam, keyParams);
        }
        else
        {
            // The window always restarts at row 1 and ends at most at 1000: range 21 to 30 becomes
            // 1 to 30, and 1 to 5000 becomes 1 to 1000.
            analyzeRequest.getRange().setStart(1);
            analyzeRequest.getRange().setEnd(Math.min(1000, analyzeRequest.getRange().getEnd()));
            try
            {
                HistoryDataRsp rsp = service.getAnalyzeData(analyzeRequest);
                result = fromRsp(rsp, queryParam, keyParams);
            }
            catch (ServiceException e)
            {
                LOGGER.error("[ServiceException]:  getHistoryData {} ", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Copies the history request into an analyze request and turns each non-blank indicator id
     * into an Indicator with its aggregation type.
     */
    private AnalyzeRequest convertAnalyzeRequest(HistoryDataReq req,
        Map<String, String> specId2AggregationType)
    {
        AnalyzeRequest analyzeRequest = new AnalyzeRequest();
        analyzeRequest.setEndTime(req.getEndTime());
        analyzeRequest.setFilter(req.getFilter());
        analyzeRequest.setOrder(req.getOrder());
        analyzeRequest.setPeriod(req.getPeriod());
        analyzeRequest.setProperties(req.getProperties());

        RecordRange range = req.getRange();
        if (range != null)
        {
            Range rangeNew = new Range();
            // RecordRange uses long bounds and Range int bounds, so the values are narrowed with a
            // cast.
            rangeNew.setStart((int)range.getStart());
            rangeNew.setEnd((int)range.getEnd());
            analyzeRequest.setRange(rangeNew);
        }
        analyzeRequest.setStartTime(req.getStartTime());
        analyzeRequest.setType(req.getType());

        List<Indicator> indicators = new ArrayList<>();
        List<String> indicatorIds = req.getIndicators();
        if (null != indicatorIds)
        {
            for (String indicatorId : indicatorIds)
            {
                if (StringUtils.isBlank(indicatorId))
                {
                    continue;
                }
                Indicator indicator = new Indicator();
                indicator.setIndicatorId(indicatorId);
                // An indicator missing from the specification gets a null aggregation type rather
                // than being skipped.
                indicator.setAggregationType(specId2AggregationType.get(indicatorId));
                indicators.add(indicator);
            }
        }
        analyzeRequest.setIndicators(indicators);
        return analyzeRequest;
    }

    /**
     * Maps each indicator id in the resource specification to its aggregation type, both as
     * strings; a null specification or indicator list gives null, and null entries are skipped.
     */
    protected Map<String, String> getSpecificationAggregationType(String resourceTypeId)
        throws ServiceException
    {
        ResourceSpecification resourceSpecificationInfo =
            resourceProvider.getResourceSpecification(resourceTypeId);
        LOGGER.warn("[Commoninfo]: getSpecificationAggregationType resourceList = {}",
            RestTransferUtil.tansferRequest(resourceSpecificationInfo));

        if (resourceSpecificationInfo == null)
        {
            LOGGER.warn("[NULL], getSpecificationAggregationType from model is null. resourceTypeId = {}",
                resourceTypeId);
            return null;
        }

        List<IndicatorSpecification> indicatorSpecsList =
            resourceSpecificationInfo.getIndicatorSpecificationList();
        if (indicatorSpecsList == null)
        {
            LOGGER.warn("[NULL], getSpecificationAggregationType from model is null. resourceTypeId = {}",
                resourceTypeId);
            return null;
        }

        Map<String, String> specId2AggregationType = new HashMap<>();
        for (IndicatorSpecification indicatorSpecification : indicatorSpecsList)
        {
            if (indicatorSpecification == null)
            {
                continue;
            }
            // Duplicate indicator ids keep the aggregation type of the last entry.
            int aggregateType = indicatorSpecification.getAggregationType();
            int indicatorId = indicatorSpecification.getId();
            specId2AggregationType.put(String.valueOf(indicatorId), String.valueOf(aggregateType));
        }
        LOGGER.warn("[Commoninfo]: getSpecificationAggregationType end specId2AggregationType = {}",
            specId2AggregationType);
        return specId2AggregationType;
    }

    /**
     * Asks for one row to learn the total, then repeats the query for up to 1000 rows; a total of
     * 2500 gives rows 1 to 1000.
     */
    private List<QueryResultDto> getAllAnalyzeDatas(AnalyzeRequest req, QueryConditionDto queryParam,
        List<String> keyParams)
    {
        long total = 0;
        List<QueryResultDto> result = new ArrayList<>();
        Range range = new Range();
        range.setStart(1);
        range.setEnd(1);
        req.setRange(range);
        try
        {
            HistoryDataRsp rsp = service.getAnalyzeData(req);
            if (null != rsp)
            {
                total = rsp.getTotal();
            }
            LOGGER.info("Result Total : {}", total);
            // With a total of 0 or 1 the probe reply already holds everything and is converted as
            // is.
            if (total > 1)
            {
                total = Math.min(1000, total);
                range.setEnd((int)total);
                req.setRange(range);
                rsp = service.getAnalyzeData(req);
            }
            result.addAll(fromRsp(rsp, queryParam, keyParams));
        }
        catch (ServiceException e)
        {
            LOGGER.error("[ServiceException]: getAllAnalyzeDatas error {}", e.getMessage());
        }
        return result;
    }

    /**
     * Accepts only ReportServiceAnalyzeExportHandler with valid parameters; the export is queued
     * and the file name is returned before it is written. Anything else returns null.
     */
    @Override
    public String exportFile(String dsName, IExportAnalyzeDataHandler exportHandler)
    {
        if (exportHandler instanceof ReportServiceAnalyzeExportHandler)
        {
            ReportServiceAnalyzeExportHandler analyzeExportHandler =
                (ReportServiceAnalyzeExportHandler)exportHandler;
            if (analyzeExportHandler.checkParam())
            {
                analyzeExportHandler.setDsName(dsName);
                String fileName = analyzeExportHandler.initFileName();
                // The task runs under ExportReportManager, so a failure during writing is not seen
                // by this caller.
                ExportReportManager.getInstance().addExportTask(analyzeExportHandler);
                return fileName;
            }
        }
        return null;
    }

    /**
     * Setters let callers replace the injected services and the handler objects after
     * construction.
     */
    public void setService(IHistoryIwebDataService service)
    {
        this.service = service;
    }

    public void setOlapService(IOLAPService olapService)
    {
        this.olapService = olapService;
    }

    public void setResourceProvider(IResourceProvider resourceProvider)
    {
        this.resourceProvider = resourceProvider;
    }

    public void setValueDisplayer(IHistoryDataDisplayer valueDisplayer)
    {
        this.valueDisplayer = valueDisplayer;
    }

    public void setHandlerOptical(HandleOptical handlerOptical)
    {
        this.handlerOptical = handlerOptical;
    }

    public void setHandlerTRANLaser(HandleTRANLaser handlerTRANLaser)
    {
        this.handlerTRANLaser = handlerTRANLaser;
    }

    public void setHandlerTRANSDHPort(HandleTRANSDHPort handlerTRANSDHPort)
    {
        this.handlerTRANSDHPort = handlerTRANSDHPort;
    }

    /**
     * Subclass that captures the List<SingleThreshold> type argument so the JSON parser can build
     * typed elements.
     */
    static class NewTypeReference extends TypeReference<List<SingleThreshold>>
    {
    }

    /**
     * Value holder for the inclusive ladders: the measured value plus the five level bounds, any
     * of which may be null to skip that level.
     */
    private static class ThresValue
    {
        private Double thValue;

        private Double press;

        private Double major;

        private Double minor;

        private Double tip;

        private Double clear;

        public Double getThValue()
        {
            return thValue;
        }

        public Double getPress()
        {
            return press;
        }

        public Double getMajor()
        {
            return major;
        }

        public Double getMinor()
        {
            return minor;
        }

        public Double getTip()
        {
            return tip;
        }

        public Double getClear()
        {
            return clear;
        }

        public ThresValue(Double thValue, Double press, Double major, Double minor, Double tip,
            Double clear)
        {
            super();
            this.thValue = thValue;
            this.press = press;
            this.major = major;
            this.minor = minor;
            this.tip = tip;
            this.clear = clear;
        }

    }
}

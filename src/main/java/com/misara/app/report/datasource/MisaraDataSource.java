/*
 * Serves report and analysis queries over history performance data and marks each indicator value
 * with an alarm level. queryData picks one path per request: user formula, pie, OLAP, user-defined
 * aggregation, or a plain period query. toReq turns the report condition into a HistoryDataReq,
 * and large resource-ID filters are split into pages of 100 and merged by timestamp. fromRsp turns
 * every history Result into a QueryResultDto and fills per-indicator threshold status from
 * property, single-resource and name-level thresholds. hisDataBean2RprtDto refills the
 * instance-level ipOptPortMap and handler objects, and queryThresholdValue later reads them, so
 * threshold answers for those resource types reflect the last converted result. The history
 * service, OLAP service, resource provider and value displayer come in through setters and must be
 * set before any query runs.
 */
package com.misara.app.report.datasource;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.baize.base.math.DigitFloatUtils;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.reportservice.model.OptPortThreshold;
import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.DataPeriod;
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
import com.misara.app.report.service.impl.ReportServiceAnalyzeExportHandler;
import com.misara.app.report.service.impl.ReportUserFomulaService;
import com.misara.app.report.service.impl.piequery.PieQueryDelegate;
import com.misara.app.report.service.inf.IHistoryDataService;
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
import com.misara.cbb.data.history.HistoryUserDefineDataReq;
import com.misara.cbb.data.history.Indicator;
import com.misara.cbb.data.history.OrderType;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.AnalyzeRequest;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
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
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The class is stateful. ipOptPortMap and the four handler objects keep per-object threshold
 * properties between a data query and a later threshold query. Collaborators come from setters or
 * field injection, and the query paths call them directly.
 */
public class MisaraDataSource implements DataSource {

    /**
     * toReq removes these names from the requested property set, so the request keys resTypeID and
     * resId are never asked for as inventory columns. They still appear in each row's ext map,
     * which hisDataBean2RprtDto fills itself.
     */
    public static final List<String> EXCLUED_REQPROPS = Collections.unmodifiableList(Arrays.asList("resTypeID", "resId"));

    /**
     * This indicator and INDI_10013 are both checked against single-resource thresholds stored
     * under NUMBER13, in setIndicatorLevel and in queryThresholdValue.
     */
    public static final String INDI_10010 = "10010";

    public static final String INDI_10013 = "10013";

    /**
     * These level names are the values written into threshold-status maps. The highest level is
     * written as the literal "Critical" throughout, and merges rank the levels Critical, Major,
     * Minor, Warning, Clear.
     */
    public static final String MAJOR = "Major";

    public static final String MINOR = "Minor";

    public static final String WARNING = "Warning";

    public static final String CLEAR = "Clear";

    /** 使用新模型.*/
    public static final String NEW_MODEL_KEY_WORD = "newmodel";

    /**otn控制器*/
    private static final String OTN_CP_RESTYPE_ID = "7002";
    /**otn光功率*/
    private static final String OTN_POWERPORT_RESTYPE_ID = "7026";
    /**tn激光器*/
    private static final String MSTP_TRAN_LASER_RESTYPE_ID = "9006";
    /**tn中继单元*/
    private static final String MSTP_TRAN_SDHPORT_RESTYPE_ID = "9007";
    /**光口*/
    private static final String OPTPORT_RESTYPE_ID = "1060";

    /**
     * Inventory property ids that hold an optical port's receive/transmit high and low power
     * limits. saveIPOptPortInv, setOptportThreshold and setOPTPortThould read them.
     */
    private static final String OPTPORT_RXHIGH_PROPERTY_ID = "1017";
    private static final String OPTPORT_RXLOW_PROPERTY_ID = "1018";
    private static final String OPTPORT_TXHIGH_PROPERTY_ID = "1020";
    private static final String OPTPORT_TXLOW_PROPERTY_ID = "1021";
    /**
     * The average indicators are compared with both the high and low limit, the max indicators
     * only with the high limit, and the min indicators only with the low limit (see setIndMap).
     */
    private static final String OPTPORT_RXPOWER_AVG_INDICATOR_ID = "10001";
    private static final String OPTPORT_RXPOWER_MAX_INDICATOR_ID = "10002";
    private static final String OPTPORT_RXPOWER_MIN_INDICATOR_ID = "10007";
    private static final String OPTPORT_TXPOWER_AVG_INDICATOR_ID = "10003";
    private static final String OPTPORT_TXPOWER_MAX_INDICATOR_ID = "10004";
    private static final String OPTPORT_TXPOWER_MIN_INDICATOR_ID = "10008";
    /**
     * For this resource type, setIndicatorLevel skips name-level thresholds that carry resource
     * ids.
     */
    private static final String PW3_RESTYPE_ID = "2050";

    private static final String OTNCP_THRESHOLD_URL = "/rest/perfalarmmgmtservice/v1/specialthreshold/getinstancethreshold?type=";

    private static final String GETCURTEMPTHD_URL = "/rest/misara/svc-alarm/v1/templatethresholdinfo/getcurtempthd";

    /**
     * queryThresholdValue keeps only the second segment of an object id split on this separator.
     * For example "abc_123" becomes "123", and "a_b_c" becomes "b".
     */
    private static final String SPLITE_BTW_IP_RESINSID = "_";
    /**
     * getAllHistoryUserDefineDatas pulls rows in ranges of this size: 1–2000, 2001–4000, and so
     * on.
     */
    private static final long BATCH_SIZE = 2000;
    /**
     * Integer forms of the indicator ids, compared with SingleThreshold.getIndicatorId().
     */
    private static final int OUT_INDICATOR = 10010;
    private static final int NUMBER13 = 10013;
    private static final int NUMBER11 = 10011;
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(MisaraDataSource.class);
    /**
     * For RING_TYPE resources, single-resource thresholds are matched by uuid. BUSSINESS_TYPE is
     * the inventory property whose value is the business id matched against a threshold's resIds;
     * setIndicatorLevel also looks for it as a substring of resName.
     */
    private static final String RING_TYPE = "1050";
    private static final String BUSSINESS_TYPE = "1033";
    // 15分钟粒度对应的时间跨度
    private static final long DEFAULT_OFFSET_TIME = 15 * 60 * 1000;
    // 分钟粒度查询无需重设粒度的最大时间跨度（16分钟）
    private static final long DEFAULT_TIME = 16 * 60 * 1000;
    /**
     * Switch labels. Values 1–4 select the compare logic in setThresholdValue, and 1–10 are
     * threshold level keys: 1–5 upper, 6–10 lower.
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

	/* 分页查询时一次查询的数据量. */
    private static final int ID_PAGENATED_SIZE = 100;

    //库存报表资源类型
    private static final List<String> INV_RESTYPEID = new ArrayList<String>();
    //非法值
    private static final List<Double> NON_VALID_VALUES = Arrays.asList(new Double[]{-1879048191d, -1879048190d, -1879048189d, -1879048188d, -1879048187d, -1879048192d});

    static {
        // setInvResPeriod rewrites the time window for resource types listed here. In the code
        // shown, the list is only filled by this static block.
        INV_RESTYPEID.add("5901");
        INV_RESTYPEID.add("5902");
        INV_RESTYPEID.add("5903");
        INV_RESTYPEID.add("5904");

        INV_RESTYPEID.add("5905");
        INV_RESTYPEID.add("5906");
        INV_RESTYPEID.add("5907");
        INV_RESTYPEID.add("5908");
        INV_RESTYPEID.add("5909");
        INV_RESTYPEID.add("5910");

        INV_RESTYPEID.add("5911");
        INV_RESTYPEID.add("5912");
        INV_RESTYPEID.add("5913");
        INV_RESTYPEID.add("5914");
        INV_RESTYPEID.add("5915");
        INV_RESTYPEID.add("5916");
        INV_RESTYPEID.add("5917");
        INV_RESTYPEID.add("5918");
        INV_RESTYPEID.add("5919");
        INV_RESTYPEID.add("5920");
        INV_RESTYPEID.add("5921");
    }

    /**
     * 源资源类型ID，只有指标查询情况下，取值extParams["resTypeID"].
     *
     * @param reportReq
     *            报表请求对象
     * @return 源资源类型ID（用于提供唯一资源查询源始数据能力，比如，链路指标查询，既需要链路资源获取指标，
     *         也需要端口资源用于呈现端口相关属性) 用法， resourceProvider.getSrcRelateField(resTypeID);
     */
    public static String getSrcResType(QueryConditionDto reportReq) {
        // Returns null when extParam is null or empty, or has no resTypeID key. A non-String value
        // would raise ClassCastException at the cast.
        Map<String, Object> extParam = reportReq.getExtParam();
        if (extParam != null && !extParam.isEmpty()) {
            return (String) extParam.get("resTypeID");
        }
        return null;
    }

    /**
     * The first indicator condition takes priority over property conditions. With neither present,
     * the method throws IllegalArgumentException rather than returning null, so callers that test
     * for an empty result only cover a condition whose type id is itself null or empty.
     */
    public static String getResTypeID(QueryConditionDto reportReq) {
        if (!reportReq.getIcondition().isEmpty()) {
            return reportReq.getIcondition().get(0).getResTypeID();
        } else if (!reportReq.getPcondition().isEmpty()) {
            return reportReq.getPcondition().get(0).getResTypeID();
        } else {
            throw new IllegalArgumentException("Cannot find resType");
        }
    }

    /**
     * Backend for history, user-defined, CSV, top-N and analysis queries. It must be set through
     * setService before any query path runs.
     */
    private IHistoryDataService service;
    private IOLAPService olapService;
    /**
     * Supplies the key map, source relation fields, resource specifications and the supported
     * resource list. Nearly every query path uses it.
     */
    private IResourceProvider resourceProvider;
    /**
     * Converts a row's raw indicator map into display values for the given resource type and
     * period.
     */
    private IHistoryDataDisplayer valueDisplayer;
    /**
     * The handlers are created here and can be replaced through setters. hisDataBean2RprtDto
     * resets their internal maps for every Result it converts.
     */
    private HandleOptical handlerOptical = new HandleOptical();
    private HandleTRANLaser handlerTRANLaser = new HandleTRANLaser();
    private HandleTRANSDHPort handlerTRANSDHPort = new HandleTRANSDHPort();
    private HandleOTNCPThreshold handleOTNCPThreshold = new HandleOTNCPThreshold();
    /**
     * getKeyProp always adds this property, so every history request and every key-property check
     * includes it.
     */
    private final List<String> fixProperties = Arrays.asList(new String[] { "1001" });

    /**
     * Maps an object id to the optical port threshold properties found in its row. It is cleared
     * at the start of every hisDataBean2RprtDto call and read by setOPTPortThould, so only objects
     * from the most recently converted Result can be found.
     */
    private Map<String, Map<String, String>> ipOptPortMap = new HashMap<String, Map<String, String>>();

    /**
     * Any analysis request whose modelType equals NEW_MODEL_KEY_WORD is delegated here, and this
     * class does no conversion of its own for it.
     */
    @Autowired
    private INewModelAnalyzeDataService newModelAnalyzeDataService;
    /**
     * Source of the name-level indicator thresholds returned by getThreshold.
     */
    @Autowired
    private IPerfAlarmSAO perfAlarmSAO;

    @Override
    public String getDataSourceName() {
        return "Misara";
    }

    @Override
    public List<KVPair> getSupportResList() {
        return resourceProvider.getSupportResList();
    }

    @Override
    public List<String> getRelativeRes(String resTypeID) {
        return resourceProvider.getRelativeRes(resTypeID);
    }

    @Override
    public Resource getResByID(String resTypeID) {
        return resourceProvider.getResByID(resTypeID);
    }

    /**
     * Ignores all three arguments and always returns a new, empty Resource.
     */
    @Override
    public Resource getResByID(String resTypeId, String resId, String propId) {
        return new Resource();
    }

    /**
     * The resource type comes from the first of: resTypeId (unless empty or "-1"), the first
     * property condition, or the pie condition. Without one, the method logs and leaves queryParam
     * unchanged. For a listed inventory type, it overwrites dateFrom, dateTo and period in place.
     */
    public void setInvResPeriod(QueryConditionDto queryParam) {
        String resTypeId = "";
        //提前获取资源类型ID
        if (queryParam.getResTypeId() != null && !queryParam.getResTypeId().isEmpty() && !queryParam.getResTypeId().equals("-1")) {
            resTypeId = queryParam.getResTypeId();
        } else if (null != queryParam.getPcondition() && queryParam.getPcondition().size() != 0) {
            resTypeId = queryParam.getPcondition().get(0).getResTypeID();
        } else if (null != queryParam.getPieCondition() && null != queryParam.getPieCondition().getResTypeID() && !queryParam.getPieCondition().getResTypeID().isEmpty()) {
            resTypeId = queryParam.getPieCondition().getResTypeID();
        } else {
            LOGGER.error("setInvResPeriod --- can't get restypeid from query param");
            return;
        }
        // True when the requested span is at most 16 minutes. For example, dateFrom 0 and dateTo
        // 960000 gives true, and with period "m" the window is left as requested.
        boolean bool = (queryParam.getDateTo() - queryParam.getDateFrom()) <= DEFAULT_TIME;
        if (StringUtils.isNotEmpty(queryParam.getPeriod()) && "m".equals(queryParam.getPeriod()) && bool) {
            LOGGER.warn("setInvResPeriod --- don't need set period :{} ,dateto:{},datefrom:{}", queryParam.getPeriod(), queryParam.getDateTo(), queryParam.getDateFrom());
            return;
        }
        if (INV_RESTYPEID.contains(resTypeId)) {
            LOGGER.warn("setInvResPeriod --- belong inventroy report, need set period ,restypeid : {}", queryParam.getResTypeId());
            //库存类型的资源，按当前时间设置开始、结束时间，查询15分钟粒度的数据，并整体减去2小时
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            // The minute is rounded down to a multiple of 15, and seconds and milliseconds were
            // zeroed above. For example, 10:37:42 becomes 10:30:00 and then steps back one second
            // to 10:29:59. A minute already on a multiple of 15 gets no one-second step back.
            int min = calendar.get(Calendar.MINUTE);
            int remainder = min % 15;
            //不是15的倍数时向下取整.
            if (remainder != 0) {
                min = min - remainder;
                calendar.set(Calendar.MINUTE, min);
                //再退回一秒
                calendar.add(Calendar.SECOND, -1);
            }
            // End 10:29:59 gives a start of 10:29:59 − 15 min + 1 s = 10:15:00. Both ends then
            // move back two hours, to 08:15:00 and 08:29:59. An aligned end of 10:45:00 gives
            // 08:30:01 to 08:45:00.
            long endTime = calendar.getTimeInMillis();
            // 开始时间为结束时间 - 15分钟 + 1秒，开始和结束时间都减去2小时的偏移量
            long startTime =
                    endTime - DEFAULT_OFFSET_TIME + 1000L - 7200000L;
            endTime = endTime - 7200000L;
            String period = "m";
            LOGGER.warn("setInvResPeriod --- set start time:{},set end time:{},set period :{}", startTime, endTime, period);
            queryParam.setDateFrom(startTime);
            queryParam.setDateTo(endTime);
            // The period is forced to "m", so the inventory query reads that single shifted
            // 15-minute window regardless of the period the caller asked for.
            queryParam.setPeriod(period);

        }
    }

    @Override
    public List<QueryResultDto> queryData(QueryConditionDto queryParam, List<String> keyParams) {

        LOGGER.warn("Enter MisaraDataSource queryData, req from puer report framework \nkeyParams: {}", JSONParser.log(keyParams)); // $NON-NLS-1$
        if (!SecurityCheck.getInstance().checkFilter(queryParam)) {
            LOGGER.error("queryParam check false");
            return null;
        }
        LOGGER.warn("setInvResPeriod[queryData] --- start");
        // Runs before any branch is chosen, so every later path, including the formula service
        // built next from queryParam, sees the adjusted window and period.
        setInvResPeriod(queryParam);
        LOGGER.warn("setInvResPeriod[queryData] --- end");
        ReportUserFomulaService iReportUserFomulaService = new ReportUserFomulaService(queryParam);
        if (iReportUserFomulaService.isContainUserDefineFormula()) {
            List<QueryResultDto> result;
            try {
                result = iReportUserFomulaService.getRstResult();
            } catch (ServiceException ex) {
                LOGGER.error("[ServiceException]: OLAP query error {} ", ex.getMessage()); // $NON-NLS-1$
                return null;
            }
            final String logStrUsrDefFomula = "queryData() rst is: \n" + JSONParser.log(result) + '\n';
            LOGGER.warn(logStrUsrDefFomula); // $NON-NLS-1$
            return result;
        }

        List<QueryResultDto> result;
        // Pie requests go to the delegate with only the pie condition, time bounds and period. Key
        // params and threshold colouring do not take part.
        if (PieQueryDelegate.isPieQueryRequest(queryParam)) {
            LOGGER.warn("enter to PieQueryDelegate query");
            result = PieQueryDelegate.getResult(queryParam.getPieCondition(), queryParam.getDateFrom(), queryParam.getDateTo(),
                    queryParam.getPeriod());
        } else {

            // An OLAP request returns the OLAP service result directly and never reaches the
            // history service.
            if (olapService.isOLAPRequest(queryParam)) { // OLAP请求
                try {
                    LOGGER.warn("enter to olap query");
                    return olapService.queryData(queryParam);
                } catch (ServiceException ex) {
                    LOGGER.error("[ServiceException]: OLAP query error {}", ex.getMessage());
                    LOGGER.warn("return null");
                    return null;
                }
            }
            // Compared case-insensitively here. Every other query type, including null, goes to
            // the period query.
            if ("USERDEFINE".equalsIgnoreCase(queryParam.getQueryType())) {
                LOGGER.warn("end to uerdefine query");
                result = queryDatasByUserdefine(queryParam, keyParams);
                LOGGER.warn("result is {}", JsonUtil.toJson(result));
            } else { // 指标+资源请求
                LOGGER.warn("enter period query");
                result = queryDatasByPeriod(queryParam, keyParams);
                LOGGER.warn("result is {}", JsonUtil.toJson(result));
            }
        }

        return result;
    }

    /**
     * Builds a HistoryDataReq, validates it, looks up each indicator's aggregation type from the
     * resource specification, converts it to a user-defined request with a having clause, then
     * fetches in one of three modes. Any failed step returns null.
     */
    protected List<QueryResultDto> queryDatasByUserdefine(QueryConditionDto queryParam, List<String> keyParams) {
        HistoryDataReq req = toReq(queryParam, keyParams);
        LOGGER.warn("req: {}", JsonUtil.toJson(req));
        if (!SecurityCheck.getInstance().checkHistoryReq(req)) {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine invailed data");
            return null;
        }
        // getResTypeID throws when both condition lists are empty. This check only covers a first
        // condition that carries a null or empty type id.
        String resourceTypeId = getResTypeID(queryParam);
        if (Util.isNullOrEmpty(resourceTypeId)) {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine resourceTypeId is null.");
            return null;
        }
        LOGGER.warn("[Commoninfo]: queryDatasByUserdefine resourceTypeId = {}", resourceTypeId);
        HistoryUserDefineDataReq historyUserDefineDataReq = null;
        try {
            // A null or empty map aborts with null, because the converted indicators would
            // otherwise carry no aggregation type.
            Map<String, String> specId2AggregationType = getSpecificationAggregationType(resourceTypeId);
            if (null == specId2AggregationType || specId2AggregationType.isEmpty()) {
                LOGGER.warn("[NULL], queryDatasByUserdefine specId2AggregationType is null");
                return null;
            }
            LOGGER.warn("specId2AggregationType: {}", specId2AggregationType);
            // 3. Convert to history data query request object.
            historyUserDefineDataReq = convertHistoryDefineQueryReq(req, specId2AggregationType);
            // 把用户前端设置的指标过滤条件放入having中（用户自定义查询目前只对指标做过滤）
            if ("USERDEFINE".equals(queryParam.getQueryType())
                    && req.getFilter() != null) {
                // The query type is compared case-sensitively here, unlike in queryData, so only
                // the exact value "USERDEFINE" adds a having clause.
                if (req.getFilter().getDataFilter() != null
                        && req.getFilter().getDataFilter().getCondList() != null) {

                    // Each non-null data condition becomes "r" + request type + "_i" + name +
                    // operator + value, joined by " and ". For example, type "X" with conditions 7
                    // >= 3 and 8 < 1 gives "rX_i7>=3 and rX_i8<1".
                    StringBuffer havingFilterBuf = new StringBuffer();
                    for (Expression filterExpression : req.getFilter().getDataFilter().getCondList()) {
                        if (filterExpression != null) {
                            if (havingFilterBuf.length() > 0) {
                                havingFilterBuf.append(" and "); //$NON-NLS-1$
                            }
                            havingFilterBuf.append("r");
                            // 新增resType是为了把having条件拼接成查询表字段的形式
                            havingFilterBuf.append(req.getType());
                            havingFilterBuf.append("_i");
                            havingFilterBuf.append(filterExpression.getName());
                            havingFilterBuf.append(filterExpression.getOperator());
                            havingFilterBuf.append(filterExpression.getValue());
                        }
                    }
                    LOGGER.warn("havingFilter: {}", havingFilterBuf.toString());
                    historyUserDefineDataReq.setHaving(havingFilterBuf.toString());
                }
            }
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine historyUserDefineDataReq = {}", RestTransferUtil.tansferRequest(historyUserDefineDataReq));
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: queryDatasByUserdefine throw e ", e.getMessage());
            return null;
        }

        // result stays null when a single-range fetch throws, so the method can return null even
        // after all checks pass.
        List<QueryResultDto> result = null;
        boolean paginated = false;
        List<String> idList = null;

        // 分页查询合并结果
        if (null != req.getFilter() && null != req.getFilter().getInvFilter()
                && null != req.getFilter().getInvFilter().getCondList() && !req.getFilter().getInvFilter().getCondList().isEmpty()) {
            // Only the first res_ins_id_e "in" condition with more than 100 ids switches on
            // paging. Parentheses and quotes are stripped before splitting, so "('a','b')" yields
            // ["a","b"].
            for (Expression expression : req.getFilter().getInvFilter().getCondList()) {
                if ("res_ins_id_e".equals(expression.getId()) && "in".equals(expression.getOperator())) {
                    String[] ids = expression.getValue().replace("(", "").replace(")", "").replace("'", "").split(",");
                    if (ids.length > ID_PAGENATED_SIZE) {
                        paginated = true;
                        idList = Arrays.asList(ids);
                        break;
                    }
                }
            }
        }

        // Three modes: pages of ids, every row in 2000-row batches when no range was set, or one
        // call with the range from topN or page description.
        if (paginated) {
            result = paginatedQueryUserDefine(historyUserDefineDataReq, queryParam, keyParams, idList);
        } else if (req.getRange() == null) {
            result = getAllHistoryUserDefineDatas(historyUserDefineDataReq, queryParam, keyParams);
        } else {
            try {
                LOGGER.warn("historyUserDefineDataReq: {}", JsonUtil.toJson(historyUserDefineDataReq));
                HistoryDataRsp rsp = service.getHistoryUserDefineData(historyUserDefineDataReq);
                result = fromRsp(rsp, queryParam, keyParams);
            } catch (ServiceException e) {
                LOGGER.error("[ServiceException]: getHistoryData  exp is {}", e.getMessage());
            }
        }

        return result;
    }

    /**
     * Splits the ids into pages of 100. Each page replaces the res_ins_id_e condition in the
     * request's own condition list and fetches all rows for that page. Page results are merged by
     * timestamp into one list.
     */
    private List<QueryResultDto> paginatedQueryUserDefine(HistoryUserDefineDataReq req, QueryConditionDto queryParam, List<String> keyParams, List<String> ids) {
        if (null != req.getFilter() && null != req.getFilter().getInvFilter()
                && null != req.getFilter().getInvFilter().getCondList() && !req.getFilter().getInvFilter().getCondList().isEmpty()) {
            List<QueryResultDto> result = new ArrayList<>();

            int maxSize = ids.size();
            // Ceiling division. 250 ids give size 3 and pages [0,100), [100,200), [200,250).
            // Exactly 200 ids give two full pages.
            int size = maxSize % ID_PAGENATED_SIZE == 0 ? maxSize / ID_PAGENATED_SIZE : maxSize / ID_PAGENATED_SIZE + 1;
            for (int i = 0; i < size; i++) {
                int startPos = i * ID_PAGENATED_SIZE;
                int endPos = maxSize < (i + 1) * ID_PAGENATED_SIZE ? maxSize : (i + 1) * ID_PAGENATED_SIZE;
                List<String> subList = ids.subList(startPos, endPos);
                Expression expression = constructRedIdInExpression(subList);
                List<Expression> expressions = req.getFilter().getInvFilter().getCondList();

                // 删除掉原来的res_ins_id_e条件
                Iterator<Expression> itr = expressions.iterator();
                // Only the first condition with the same id is removed. The request keeps the last
                // page's condition after the loop ends.
                while (itr.hasNext()) {
                    Expression oriExpression = itr.next();
                    if (expression.getId().equals(oriExpression.getId())) {
                        itr.remove();
                        break;
                    }
                }

                // 加入一次查询的res_ins_id_e条件
                expressions.add(expression);

                // Each page may itself run several 2000-row batches. The range object in req is
                // overwritten on every call.
                List<QueryResultDto> tmpList = getAllHistoryUserDefineDatas(req, queryParam, keyParams);

                mergeByTime(result, tmpList);
            }

            return result;
        }

        return new ArrayList<QueryResultDto>();
    }

    /**
     * Builds an "in" condition value, for example ["a","b"] → "('a','b')". An empty list gives
     * "()". Values are wrapped in single quotes as they are.
     */
    private Expression constructRedIdInExpression(List<String> list) {
        StringBuffer idBuffer = new StringBuffer();
        for (int j = 0, subSize = list.size(); j < subSize; j++) {
            idBuffer.append("'" + list.get(j) + "',");
        }
        String uuidStr = "";
        if (idBuffer.length() > 0) {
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
     * Copies the time window, filter, order, period, range and type from req. The requested
     * properties move into lastColumns and properties is set to null. Each non-empty indicator id
     * gets its aggregation type from the map, or null if the specification does not list it.
     */
    protected HistoryUserDefineDataReq convertHistoryDefineQueryReq(HistoryDataReq req, Map<String, String> specId2AggregationType)
            throws ServiceException {
        LOGGER.warn("[Commoninfo]: convertHistoryDefineQueryReq start req = {}", RestTransferUtil.tansferRequest(req));
        HistoryUserDefineDataReq historyUserDefineDataReq = new HistoryUserDefineDataReq();

        // 1.Set properties.
        historyUserDefineDataReq.setEndTime(req.getEndTime());
        historyUserDefineDataReq.setFilter(req.getFilter());
        historyUserDefineDataReq.setOrder(req.getOrder());
        historyUserDefineDataReq.setPeriod(req.getPeriod());
        historyUserDefineDataReq.setProperties(null);
        historyUserDefineDataReq.setRange(req.getRange());
        historyUserDefineDataReq.setStartTime(req.getStartTime());
        historyUserDefineDataReq.setType(req.getType());
        historyUserDefineDataReq.setLastColumns(req.getProperties());

        // 2.Set indicators includes CalculationType
        List<Indicator> indicators = new ArrayList<Indicator>();
        List<String> indicatorIds = req.getIndicators();
        if (null != indicatorIds) {
            for (String indicatorId : indicatorIds) {
                if (Util.isNullOrEmpty(indicatorId)) { // $NON-NLS-1$
                    continue;
                }
                Indicator indicator = new Indicator();
                indicator.setIndicatorId(indicatorId);
                indicator.setAggregationType(specId2AggregationType.get(indicatorId));

                indicators.add(indicator);
            }
        }
        historyUserDefineDataReq.setIndicators(indicators);

        LOGGER.warn("[Commoninfo]: convertHistoryDefineQueryReq historyUserDefineDataReq = ", RestTransferUtil.tansferRequest(historyUserDefineDataReq));
        return historyUserDefineDataReq;
    }

    /**
     * num is the 1-based start row. Each pass asks for [num, num+1999] and advances num by 2000,
     * and the loop continues while num ≤ total. With total 4500, the calls are 1–2000, 2001–4000
     * and 4001–6000, then num 6001 stops the loop.
     */
    private List<QueryResultDto> getAllHistoryUserDefineDatas(HistoryUserDefineDataReq req, QueryConditionDto queryParam,
            List<String> keyParams) {
        long num = 1;
        long total = 0;
        List<QueryResultDto> result = new ArrayList<QueryResultDto>();
        RecordRange range = new RecordRange();
        do {
            // The same RecordRange instance is mutated and set on req for every batch.
            range.setStart(num);
            range.setEnd(num + BATCH_SIZE - 1);
            req.setRange(range);
            num += BATCH_SIZE;

            HistoryDataRsp rsp;
            try {
                rsp = service.getHistoryUserDefineData(req);
                if (rsp != null) {
                    // A null response or a failed call leaves total at its previous value. On the
                    // first pass total is 0, so the loop stops after one call.
                    total = rsp.getTotal();
                }
                LOGGER.warn("[Commoninfo]: Result Total :{} Result Num: {}", total, num);
                result.addAll(fromRsp(rsp, queryParam, keyParams));
            } catch (ServiceException e) {
                LOGGER.error("[ServiceException]: getHistoryData error {}", e.getMessage());
            }
        }
        while (num <= total);
        return result;
    }

    /**
     * query datas by period.
     *
     * @param queryParam query param
     * @param keyParams key params
     * @return query results
     */
    protected List<QueryResultDto> queryDatasByPeriod(QueryConditionDto queryParam, List<String> keyParams) {

        LOGGER.warn("Enter MisaraDataSource queryDatasByPeriod"); // $NON-NLS-1$
        LOGGER.warn("keyParams is {}", JsonUtil.toJson(keyParams));
        HistoryDataReq req = toReq(queryParam, keyParams);
        clearProperties(queryParam, keyParams, req);
        if (!SecurityCheck.getInstance().checkHistoryReq(req)) {
            LOGGER.error("[Commoninfo]:  invailed data");
            return null;
        }
        boolean paginated = false;
        List<String> idList = new ArrayList<String>();

        // 分页查询合并结果
        if (req.getFilter() != null && req.getFilter().getInvFilter() != null && req.getFilter().getInvFilter().getCondList() != null
                && !req.getFilter().getInvFilter().getCondList().isEmpty()) {
            LOGGER.warn("condition:{}", JsonUtil.toJson(req.getFilter().getInvFilter().getCondList()));
            paginated = isPaginated(req, idList);
            return queryResult(paginated, idList, req, queryParam, keyParams);
        }

        return queryResult(paginated, idList, req, queryParam, keyParams);
    }

    /**
     * is paginated.
     *
     * @param req request info
     * @param idList all ids
     * @return true if it is paginated, false otherwise
     */
    private boolean isPaginated(HistoryDataReq req, List<String> idList) {
        boolean paginated = false;
        for (Expression expression : req.getFilter().getInvFilter().getCondList()) {
            LOGGER.warn("expression : {}", JsonUtil.toJson(expression));
            if (expression == null || expression.getValue() == null) {
                LOGGER.warn("expression is null .");
                continue;
            }
            // 属性1101的'null'值按空值查询
            if ("1101".equals(expression.getName()) && "'null'".equals(expression.getValue())) {
                // A quoted 'null' value on property 1101 becomes an IS null test, so the backend
                // matches missing values rather than the text null.
                expression.setOperator(Operation.StringOper.IS.toString());
                expression.setValue("null");
            }
            if (!"res_ins_id_e".equals(expression.getId()) || !"in".equals(expression.getOperator())) {
                continue;
            }
            String[] ids = expression.getValue().replace("(", "").replace(")", "").replace("'", "").split(",");
            if (ids.length > ID_PAGENATED_SIZE) {
                paginated = true;
                idList.addAll(Arrays.asList(ids));
                break;
            }
        }
        return paginated;
    }

    /**
     * clear properties.
     *
     * @param queryParam query param
     * @param keyParams key params
     * @param req request info
     */
    private void clearProperties(QueryConditionDto queryParam, List<String> keyParams, HistoryDataReq req) {
        // For 1-second or 1-minute periods with no property conditions, both the caller's
        // keyParams and the request's properties are emptied. Later calls to getKeyProp with the
        // same list then yield only fixProperties.
        if ((Period.SECOND_1.getFlag().equals(queryParam.getPeriod()) || Period.MINUTE_1.getFlag().equals(queryParam.getPeriod()))
                && CollectionUtils.isEmpty(queryParam.getPcondition())) {
            keyParams.clear();
            req.getProperties().clear();
            LOGGER.warn("[ODAE]clear all properties for basic report drilling ODAE query!");
        }
    }

    /**
     * query result.
     *
     * @param paginated paginated or not
     * @param idList all ids
     * @param req request info
     * @param queryParam query param
     * @param keyParams key params
     * @return query results
     */
    private List<QueryResultDto> queryResult(boolean paginated, List<String> idList, HistoryDataReq req, QueryConditionDto queryParam,
            List<String> keyParams) {
        HistoryDataRsp rsp;
        List<QueryResultDto> result = null;
        if (paginated) {
            result = paginatedQuery(req, queryParam, keyParams, idList);
        } else if (req.getRange() == null) {
            result = dealwithAllQuery(req, queryParam, keyParams);
        } else {
            try {
                rsp = service.getHistoryData(req);
                LOGGER.warn("rsp : {}", JsonUtil.toJson(rsp));
                result = fromRsp(rsp, queryParam, keyParams);
                LOGGER.warn("result : {}", JsonUtil.toJson(result));
            } catch (ServiceException e) {
                LOGGER.error("[ServiceException]: getHistoryData error", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Same paging as paginatedQueryUserDefine, but each page is one dealwithAllQuery call. A page
     * therefore returns at most 1000 rows, or 3000 when no order column is set.
     */
    private List<QueryResultDto> paginatedQuery(HistoryDataReq req, QueryConditionDto queryParam, List<String> keyParams, List<String> ids) {
        if (null != req.getFilter() && null != req.getFilter().getInvFilter()
                && null != req.getFilter().getInvFilter().getCondList() && !req.getFilter().getInvFilter().getCondList().isEmpty()) {
            List<QueryResultDto> result = new ArrayList<>();

            int maxSize = ids.size();
            int size = maxSize % ID_PAGENATED_SIZE == 0 ? maxSize / ID_PAGENATED_SIZE : maxSize / ID_PAGENATED_SIZE + 1;
            for (int i = 0; i < size; i++) {
                int startPos = i * ID_PAGENATED_SIZE;
                int endPos = maxSize < (i + 1) * ID_PAGENATED_SIZE ? maxSize : (i + 1) * ID_PAGENATED_SIZE;
                List<String> subList = ids.subList(startPos, endPos);
                Expression expression = constructRedIdInExpression(subList);
                List<Expression> expressions = req.getFilter().getInvFilter().getCondList();

                // 删除掉原来的res_ins_id_e条件
                Iterator<Expression> itr = expressions.iterator();
                while (itr.hasNext()) {
                    Expression oriExpression = itr.next();
                    if (expression.getId().equals(oriExpression.getId())) {
                        itr.remove();
                        break;
                    }
                }

                // 加入一次查询的res_ins_id_e条件
                expressions.add(expression);

                List<QueryResultDto> tmpList = dealwithAllQuery(req, queryParam, keyParams);

                mergeByTime(result, tmpList);
            }

            return result;
        }

        return new ArrayList<QueryResultDto>();
    }

    /**
     * 把一页的结果并入已有结果：有可能会返回一个空结果，一页也可能有多个时间戳，逐个合并
     */
    private void mergeByTime(List<QueryResultDto> result, List<QueryResultDto> tmpList) {
        // Linear search by time. A match appends the page's objects to the existing DTO and adds
        // the totals; otherwise the page DTO itself joins result. For example, result {t100: 2
        // objects, total 2} merged with {t100: 3, total 3}, {t200} gives t100 with 5 objects and
        // total 5, followed by t200.
        for (QueryResultDto tmp : tmpList) {
            // 接返回结果的相同时间戳合并
            Iterator<QueryResultDto> resultItr = result.iterator();
            boolean mergeFlag = false;
            while (resultItr.hasNext()) {
                QueryResultDto oneResult = resultItr.next();
                if (tmp.getTime() == oneResult.getTime()) {
                    oneResult.getData().addAll(tmp.getData());
                    oneResult.setTotal(oneResult.getTotal() + tmp.getTotal());
                    mergeFlag = true;
                    break;
                }
            }

            // 新时间戳则添加单独添加
            if (!mergeFlag) {
                result.add(tmp);
            }
        }
    }

    @Override
    public String queryDataCSV(QueryConditionDto queryParam, List<String> keyParams, String path) {
        String logStr = new StringBuilder()
                .append("Enter queryData, req from puer report framework \n[Commoninfo]: queryParam:").append(JSONParser.log(queryParam)).append('\n') //$NON-NLS-1$
                .append("[Commoninfo]: keyParams:").append(JSONParser.log(keyParams)).toString(); //$NON-NLS-1$

        LOGGER.info(logStr);
        if (!SecurityCheck.getInstance().checkFilter(queryParam)) {
            return null;
        }

        List<QueryResultDto> result = new ArrayList<QueryResultDto>(); // 1. 返回结果

        ReportUserFomulaService iReportUserFomulaService = new ReportUserFomulaService(queryParam);
        if (iReportUserFomulaService.isContainUserDefineFormula()) {
            try {
                result = iReportUserFomulaService.getRstResult();
            } catch (ServiceException ex) {
                LOGGER.error("[ServiceException]: OLAP query error {}", ex); //$NON-NLS-1$
                return null;
            }
            final String logStrUsrDefFomula = "queryData() rst is: \n" + JSONParser.log(result) + '\n';
            LOGGER.debug(logStrUsrDefFomula); //$NON-NLS-1$
            return result.toString();
        }
        if (olapService.isOLAPRequest(queryParam)) { // OLAP请求
            try {
                return olapService.queryData(queryParam).toString();
            } catch (ServiceException ex) {
                LOGGER.error("[ServiceException]: OLAP query error {}", ex); //$NON-NLS-1$
                return null;
            }
        }
        String rsp = "";
        if ((queryParam.getIcondition() != null) && (queryParam.getIcondition().size() != 0)) {

            HistoryDataReq req = toReq(queryParam, keyParams);
            if (!SecurityCheck.getInstance().checkHistoryReq(req)) {
                LOGGER.warn("[Commonerror]: invailed data");
                return null;
            }
            try {
                LOGGER.warn("[Begin], getHistoryDataCSV begin!");
                rsp = service.getHistoryDataCSV(req, path);
            } catch (ServiceException e) {
                LOGGER.error("[End], getHistoryData error");
            }
        }
        LOGGER.warn("[Commoninfo]: Exit queryDataCSV");
        JSONParser.log("result", result); // $NON-NLS-1$ //$NON-NLS-2$
        return rsp;
    }

    @Override
    public List<QueryResultDto> query4KTopNData(QueryConditionDto queryParam, List<String> keyParams, String type, String reportID) {
        if (!SecurityCheck.getInstance().checkFilter(queryParam)) {
            return null;
        }

        List<QueryResultDto> result = new ArrayList<QueryResultDto>(); // 1. 返回结果

        if ((queryParam.getIcondition() != null) && (queryParam.getIcondition().size() != 0)) {
            HistoryDataReq req = toReq(queryParam, keyParams);
            if (!SecurityCheck.getInstance().checkHistoryReq(req)) {
                LOGGER.debug("invailed data"); //$NON-NLS-1$
                return null;
            }
            try {
                HistoryDataRsp rsp = service.query4KTopNData(req, type, reportID);
                result = fromRsp(rsp, queryParam, keyParams);
            } catch (ServiceException e) {
                LOGGER.error("getHistoryData error"); //$NON-NLS-1$
            }
        }

        LOGGER.debug("Exit queryData"); //$NON-NLS-1$
        JSONParser.log("result", result); // $NON-NLS-1$ //$NON-NLS-2$
        return result;

    }

    /**
     * Always overwrites the request range with rows 1–1000, or 1–3000 when no order column is set,
     * and makes exactly one backend call. Rows beyond that cap are never fetched.
     */
    private List<QueryResultDto> dealwithAllQuery(HistoryDataReq req, QueryConditionDto queryParam, List<String> keyParams) {
        List<QueryResultDto> result = new ArrayList<QueryResultDto>();
        RecordRange range = new RecordRange();
        range.setStart(1);
        int maxQueryRow = 1000;
        //没有设置排序字段时，最多取出3000行
        if (null == req.getOrder() || null == req.getOrder().getColumn()) {
            // Without an order column the cap is tripled, from 1000 to 3000 rows.
            maxQueryRow = 3 * 1000;
        }
        range.setEnd(maxQueryRow);
        req.setRange(range);
        try {
            HistoryDataRsp rsp = service.getHistoryData(req);
            if (rsp != null) {
                LOGGER.warn("[Commoninfo]: Result Total :{}", rsp.getTotal());
            } else {
                LOGGER.warn("rsp is null");
            }
            result.addAll(fromRsp(rsp, queryParam, keyParams));
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getHistoryData error {}", e);
        }
        return result;
    }

    protected HistoryDataReq toReq(QueryConditionDto reportReq, List<String> keyParams) {

        ConditionPreProcessor cp = new ConditionPreProcessor();
        // The pre-processor receives reportReq and its source resource type before any field is
        // read here, so every following step sees the processed conditions.
        cp.process(reportReq, getSrcResType(reportReq));

        // 0.非空字段，不符合条件的拒绝请求
        Util.rejectNullParam(reportReq);
        HistoryDataReq req = new HistoryDataReq();
        // 1.resource type id
        req.setType(getResTypeID(reportReq));

        // 2.period,时间粒度
        req.setPeriod(Period.getPeriod(reportReq.getPeriod()).getValue());

        // 3.Set properties.
        Set<String> keyProps = getKeyProp(keyParams);
        // The property set combines requested properties, translated key params, fixProperties and
        // source relation fields. Duplicates collapse in the set, and EXCLUED_REQPROPS are then
        // removed.
        Set<String> properties = getProperties(reportReq, keyProps);
        properties.removeAll(EXCLUED_REQPROPS);
        req.setProperties(new ArrayList<String>(properties));

        // 4.Set indicators
        if ((reportReq.getIcondition() != null) && (reportReq.getIcondition().size() != 0)) {
            req.setIndicators(getFieldNames(reportReq.getIcondition()));
        }

        // 5.filters
        req.setFilter(convertFilter(reportReq));

        // 6.orders
        req.setOrder(convertOrder(reportReq.getOrders()));

        // 7.range
        RecordRange topNRange = convertTopN(reportReq.getTopN());
        // A positive topN takes precedence over the page description. With neither, the range is
        // null and callers fetch all rows in batches.
        req.setRange((topNRange == null) ? convertRange(reportReq) : topNRange);

        // 8.Fill time
        fillTimeInfo(reportReq, req);

        return req;
    }

    /**
     * Union of the property-condition ids, the key properties and the source relation fields of
     * the request's resource type. A null relation set adds nothing.
     */
    private Set<String> getProperties(QueryConditionDto reportReq, Set<String> keyProps) {

        // 1. Add request properties.
        Set<String> properties = new HashSet<String>(getRequestProp(reportReq));

        // 2. Add key params.
        JSONParser.log("Add key Params to properties request:", keyProps); //$NON-NLS-1$
        properties.addAll(keyProps);

        // 3. srcRelationProps
        String resTypeID = getResTypeID(reportReq);
        Set<String> srcRelationProps = resourceProvider.getSrcRelateField(resTypeID);
        if (srcRelationProps != null) {
            properties.addAll(srcRelationProps);
        }

        return properties;
    }

    private List<String> getRequestProp(QueryConditionDto reportReq) {
        return getFieldNames(reportReq.getPcondition());
    }

    /**
     * Each key param is translated through the provider's key map, and params without a mapping
     * are dropped. For example, keyParams ["name"] with key map {"name": "p"} gives {"p", "1001"}.
     */
    private Set<String> getKeyProp(List<String> keyParams) {
        Set<String> properties = new HashSet<String>();
        for (String keyParm : keyParams) {
            Map<String, String> keyMap = resourceProvider.getKeyMap();
            if (keyMap != null && keyMap.get(keyParm) != null && !properties.contains(keyMap.get(keyParm))) {
                properties.add(keyMap.get(keyParm));
            }
        }
        properties.addAll(fixProperties);
        return properties;
    }

    private Filter convertFilter(QueryConditionDto reportReq) {
        FilterConvertor filterConvertor = new FilterConvertor();
        return filterConvertor.convertFilter(reportReq, resourceProvider);
    }

    /**
     * Returns the condition ids in order, keeping duplicates. A null list gives an empty list.
     */
    private List<String> getFieldNames(List<XCondition> conditions) {
        if (null == conditions) {
            return new ArrayList<String>();
        }
        List<String> result = new ArrayList<String>(conditions.size());
        for (XCondition condition : conditions) {
            result.add(condition.getId());
        }
        return result;
    }

    /**
     * A null or empty list gives null. Null entries are skipped, and only the first converted
     * order reaches the request.
     */
    private Order convertOrder(List<SortOrders> reportOrders) {

        if (Util.isNullOrEmpty(reportOrders)) {
            return null;
        }
        List<Order> orders = new ArrayList<Order>();
        for (SortOrders reportOrder : reportOrders) {
            if (reportOrder != null) {
                orders.add(convertOrder(reportOrder));
            }
        }
        // 只支持第一个排序参数
        return orders.get(0);
    }

    /**
     * An empty property id means an indicator sort on IID; otherwise it is an inventory sort on
     * PID.
     */
    private Order convertOrder(SortOrders reportOrder) {
        Order order = new Order();
        order.setType(getOrderyType(reportOrder));
        Column column = new Column();
        order.setColumn(column);
        // 是否指标排序
        boolean isIndicator = Util.isNullOrEmpty(reportOrder.getPID());
        column.setName(isIndicator ? reportOrder.getIID() : reportOrder.getPID());
        column.setType(isIndicator ? ColumnType.INDICATOR.toString() : ColumnType.INVENTORY.toString());
        return order;
    }

    /**
     * Only "A", in any case, gives ascending order. Any other key, including null, gives
     * descending.
     */
    private String getOrderyType(SortOrders reportOrder) {
        boolean isAsc = "A".equalsIgnoreCase(reportOrder.getOrderkey());
        return isAsc ? OrderType.ASCEND.toString() : OrderType.DESCEND.toString();
    }

    /**
     * Converts a zero-based startRow and length into a 1-based inclusive range. For example,
     * startRow 20 and length 10 give rows 21–30. Both keys must hold numbers, or parseLong throws
     * NumberFormatException.
     */
    private RecordRange convertRange(QueryConditionDto reportReq) {
        RecordRange range = null;
        Map<String, Object> pageRange = reportReq.getPageDesc();
        if (pageRange != null) {
            range = new RecordRange();
            long start = Long.parseLong(String.valueOf(pageRange.get("startRow")));
            long length = Long.parseLong(String.valueOf(pageRange.get("length")));
            range.setStart(start + 1);
            range.setEnd(start + length);
        }
        return range;
    }

    /**
     * topN 5 gives rows 1–5. Zero or negative gives null, so the page description decides instead.
     */
    private RecordRange convertTopN(int topN) {

        RecordRange range = null;
        if (topN > 0) {
            range = new RecordRange();

            range.setStart(1);
            range.setEnd(topN);
        }
        return range;
    }

    private void fillTimeInfo(QueryConditionDto reportReq, HistoryDataReq req) {
        req.setStartTime(reportReq.getDateFrom());
        req.setEndTime(reportReq.getDateTo());
    }

    /**
     * Differs from fromRsp only in passing an empty name-level threshold list instead of
     * getThreshold(resType). Property-based optical levels, the single-resource levels and the
     * per-row lookup for OTN_CP_RESTYPE_ID can still set a status.
     */
    protected List<QueryResultDto> fromRspNoColor(HistoryDataRsp rsp, QueryConditionDto reportReq, List<String> keyParams) {

        if ((rsp == null) || Util.isNullOrEmpty(rsp.getResultSet())) {
            return new ArrayList<QueryResultDto>();
        }
        List<QueryResultDto> results = new ArrayList<QueryResultDto>(rsp.getResultSet().size());
        String period = reportReq.getPeriod();
        String resType = getResTypeID(reportReq);
        List<IndicatorThresholdDTO> thresholdListTemp = new ArrayList<IndicatorThresholdDTO>();
        List<String> properties = getRequestProp(reportReq);
        Set<String> srcRelationProps = resourceProvider.getSrcRelateField(resType);

        Set<String> keyProp = getKeyProp(keyParams);
        // 排序
        // 定义比较规则，按照指标结果的时间戳大小降序排列
        Collections.sort(rsp.getResultSet(), new Comparator<Result>() {
            @Override
            public int compare(Result o1, Result o2) {
                if (o1.getTime() < o2.getTime()) {
                    return 1;
                }
                if (o1.getTime() > o2.getTime()) {
                    return -1;
                }
                return 0;
            }
        });
        for (Result aResult : rsp.getResultSet()) {
            results.add(hisDataBean2RprtDto(period, resType, thresholdListTemp, srcRelationProps, properties, aResult, rsp.getTotal(), keyProp));
        }
        return results;

    }

    /**
     * Returns an empty list for a null or empty response. Name-level thresholds are fetched once
     * per call and shared by all Results. Every DTO carries the response's overall total, not its
     * own row count.
     */
    protected List<QueryResultDto> fromRsp(HistoryDataRsp rsp, QueryConditionDto reportReq, List<String> keyParams) {

        if ((rsp == null) || Util.isNullOrEmpty(rsp.getResultSet())) {
            return new ArrayList<QueryResultDto>();
        }
        List<QueryResultDto> results = new ArrayList<QueryResultDto>(rsp.getResultSet().size());
        String period = reportReq.getPeriod();
        String resType = getResTypeID(reportReq);
        List<IndicatorThresholdDTO> thresholdListTemp = getThreshold(resType);
        List<String> properties = getRequestProp(reportReq);
        Set<String> srcRelationProps = resourceProvider.getSrcRelateField(resType);

        Set<String> keyProp = getKeyProp(keyParams);
        // 排序
        // 定义比较规则，按照指标结果的时间戳大小降序排列
        Collections.sort(rsp.getResultSet(), new Comparator<Result>() {
            @Override
            public int compare(Result o1, Result o2) {
                if (o1.getTime() < o2.getTime()) {
                    return 1;
                }
                if (o1.getTime() > o2.getTime()) {
                    return -1;
                }
                return 0;
            }
        });
        /* 查询结果结合告警阈值进行比较，并填充展示值 */
        for (Result aResult : rsp.getResultSet()) {
            results.add(hisDataBean2RprtDto(period, resType, thresholdListTemp, srcRelationProps, properties, aResult, rsp.getTotal(), keyProp));
        }
        return results;

    }

    /**
     * Builds one DTO for one timestamp, with one ObjectInfo per row. The shared maps are reset
     * first, so after fromRsp converts several Results only the last one handled, the oldest,
     * stays in ipOptPortMap and the handlers.
     */
    private QueryResultDto hisDataBean2RprtDto(String period, String resType, List<IndicatorThresholdDTO> thresholdListTemp,
            Set<String> srcRelationProps, List<String> properites, Result historyDataResult, long total, Set<String> keyProp) {

        QueryResultDto dto = new QueryResultDto();
        dto.setTime(historyDataResult.getTime());
        dto.setTotal(total);
        dto.setPeriod(period);
        List<ObjectInfo> objs = new ArrayList<ObjectInfo>(historyDataResult.getRows().size());
        dto.setData(objs); // 明细数据
        // 如果为optport，维护ipOptPortMap
        initIPOPTPortMap();
        handlerOptical.initOTNPowerport();
        handlerTRANLaser.initMSTPTRANLaser();
        handlerTRANSDHPort.initMSTPTRANSDHPort();
        handleOTNCPThreshold.initOTNCPThresholdMap();

        List<SingleThreshold> allSinglethresholdListTemp = new ArrayList<SingleThreshold>();
        // Only ring-type resources fetch single-resource thresholds, with one REST call per
        // converted Result. Other types pass an empty list, so setIndicatorLevel never takes the
        // single-resource branch for them.
        if (RING_TYPE.equals(resType)) {
            allSinglethresholdListTemp = getALLSingleThresholdByType(Integer.parseInt(resType));
        }

        for (Row row : historyDataResult.getRows()) {

            ObjectInfo objInfo = new ObjectInfo();
            objInfo.setObjID(row.getResId());
            objInfo.setResTypeID(resType);
            objs.add(objInfo);
            Map<String, Object> extResult = new HashMap<>();
            // Every ext map starts with the row id, whether or not the row has inventory.
            extResult.put("resId", row.getResId());

            Map<String, Double> indicatorMap = row.getData();
            Map<String, String> ivnentoryMap = row.getInventory();
            // combine ipOptPortMap
            saveIPOptPortInv(ivnentoryMap, resType, row.getResId());
            handlerOptical.saveOTNPowerportInv(ivnentoryMap, resType, row.getResId());

            handlerTRANLaser.saveMSTPTRANLaserInv(ivnentoryMap, resType, row.getResId());

            handlerTRANSDHPort.saveMSTPTRANSDHPortInv(ivnentoryMap, resType, row.getResId());

            // Rows without indicator data get neither display values nor a threshold status.
            if (indicatorMap != null) {
                objInfo.setIndicators(valueDisplayer.toDisplay(indicatorMap, resType, period));
                // otn控制器阈值设置
                if (OTN_CP_RESTYPE_ID.equals(resType)) {
                    // resId is written into the row's own inventory map. It then also shows up in
                    // the properties copied below and, since it is never a requested property, in
                    // ext. Controller rows also fetch name-level thresholds again for every row.
                    ivnentoryMap.put("resId", row.getResId());
                    objInfo.setThresStatus(setIndicatorLevel(indicatorMap, ivnentoryMap, resType, getThreshold(resType), allSinglethresholdListTemp));
                } else {
                    objInfo.setThresStatus(setIndicatorLevel(indicatorMap, ivnentoryMap, resType, thresholdListTemp, allSinglethresholdListTemp));
                }

            }
            if (row.getInventory() != null) {
                for (Map.Entry<String, String> propEntry : row.getInventory().entrySet()) {
                    String propName = propEntry.getKey();
                    String propValue = propEntry.getValue();

                    // key属性、源关联属性以及非请求属性放入扩展结果
                    if (keyProp.contains(propName) || (srcRelationProps != null && srcRelationProps.contains(propName))
                            || !properites.contains(propName)) {
                        // Key properties, source relation properties and any property that was not
                        // requested go into ext. A requested, non-key property only appears in the
                        // properties map.
                        extResult.put(propName, propValue);
                    }// end if

                } // end for

                // Full copy of the inventory into an Object-valued map, including properties that
                // were also copied to ext.
                Map<String, Object> inventoryMap = new HashMap<>();
                for (Map.Entry<String, String> entry : row.getInventory().entrySet()) {
                    inventoryMap.put(entry.getKey(), entry.getValue());
                }
                objInfo.setProperties(inventoryMap);
                objInfo.setExt(extResult);
                extResult.put("resTypeID", resType);

            } // end if
            // Every object gets the provider's key map, even rows without inventory.
            objInfo.setKeyMap(resourceProvider.getKeyMap());

        } // end for

        return dto;
    }

    /**
     * Reuses the map and empties it. A null field, which only arises if it was cleared elsewhere,
     * is replaced with a new map.
     */
    private void initIPOPTPortMap() {
        if (null == ipOptPortMap) {
            ipOptPortMap = new HashMap<String, Map<String, String>>();
        } else {
            ipOptPortMap.clear();
        }
    }

    /**
     * Acts only for OPTPORT_RESTYPE_ID. Keeps whichever of the four limit properties are non-null,
     * and an object with none still gets an empty entry. A repeated object id overwrites the
     * earlier entry.
     */
    private void saveIPOptPortInv(final Map<String, String> ivnentoryMap, String resType, String objID) {

        if (!resType.equals(OPTPORT_RESTYPE_ID)) {
            return;
        }

        Map<String, String> invMap = new HashMap<String, String>();
        if (null != ivnentoryMap.get(OPTPORT_RXHIGH_PROPERTY_ID)) {
            invMap.put(OPTPORT_RXHIGH_PROPERTY_ID, ivnentoryMap.get(OPTPORT_RXHIGH_PROPERTY_ID));
        }
        if (null != ivnentoryMap.get(OPTPORT_RXLOW_PROPERTY_ID)) {
            invMap.put(OPTPORT_RXLOW_PROPERTY_ID, ivnentoryMap.get(OPTPORT_RXLOW_PROPERTY_ID));
        }
        if (null != ivnentoryMap.get(OPTPORT_TXHIGH_PROPERTY_ID)) {
            invMap.put(OPTPORT_TXHIGH_PROPERTY_ID, ivnentoryMap.get(OPTPORT_TXHIGH_PROPERTY_ID));
        }
        if (null != ivnentoryMap.get(OPTPORT_TXLOW_PROPERTY_ID)) {
            invMap.put(OPTPORT_TXLOW_PROPERTY_ID, ivnentoryMap.get(OPTPORT_TXLOW_PROPERTY_ID));
        }
        ipOptPortMap.put(objID, invMap);
    }

    /**
     * get all single threshold by type.
     *
     * @param type resource type id
     * @return all single threshold by type
     */
    public List<SingleThreshold> getALLSingleThresholdByType(Integer type) {
        List<SingleThreshold> moduleList = new ArrayList<SingleThreshold>();
        String singleThresholdUrl = "/rest/misara/svc-alarm/v1/threshold/singleresourcethreshold/get";
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("type", JsonUtil.toJson(type));
        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(singleThresholdUrl, restfulParametes);
            LOGGER.warn("/rest/misara/svc-alarm/v1/threshold/singleresourcethreshold/get response : {}", JsonUtil.toJson(response.getResponseContent()));
            moduleList = JSONObject.parseObject(response.getResponseContent(), ResultList.class);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getSingleThreshold error! {}", e.getMessage());
        }
        return moduleList;
    }

    /**
     * get single threshold.
     *
     * @param type resource type
     * @param indicator indicator id
     * @return single threshold by type and indicator
     */
    public List<SingleThreshold> getSingleThreshold(Integer type, Integer indicator) {
        List<SingleThreshold> moduleList = new ArrayList<SingleThreshold>();
        String singleThresholdUrl = "/rest/misara/svc-alarm/v1/threshold/singleresourcethreshold";
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("type", JsonUtil.toJson(type));
        restfulParametes.put("indicator", JsonUtil.toJson(indicator));
        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(singleThresholdUrl, restfulParametes);
            moduleList = (List<SingleThreshold>) JSONParser.create().readValue(response.getResponseContent(),
                    new TypeReference<List<SingleThreshold>>() { });
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getSingleThreshold error! {}", e.getMessage());
        }
        return moduleList;
    }

    /**
     * 根据阈值设置各指标的告警级别
     *
     * @param indicatorMap 指标值
     * @param inventoryMap 资源属性
     * @param resType 资源类型
     * @param thresholdListTemp 指标阈值
     * @param allSinglethresholdListTemp 单资源阈值
     * @return 指标告警级别
     */
    private Map<String, Object> setIndicatorLevel(Map<String, Double> indicatorMap, Map<String, String> inventoryMap, String resType,
            List<IndicatorThresholdDTO> thresholdListTemp, List<SingleThreshold> allSinglethresholdListTemp) {

        // The property-based handlers write first. The loop below can then overwrite or raise the
        // level of the same indicator keys when general thresholds also cover them.
        Map<String, Object> setIndMap = new HashMap<String, Object>();
        setOptportThreshold(indicatorMap, inventoryMap, resType, setIndMap);
        handlerOptical.setOTNPowerportThreshold(indicatorMap, inventoryMap, resType, setIndMap);
        handlerTRANLaser.setTRANLaserThreshold(indicatorMap, inventoryMap, resType, setIndMap);
        handlerTRANSDHPort.setTRANSDHPortThreshold(indicatorMap, inventoryMap, resType, setIndMap);
        String uuid = "";
        String bussinessType = inventoryMap.get(BUSSINESS_TYPE);
        for (Map.Entry<String, String> invEntrySet : inventoryMap.entrySet()) {
            // Inventory property 1004 supplies the uuid matched against single-resource
            // thresholds. Without it, uuid stays "".
            if ("1004".equals(invEntrySet.getKey())) {
                uuid = invEntrySet.getValue();
                break;
            }
        }
        for (Map.Entry<String, Double> indEntry : indicatorMap.entrySet()) {
            String indicator = indEntry.getKey();
            Double thValue = indEntry.getValue();

            // 指标为空值或非法值，直接置空并处理下一条
            if (thValue == null || NON_VALID_VALUES.contains(thValue)) {
                // A null reading, or one equal to a listed invalid value (exact Double equality),
                // gets a null level and skips all threshold checks.
                setIndMap.put(indicator, null);
                continue;
            }
            // 每个指标单独判断是否按单资源阈值
            boolean b = false;
            //环类型资源按单资源阈值设置告警状态
            if (CollectionUtils.isNotEmpty(allSinglethresholdListTemp) && (INDI_10010.equals(indicator) || INDI_10013.equals(indicator) || "10011".equals(indicator))) {
                for (SingleThreshold indicatorthreshold : allSinglethresholdListTemp) {
                    if (null != indicatorthreshold) {
                        if (INDI_10010.equals(indicator) || INDI_10013.equals(indicator)) {
                            if (indicatorthreshold.getIndicatorId() == NUMBER13) {
                                String uuId = indicatorthreshold.getUuid();
                                if (uuId.equals(uuid)) {
                                    b = true;
                                }

                            }
                        } else {
                            if (indicatorthreshold.getIndicatorId() == NUMBER11) {
                                String uuId = indicatorthreshold.getUuid();
                                if (uuId.equals(uuid)) {
                                    b = true;
                                }
                            }
                        }
                    }
                }
            }
            if (b) {
                // Every matching entry is applied in turn. Because the compare helpers keep the
                // higher of the old and new level, several entries can only raise the level.
                for (SingleThreshold indicatorthreshold : allSinglethresholdListTemp) {
                    if (!INDI_10010.equals(indicator) && !INDI_10013.equals(indicator)) {
                        if (indicatorthreshold.getIndicatorId() == NUMBER11) {
                            String uuId = indicatorthreshold.getUuid();
                            if (uuId.equals(uuid)) {
                                Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
                                int comp = indicatorthreshold.getCompareLogic();
                                setIndMap = setThresholdValue(map, comp, setIndMap, thValue, indicator);

                            }
                        }
                    } else {
                        if (indicatorthreshold.getIndicatorId() == NUMBER13) {
                            String uuId = indicatorthreshold.getUuid();
                            if (uuId.equals(uuid)) {
                                Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
                                int comp = indicatorthreshold.getCompareLogic();
                                setIndMap = setThresholdValue(map, comp, setIndMap, thValue, indicator);
                            }
                        }
                    }
                }
            } else {
                // An empty name-level list returns immediately. Indicators after this one get no
                // entry from this loop, but earlier entries and handler results stay.
                if (null == thresholdListTemp || thresholdListTemp.isEmpty()) {
                    return setIndMap;
                }

                // Classifies the indicators for this row's business id. bussinessTypeSet holds
                // indicators with a business-scoped threshold that has at least one set value.
                // bussinessTypeSetOther holds indicators scoped to other businesses. allType lists
                // every threshold's indicator.
                Set<String> bussinessTypeSet = new HashSet<String>();
                Set<String> bussinessTypeSetOther = new HashSet<String>();
                // 如果指标同时配置了业务下和非业务下的阈值，取业务下配置的阈值
                // 判断所有指标的资源信息
                List<String> allType = new ArrayList<String>();
                // Example: threshold A on indicator x is scoped to this business with values set,
                // and B on x has no resName. Then bussinessTypeSet is {x} and allType ends empty,
                // so only A applies. Without A, allType stays [x] and B applies.
                for (IndicatorThresholdDTO indicatorthreshold : thresholdListTemp) {
                    String indicatorStr = indicatorthreshold.getIndicatorId();
                    String resName = indicatorthreshold.getResName();
                    List<String> resIds = indicatorthreshold.getResIds();
                    Map<Integer, ThresholdValue> values = indicatorthreshold.getValues();
                    allType.add(indicatorStr);

                    if (StringUtils.isNotEmpty(resName) && CollectionUtils.isNotEmpty(resIds)) {
                        if (resIds.contains(bussinessType)) { //业务下
                            for (Map.Entry<Integer, ThresholdValue> entry : values.entrySet()) {
                                ThresholdValue value = entry.getValue();
                                if (value.getClearValue() != null || value.getHighValue() != null || value.getLowValue() != null || value.getRaiseValue() != null) {
                                    bussinessTypeSet.add(indicatorStr);
                                }
                            }
                        } else {//非业务下
                            bussinessTypeSetOther.add(indicatorStr);
                        }
                    }
                }
                // removeAll deletes every occurrence, so an indicator with a business-scoped
                // threshold loses all its unscoped entries as well.
                allType.removeAll(bussinessTypeSet);
                bussinessTypeSetOther.removeAll(bussinessTypeSet);
                for (IndicatorThresholdDTO indicatorthreshold : thresholdListTemp) {
                    String indicatorStr = indicatorthreshold.getIndicatorId();
                    String resName = indicatorthreshold.getResName();
                    List<String> resIds = indicatorthreshold.getResIds();
                    // 阈值指标是当前指标 && 有业务 && 业务id包含当前业务 && 业务下有阈值
                    if (indicator.equals(indicatorStr) && StringUtils.isNotEmpty(resName) && resName.contains(BUSSINESS_TYPE)
                            && CollectionUtils.isNotEmpty(resIds) && resIds.contains(bussinessType) && bussinessTypeSet.contains(indicatorStr)) {
                        // Also requires resName to contain BUSSINESS_TYPE as text. A resIds list
                        // holding the business id twice applies the same threshold twice, which
                        // gives the same level.
                        for (String resId : resIds) {
                            if (resId.equals(bussinessType)) {
                                Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
                                int comp = indicatorthreshold.getCompareLogic();
                                setIndMap = setThresholdValue(map, comp, setIndMap, thValue, indicator);
                            }
                        }
                    }

                    // 阈值指标是当前指标 && （不在业务下配置 || 在非业务下配置）
                    boolean flag = indicator.equals(indicatorStr) &&
                            (allType.contains(indicatorStr) || bussinessTypeSetOther.contains(indicatorStr));
                    // Applies thresholds for indicators that have no business-scoped entry, or
                    // only entries scoped to other businesses.
                    if (flag) {
                        // PW3资源关联了业务的阈值不取
                        if (!PW3_RESTYPE_ID.equals(resType) || !CollectionUtils.isNotEmpty(resIds)) {
                            // Reached for any resource type except PW3, and for PW3 only when the
                            // threshold has no resource ids.
                            Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
                            int comp = indicatorthreshold.getCompareLogic();
                            setIndMap = setThresholdValue(map, comp, setIndMap, thValue, indicator);
                        }

                    }
                }
            }
        }

        return setIndMap;
    }

    /**
     * 按比较规则设置指标的告警级别
     *
     * @param map
     * @param comp
     * @param setIndMap
     * @param thValue
     * @param indicator
     */
    private Map<String, Object> setThresholdValue(Map<Integer, ThresholdValue> map, int comp, Map<String, Object> setIndMap,
            Double thValue, String indicator) {
        // Two holders carry the same reading. thresValue takes upper keys 1–5, thresValueD takes
        // lower keys 6–10, and compare logic 1–4 applies the upper set. An unknown logic value
        // only logs, then filterResult runs. The same map is returned.
        ThresValue thresValue = new ThresValue();
        thresValue.setThValue(thValue);
        ThresValue thresValueD = new ThresValue();
        thresValueD.setThValue(thValue);
        // 遍历 阈值信息
        for (Map.Entry<Integer, ThresholdValue> propEntry : map.entrySet()) {
            setThresValue(thresValue, thresValueD, propEntry);
        }
        // 告警规则获取
        switch (comp) {
        case ONE:
            // 指标值 >= 阈值
            indNotSmallThread(setIndMap, thresValue, indicator);
            break;
        case TWO:
            // 指标值 <= 阈值
            threadNotSmallInd(setIndMap, thresValue, indicator);
            break;
        case THREE:
            // 指标值 > 阈值
            threadBigInd(setIndMap, thresValue, indicator);
            break;
        case FOUR:
            // 指标值 < 阈值
            indBigThread(setIndMap, thresValue, indicator);
            break;
        default:
            LOGGER.warn("[Commoninfo]: comp is default");
            break;
        }
        filterResult(indicator, comp, map, setIndMap, thresValueD);
        return setIndMap;
    }

    /**
     * 按阈值级别保存阈值，1-5为上限阈值，6-10为下限阈值
     *
     * @param thresValue
     * @param thresValueD
     * @param propEntry
     */
    private void setThresValue(ThresValue thresValue, ThresValue thresValueD, Map.Entry<Integer, ThresholdValue> propEntry) {
        // Only the raise value of each level is used, and clear or high/low values are ignored. A
        // key outside 1–10 is logged and dropped.
        int propKey = propEntry.getKey();
        ThresholdValue thresholdValue = propEntry.getValue();
        Double tValueTemp = thresholdValue.getRaiseValue();
        // 设定阈值级别
        switch (propKey) {
        case ONE:
            thresValue.setPress(tValueTemp);
            break;
        case TWO:
            thresValue.setMajor(tValueTemp);
            break;
        case THREE:
            thresValue.setMinor(tValueTemp);
            break;
        case FOUR:
            thresValue.setTip(tValueTemp);
            break;
        case FIVE:
            thresValue.setClear(tValueTemp);
            break;
        case SIX:
            thresValueD.setPress(tValueTemp);
            break;
        case SEVEN:
            thresValueD.setMajor(tValueTemp);
            break;
        case EIGHT:
            thresValueD.setMinor(tValueTemp);
            break;
        case NINE:
            thresValueD.setTip(tValueTemp);
            break;
        case TEN:
            thresValueD.setClear(tValueTemp);
            break;
        default:
            LOGGER.warn("[Commoninfo]: propKey is default");
            break;
        }
    }

    /**
     * Only logic 1 (>=) with more than five level entries checks the lower bounds, and only when
     * the upper check left no level. For example, upper bounds from 70 up with lower Critical at
     * 10: a reading of 5 sets no upper level, then 5 < 10 gives Critical.
     */
    private void filterResult(String indicator, int comp, Map<Integer, ThresholdValue> map, Map<String, Object> setIndMap, ThresValue thresValueD) {
        // 配置了下限阈值时补充判断
        if (comp == ONE && map.size() > FIVE) {
            // 指标还没有告警级别
            if (setIndMap.get(indicator) == null) {
                // 指标值小于下限阈值时设置对应的告警级别
                if (null != thresValueD.getPress() && thresValueD.getThValue() < thresValueD.getPress()) {
                    setIndMap.put(indicator, "Critical");
                } else if (null != thresValueD.getMajor() && thresValueD.getThValue() < thresValueD.getMajor()) {
                    setIndMap.put(indicator, MAJOR);
                } else if (null != thresValueD.getMinor() && thresValueD.getThValue() < thresValueD.getMinor()) {
                    setIndMap.put(indicator, MINOR);
                } else if (null != thresValueD.getTip() && thresValueD.getThValue() < thresValueD.getTip()) {
                    setIndMap.put(indicator, WARNING);
                } else if (null != thresValueD.getClear() && thresValueD.getThValue() < thresValueD.getClear()) {
                    setIndMap.put(indicator, CLEAR);
                } else {
                    setIndMap.put(indicator, null);
                }
            }
        }
    }

    /**
     * 指标值 < 阈值时设置告警级别，已有级别时取较高级别
     *
     * @param setIndMap
     * @param thresholdValue
     * @param indicator
     */
    private void indBigThread(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator) {
        // With no earlier level the new level is written as is, possibly null. Otherwise an empty
        // new level leaves the old one, and a non-empty one keeps the higher of the two. For
        // example, old Minor and new Warning stay Minor.
        Object alarmLevel = setIndMap.get(indicator);
        // 等于null 直接赋值
        if (alarmLevel == null) {
            setindBigIndMap(setIndMap, thresholdValue, indicator);
        } else {
            String newLevel = getindBigNewLevel(thresholdValue);
            // 告警级别判断
            if (!"".equals(newLevel)) {
                if (!"Critical".equals(alarmLevel) && !"Critical".equals(newLevel)) {
                    if (!MAJOR.equals(alarmLevel) && !MAJOR.equals(newLevel)) {
                        if (!MINOR.equals(alarmLevel) && !MINOR.equals(newLevel)) {
                            if (!WARNING.equals(alarmLevel) && !WARNING.equals(newLevel)) {
                                setIndMap.put(indicator, CLEAR);
                            } else {
                                setIndMap.put(indicator, WARNING);
                            }
                        } else {
                            setIndMap.put(indicator, MINOR);
                        }
                    } else {
                        setIndMap.put(indicator, MAJOR);
                    }
                } else {
                    setIndMap.put(indicator, "Critical");
                }

            }

        }

    }

    /**
     * Used by the < rule and checked from Critical down. With Critical 10 and Major 20, a reading
     * of 15 gives Major. Returns "" when no bound applies.
     */
    private String getindBigNewLevel(ThresValue thresholdValue) {
        String newLevel = "";
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() < thresholdValue.getPress()) {
            newLevel = "Critical";
        } else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() < thresholdValue.getMajor()) {
            newLevel = MAJOR;
        } else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() < thresholdValue.getMinor()) {
            newLevel = MINOR;
        } else if (thresholdValue.getTip() != null && thresholdValue.getThValue() < thresholdValue.getTip()) {
            newLevel = WARNING;
        } else if (thresholdValue.getClear() != null && thresholdValue.getThValue() < thresholdValue.getClear()) {
            newLevel = CLEAR;
        }
        return newLevel;
    }

    /**
     * 指标值 < 阈值时设置告警级别
     *
     * @param setIndMap
     * @param thresholdValue
     * @param indicator
     */
    private void setindBigIndMap(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator) {
        // Same < ladder as getindBigNewLevel, but writes the result directly and writes null when
        // no bound is crossed.
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() < thresholdValue.getPress()) {
            setIndMap.put(indicator, "Critical");
        } else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() < thresholdValue.getMajor()) {
            setIndMap.put(indicator, MAJOR);
        } else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() < thresholdValue.getMinor()) {
            setIndMap.put(indicator, MINOR);
        } else if (thresholdValue.getTip() != null && thresholdValue.getThValue() < thresholdValue.getTip()) {
            setIndMap.put(indicator, WARNING);
        } else if (thresholdValue.getClear() != null && thresholdValue.getThValue() < thresholdValue.getClear()) {
            setIndMap.put(indicator, CLEAR);
        } else {
            setIndMap.put(indicator, null);
        }
    }

    /**
     * 指标值>紧急阈值，则告警集合中添加该指标紧急告警; 否则指标值>主要阈值, 则告警集合中添加该指标主要告警;
     * 否则指标值>次要阈值, 则告警集合中添加该指标次要告警; 否则指标值>提示阈值,
     * 则告警集合中添加该指标提示告警;
     */
    private void threadBigInd(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator) {
        // Merge for logic 3 (>). It uses the same highest-level-wins rule as the < merge, applied
        // to a level computed by getBigIndNewLevel.
        Object alarmLevel = setIndMap.get(indicator);
        // 等于null 直接赋值
        if (alarmLevel == null) {
            setBigIndMap(setIndMap, thresholdValue, indicator);
        } else {
            String newLevel = getBigIndNewLevel(thresholdValue);
            // 告警级别判断
            if (!"".equals(newLevel)) {
                if (!"Critical".equals(alarmLevel) && !"Critical".equals(newLevel)) {
                    if (!MAJOR.equals(alarmLevel) && !MAJOR.equals(newLevel)) {
                        if (!MINOR.equals(alarmLevel) && !MINOR.equals(newLevel)) {
                            if (!WARNING.equals(alarmLevel) && !WARNING.equals(newLevel)) {
                                setIndMap.put(indicator, CLEAR);
                            } else {
                                setIndMap.put(indicator, WARNING);
                            }
                        } else {
                            setIndMap.put(indicator, MINOR);
                        }
                    } else {
                        setIndMap.put(indicator, MAJOR);
                    }
                } else {
                    setIndMap.put(indicator, "Critical");
                }

            }

        }
    }

    /**
     * Strict > ladder checked from Critical down. With Critical 90 and Major 80, a reading of 90
     * gives Major because 90 > 90 is false. Returns "" when no bound applies.
     */
    private String getBigIndNewLevel(ThresValue thresholdValue) {
        String newLevel = "";
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() > thresholdValue.getPress()) {
            newLevel = "Critical";
        } else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() > thresholdValue.getMajor()) {
            newLevel = MAJOR;
        } else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() > thresholdValue.getMinor()) {
            newLevel = MINOR;
        } else if (thresholdValue.getTip() != null && thresholdValue.getThValue() > thresholdValue.getTip()) {
            newLevel = WARNING;
        } else if (thresholdValue.getClear() != null && thresholdValue.getThValue() > thresholdValue.getClear()) {
            newLevel = CLEAR;
        }
        return newLevel;
    }

    /**
     * Writes the strict > level directly, or null when no bound is exceeded.
     */
    private void setBigIndMap(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator) {
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() > thresholdValue.getPress()) {
            setIndMap.put(indicator, "Critical");
        } else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() > thresholdValue.getMajor()) {
            setIndMap.put(indicator, MAJOR);
        } else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() > thresholdValue.getMinor()) {
            setIndMap.put(indicator, MINOR);
        } else if (thresholdValue.getTip() != null && thresholdValue.getThValue() > thresholdValue.getTip()) {
            setIndMap.put(indicator, WARNING);
        } else if (thresholdValue.getClear() != null && thresholdValue.getThValue() > thresholdValue.getClear()) {
            setIndMap.put(indicator, CLEAR);
        } else {
            setIndMap.put(indicator, null);
        }
    }

    /**
     * 指标值 <= 阈值时设置告警级别，已有级别时取较高级别
     *
     * @param setIndMap
     * @param thresholdValue
     * @param indicator
     */
    private void threadNotSmallInd(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator) {
        // Merge for logic 2 (<=). It uses the same highest-level-wins rule, applied to the level
        // from getNotSmallNewLevel.
        Object alarmLevel = setIndMap.get(indicator);
        // 等于null 直接赋值
        if (alarmLevel == null) {
            setNotSmallIndMap(setIndMap, thresholdValue, indicator);
        } else {
            String newLevel = getNotSmallNewLevel(thresholdValue);

            // 告警级别判断
            if (!"".equals(newLevel)) {
                if (!"Critical".equals(alarmLevel) && !"Critical".equals(newLevel)) {
                    if (!MAJOR.equals(alarmLevel) && !MAJOR.equals(newLevel)) {
                        if (!MINOR.equals(alarmLevel) && !MINOR.equals(newLevel)) {
                            if (!WARNING.equals(alarmLevel) && !WARNING.equals(newLevel)) {
                                setIndMap.put(indicator, CLEAR);
                            } else {
                                setIndMap.put(indicator, WARNING);
                            }
                        } else {
                            setIndMap.put(indicator, MINOR);
                        }
                    } else {
                        setIndMap.put(indicator, MAJOR);
                    }
                } else {
                    setIndMap.put(indicator, "Critical");
                }

            }

        }
    }

    /**
     * Inclusive <= ladder. With Critical 10 and Major 20, a reading of exactly 10 gives Critical.
     * Returns "" when the reading is above every bound.
     */
    private String getNotSmallNewLevel(ThresValue thresholdValue) {
        String newLevel = "";
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() <= thresholdValue.getPress()) {
            newLevel = "Critical";
        } else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() <= thresholdValue.getMajor()) {
            newLevel = MAJOR;
        } else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() <= thresholdValue.getMinor()) {
            newLevel = MINOR;
        } else if (thresholdValue.getTip() != null && thresholdValue.getThValue() <= thresholdValue.getTip()) {
            newLevel = WARNING;
        } else if (thresholdValue.getClear() != null && thresholdValue.getThValue() <= thresholdValue.getClear()) {
            newLevel = CLEAR;
        }
        return newLevel;
    }

    /**
     * Writes the <= level directly, or null when the reading is above every set bound.
     */
    private void setNotSmallIndMap(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator) {
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() <= thresholdValue.getPress()) {
            setIndMap.put(indicator, "Critical");
        } else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() <= thresholdValue.getMajor()) {
            setIndMap.put(indicator, MAJOR);
        } else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() <= thresholdValue.getMinor()) {
            setIndMap.put(indicator, MINOR);
        } else if (thresholdValue.getTip() != null && thresholdValue.getThValue() <= thresholdValue.getTip()) {
            setIndMap.put(indicator, WARNING);
        } else if (thresholdValue.getClear() != null && thresholdValue.getThValue() <= thresholdValue.getClear()) {
            setIndMap.put(indicator, CLEAR);
        } else {
            setIndMap.put(indicator, null);
        }
    }

    /**
     * 指标值>=紧急阈值，则告警集合中添加该指标紧急告警。指标值>=主要阈值，且指标值<紧急阈值，
     * 则告警集合中添加该指标主要告警。指标值>=次要阈值，且指标值<主要阈值， 则告警集合中添加该指标次要告警。指标值>=提示阈值，
     * 且指标值<次要阈值，则告警集合中添加该指标提示告警。
     * 
     * @param setIndMap
     * @param thresholdValue
     * @param indicator
     */

    private void indNotSmallThread(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator) {
        // Merge for logic 1 (>=). With no earlier level it writes setIndNotSmallIndMap's result,
        // including null. Otherwise it keeps the higher of the old level and getNewLevel's.
        Object alarmLevel = setIndMap.get(indicator);
        // 等于null 直接赋值
        if (alarmLevel == null) {
            setIndNotSmallIndMap(setIndMap, thresholdValue, indicator);
        } else {
            String newLevel = getNewLevel(thresholdValue);
            // 告警级别判断
            if (!"".equals(newLevel)) {
                if (!"Critical".equals(alarmLevel) && !"Critical".equals(newLevel)) {
                    if (!MAJOR.equals(alarmLevel) && !MAJOR.equals(newLevel)) {
                        if (!MINOR.equals(alarmLevel) && !MINOR.equals(newLevel)) {
                            if (!WARNING.equals(alarmLevel) && !WARNING.equals(newLevel)) {
                                setIndMap.put(indicator, CLEAR);
                            } else {
                                setIndMap.put(indicator, WARNING);
                            }
                        } else {
                            setIndMap.put(indicator, MINOR);
                        }
                    } else {
                        setIndMap.put(indicator, MAJOR);
                    }
                } else {
                    setIndMap.put(indicator, "Critical");
                }
            }
        }
    }

    /**
     * Inclusive >= ladder. With Critical 90, Major 80 and Minor 70, a reading of 85 gives Major
     * and 90 gives Critical. Returns "" below every bound.
     */
    private String getNewLevel(ThresValue thresholdValue) {
        String newLevel = "";
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() >= thresholdValue.getPress()) {
            newLevel = "Critical";
        } else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() >= thresholdValue.getMajor()) {
            newLevel = MAJOR;
        } else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() >= thresholdValue.getMinor()) {
            newLevel = MINOR;
        } else if (thresholdValue.getTip() != null && thresholdValue.getThValue() >= thresholdValue.getTip()) {
            newLevel = WARNING;
        } else if (thresholdValue.getClear() != null && thresholdValue.getThValue() >= thresholdValue.getClear()) {
            newLevel = CLEAR;
        }
        return newLevel;
    }

    /**
     * Writes the >= level directly. A null result lets filterResult check the lower bounds next.
     */
    private void setIndNotSmallIndMap(Map<String, Object> setIndMap, ThresValue thresholdValue, String indicator) {
        if (thresholdValue.getPress() != null && thresholdValue.getThValue() >= thresholdValue.getPress()) {
            setIndMap.put(indicator, "Critical");
        } else if (thresholdValue.getMajor() != null && thresholdValue.getThValue() >= thresholdValue.getMajor()) {
            setIndMap.put(indicator, MAJOR);
        } else if (thresholdValue.getMinor() != null && thresholdValue.getThValue() >= thresholdValue.getMinor()) {
            setIndMap.put(indicator, MINOR);
        } else if (thresholdValue.getTip() != null && thresholdValue.getThValue() >= thresholdValue.getTip()) {
            setIndMap.put(indicator, WARNING);
        } else if (thresholdValue.getClear() != null && thresholdValue.getThValue() >= thresholdValue.getClear()) {
            setIndMap.put(indicator, CLEAR);
        } else {
            setIndMap.put(indicator, null);
        }
    }

    /**
     * Holds one reading and up to five bounds for Critical (press), Major, Minor, Warning (tip)
     * and Clear. A null bound is skipped by every comparison ladder.
     */
    private static class ThresValue {
        private Double thValue;
        private Double press;
        private Double major;
        private Double minor;
        private Double tip;
        private Double clear;

        public Double getThValue() {
            return thValue;
        }

        public Double getPress() {
            return press;
        }

        public Double getMajor() {
            return major;
        }

        public Double getMinor() {
            return minor;
        }

        public Double getTip() {
            return tip;
        }

        public Double getClear() {
            return clear;
        }

        public void setThValue(Double thValue) {
            this.thValue = thValue;
        }

        public void setPress(Double press) {
            this.press = press;
        }

        public void setMajor(Double major) {
            this.major = major;
        }

        public void setMinor(Double minor) {
            this.minor = minor;
        }

        public void setTip(Double tip) {
            this.tip = tip;
        }

        public void setClear(Double clear) {
            this.clear = clear;
        }

        public ThresValue(Double thValue, Double press, Double major, Double minor, Double tip, Double clear) {
            this.thValue = thValue;
            this.press = press;
            this.major = major;
            this.minor = minor;
            this.tip = tip;
            this.clear = clear;
        }

        public ThresValue() {
        }
    }

    /**
     * 按光口的收发光功率阈值属性设置告警级别
     *
     * @param indicatorMap indicatorMap
     * @param inventoryMap inventoryMap
     * @param resType resType
     * @param setIndMap setIndMap
     */
    private void setOptportThreshold(Map<String, Double> indicatorMap, Map<String, String> inventoryMap, String resType, Map<String, Object> setIndMap) {
        // Acts only for OPTPORT_RESTYPE_ID with an inventory map. Each limit is parsed only when
        // DigitFloatUtils.isReal accepts its text, and a missing or non-numeric limit leaves the
        // matching checks off.
        if (!resType.equals(OPTPORT_RESTYPE_ID) || inventoryMap == null) {
            return;
        }
        Double rxHighThreshold = null;
        Double rxLowThreshold = null;
        Double txHighThreshold = null;
        Double txLowThreshold = null;

        OptPortThreshold optPortThreshold = new OptPortThreshold();
        if (DigitFloatUtils.isReal(inventoryMap.get(OPTPORT_RXHIGH_PROPERTY_ID))) {
            rxHighThreshold = Double.valueOf(inventoryMap.get(OPTPORT_RXHIGH_PROPERTY_ID));
            optPortThreshold.setRxHighThreshold(rxHighThreshold);
        }
        if (DigitFloatUtils.isReal(inventoryMap.get(OPTPORT_RXLOW_PROPERTY_ID))) {
            rxLowThreshold = Double.valueOf(inventoryMap.get(OPTPORT_RXLOW_PROPERTY_ID));
            optPortThreshold.setRxLowThreshold(rxLowThreshold);
        }

        if (DigitFloatUtils.isReal(inventoryMap.get(OPTPORT_TXHIGH_PROPERTY_ID))) {
            txHighThreshold = Double.valueOf(inventoryMap.get(OPTPORT_TXHIGH_PROPERTY_ID));
            optPortThreshold.setTxHighThreshold(txHighThreshold);
        }
        if (DigitFloatUtils.isReal(inventoryMap.get(OPTPORT_TXLOW_PROPERTY_ID))) {
            txLowThreshold = Double.valueOf(inventoryMap.get(OPTPORT_TXLOW_PROPERTY_ID));
            optPortThreshold.setTxLowThreshold(txLowThreshold);
        }

        setIndMap(indicatorMap, setIndMap, optPortThreshold);
    }

    /**
     * Each helper below acts only on its own indicator id and writes Critical or null. For
     * example, with Rx high −3 and low −20, an Rx average of −25 gives Critical and −10 gives
     * null. Null keys or readings are skipped.
     */
    private void setIndMap(Map<String, Double> indicatorMap, Map<String, Object> setIndMap, OptPortThreshold optPortThreshold) {

        for (Map.Entry<String, Double> indEntry : indicatorMap.entrySet()) {
            String indicator = indEntry.getKey();
            Double thValue = indEntry.getValue();
            if (thValue == null || indicator == null) {
                continue;
            }
            setRxPowerAvg(setIndMap, optPortThreshold, indicator, thValue);

            setRxPowerMax(setIndMap, optPortThreshold, indicator, thValue);

            setRxPowerMin(setIndMap, optPortThreshold, indicator, thValue);

            setTxPowerAvg(setIndMap, optPortThreshold, indicator, thValue);

            setTxPowerMax(setIndMap, optPortThreshold, indicator, thValue);

            setTxPowerMin(setIndMap, optPortThreshold, indicator, thValue);

        }
    }

    /**
     * Tx minimum: Critical only below the Tx low limit. Without that limit, no entry is written.
     */
    private void setTxPowerMin(Map<String, Object> setIndMap, OptPortThreshold optPortThreshold, String indicator, Double thValue) {
        if (indicator.equals(OPTPORT_TXPOWER_MIN_INDICATOR_ID) && optPortThreshold.getTxLowThreshold() != null) {
            if (thValue < optPortThreshold.getTxLowThreshold()) {
                setIndMap.put(indicator, "Critical");
            } else {
                setIndMap.put(indicator, null);
            }
        }
    }

    /**
     * Tx maximum: Critical only above the Tx high limit.
     */
    private void setTxPowerMax(Map<String, Object> setIndMap, OptPortThreshold optPortThreshold, String indicator, Double thValue) {
        if (indicator.equals(OPTPORT_TXPOWER_MAX_INDICATOR_ID) && optPortThreshold.getTxHighThreshold() != null) {
            if (thValue > optPortThreshold.getTxHighThreshold()) {
                setIndMap.put(indicator, "Critical");
            } else {
                setIndMap.put(indicator, null);
            }
        }
    }

    /**
     * Tx average needs both limits. It is Critical when outside [low, high]; a reading equal to
     * either limit counts as inside.
     */
    private void setTxPowerAvg(Map<String, Object> setIndMap, OptPortThreshold optPortThreshold, String indicator, Double thValue) {
        if (indicator.equals(OPTPORT_TXPOWER_AVG_INDICATOR_ID) && optPortThreshold.getTxHighThreshold() != null
                && optPortThreshold.getTxLowThreshold() != null) {
            if (thValue > optPortThreshold.getTxHighThreshold() || thValue < optPortThreshold.getTxLowThreshold()) {
                setIndMap.put(indicator, "Critical");
            } else {
                setIndMap.put(indicator, null);
            }
        }
    }

    /**
     * Rx minimum: Critical only below the Rx low limit.
     */
    private void setRxPowerMin(Map<String, Object> setIndMap, OptPortThreshold optPortThreshold, String indicator, Double thValue) {
        if (indicator.equals(OPTPORT_RXPOWER_MIN_INDICATOR_ID) && optPortThreshold.getRxLowThreshold() != null) {
            if (thValue < optPortThreshold.getRxLowThreshold()) {
                setIndMap.put(indicator, "Critical");
            } else {
                setIndMap.put(indicator, null);
            }
        }
    }

    /**
     * Rx maximum: Critical only above the Rx high limit.
     */
    private void setRxPowerMax(Map<String, Object> setIndMap, OptPortThreshold optPortThreshold, String indicator, Double thValue) {
        if (indicator.equals(OPTPORT_RXPOWER_MAX_INDICATOR_ID) && optPortThreshold.getRxHighThreshold() != null) {
            if (thValue > optPortThreshold.getRxHighThreshold()) {
                setIndMap.put(indicator, "Critical");
            } else {
                setIndMap.put(indicator, null);
            }
        }
    }

    /**
     * Rx average needs both Rx limits and is Critical outside the closed range between them.
     */
    private void setRxPowerAvg(Map<String, Object> setIndMap, OptPortThreshold optPortThreshold, String indicator, Double thValue) {
        if (indicator.equals(OPTPORT_RXPOWER_AVG_INDICATOR_ID) && optPortThreshold.getRxHighThreshold() != null
                && optPortThreshold.getRxLowThreshold() != null) {
            if (thValue > optPortThreshold.getRxHighThreshold() || thValue < optPortThreshold.getRxLowThreshold()) {
                setIndMap.put(indicator, "Critical");
            } else {
                setIndMap.put(indicator, null);
            }
        }
    }

    @Override
    public String getModuleName() {
        return "misaRa";
    }

    /**
     * Calls the alarm service on every use, with no caching. fromRsp calls it once per response,
     * and once more per row for OTN_CP_RESTYPE_ID.
     */
    private List<IndicatorThresholdDTO> getThreshold(String resTypeId) {
        return perfAlarmSAO.getIndicatorThresholds(resTypeId);
    }

    @Override
    public Map<Long, Map<Integer, String>> getPropertiesByResInsID(Integer resTypeID, Long resInsID, List<Integer> propIDList) {
        return getPropertiesByResInsID(resTypeID, Arrays.asList(new Long[] { resInsID }), propIDList);
    }

    @Override
    public Map<Long, Map<Integer, String>> getPropertiesByResInsID(Integer resTypeID, List<Long> resInsID, List<Integer> propIDList) {

        PerfInventoryFilterResp rsp = null;
        RestfulParametes restfulParametes = new RestfulParametes();
        Map<Long, Map<Integer, String>> retmap = new HashMap<Long, Map<Integer, String>>();
        try {
            restfulParametes.put("attrlist", null == propIDList ? null : propIDList.toString());
            restfulParametes.put("invIDList", null == resInsID ? null : resInsID.toString());
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post("/rest/perfinvolapanlyservice/v1/inventory/" + Integer.toString(resTypeID) + "/0", restfulParametes);
            rsp = JSONParser.parseObject(response.getResponseContent(), PerfInventoryFilterResp.class);
            int addsize = rsp.getAddedInventoryData().size();

            for (int i = 0; i < addsize; ++i) {
                Map<Integer, String> insRetMap = new HashMap<Integer, String>();
                PerformanceInventory ins = rsp.getAddedInventoryData().get(i);
                Long insId = ins.getUniqueid();
                if (null != propIDList) {
                    for (Integer pk : propIDList) {
                        String pv = ins.propertyValueByID(pk);
                        if (null != pv) {
                            insRetMap.put(pk, pv);
                        }
                    }
                }
                retmap.put(insId, insRetMap);
            }

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: get PerfInventoryFilterResp from srv failed {}", e.getMessage());
        }

        return retmap;
    }

    @Override
    public List<QueryThresholdDto> queryThresholdValue(List<QueryThresholdConditionDto> condList) {
        List<QueryThresholdDto> thresholdList = new ArrayList<QueryThresholdDto>(condList.size());
        for (QueryThresholdConditionDto queryCondtion : condList) {
            String resTypeId = queryCondtion.getResTypeID();
            String objID = "";
            String uuid = null;
            if (null != queryCondtion.getObjID()) {
                objID = queryCondtion.getObjID();
                // Only the segment after the first separator is kept. For ring types that segment
                // becomes the uuid used to match single thresholds.
                if (objID.contains(SPLITE_BTW_IP_RESINSID)) {
                    objID = objID.split(SPLITE_BTW_IP_RESINSID)[1];
                }
                if (RING_TYPE.equals(resTypeId)) {
                    uuid = objID;
                    LOGGER.warn("[Commoninfo]: RING_TYPE uuid {}", uuid);
                }
            }
            String indicatorTemp = "";
            List<SingleThreshold> tempList = new ArrayList<SingleThreshold>();
            List<SingleThreshold> thresholdListTemp = new ArrayList<SingleThreshold>();
            if (RING_TYPE.equals(resTypeId)) {
                List<String> indicatorList = queryCondtion.getIndicators();
                if (!CollectionUtil.isEmpty(indicatorList)) {
                    // Priority when several are requested: 10013, then 10011, then 10010. 10010
                    // fetches the NUMBER13 thresholds and records itself so matches can be
                    // relabelled below.
                    if (indicatorList.contains(INDI_10013)) {
                        thresholdListTemp = getSingleThreshold(Integer.parseInt(resTypeId), NUMBER13);
                        indicatorTemp = INDI_10013;
                    } else if (indicatorList.contains("10011")) {
                        thresholdListTemp = getSingleThreshold(Integer.parseInt(resTypeId), NUMBER11);
                    } else if (indicatorList.contains(INDI_10010)) {
                        thresholdListTemp = getSingleThreshold(Integer.parseInt(resTypeId), NUMBER13);
                        indicatorTemp = INDI_10010;
                    }
                }
            }
            boolean b = false;
            List<IndicatorThresholdDTO> thresholdList1 = getThreshold(resTypeId);
            // Keeps every fetched entry whose uuid equals this object's. A null uuid, as for
            // non-ring types, matches nothing, so tempList stays empty.
            for (SingleThreshold singleThreshold : thresholdListTemp) {
                String uuId = singleThreshold.getUuid();
                if (uuId.equals(uuid)) {
                    if (singleThreshold.getIndicatorId() == NUMBER11 || singleThreshold.getIndicatorId() == OUT_INDICATOR) {
                        if (INDI_10010.equals(indicatorTemp)) {
                            // For a 10010 request, matching entries are relabelled 10010 so that
                            // the result map is keyed by the requested indicator. The fetched
                            // objects are changed in place.
                            singleThreshold.setIndicatorId(OUT_INDICATOR);
                        }
                        tempList.add(singleThreshold);
                        b = true;
                    } else if (singleThreshold.getIndicatorId() == NUMBER11) {
                        tempList.add(singleThreshold);
                        b = true;
                    } else {
                        tempList.add(singleThreshold);

                    }

                }
            }
            // In every branch the resource-level list used below ends up as the uuid-filtered
            // tempList. Name-level thresholds are fetched again, apart from when b is true and
            // tempList is non-empty.
            if (b) {
                if (CollectionUtils.isNotEmpty(tempList)) {

                    thresholdListTemp = tempList;
                } else {

                    thresholdList1 = getThreshold(resTypeId);
                }

            } else {
                thresholdListTemp = tempList;
                thresholdList1 = getThreshold(resTypeId);
            }

            QueryThresholdDto queryDto = new QueryThresholdDto();
            List<String> conditionIndicators = queryCondtion.getIndicators();
            // Optical ports only use limits saved by the last data conversion. An object missing
            // from ipOptPortMap gets empty lists for all six indicators.
            if (resTypeId.equals(OPTPORT_RESTYPE_ID)) {
                setOPTPortThould(objID, resTypeId, queryDto);
            } else {

                Map<String, List<Object>> indMapAll = null;
                try {
                    // Any exception while merging is logged, and the DTO then carries null
                    // indicators but still has the object and type set.
                    indMapAll = setIndMapAll(thresholdListTemp, thresholdList1);
                } catch (Exception e) {
                    LOGGER.error("[ServiceException]: queryThresholdValue failed {}", e.getMessage());
                }
                queryDto.setIndicators(indMapAll);
                queryDto.setObjID(objID);
                queryDto.setResTypeID(resTypeId);

                // The handler for the resource type fills the DTO after the merged map has been
                // set. The laser and SDH-port handlers only run when the requested indicators pass
                // their isHighOrLowThreshold check.
                if (resTypeId.equals(OTN_POWERPORT_RESTYPE_ID)) {
                    handlerOptical.setOTNPowerport(objID, resTypeId, queryDto);
                } else if (resTypeId.equals(MSTP_TRAN_LASER_RESTYPE_ID) && handlerTRANLaser.isHighOrLowThreshold(conditionIndicators)) {
                    handlerTRANLaser.setTRANLaser(objID, resTypeId, queryDto);
                } else if (resTypeId.equals(MSTP_TRAN_SDHPORT_RESTYPE_ID) && handlerTRANSDHPort.isHighOrLowThreshold(conditionIndicators)) {
                    handlerTRANSDHPort.setTRANSDHPort(objID, resTypeId, queryDto);
                }
            }
            thresholdList.add(queryDto);
        }
        return thresholdList;
    }

    /**
     * 整合资源级和名称级阈值
     *
     * @Title: setIndMapAll
     * @Description: 整合资源级和名称级阈值
     * @param thresholdListTemp 资源级阈值
     * @param thresholdList1 名称级阈值
     * @return Map<String, List<Object>> 资源级和名称级阈值
     */
    private Map<String, List<Object>> setIndMapAll(List<SingleThreshold> thresholdListTemp, List<IndicatorThresholdDTO> thresholdList1) {
        // 预处理资源级阈值
        Map<String, List<Object>> indMap1 = new HashMap<String, List<Object>>();
        // Resource-level keys 1–5 map to Critical through Clear. Any other key keeps status "",
        // and each entry's value is the raise value.
        for (IndicatorThreshold indicatorthreshold : thresholdListTemp) {
            int indicator = indicatorthreshold.getIndicatorId();
            Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
            List<Object> valueList = new ArrayList<Object>(map.entrySet().size());
            for (Map.Entry<Integer, ThresholdValue> propEntry : map.entrySet()) {
                Map<String, Object> tmpMap = new HashMap<String, Object>();
                ThresholdValue thresholdValue = propEntry.getValue();
                Double tValue = thresholdValue.getRaiseValue();
                tmpMap.put("value", tValue);
                String level = "";
                // 设定阈值级别
                switch (propEntry.getKey()) {
                case ONE:
                    level = "Critical";
                    break;
                case TWO:
                    level = "Major";
                    break;
                case THREE:
                    level = "Minor";
                    break;
                case FOUR:
                    level = "Warning";
                    break;
                case FIVE:
                    level = "Clear";
                    break;
                default:
                    break;
                }
                tmpMap.put("status", level);
                valueList.add(tmpMap);
            }
            indMap1.put(String.valueOf(indicator), valueList);
        }
        LOGGER.info("indMap1 = {}", indMap1);

        // 预处理名称级阈值
        Map<String, List<Object>> indMap2 = new HashMap<String, List<Object>>();
        LOGGER.info("thresholdList1 = {}", JsonUtil.toJson(thresholdList1));
        for (IndicatorThresholdDTO indicatorthreshold : thresholdList1) {
            LOGGER.info("indicatorthreshold = {}", JsonUtil.toJson(indicatorthreshold));
            String indicator = indicatorthreshold.getIndicatorId();
            Map<Integer, ThresholdValue> map = indicatorthreshold.getValues();
            List<Object> valueList = new ArrayList<Object>(map.entrySet().size());
            // Name-level entries map both upper (1–5) and lower (6–10) keys to the same level
            // names, so a lower Critical also reads "Critical".
            for (Map.Entry<Integer, ThresholdValue> propEntry : map.entrySet()) {
                Map<String, Object> tmpMap = new HashMap<String, Object>();
                ThresholdValue thresholdValue = propEntry.getValue();
                Double tValue = thresholdValue.getRaiseValue();
                tmpMap.put("value", tValue);
                String level = "";
                // 设定阈值级别
                switch (propEntry.getKey()) {
                case ONE:
                case SIX:
                    level = "Critical";
                    break;
                case TWO:
                case SEVEN:
                    level = "Major";
                    break;
                case THREE:
                case EIGHT:
                    level = "Minor";
                    break;
                case FOUR:
                case NINE:
                    level = "Warning";
                    break;
                case FIVE:
                case TEN:
                    level = "Clear";
                    break;
                default:
                    break;
                }
                tmpMap.put("status", level);
                valueList.add(tmpMap);
            }
            // When several name-level thresholds share an indicator, the earlier entries with a
            // non-null value are appended after the current ones. They are read back through a
            // JSON round-trip as maps.
            if (indMap2.get(indicator) != null && indMap2.get(indicator).size() > 0) {
                List<Object> valueListPre = indMap2.get(indicator);
                for (Object valueObj : valueListPre) {
                    Map<String, Object> valueMap = JSONObject.parseObject(JSONObject.toJSONString(valueObj));
                    if (valueMap.get("value") != null) {
                        Map<String, Object> tmpMapPre = new HashMap<String, Object>();
                        tmpMapPre.put("status", valueMap.get("status"));
                        tmpMapPre.put("value", valueMap.get("value"));
                        valueList.add(tmpMapPre);
                    }
                }
            }
            indMap2.put(indicator, valueList);
        }
        LOGGER.info("indMap2 = {}", indMap2);

        // 阈值合并
        Map<String, List<Object>> indMapAll = new HashMap<String, List<Object>>();
        // Resource-level thresholds win. Any indicator present in indMap1 is removed from indMap2
        // before merging. For example, indMap1 {13} and indMap2 {13, 5} give 13 from resource
        // level and 5 from name level.
        Set<String> indicatorKeys = indMap1.keySet();
        Iterator<String> indicatorKey = indicatorKeys.iterator();
        while (indicatorKey.hasNext()) {
            String indicator = indicatorKey.next();
            if (indMap2.containsKey(indicator)) {
                indMap2.remove(indicator);
            }
        }
        indMapAll.putAll(indMap1);
        indMapAll.putAll(indMap2);
        LOGGER.info("indMapAll = {}", indMapAll);

        return indMapAll;
    }

    private void setOPTPortThould(String objID, String resTypeId, QueryThresholdDto queryDto) {

        // Reads limits stored for this object by saveIPOptPortInv. Every limit is reported with
        // status Critical.
        Map<String, String> indicatorMap = this.ipOptPortMap.get(objID);
        Map<String, List<Object>> indMap = new HashMap<String, List<Object>>();
        List<Object> rxValueList = new ArrayList<Object>();
        List<Object> txValueList = new ArrayList<Object>();
        Map<String, Object> rxLowThresholdMap = new HashMap<String, Object>();
        Map<String, Object> rxHighThresholdMap = new HashMap<String, Object>();
        Map<String, Object> txLowThresholdMap = new HashMap<String, Object>();
        Map<String, Object> txHighThresholdMap = new HashMap<String, Object>();
        if (null != indicatorMap) {
            for (Map.Entry<String, String> propEntry : indicatorMap.entrySet()) {
                String propertyIDKey = propEntry.getKey();

                if (OPTPORT_RXHIGH_PROPERTY_ID.equals(propertyIDKey)) {
                    rxHighThresholdMap.put("value", Double.valueOf(propEntry.getValue()));
                    rxHighThresholdMap.put("status", "Critical");
                    rxValueList.add(rxHighThresholdMap);

                }
                if (OPTPORT_RXLOW_PROPERTY_ID.equals(propertyIDKey)) {
                    rxLowThresholdMap.put("value", Double.valueOf(propEntry.getValue()));
                    rxLowThresholdMap.put("status", "Critical");
                    rxValueList.add(rxLowThresholdMap);

                }
                if (OPTPORT_TXHIGH_PROPERTY_ID.equals(propertyIDKey)) {
                    txHighThresholdMap.put("value", Double.valueOf(propEntry.getValue()));
                    txHighThresholdMap.put("status", "Critical");
                    txValueList.add(txHighThresholdMap);
                }
                if (OPTPORT_TXLOW_PROPERTY_ID.equals(propertyIDKey)) {
                    txLowThresholdMap.put("value", Double.valueOf(propEntry.getValue()));
                    txLowThresholdMap.put("status", "Critical");
                    txValueList.add(txLowThresholdMap);
                }
            }
        }
        // The three Rx indicators share one list object, as do the three Tx indicators. Each list
        // holds whichever high and low limits were stored.
        indMap.put(OPTPORT_RXPOWER_AVG_INDICATOR_ID, rxValueList);
        indMap.put(OPTPORT_RXPOWER_MAX_INDICATOR_ID, rxValueList);
        indMap.put(OPTPORT_RXPOWER_MIN_INDICATOR_ID, rxValueList);
        indMap.put(OPTPORT_TXPOWER_AVG_INDICATOR_ID, txValueList);
        indMap.put(OPTPORT_TXPOWER_MAX_INDICATOR_ID, txValueList);
        indMap.put(OPTPORT_TXPOWER_MIN_INDICATOR_ID, txValueList);
        queryDto.setIndicators(indMap);
        queryDto.setObjID(objID);
        queryDto.setResTypeID(resTypeId);
    }

    @Override
    public List<DataPeriod> getPeriod() {
        // One DataPeriod per Period constant, in declaration order, carrying its flag, label,
        // interval and history point count.
        List<DataPeriod> list = new ArrayList<DataPeriod>(Period.values().length);
        for (Period period : Period.values()) {
            DataPeriod periodObj = new DataPeriod();
            periodObj.setPeriod(period.getFlag());
            periodObj.setLabel(period.getLabel());
            periodObj.setInterval(period.getInterval());
            periodObj.setHistory(period.getHistoryPointNum());
            list.add(periodObj);
        }
        return list;
    }

    @Override
    public SameCompareRespDto analyzeSameCompare(SameCompareReqDto queryParam, List<String> keyParams) {
        // The old model builds two requests from the same parameters that differ only in their
        // time windows, current and previous. Both are queried the same way and paired by
        // AnalyzeDataUtil.
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType())) {
            return newModelAnalyzeDataService.analyzeSameCompare(queryParam);
        } else {
            AnalyzeRequest curAnalyzeReq = checkAndConvertReq(queryParam, keyParams);
            if (curAnalyzeReq == null) {
                LOGGER.error("analyzeReq is null");
                return new SameCompareRespDto();
            } //end if
            curAnalyzeReq.setStartTime(queryParam.getCurDateFrom());
            curAnalyzeReq.setEndTime(queryParam.getCurDateTo());
            List<QueryResultDto> curResult = doAnalyzeQuery(queryParam, keyParams, curAnalyzeReq);

            AnalyzeRequest perAnalyzeReq = checkAndConvertReq(queryParam, keyParams);
            perAnalyzeReq.setStartTime(queryParam.getPreDateFrom());
            perAnalyzeReq.setEndTime(queryParam.getPreDateTo());
            List<QueryResultDto> perResult = doAnalyzeQuery(queryParam, keyParams, perAnalyzeReq);

            return AnalyzeDataUtil.fillSameCompareResp(curResult, perResult, queryParam);
        } //end if-else
    }

    /**
     * 环比分析.
     */
    @Override
    public RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        // The start time is moved back one period so the first point in the window has a
        // predecessor to compare with. A failed check returns an empty response.
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType())) {
            return newModelAnalyzeDataService.analyzeRingCompare(queryParam);
        } else {
            AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
            if (analyzeReq == null) {
                LOGGER.error("analyzeReq is null");
                return new RingCompareRespDto();
            } //end if
            analyzeReq.setStartTime(resetStartTime(queryParam));
            analyzeReq.setEndTime(queryParam.getDateTo());
            List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
            return AnalyzeDataUtil.fillRingCompareResp(result, queryParam);
        } //end if-else
    }

    /**
     * 开始时间往前移.
     *
     * @param queryParam 查询条件
     * @return 长整型时间
     */
    protected long resetStartTime(AnalyzeDataReqDto queryParam) {
        // MONTH and YEAR go back to midnight at the start of the previous calendar month or year,
        // in the default time zone. A mid-month start becomes the first of the previous month.
        // Other periods subtract their value in seconds, so a value of 900 moves the start back
        // 900000 ms.
        long startTime = queryParam.getDateFrom();
        Period periodObj = Period.getPeriod(queryParam.getPeriod());
        switch (periodObj) {
        case MONTH:
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(startTime);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MONTH, -1);
            startTime = calendar.getTimeInMillis();
            break;
        case YEAR:
            calendar = new GregorianCalendar();
            calendar.setTimeInMillis(startTime);
            calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.YEAR, -1);
            startTime = calendar.getTimeInMillis();
            break;
        default:
            startTime = startTime - periodObj.getValue() * 1000L;
        }
        return startTime;
    }

    /**
     * 第一步、检查参数非法.
     */
    protected AnalyzeRequest checkAndConvertReq(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        // Returns null when either security check fails, the type is empty, the specification
        // yields no aggregation types, or the conversion throws. Otherwise it returns an
        // AnalyzeRequest with aggregation types, selected objects, an id filter and group-bys.
        if (!SecurityCheck.getInstance().checkFilter(queryParam)) {
            return null;
        }
        HistoryDataReq req = toReq(queryParam, keyParams);
        if (!SecurityCheck.getInstance().checkHistoryReq(req)) {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine invailed data");
            return null;
        }
        String resourceTypeId = getResTypeID(queryParam);
        if (StringUtils.isEmpty(resourceTypeId)) {
            LOGGER.error("[NULL]: queryDatasByUserdefine resourceTypeId is null.");
            return null;
        }
        AnalyzeRequest analyzeRequest = null;
        try {
            Map<String, String> specId2AggregationType = getSpecificationAggregationType(resourceTypeId);
            if (null == specId2AggregationType || specId2AggregationType.isEmpty()) {
                LOGGER.warn("[NULL], queryDatasByUserdefine specId2AggregationType is null");
                return null;
            }
            // 3. Convert to history data query request object.
            analyzeRequest = convertAnalyzeRequest(req, specId2AggregationType);
            analyzeRequest.setSelectObjs(queryParam.getObjList());
            // 设置资源实例ID查询条件
            if (null != queryParam.getObjList() && queryParam.getObjList().size() > 0) {
                if (null == analyzeRequest.getFilter()) {
                    analyzeRequest.setFilter(new Filter());
                } //end if
                if (null == analyzeRequest.getFilter().getInvFilter()) {
                    analyzeRequest.getFilter().setInvFilter(new Condition());
                } //end if
                if (null == analyzeRequest.getFilter().getInvFilter().getCondList()) {
                    analyzeRequest.getFilter().getInvFilter().setCondList(new ArrayList<Expression>());
                } //end if
                // 默认筛选项没有资源ID，判断后进行添加，有的话不做处理
                boolean existFlag = false;
                // An existing res_ins_id_filter or res_ins_id_e condition is left as is, so ids
                // from the filter take precedence over objList.
                for (Expression tmp : analyzeRequest.getFilter().getInvFilter().getCondList()) {
                    if ("res_ins_id_filter".equals(tmp.getId()) || "res_ins_id_e".equals(tmp.getId())) {
                        existFlag = true;
                        break;
                    } //end if
                } //end for
                if (!existFlag) {
                    Expression resInsIdExpression = new Expression();
                    resInsIdExpression.setId("res_ins_id_filter");
                    resInsIdExpression.setName("res_ins_id");
                    List<String> quoted = new ArrayList<>();
                    for (String obj : queryParam.getObjList()) {
                        // Each id is single-quoted with inner quotes doubled. For example, ["a",
                        // "o'k"] gives ('a','o''k'). The new condition id is registered through
                        // addCriteria as well as added to the list.
                        quoted.add("'" + String.valueOf(obj).replace("'", "''") + "'");
                    }
                    resInsIdExpression.setValue("(" + String.join(",", quoted) + ")");
                    resInsIdExpression.setOperator(Operation.StringOper.In.toString());
                    analyzeRequest.getFilter().getInvFilter().getCondList().add(resInsIdExpression);
                    analyzeRequest.getFilter().getInvFilter().addCriteria("res_ins_id_filter");
                } //end if
            } //end if
            analyzeRequest.setGroupBys(queryParam.getGroupBy()); // 设置分组条件
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine historyUserDefineDataReq = {}",
                    RestTransferUtil.tansferRequest(analyzeRequest));
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: queryDatasByUserdefine throw e {}", e.getMessage());
            return null;
        } //end try-catch
        return analyzeRequest;
    }

    /**
     * 指标对比分析.
     */
    @Override
    public IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType())) {
            // Old-model requests go through checkAndConvertCompareReq, which passes an empty
            // aggregation map, so every indicator carries a null aggregation type.
            return newModelAnalyzeDataService.analyzeIndicatorCompare(queryParam);
        } else {
            Optional<AnalyzeRequest> analyzeRequestOp = checkAndConvertCompareReq(queryParam, keyParams);
            if (!analyzeRequestOp.isPresent()) {
                return new IndicatorCompRespDto();
            } //end if
            List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeRequestOp.get());
            return AnalyzeDataUtil.fillIndicatorCompResp(result, queryParam);
        } //end if-else
    }

    /**
     * 单/多组数据统计分析.
     *
     * @param queryParam 查询条件
     * @param keyParams key名称
     * @return 查询结果
     */
    @Override
    public GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        LOGGER.warn("Enter MisaraDataSource#queryAnalyzeGroup, queryParam:{}", JsonUtil.toJson(queryParam));
        LOGGER.warn("modelType:{}", queryParam.getModelType());
        LOGGER.warn("keyParams:{}", JsonUtil.toJson(keyParams));

        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType())) {
            // A null request from checkAndConvertReq makes doAnalyzeQuery return null, and that
            // null is passed to fillGroupAnalyzeResp.
            return newModelAnalyzeDataService.queryAnalyzeGroup(queryParam);
        } else {
            AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
            LOGGER.warn("analyzeReq:{}", JsonUtil.toJson(analyzeReq));
            List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
            LOGGER.warn("result:{}", JsonUtil.toJson(result));
            return AnalyzeDataUtil.fillGroupAnalyzeResp(result);
        } //end if-else
    }

    /**
     * TopN对象分析.
     *
     * @param queryParam 查询条件
     * @param keyParams key名称
     * @return 查询结果
     */
    @Override
    public TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType())) {
            // Same flow as queryAnalyzeGroup. A failed conversion gives a null result list to
            // fillAnalyzeTopNResp.
            return newModelAnalyzeDataService.queryAnalyzeTopN(queryParam);
        } else {
            AnalyzeRequest analyzeReq = checkAndConvertReq(queryParam, keyParams);
            List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeReq);
            return AnalyzeDataUtil.fillAnalyzeTopNResp(result);
        } //end if-else
    }

    /**
     * 时间范围对比.
     */
    @Override
    public CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        if (NEW_MODEL_KEY_WORD.equals(queryParam.getModelType())) {
            // Uses the compare conversion without aggregation types. A failed check returns an
            // empty CompAnalyzeRespDto.
            return newModelAnalyzeDataService.queryAnalyzeCompare(queryParam);
        } else { // end if
            Optional<AnalyzeRequest> analyzeRequestOp = checkAndConvertCompareReq(queryParam, keyParams);
            if (!analyzeRequestOp.isPresent()) {
                return new CompAnalyzeRespDto();
            } //end if
            List<QueryResultDto> result = doAnalyzeQuery(queryParam, keyParams, analyzeRequestOp.get());
            return AnalyzeDataUtil.fillAnalyzeCompareResp(result, queryParam);
        } //end if-else
    }

    /**
     * 第二步、修改后的AnalyzeRequest进行数据查询.
     */
    protected List<QueryResultDto> doAnalyzeQuery(QueryConditionDto queryParam, List<String> keyParams,
            AnalyzeRequest analyzeRequest) {
        // Returns null for a null request or a failed fetch. An existing range is clamped to start
        // at row 1 and end at most at row 1000: 21–30 becomes 1–30, and 1–5000 becomes 1–1000.
        // With no range, getAllAnalyzeDatas fetches rows 1–1000.
        List<QueryResultDto> result = null;

        if (analyzeRequest == null) {
            LOGGER.error("analyzeRequest is null");
            return null;
        } //end if;

        // 5. Get query response and convert to QueryResultDto.
        if (analyzeRequest.getRange() == null) {
            result = getAllAnalyzeDatas(analyzeRequest, queryParam, keyParams);
        } else {
            analyzeRequest.getRange().setStart(1);
            analyzeRequest.getRange().setEnd(Math.min(1000, analyzeRequest.getRange().getEnd()));
            try {
                HistoryDataRsp rsp = service.getAnalyzeData(analyzeRequest);
                result = fromRsp(rsp, queryParam, keyParams);
            } catch (ServiceException e) {
                LOGGER.error("[ServiceException]:  getHistoryData {} ", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Copies the history request and casts the long range bounds to int. Blank indicator ids are
     * skipped, and each indicator gets its aggregation type from the map, or null when absent.
     */
    private AnalyzeRequest convertAnalyzeRequest(HistoryDataReq req, Map<String, String> specId2AggregationType) {

        AnalyzeRequest analyzeRequest = new AnalyzeRequest();
        analyzeRequest.setEndTime(req.getEndTime());
        analyzeRequest.setFilter(req.getFilter());
        analyzeRequest.setOrder(req.getOrder());
        analyzeRequest.setPeriod(req.getPeriod());
        analyzeRequest.setProperties(req.getProperties());
        RecordRange range = req.getRange();
        if (range != null) {
            Range rangeNew = new Range();
            rangeNew.setStart((int) range.getStart());
            rangeNew.setEnd((int) range.getEnd());
            analyzeRequest.setRange(rangeNew);
        }
        analyzeRequest.setStartTime(req.getStartTime());
        analyzeRequest.setType(req.getType());

        // 2.Set indicators includes CalculationType
        List<com.misara.cbb.dataquery.history.req.Indicator> indicators = new ArrayList<com.misara.cbb.dataquery.history.req.Indicator>();
        List<String> indicatorIds = req.getIndicators();
        if (null != indicatorIds) {
            for (String indicatorId : indicatorIds) {
                if (StringUtils.isBlank(indicatorId)) { // $NON-NLS-1$
                    continue;
                }
                com.misara.cbb.dataquery.history.req.Indicator indicator = new com.misara.cbb.dataquery.history.req.Indicator();
                indicator.setIndicatorId(indicatorId);
                indicator.setAggregationType(specId2AggregationType.get(indicatorId));
                indicators.add(indicator);
            }
        }
        analyzeRequest.setIndicators(indicators);
        return analyzeRequest;
    }

    /**
     * Maps each indicator spec id to its aggregation type, both as strings. Returns null when the
     * resource specification or its indicator list is missing. Null specs are skipped, and a
     * repeated id keeps the last value.
     */
    protected Map<String, String> getSpecificationAggregationType(String resourceTypeId) throws ServiceException {
        ResourceSpecification resourceSpecificationInfo = resourceProvider.getResourceSpecification(resourceTypeId);
        LOGGER.warn("[Commoninfo]: getSpecificationAggregationType resourceList = {}",
                RestTransferUtil.tansferRequest(resourceSpecificationInfo));
        if (resourceSpecificationInfo == null) {
            LOGGER.warn("[NULL], getSpecificationAggregationType from model is null. resourceTypeId = {}", resourceTypeId);
            return null;
        }

        List<IndicatorSpecification> indicatorSpecsList = resourceSpecificationInfo.getIndicatorSpecificationList();
        if (indicatorSpecsList == null) {
            LOGGER.warn("[NULL], getSpecificationAggregationType indicatorSpecsList from model is null. resourceTypeId = {}",
                    resourceTypeId);
            return null;
        }

        Map<String, String> specId2AggregationType = new HashMap<String, String>();
        for (IndicatorSpecification indicatorSpecification : indicatorSpecsList) {
            if (indicatorSpecification == null) {
                continue;
            }
            int aggregateType = indicatorSpecification.getAggregationType();
            int indicatorId = indicatorSpecification.getId();
            specId2AggregationType.put(String.valueOf(indicatorId), String.valueOf(aggregateType));
        }
        LOGGER.warn("[Commoninfo]: getSpecificationAggregationType end specId2AggregationType = {}", specId2AggregationType);

        return specId2AggregationType;
    }

    /**
     * One backend call for rows 1–1000. Unlike the user-defined path, it fetches no further
     * batches.
     */
    private List<QueryResultDto> getAllAnalyzeDatas(AnalyzeRequest req, QueryConditionDto queryParam, List<String> keyParams) {
        List<QueryResultDto> result = new ArrayList<QueryResultDto>();
        try {
            Range range = new Range();
            range.setStart(1);
            range.setEnd(1000);
            req.setRange(range);
            HistoryDataRsp rsp = service.getAnalyzeData(req);
            result.addAll(fromRsp(rsp, queryParam, keyParams));
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getAllAnalyzeDatas error {}", e.getMessage());
        }
        return result;
    }

    /**
     * 添加分析数据导出任务
     *
     * @param dsName
     * @param exportHandler
     * @return 导出文件名
     */
    public String exportFile(String dsName, IExportAnalyzeDataHandler exportHandler) {
        // Only a ReportServiceAnalyzeExportHandler whose checkParam passes is queued. The file
        // name is computed before queuing and returned; everything else returns null.
        if (exportHandler instanceof ReportServiceAnalyzeExportHandler) {
            ReportServiceAnalyzeExportHandler analyzeExportHandler = (ReportServiceAnalyzeExportHandler) exportHandler;
            if (analyzeExportHandler.checkParam()) {
                analyzeExportHandler.setDsName(dsName);
                String fileName = analyzeExportHandler.initFileName();
                ExportReportManager.getInstance().addExportTask(analyzeExportHandler);
                return fileName;
            } //end if
        }
        return null;
    }

    /**
     * 比较分析校验条件.
     *
     * @param queryParam 查询条件
     * @param keyParams key名称
     * @return 请求条件
     */
    private Optional<AnalyzeRequest> checkAndConvertCompareReq(AnalyzeDataReqDto queryParam, List<String> keyParams) {
        // Same checks as checkAndConvertReq, except that no aggregation types are looked up and
        // failure gives an empty Optional instead of null.
        if (!SecurityCheck.getInstance().checkFilter(queryParam)) {
            return Optional.empty();
        }
        HistoryDataReq req = toReq(queryParam, keyParams);
        if (!SecurityCheck.getInstance().checkHistoryReq(req)) {
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine invailed data");
            return Optional.empty();
        }
        String resourceTypeId = getResTypeID(queryParam);
        if (StringUtils.isEmpty(resourceTypeId)) {
            LOGGER.error("[NULL]: queryDatasByUserdefine resourceTypeId is null.");
            return Optional.empty();
        }
        return convertCompareAnalyzerReq(queryParam, req);
    }

    /**
     * 时间范围对比分析扩展点：转换分析请求参数对象.
     *
     * @return 转换后的参数对象
     */
    private Optional<AnalyzeRequest> convertCompareAnalyzerReq(AnalyzeDataReqDto queryParam, HistoryDataReq req) {
        // Builds the analysis request with an empty aggregation map. It adds the quoted
        // res_ins_id_filter condition the same way as checkAndConvertReq, and returns an empty
        // Optional if request logging throws a ServiceException.
        AnalyzeRequest analyzeRequest = null;
        try {
            analyzeRequest = convertAnalyzeRequest(req, new HashMap<String, String>());
            analyzeRequest.setSelectObjs(queryParam.getObjList());
            // 设置资源实例ID查询条件
            if (queryParam.getObjList() != null && queryParam.getObjList().size() > 0) {
                if (analyzeRequest.getFilter() == null) {
                    analyzeRequest.setFilter(new Filter());
                } //end if
                if (analyzeRequest.getFilter().getInvFilter() == null) {
                    analyzeRequest.getFilter().setInvFilter(new Condition());
                } //end if
                if (analyzeRequest.getFilter().getInvFilter().getCondList() == null) {
                    analyzeRequest.getFilter().getInvFilter().setCondList(new ArrayList<>());
                } //end if
                // 默认筛选项没有资源ID，判断后进行添加，有的话不做处理
                boolean existFlag = false;
                for (Expression tmp : analyzeRequest.getFilter().getInvFilter().getCondList()) {
                    if ("res_ins_id_filter".equals(tmp.getId()) || "res_ins_id_e".equals(tmp.getId())) {
                        existFlag = true;
                        break;
                    } // end if判断是否含唯一主键用于筛选过滤
                } // end for
                if (!existFlag) {
                    Expression resInsIdExpression = new Expression();
                    resInsIdExpression.setId("res_ins_id_filter");
                    resInsIdExpression.setName("res_ins_id");
                    List<String> quoted = new ArrayList<>();
                    for (String obj : queryParam.getObjList()) {
                        quoted.add("'" + String.valueOf(obj).replace("'", "''") + "'");
                    }
                    resInsIdExpression.setValue("(" + String.join(",", quoted) + ")");
                    resInsIdExpression.setOperator(Operation.StringOper.In.toString());
                    analyzeRequest.getFilter().getInvFilter().getCondList().add(resInsIdExpression);
                    analyzeRequest.getFilter().getInvFilter().addCriteria("res_ins_id_filter");
                } // end if添加include数据
            } // end if有选取资源实例ID
            analyzeRequest.setGroupBys(queryParam.getGroupBy()); // 设置分组条件
            LOGGER.warn("[Commoninfo]: queryDatasByUserdefine historyUserDefineDataReq = {}",
                    RestTransferUtil.tansferRequest(analyzeRequest));
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: queryDatasByUserdefine throw e {}", e.getMessage());
            return Optional.empty();
        } //end try-catch
        return Optional.ofNullable(analyzeRequest);
    }

    /**
     * The collaborators set below are used directly by the query paths, so they must be wired
     * before the first query.
     */
    public void setService(IHistoryDataService service) {
        this.service = service;
    }

    public IOLAPService getOlapService() {
        return olapService;
    }

    public void setOlapService(IOLAPService olapService) {
        this.olapService = olapService;
    }

    public void setResourceProvider(IResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public void setValueDisplayer(IHistoryDataDisplayer valueDisplayer) {
        this.valueDisplayer = valueDisplayer;
    }

    public void setHandlerOptical(HandleOptical handlerOptical) {
        this.handlerOptical = handlerOptical;
    }

    public void setHandlerTRANLaser(HandleTRANLaser handlerTRANLaser) {
        this.handlerTRANLaser = handlerTRANLaser;
    }

    public void setHandlerTRANSDHPort(HandleTRANSDHPort handlerTRANSDHPort) {
        this.handlerTRANSDHPort = handlerTRANSDHPort;
    }
}

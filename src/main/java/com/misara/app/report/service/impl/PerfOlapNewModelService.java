/*
 * Turns a report query into a history-data request, runs it, and maps the returned rows back into
 * report results with display values and threshold alarm levels. getHistoryData drives the flow:
 * it may shift the time window to where data exists, builds the request with toReq, sends it
 * through newModelHistoryDataSAO, then converts the answer with fromRsp. toReq changes the
 * condition object it is given: it runs the pre-processor, rewrites && and || to and and or, and
 * deletes resTypeID from extParam. Indicator conditions become the numeric data filter. Property
 * conditions and the resId parameter become the inventory filter.
 */
package com.misara.app.report.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.TimeAdaptting;
import com.ralledor.framework.report.util.QueryResultDtoComparator;
import com.misara.app.report.datasource.NewModelPeriod;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.ResourceProvider;
import com.misara.app.report.datasource.ext.ConditionPreProcessor;
import com.misara.app.report.model.alarm.IndicatorThresholdDTO;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.historydata.OperationType;
import com.misara.app.report.resource.adapter.DataAdapterUtil;
import com.misara.app.report.resource.pojo.NewModelQueryConditionDTO;
import com.misara.app.report.service.inf.INewModelHistoryDataSAO;
import com.misara.app.report.service.inf.IPerfAlarmSAO;
import com.misara.app.report.service.inf.IPerfOlapNewModelService;
import com.misara.app.report.util.Util;
import com.misara.app.report.view.inf.IHistoryDataDisplayer;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.ColumnType;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.OrderType;
import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;
import com.misara.cbb.pubbean.threshold.ThresholdValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PerfOlapNewModelService implements IPerfOlapNewModelService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PerfOlapNewModelService.class);

    /** 特殊 filter 前缀 */
    private static final String SPAECIAL_FILTER_PREFIX = "filterCondition_";

    /** 排除的请求参数值 */
    private static final List<String> EXCLUEDREQPROPS = Collections.unmodifiableList(Arrays.asList("resTypeID", "resId"));

    /** 必查字段 */
    private static final List<String> FIX_PROPERTIES = Arrays.asList("1001");

    /** 表名预定义前缀 */
    private static final String TABLE_NAME_PREFIX = "TINYF_OLAP_";

    /**
     * Level texts returned by the four comparison methods, from most to least severe. The tip
     * level's text is "Warning".
     */
    private static final String ALARM_LEVEL_CRITICAL = "Critical";
    private static final String ALARM_LEVEL_MAJOR = "Major";
    private static final String ALARM_LEVEL_MINOR = "Minor";
    private static final String ALARM_LEVEL_TIP = "Warning";
    private static final String ALARM_LEVEL_CLEAR = "Clear";

    /**
     * Extra operator table for numeric conditions, looked up in getOperType before the general
     * enum lookup.
     */
    private static final Map<String, OperationType> NUMBER_OPER_MAP = new HashMap<String, OperationType>();

    static {
        NUMBER_OPER_MAP.put("==", Operation.NumberOper.Equal);
    }

    /**
     * Gives the latest stored time per table and runs the actual history query.
     */
    @Autowired
    private INewModelHistoryDataSAO newModelHistoryDataSAO;

    /**
     * Supplies the key-property map and the source-related fields per resource type, both used
     * when building results.
     */
    @Autowired
    private ResourceProvider resourceProvider;

    /**
     * Turns a row's raw indicator values into their display form for the given resource type and
     * period.
     */
    @Autowired
    private IHistoryDataDisplayer valueDisplayer;

    /**
     * Returns the configured indicator thresholds for a resource type, which getAlarmLevels rates
     * values against.
     */
    @Autowired
    private IPerfAlarmSAO perfAlarmSAO;

    /**
     * Returns the resTypeID entry of extParam, or null when extParam is null or empty. A
     * non-String value there throws ClassCastException. toReq calls this before convertFilter
     * deletes that entry, so the pre-processor still sees it.
     */
    public static String getSrcResType(QueryConditionDto queryConditionDTO) {
        Map<String, Object> extParam = queryConditionDTO.getExtParam();
        if (null != extParam && !extParam.isEmpty()) {
            return (String) extParam.get("resTypeID");
        } else {
            return null;
        }
    }

    /**
     * Time adaptation runs only when the export thread-local holds no value and the query asks to
     * be adaptive. The same required-key list is passed to both request building and result
     * conversion.
     */
    @Override
    public List<QueryResultDto> getHistoryData(NewModelQueryConditionDTO queryConditionDto) {
        String threadLocal = NewModelExportCommonReportHandler.getExportThreadLocal().get();
        if (threadLocal == null && queryConditionDto.isAdaptive()) {
            adjustTime(queryConditionDto);
        }
        HistoryDataReq req = toReq(queryConditionDto, DataSourceService.getRequiredKeyList());
        // The default range is used only when neither topN nor pageDesc gave one. For example,
        // with neither set, rows 1 to 1000 are asked for.
        RecordRange range = new RecordRange();
        if (req.getRange() == null) {
            range.setStart(1L);
            range.setEnd(1000L);
            req.setRange(range);
        }

        List<QueryResultDto> result = new ArrayList<QueryResultDto>();

        // A null response leaves the result empty. The empty list still goes through
        // DataAdapterUtil.dataProcess.
        HistoryDataRsp rsp = newModelHistoryDataSAO.getHistoryData(req);
        if (null != rsp) {
            long total = rsp.getTotal();
            LOGGER.info("[Commoninfo]: Result Total :{}", total);
            result.addAll(fromRsp(rsp, queryConditionDto, DataSourceService.getRequiredKeyList()));
        }
        DataAdapterUtil.dataProcess(result, true);
        return result;
    }

    /**
     * 调整时间，查找实际的历史数据时间
     * 
     * @param queryConditionDTO 查询条件
     */
    private void adjustTime(NewModelQueryConditionDTO queryConditionDTO) {
        // The table name is built as in toReq: prefix, upper-cased solution, upper-cased resource
        // type and period label, joined by underscores. For solution "abc" and type "x" it begins
        // with TINYF_OLAP_ABC_X_. With no resource type found, the name holds two underscores in a
        // row.
        String tableName = TABLE_NAME_PREFIX + queryConditionDTO.getSolution().toUpperCase(Locale.ENGLISH) + "_"
                + getResTypeID(queryConditionDTO).toUpperCase(Locale.ENGLISH) + "_"
                + NewModelPeriod.getNewModelPeriod(queryConditionDTO.getPeriod()).getLabel();
        long latestTime = newModelHistoryDataSAO.getLatestTimeOfPeriodedResource(tableName);
        // A negative latest time is treated as "no usable data", and the requested window is left
        // unchanged.
        if (latestTime < 0) {
            LOGGER.warn("Invalid latest data time for adjust, tableName - {}", tableName);
            return;
        }
        long qDatefrom = queryConditionDTO.getDateFrom();
        long qDateTo = queryConditionDTO.getDateTo();
        // Only a window that starts at or after the newest data is moved. Older windows already
        // cover stored data and are kept.
        if (qDatefrom >= latestTime) {
            // Keeps the window length. For example, from 1000 to 1600 with latest 800 gives sep
            // 600, so in the else branch the window becomes 200 to 800.
            long sep = Math.abs(qDateTo - qDatefrom);
            String periodKey = queryConditionDTO.getPeriod();
            // Month and year periods are not simply shifted. The whole NewModelPeriod table is
            // handed to TimeAdaptting, which works out both ends.
            if ("M".equals(periodKey) || "y".equals(periodKey)) {
                List<DataPeriod> periodList = new ArrayList<DataPeriod>(Period.values().length);
                for (NewModelPeriod period : NewModelPeriod.values()) {
                    DataPeriod periodObj = new DataPeriod();
                    periodObj.setPeriod(period.getPeriodFlag());
                    periodObj.setLabel(period.getLabel());
                    periodObj.setInterval(period.getInterval());
                    periodObj.setHistory(period.getHistoryPointNum());
                    periodList.add(periodObj);
                }
                TimeAdaptting taObj = new TimeAdaptting(latestTime, queryConditionDTO, periodList);
                taObj.adapter();
                qDateTo = taObj.getDate_to();
                qDatefrom = taObj.getDate_from();
            } else {
                qDateTo = latestTime;
                qDatefrom = latestTime - sep;
            }
            // Written back into the DTO because toReq reads dateFrom and dateTo from it
            // afterwards.
            queryConditionDTO.setDateFrom(qDatefrom);
            queryConditionDTO.setDateTo(qDateTo);
        } else {
            LOGGER.info("NO need to adjust the time, latestTime:{}, queryFrom:{}", latestTime, qDatefrom);
        }
    }

    /**
     * The pre-processor must run first, while extParam still holds resTypeID, because
     * convertFilter deletes that entry later in this method. Request properties are the
     * property-condition ids minus special-filter ids and minus resTypeID and resId. Indicators
     * are the indicator-condition ids.
     */
    public HistoryDataReq toReq(NewModelQueryConditionDTO queryConditionDTO, List<String> keyParams) {
        ConditionPreProcessor preProcessor = new ConditionPreProcessor();
        preProcessor.process(queryConditionDTO, getSrcResType(queryConditionDTO));
        Util.rejectNullParam(queryConditionDTO);
        HistoryDataReq req = new HistoryDataReq();
        req.setType(TABLE_NAME_PREFIX + queryConditionDTO.getSolution().toUpperCase(Locale.ENGLISH) + "_"
                + getResTypeID(queryConditionDTO).toUpperCase(Locale.ENGLISH) + "_"
                + NewModelPeriod.getNewModelPeriod(queryConditionDTO.getPeriod()).getLabel());
        // The HashSet drops duplicate property ids, and the request's property order then follows
        // the set, not the condition list.
        Set<String> properties = new HashSet<String>(getRequestProp(queryConditionDTO));
        // 清除的属性和性能表不匹配
        properties.removeAll(EXCLUEDREQPROPS);
        req.setProperties(new ArrayList<String>(properties));
        req.setIndicators(getFieldNames(queryConditionDTO.getIcondition()));
        req.setFilter(convertFilter(queryConditionDTO));
        req.setOrder(convertOrder(queryConditionDTO.getOrders()));
        // A positive topN wins over pageDesc paging. Only when topN gives no range is the page
        // range used, and that may be null too.
        RecordRange topNRange = convertTopN(queryConditionDTO.getTopN());
        req.setRange(null == topNRange ? convertRange(queryConditionDTO) : topNRange);
        req.setStartTime(queryConditionDTO.getDateFrom());
        req.setEndTime(queryConditionDTO.getDateTo());
        return req;
    }

    /**
     * Takes the resTypeID of the first indicator condition, falls back to the first property
     * condition, and returns "" with a warning when both lists are empty or the DTO is null. Its
     * result names the table and selects thresholds and display rules.
     */
    public String getResTypeID(QueryConditionDto queryConditionDTO) {
        // 应该取指标条件里的resTypeID
        if (null != queryConditionDTO && null != queryConditionDTO.getIcondition()
                && !queryConditionDTO.getIcondition().isEmpty()) {
            return queryConditionDTO.getIcondition().get(0).getResTypeID();
        } else if (null != queryConditionDTO && null != queryConditionDTO.getPcondition()
                && !queryConditionDTO.getPcondition().isEmpty()) {
            return queryConditionDTO.getPcondition().get(0).getResTypeID();
        } else {
            LOGGER.warn("Cannot find resTypeId");
            return "";
        }
    }

    /**
     * Maps each required key parameter through the provider's key map to a property name, skipping
     * keys the map lacks, then always adds the fixed property "1001". fromRsp uses the set so
     * these properties always reach the row's ext map.
     */
    private Set<String> getKeyProp(List<String> keyParams) {
        Set<String> properties = new HashSet<String>();
        // 获取必查字段 - 关键属性
        for (String keyParm : keyParams) {
            Map<String, String> keyMap = resourceProvider.getKeyMap();
            if (null != keyMap && null != keyMap.get(keyParm) && !properties.contains(keyMap.get(keyParm))) {
                properties.add(keyMap.get(keyParm));
            }
        }
        properties.addAll(FIX_PROPERTIES);
        return properties;
    }

    /**
     * Keeps condition ids in their list order but drops any starting with filterCondition_. For
     * example, ["cpu", "filterCondition_x"] gives ["cpu"].
     */
    private List<String> getFieldNames(List<XCondition> conditions) {
        List<String> result = new ArrayList<String>(conditions.size());
        for (XCondition condition : conditions) {
            if (!condition.getId().startsWith(SPAECIAL_FILTER_PREFIX)) {
                result.add(condition.getId());
            }
        }
        return result;
    }

    /**
     * Deletes resTypeID from the caller's extParam map, so later reads of that map no longer see
     * it. Removing through the iterator keeps the loop from failing with a
     * ConcurrentModificationException.
     */
    private Filter convertFilter(QueryConditionDto queryConditionDTO) {
        // 移除extParam中的resTypeID
        Map<String, Object> extParam = queryConditionDTO.getExtParam();
        if (null != extParam && extParam.containsKey("resTypeID")) {
            Iterator<Map.Entry<String, Object>> itr = extParam.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> entry = itr.next();
                if ("resTypeID".equals(entry.getKey())) {
                    itr.remove();
                }
            }
        }
        return convertNewModelFilter(queryConditionDTO);
    }

    /**
     * Indicator conditions are parsed with numeric operators and property conditions with string
     * operators. The "and" operator between the two parts is set only when both exist. A Filter
     * object is always returned, possibly with both parts null.
     */
    private Filter convertNewModelFilter(QueryConditionDto reportReq) {
        Condition dataFilter = convertFilterDesc(reportReq.getIcondition(), Operation.NumberOper.class);
        Condition invFilter = convertFilterDesc(reportReq.getPcondition(), Operation.StringOper.class);
        Condition extFilter = convertExtFilterDesc(reportReq);
        Condition invExFilter = bindInvAndExtFilter(invFilter, extFilter);
        Filter filter = new Filter();
        filter.setDataFilter(dataFilter);
        filter.setInvFilter(invExFilter);

        if (dataFilter != null && invExFilter != null) {
            filter.setOperator(Operation.FieldOper.and.toString());
        }

        return filter;
    }

    /**
     * 绑定属性过滤条件和外部参数过滤条件
     * 
     * @param invFilter 属性过滤条件
     * @param extFilter 外部过滤条件
     * @return 拼装好的查询条件
     */
    private Condition bindInvAndExtFilter(Condition invFilter, Condition extFilter) {
        // Returns whichever side exists when only one does, and null when neither does. When both
        // exist, the inventory expressions come first, and the criteria are joined with
        // FieldOper.and. For example, criteria "(a_m or b_m)" and "res_ins_id_e" give "(a_m or
        // b_m) and res_ins_id_e".
        if (null == invFilter && null == extFilter) {
            return null;
        } else if (null == invFilter && null != extFilter) {
            return extFilter;
        } else if (null != invFilter && null == extFilter) {
            return invFilter;
        } else {
            if (extFilter.getCondList() == null || extFilter.getCriteria() == null) {
                return invFilter; // 无外部参数条件
            }
            // 属性过滤条件和外部过滤条件均存在
            Condition desc = new Condition();
            List<Expression> expressions = new ArrayList<Expression>();
            if (null != invFilter.getCondList()) {
                expressions.addAll(invFilter.getCondList());
            }
            if (null != extFilter.getCondList()) {
                expressions.addAll(extFilter.getCondList());
            }
            desc.setCondList(expressions);
            desc.setCriteria(invFilter.getCriteria() + " " + Operation.FieldOper.and + " " + extFilter.getCriteria());
            return desc;
        }
    }

    /**
     * All conditions add their expressions to one shared list. Each returns a criteria string, and
     * the non-empty ones are joined with "and". For example, "cpu_m" and "(mem_l_m or mem_r_m)"
     * give "cpu_m and (mem_l_m or mem_r_m)". Returns null when no condition produced criteria.
     */
    private <T extends Enum<T> & OperationType> Condition convertFilterDesc(List<XCondition> conditions,
            Class<T> operationEnum) {
        if (Util.isNullOrEmpty(conditions)) {
            return null;
        }

        Condition desc = null;

        StringBuilder cateria = new StringBuilder();
        List<Expression> expressions = new ArrayList<Expression>();
        for (XCondition condition : conditions) {
            String conditionExp = convertCondition(condition, expressions, operationEnum);
            if (Util.isNullOrEmpty(conditionExp)) {
                continue;
            }
            if (!Util.isNullOrEmpty(cateria.toString())) {
                cateria.append(" ").append(Operation.FieldOper.and.toString()).append(" ");
            }
            cateria.append(conditionExp);
        }
        if (!Util.isNullOrEmpty(cateria.toString())) {
            desc = new Condition();
            desc.setCondList(expressions);
            desc.setCriteria(cateria.toString());
        }

        return desc;
    }

    /**
     * 获取外部参数条件,目前只处理resId
     * 
     * @param reportReq 请求参数
     * @param <T> 继承的Enum和OperationType
     * @return Condition 返回结果
     */
    private <T extends Enum<T> & OperationType> Condition convertExtFilterDesc(QueryConditionDto reportReq) {
        // Only resId is turned into a condition: an equality on field "id" under the fixed
        // expression id "res_ins_id_e". Any other extParam entry yields null.
        Map<String, Object> extParam = reportReq.getExtParam();
        if (extParam == null || extParam.isEmpty()) {
            return null;
        }

        Expression expression = null;
        if (extParam.containsKey("resId")) {
            expression = new Expression();
            expression.setId("res_ins_id_e");
            expression.setName("id");
            expression.setOperator(Operation.StringOper.Equal.toString());
            expression.setValue(Operation.StringOper.Equal.getValueEx(extParam.get("resId")));
        }
        Condition extParamFilter = null;
        if (expression != null) {
            extParamFilter = new Condition();
            List<Expression> expressions = new ArrayList<Expression>();
            expressions.add(expression);
            extParamFilter.setCondList(expressions);
            extParamFilter.setCriteria(unionExpression(expressions));
        }
        return extParamFilter;
    }

    /**
     * A condition with no ConditionDto or an empty operator adds nothing and returns "". Otherwise
     * the condition's name becomes the base of expression ids, and its id is the field name used
     * when an operand names no field.
     */
    private <T extends Enum<T> & OperationType> String convertCondition(XCondition condition,
            List<Expression> expression, Class<T> operationEnum) {
        ConditionDto reportCondition = condition.getCondition();
        if (null == reportCondition || Util.isNullOrEmpty(reportCondition.getOperator())) {
            return "";
        }
        String reportCondiName = condition.getName();
        String fieldId = condition.getId();
        return convertCondition(expression, operationEnum, reportCondition, reportCondiName, fieldId);
    }

    /**
     * 属性条件转查询条件
     * 
     * @param expression 将生成条件返回给外部
     * @param operationEnum 操作符类
     *            --> com.misara.app.report.model.historydata.Operation处的自定义ENUM类里，不同数据类型处理不一样。
     * @param reportCondition 请求参数中的条件
     * @param baseCondiName 条件名称
     * @param fieldId filed的Id
     * @return 形如(cond_1 or cond_2)的String
     */
    private <T extends Enum<T> & OperationType> String convertCondition(List<Expression> expression,
            Class<T> operationEnum, ConditionDto reportCondition, String baseCondiName, String fieldId) {
        Expression ownExp = null;

        // A null here is what getDto returns when an operand map failed to parse; that branch then
        // contributes nothing.
        if (null == reportCondition) {
            return "";
        }
        // Rewrites the operator in the caller's ConditionDto, so the text later joined into the
        // criteria reads and or or.
        if ("&&".equals(reportCondition.getOperator())) {// 处理操作符,统一为and和or
            reportCondition.setOperator("and");
        } else if ("||".equals(reportCondition.getOperator())) {
            reportCondition.setOperator("or");
        }

        // When a leaf's operator has no matching operation type, getExpression returns null.
        // Control then falls to the operand handling below, which recurses only into operands that
        // are maps.
        if (isAtomCondition(reportCondition)) {
            ownExp = getExpression(baseCondiName + "_m", fieldId, reportCondition, operationEnum);
            if (ownExp != null) {
                expression.add(ownExp);
                return ownExp.getId();
            }
        }
        StringBuffer result = new StringBuffer();
        Object leftObject = reportCondition.getLeftOpObject();
        Object rightObject = reportCondition.getRightOpObject();

        // Operands arrive as untyped maps, typically from JSON, and are converted to ConditionDto
        // before recursing.
        if (leftObject instanceof Map) {
            result.append(convertCondition(expression, operationEnum, getDto((Map<?, ?>) leftObject),
                    baseCondiName + "_l", fieldId));
        }

        if (rightObject instanceof Map) {
            String rightConditionID = convertCondition(expression, operationEnum, getDto((Map<?, ?>) rightObject),
                    baseCondiName + "_r", fieldId);
            // A right branch that produced nothing is left out together with its operator, so no
            // dangling "and" or "or" remains.
            if (!Util.isNullOrEmpty(rightConditionID)) {
                result.append(" ").append(reportCondition.getOperator()).append(" ").append(rightConditionID);
            }
        }
        String resultStr = result.toString();
        if (!Util.isNullOrEmpty(resultStr)) {
            resultStr = "(" + resultStr + ")";
        }
        return resultStr;
    }

    /**
     * An operator that Util.getEnum cannot match to a FieldOper constant is treated as a
     * comparison leaf, not as a logical node.
     */
    private boolean isAtomCondition(ConditionDto reportCondition) {
        return Util.getEnum(Operation.FieldOper.class, reportCondition.getOperator()) == null;
    }

    /**
     * 获取查询条件
     * 
     * @param conditionId 查询条件的Id
     * @param fieldId filedId
     * @param dtoObj leftOpObject/rightOpObject 对象
     * @param operationE Operation内的自定义ENUM类
     * @param <T> 实现OperationType的枚举类型
     * @return 数字/字符串拼接的条件表达式
     */
    private <T extends Enum<T> & OperationType> Expression getExpression(String conditionId, String fieldId,
            ConditionDto dtoObj, Class<T> operationE) {
        Expression exp = null;
        if (dtoObj != null) {
            ConditionDto dto = dtoObj;
            String operator = dto.getOperator();
            // 处理key-value查询字段不一致问题
            OperationType type = getOperType(operationE, operator);
            if (type != null) {
                exp = new Expression();
                exp.setId(conditionId);
                if (null != dtoObj.getLeftOpObject() && dtoObj.getLeftOpObject() instanceof String) {
                    exp.setName((String) dtoObj.getLeftOpObject());
                } else {
                    exp.setName(fieldId);
                }
                // "is" is mapped to "=" in getOperType for the lookup, but its text is kept here
                // as the request operator.
                if ("is".equals(operator)) {
                    exp.setOperator("is");
                } else {
                    exp.setOperator(type.toString());
                }
                // An "in" operand is rendered as a SQL-style list by JSON-encoding it and swapping
                // brackets and quotes. For example, ["a","b"] becomes ('a','b').
                if ("in".equals(operator)) {
                    exp.setValue(JsonUtil.toJson(dto.getRightOpObject()).replace("[", "(").replace("]", ")")
                            .replace("\"", "'"));
                } else {
                    exp.setValue(type.getValueEx(dto.getRightOpObject().toString()));
                }
            } else {
                LOGGER.warn("[Commoninfo]: type is unsupported, fieldId:{}, operator:{}", fieldId, operator);
            }
        }

        return exp;
    }

    // 有些条件需特殊处理
    private <T extends Enum<T> & OperationType> OperationType getOperType(Class<T> operatorE, String operator) {
        OperationType result = null;
        if (operator != null && !operator.isEmpty()) {
            // Any operator beginning with "==", and also "is", is looked up as "=". For example,
            // "==" and "is" both resolve through the "=" entry.
            if (operator.indexOf("==") == 0 || "is".equals(operator)) {
                operator = "=";
            }
        }

        if (operatorE.isInstance(Operation.NumberOper.class)) {
            result = NUMBER_OPER_MAP.get(operator);
        }

        if (result == null) {
            // Util.getEnum is the general lookup by operator text against the given enum class.
            // Its null result makes the caller warn and skip the condition.
            result = Util.getEnum(operatorE, operator);
        }
        return result;
    }

    /**
     * Converts a map to a ConditionDto by writing it as JSON and reading it back, using a fresh
     * ObjectMapper each call. A parse failure is logged and yields null.
     */
    private ConditionDto getDto(Map<?, ?> condition) {
        ConditionDto dto = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            dto = mapper.readValue(mapper.writeValueAsString(condition), ConditionDto.class);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: parse condition error {}", e.getMessage());
        }
        return dto;
    }

    /**
     * Joins expression ids with FieldOper.and in list order. For example, [a, b, c] gives "a and b
     * and c"; the single resId expression gives just "res_ins_id_e".
     */
    private String unionExpression(List<Expression> expressions) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < expressions.size(); i++) {
            sb.append(expressions.get(i).getId());
            if (i != expressions.size() - 1) {
                sb.append(" ").append(Operation.FieldOper.and).append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Every non-null sort entry is converted, but only the first becomes the request's order.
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

        return orders.get(0);
    }

    /**
     * A positive topN asks for rows 1 to topN, for example 10 gives 1 to 10. Zero or any negative
     * value yields null, and the caller then falls back to paging.
     */
    private RecordRange convertTopN(int topN) {
        RecordRange range = null;
        if (topN != -1 && topN > 0) {
            range = new RecordRange();
            range.setStart(1L);
            range.setEnd((long) topN);
        }
        return range;
    }

    /**
     * startRow counts from zero while the request range is one-based and inclusive. For example,
     * startRow 20 and length 10 give rows 21 to 30. A missing key becomes the text "null" and
     * makes Long.parseLong throw NumberFormatException.
     */
    private RecordRange convertRange(QueryConditionDto queryConditionDTO) {
        RecordRange range = null;
        Map<String, Object> pageRange = queryConditionDTO.getPageDesc();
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
     * An empty PID means the sort is on an indicator column named by IID. Otherwise it is on an
     * inventory column named by PID.
     */
    private Order convertOrder(SortOrders sortOrders) {
        Order convertedOrder = new Order();
        convertedOrder.setType(getOrderyType(sortOrders));

        Column column = new Column();
        convertedOrder.setColumn(column);
        boolean isIndicator = Util.isNullOrEmpty(sortOrders.getPID());
        column.setName(isIndicator ? sortOrders.getIID() : sortOrders.getPID());
        column.setType(isIndicator ? ColumnType.INDICATOR.toString() : ColumnType.INVENTORY.toString());
        return convertedOrder;
    }

    /**
     * Only "A", in any case, sorts ascending. Any other key, including null, sorts descending.
     */
    private String getOrderyType(SortOrders sortOrders) {
        boolean isAsc = "A".equalsIgnoreCase(sortOrders.getOrderkey());
        return isAsc ? OrderType.ASCEND.toString() : OrderType.DESCEND.toString();
    }

    /**
     * The same id list feeds the request properties and decides which inventory values go into
     * each row's ext map.
     */
    private List<String> getRequestProp(QueryConditionDto dto) {
        return getFieldNames(dto.getPcondition());
    }

    /**
     * Returns an empty list for a null response or an empty result set. Thresholds, requested
     * properties, source-related fields and key properties are looked up once and shared by every
     * result. The results are then sorted with QueryResultDtoComparator.
     */
    public List<QueryResultDto> fromRsp(HistoryDataRsp response, QueryConditionDto dto, List<String> keyParams) {
        if (null == response || Util.isNullOrEmpty(response.getResultSet())) {
            return new ArrayList<QueryResultDto>();
        }

        List<QueryResultDto> results = new ArrayList<QueryResultDto>(response.getResultSet().size());

        String period = dto.getPeriod();
        String resType = getResTypeID(dto);

        List<IndicatorThresholdDTO> thresholdListTemp = this.perfAlarmSAO.getIndicatorThresholds(resType);
        Map<String, IndicatorThresholdDTO> indicatorThresholdMap = transferIndicatorThresholdListToMap(thresholdListTemp);

        List<String> properties = getRequestProp(dto);

        Set<String> srcRelationProps = resourceProvider.getSrcRelateField(resType);

        Set<String> keyProp = getKeyProp(keyParams);

        for (Result aResult : response.getResultSet()) {
            results.add(hisDataBean2RprtDto(period, resType, indicatorThresholdMap, srcRelationProps, properties,
                    aResult, response.getTotal(), keyProp));
        }

        Collections.sort(results, new QueryResultDtoComparator());
        return results;
    }

    /**
     * 历史数据转查询结果
     * 
     * @param period 粒度
     * @param dataResult 历史数据
     * @param total 总数据条数
     * @return 查询结果
     */
    private QueryResultDto hisDataBean2RprtDto(String period, String resType,
            Map<String, IndicatorThresholdDTO> indicatorThresholdMap, Set<String> srcRelationProps,
            List<String> props, Result dataResult, long total, Set<String> keyProp) {
        QueryResultDto dto = new QueryResultDto();
        dto.setTime(dataResult.getTime());
        dto.setTotal(total);// 表示未过滤之前的个数
        dto.setPeriod(period);

        List<ObjectInfo> objs = new ArrayList<ObjectInfo>(dataResult.getRows().size());
        dto.setData(objs);
        for (Row row : dataResult.getRows()) {
            ObjectInfo objInfo = new ObjectInfo();
            objs.add(objInfo);
            objInfo.setResTypeID(resType);
            objInfo.setObjID(row.getResId());
            // 资源Id
            Map<String, Object> extResult = new HashMap<String, Object>();
            extResult.put("resId", row.getResId());
            // 指标
            if (null != row.getData()) {
                objInfo.setIndicators(valueDisplayer.toDisplay(row.getData(), resType, period));
                objInfo.setThresStatus(getAlarmLevels(row.getData(), indicatorThresholdMap));
            }
            // 设置属性
            if (null != row.getInventory()) {
                for (Map.Entry<String, String> propEntry : row.getInventory().entrySet()) {
                    String propName = propEntry.getKey();
                    String propValue = propEntry.getValue();
                    // An inventory value reaches ext when it is a key property or a source-related
                    // field, or when it was not requested. For example, with requested [name] and
                    // key {1001}, inventory {name, 1001, ip} puts 1001 and ip into ext but not
                    // name.
                    if (keyProp.contains(propName) || (null != srcRelationProps && srcRelationProps.contains(propName))
                            || !props.contains(propName)) {
                        extResult.put(propName, propValue);
                    }
                }

                objInfo.setProperties(new HashMap<String, String>(row.getInventory()));

                objInfo.setExt(extResult);
                extResult.put("resTypeID", resType);
            }
            objInfo.setKeyMap(resourceProvider.getKeyMap());
        }
        return dto;
    }

    /**
     * 将指标阈值DTO列表转成Map
     * 
     * @param indicatorThresholdList 指标阈值列表
     * @return key:indicatorId; value:indicatorThresholdDTO
     */
    private Map<String, IndicatorThresholdDTO> transferIndicatorThresholdListToMap(List<IndicatorThresholdDTO> indicatorThresholdList) {
        if (null == indicatorThresholdList) {
            return new HashMap<String, IndicatorThresholdDTO>();
        }
        Map<String, IndicatorThresholdDTO> indicatorThresholdMap = new HashMap<String, IndicatorThresholdDTO>(
                indicatorThresholdList.size());
        int size = indicatorThresholdList.size();
        for (int i = 0; i < size; i++) {
            indicatorThresholdMap.put(indicatorThresholdList.get(i).getIndicatorId(), indicatorThresholdList.get(i));
        }
        return indicatorThresholdMap;
    }

    /**
     * 计算各指标的告警等级
     * 
     * @param indicatorMap 指标Map，key：指标id，value：指标值
     * @param thresholdMap 指标阈值Map，key：指标id
     * @return 当前指标的告警等级
     */
    private Map<String, Object> getAlarmLevels(Map<String, Double> indicatorMap,
            Map<String, IndicatorThresholdDTO> thresholdMap) {
        if (null == thresholdMap || thresholdMap.isEmpty()) {
            return new HashMap<String, Object>();
        }
        Map<String, Object> alarmLevelMap = new HashMap<String, Object>(indicatorMap.size());

        for (Map.Entry<String, Double> indicator : indicatorMap.entrySet()) {
            String indicatorName = indicator.getKey();
            Double indicatorValue = indicator.getValue();

            IndicatorThresholdDTO indicatorThreshold = thresholdMap.get(indicatorName);
            if (null == indicatorThreshold) {
                alarmLevelMap.put(indicatorName, null);
                continue;
            }

            if (null == indicatorValue) {
                alarmLevelMap.put(indicatorName, null);
                continue;
            }

            String alarmLevel = null;

            // Picks the comparison below: 1 is >=, 2 is <=, 3 is >, and 4 is <. Any other value
            // leaves the level null.
            int compareLogic = indicatorThreshold.getCompareLogic();

            // thresholdValue的key:告警级别 1:紧急; 2:重要; 3:次要; 4:提示; 5:清除
            Map<Integer, ThresholdValue> thresholdValues = indicatorThreshold.getValues();
            Double urgent = null;
            Double major = null;
            Double minor = null;
            Double tip = null;
            Double clear = null;
            // Only the raise value of each level is used. Levels outside 1 to 5 are logged and
            // ignored, and missing levels stay null so the comparison skips them.
            for (Map.Entry<Integer, ThresholdValue> entry : thresholdValues.entrySet()) {
                switch (entry.getKey()) {
                    case 1:
                        urgent = entry.getValue().getRaiseValue();
                        break;
                    case 2:
                        major = entry.getValue().getRaiseValue();
                        break;
                    case 3:
                        minor = entry.getValue().getRaiseValue();
                        break;
                    case 4:
                        tip = entry.getValue().getRaiseValue();
                        break;
                    case 5:
                        clear = entry.getValue().getRaiseValue();
                        break;
                    default:
                        LOGGER.warn("threshold value is not supported");
                        break;

                }
            }

            switch (compareLogic) {
                case 1:
                    alarmLevel = indicatorNotSmallerThanThreshold(indicatorValue, urgent, major, minor, tip, clear);
                    break;
                case 2:
                    alarmLevel = indicatorNotBiggerThanThreshold(indicatorValue, urgent, major, minor, tip, clear);
                    break;
                case 3:
                    alarmLevel = indicatorBiggerThanThreshold(indicatorValue, urgent, major, minor, tip, clear);
                    break;
                case 4:
                    alarmLevel = indicatorLessThanThreshold(indicatorValue, urgent, major, minor, tip, clear);
                    break;
                default:
                    LOGGER.warn("compare logic not supported");
                    break;
            }
            alarmLevelMap.put(indicatorName, alarmLevel);
        }

        return alarmLevelMap;
    }

    /**
     * 当前指标值和阈值比较,大于等于取阈值,返回告警级别
     * 
     * @param value 指标值
     * @param urgent 紧急阈值
     * @param major 严重阈值
     * @param minor 次要阈值
     * @param clear 清除阈值
     * @param tip 提示阈值
     * @return 告警等级
     */
    private String indicatorNotSmallerThanThreshold(Double value, Double urgent, Double major, Double minor, Double tip,
            Double clear) {
        if (null != urgent && value >= urgent) {
            return ALARM_LEVEL_CRITICAL;
        } else if (null != major && value >= major) {
            return ALARM_LEVEL_MAJOR;
        } else if (null != minor && value >= minor) {
            return ALARM_LEVEL_MINOR;
        } else if (null != tip && value >= tip) {
            return ALARM_LEVEL_TIP;
        } else if (null != clear && value >= clear) {
            return ALARM_LEVEL_CLEAR;
        } else {
            return null;
        }
    }

    /**
     * 当前指标值和阈值比较,小于等于取阈值,返回告警级别
     * 
     * @param value 指标值
     * @param urgent 紧急阈值
     * @param major 严重阈值
     * @param minor 次要阈值
     * @param clear 清除阈值
     * @param tip 提示阈值
     * @return 告警等级
     */
    private String indicatorNotBiggerThanThreshold(Double value, Double urgent, Double major, Double minor, Double tip,
            Double clear) {
        if (null != urgent && value <= urgent) {
            return ALARM_LEVEL_CRITICAL;
        } else if (null != major && value <= major) {
            return ALARM_LEVEL_MAJOR;
        } else if (null != minor && value <= minor) {
            return ALARM_LEVEL_MINOR;
        } else if (null != tip && value <= tip) {
            return ALARM_LEVEL_TIP;
        } else if (null != clear && value <= clear) {
            return ALARM_LEVEL_CLEAR;
        } else {
            return null;
        }
    }

    /**
     * 当前指标值和阈值比较,大于取阈值,返回告警级别
     * 
     * @param value 指标值
     * @param urgent 紧急阈值
     * @param major 严重阈值
     * @param minor 次要阈值
     * @param clear 清除阈值
     * @param tip 提示阈值
     * @return 告警等级
     */
    private String indicatorBiggerThanThreshold(Double value, Double urgent, Double major, Double minor, Double tip,
            Double clear) {
        if (null != urgent && value > urgent) {
            return ALARM_LEVEL_CRITICAL;
        } else if (null != major && value > major) {
            return ALARM_LEVEL_MAJOR;
        } else if (null != minor && value > minor) {
            return ALARM_LEVEL_MINOR;
        } else if (null != tip && value > tip) {
            return ALARM_LEVEL_TIP;
        } else if (null != clear && value > clear) {
            return ALARM_LEVEL_CLEAR;
        } else {
            return null;
        }
    }

    /**
     * 当前指标值和阈值比较,小于取阈值,返回告警级别
     * 
     * @param value 指标值
     * @param urgent 紧急阈值
     * @param major 严重阈值
     * @param minor 次要阈值
     * @param clear 清除阈值
     * @param tip 提示阈值
     * @return 告警等级
     */
    private String indicatorLessThanThreshold(Double value, Double urgent, Double major, Double minor, Double tip,
            Double clear) {
        if (null != urgent && value < urgent) {
            return ALARM_LEVEL_CRITICAL;
        } else if (null != major && value < major) {
            return ALARM_LEVEL_MAJOR;
        } else if (null != minor && value < minor) {
            return ALARM_LEVEL_MINOR;
        } else if (null != tip && value < tip) {
            return ALARM_LEVEL_TIP;
        } else if (null != clear && value < clear) {
            return ALARM_LEVEL_CLEAR;
        } else {
            return null;
        }
    }

}

/*
 * Runs an analyze query against the history-data service by converting a generic analyze request
 * in several steps. doAnalyzeQuery turns the request into a NewModelQueryConditionDTO through a
 * JSON round trip, builds a HistoryDataReq with perfOlapNewModelService, and looks up
 * per-indicator aggregation functions for the single resource type. convertAnalyzeRequest then
 * copies the request into an AnalyzeDataReq, adding an id filter and aggregation Stats. The
 * request goes out through newModelHistoryDataSAO, and the response is mapped back by
 * perfOlapNewModelService. The three collaborators are set only through the setters at the end, so
 * all three must be set before doAnalyzeQuery is called.
 */
package com.misara.app.report.service.impl;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.service.DataSourceService;
import com.misara.app.report.datasource.NewModelPeriod;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.historydata.Stat;
import com.misara.app.report.resource.pojo.AnalyzeDataReq;
import com.misara.app.report.resource.pojo.NewModelQueryConditionDTO;
import com.misara.app.report.service.inf.IAggregationSAO;
import com.misara.app.report.service.inf.INewModelAnalyzeDataService;
import com.misara.app.report.service.inf.INewModelHistoryDataSAO;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNewModelAnalyzeService implements INewModelAnalyzeDataService {

    /**
     * Maps the solution value from the query condition to the solution name sent to the
     * aggregation lookup; any other value yields null, which the AggregationSAO in this package
     * replaces with its default solution.
     */
    protected static final Map<String, String> SOLUTION_MAP = new HashMap<>();

    static {
        SOLUTION_MAP.put("mobilecarrier", "MobileCarrier");
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractNewModelAnalyzeService.class);

    protected static final String TIME_PROPERTY = "time_id";

    /**
     * Package-private collaborators, assigned only through the setters below; each is used by
     * doAnalyzeQuery without a null check.
     */
    PerfOlapNewModelService perfOlapNewModelService;

    IAggregationSAO aggregationSAO;

    INewModelHistoryDataSAO newModelHistoryDataSAO;

    /**
     * analyzeReqDto must be an AnalyzeDataReqDto, but the cast happens only after the aggregation
     * lookup, so a wrong type fails with ClassCastException after that remote call has already
     * been made.
     */
    protected List<QueryResultDto> doAnalyzeQuery(Object analyzeReqDto) {
        String jsonStr = JsonUtil.toJson(analyzeReqDto);
        NewModelQueryConditionDTO newModelQueryConditionDTO = JsonUtil.fromJson(jsonStr, NewModelQueryConditionDTO.class);
        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());
        // Exactly one resource type is sent, so aggregations come back for that type only.
        String[] resources = new String[1];
        resources[0] = perfOlapNewModelService.getResTypeID(newModelQueryConditionDTO);
        // The returned map may be null or empty; convertAnalyzeRequest then adds no Stats rather
        // than failing.
        Map<String, String> aggregationMap = aggregationSAO.getIndicatorAggregationByResType(SOLUTION_MAP.get(newModelQueryConditionDTO.getSolution()), resources);
        AnalyzeDataReq analyzeDataReq = convertAnalyzeRequest(req, aggregationMap, ((AnalyzeDataReqDto) analyzeReqDto).getObjList(), ((AnalyzeDataReqDto) analyzeReqDto).getGroupBy());
        HistoryDataRsp response = newModelHistoryDataSAO.getAnalyzeData(analyzeDataReq);
        return perfOlapNewModelService.fromRsp(response, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());
    }

    /**
     * Moves the start time back by one period. For MONTH a time in the middle of a month becomes
     * midnight on the first day of the previous month; for YEAR it becomes midnight on 1 January
     * of the previous year. Other periods subtract the interval, for example 3600 seconds giving a
     * start 3,600,000 ms earlier. Calendar fields use the JVM default time zone.
     */
    protected long resetStartTime(AnalyzeDataReqDto queryParam) {
        long startTime = queryParam.getDateFrom();

        NewModelPeriod periodObj = NewModelPeriod.getNewModelPeriod(queryParam.getPeriod());
        switch (periodObj) {
            case MONTH: {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(startTime);
                // The six-argument set leaves MILLISECOND untouched, so it is cleared separately.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Snapping to day 1 before subtracting means the result never lands in a shorter
                // month; January rolls back to December of the previous year.
                calendar.add(Calendar.MONTH, -1);
                startTime = calendar.getTimeInMillis();
                break;
            }
            case YEAR: {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(startTime);
                calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.YEAR, -1);
                startTime = calendar.getTimeInMillis();
                break;
            }
            default: {
                // interval is in seconds
                startTime -= periodObj.getInterval() * 1000L;
                break;
            }
        }
        return startTime;
    }

    /**
     * Copies the time range, type, properties, indicators, filter, order and range unchanged, then
     * adds two things: an IN filter on the ids in objList and one Stat per aggregatable indicator
     * when grouping is requested.
     */
    protected AnalyzeDataReq convertAnalyzeRequest(HistoryDataReq historyDataReq, Map<String, String>
        aggregationMap, List<String> objList, List<String> groupBy) {
        LOGGER.warn("Enter convertAnalyzeRequest, historyDataReq:{}, aggregationMap:{}, objList:{}, groupBy:{}", JsonUtil.toJson(historyDataReq), JsonUtil
            .toJson(aggregationMap), JsonUtil.toJson(objList), JsonUtil.toJson(groupBy));
        AnalyzeDataReq analyzeDataReq = new AnalyzeDataReq();

        analyzeDataReq.setStartTime(historyDataReq.getStartTime());
        analyzeDataReq.setEndTime(historyDataReq.getEndTime());
        analyzeDataReq.setType(historyDataReq.getType());
        analyzeDataReq.setProperties(historyDataReq.getProperties());
        analyzeDataReq.setIndicators(historyDataReq.getIndicators());
        analyzeDataReq.setFilter(historyDataReq.getFilter());
        analyzeDataReq.setOrder(historyDataReq.getOrder());
        analyzeDataReq.setRange(historyDataReq.getRange());
        LOGGER.warn("init analyzeDataReq:{}", JsonUtil.toJson(analyzeDataReq));

        // The filter, its invFilter and its condition list are created only as needed, and only
        // when there are ids to filter on.
        if (CollectionUtils.isNotEmpty(objList)) {
            if (null == analyzeDataReq.getFilter()) {
                analyzeDataReq.setFilter(new Filter());
            }
            if (null == analyzeDataReq.getFilter().getInvFilter()) {
                analyzeDataReq.getFilter().setInvFilter(new Condition());
            }
            if (null == analyzeDataReq.getFilter().getInvFilter().getCondList()) {
                analyzeDataReq.getFilter().getInvFilter().setCondList(new ArrayList<Expression>());
            }
            // If the caller already supplied an expression with either id, objList is ignored so
            // the ids are not filtered twice.
            boolean existFlag = false;
            for (Expression tmp : analyzeDataReq.getFilter().getInvFilter().getCondList()) {
                if ("res_ins_id_filter".equals(tmp.getId()) || "res_ins_id_e".equals(tmp.getId())) {
                    existFlag = true;
                    break;
                }
            }
            LOGGER.warn("existFlag:{}", existFlag);
            if (!existFlag) {
                Expression resInsIdExpression = new Expression();
                resInsIdExpression.setId("res_ins_id_filter");
                resInsIdExpression.setName("id");
                // Worked example: objList [a, b] gives "('a','b')". Each id is quoted whole,
                // and single quotes are doubled.
                List<String> quoted = new ArrayList<>();
                for (String obj : objList) {
                    quoted.add("'" + String.valueOf(obj).replace("'", "''") + "'");
                }
                resInsIdExpression.setValue("(" + String.join(",", quoted) + ")");
                resInsIdExpression.setOperator(Operation.StringOper.In.toString());
                analyzeDataReq.getFilter().getInvFilter().getCondList().add(resInsIdExpression);
                // The new expression's id is also registered as a criterion, which is done only
                // when the expression was added.
                analyzeDataReq.getFilter().getInvFilter().addCriteria("res_ins_id_filter");
            }
        }
        List<String> indicators = historyDataReq.getIndicators();
        LOGGER.warn("indicators:{}", JsonUtil.toJson(indicators));
        // Stats are built only when grouping. Example: indicators [cpu, mem], aggregationMap {cpu:
        // MAX, mem: NONE}, groupBy [site] gives one Stat named cpu with formula "MAX(cpu)"; mem
        // and any indicator missing from the map get none.
        if (null != aggregationMap && null != indicators && !indicators.isEmpty() && null != groupBy && !groupBy.isEmpty()) {
            for (int i = 0, size = indicators.size(); i < size; i++) {
                if (null != aggregationMap.get(indicators.get(i)) && !"NONE".equals(aggregationMap.get(indicators.get(i)))) {
                    Stat tmp = new Stat();
                    tmp.setName(indicators.get(i));
                    String formula = aggregationMap.get(indicators.get(i)) + "(" + indicators.get(i) + ")";
                    tmp.setFormula(formula);
                    analyzeDataReq.addStat(tmp);
                }
            }
        }
        // groupBy is set even when null or empty, in which case no Stats were added above.
        analyzeDataReq.setGroupBy(groupBy);
        return analyzeDataReq;
    }

    public void setPerfOlapNewModelService(PerfOlapNewModelService perfOlapNewModelService) {
        this.perfOlapNewModelService = perfOlapNewModelService;
    }

    public void setAggregationSAO(IAggregationSAO aggregationSAO) {
        this.aggregationSAO = aggregationSAO;
    }

    public void setNewModelHistoryDataSAO(INewModelHistoryDataSAO newModelHistoryDataSAO) {
        this.newModelHistoryDataSAO = newModelHistoryDataSAO;
    }
}

/*
 * Builds the extra filter for bandwidth-optimisation report queries and merges it into a query's
 * existing filter. isBandwidthOptimScene decides from the request's ext params whether the scene
 * applies. convertExtFilter4BandwidthOptim builds a condition that passes a row when either of two
 * indicators is greater than zero. unionConditions then joins that condition onto the original one
 * with and, or uses it alone when there is no original.
 */
package com.misara.app.report.bandwidthanalyse.utils;

import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.app.report.model.historydata.Operation;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * 带宽优化 条件过滤工具类
 */
public final class BandwidthOptimFilterUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(BandwidthOptimFilterUtil.class);

    private static final String BANDWIDTH_SCENE = "bandwidth_scene";
    private static final String CIR_ADJUST = "10049";
    private static final String PIR_ADJUST = "10050";
    private static final String ATOM = "_m";
    private static final String ZERO = "0";
    private static final int TWO = 2;

    private BandwidthOptimFilterUtil() {
    }
    
    /**
     * 判断是否是带宽优化场景
     * 
     * @param reportReq 报表查询参数
     * @return 是带宽优化场景则返回true,否则返回false
     */
    public static boolean isBandwidthOptimScene(QueryConditionDto reportReq) {
        // Only the presence of the key counts; its value is never read, so a key mapped to null
        // still selects the scene.
        if (reportReq == null || reportReq.getExtParam() == null || !reportReq.getExtParam().containsKey(BANDWIDTH_SCENE)) {
            return false;
        }
        return true;
    }

    /**
     * 对报表指标过滤条件进行转换
     * 
     * @return 经过转换后的过滤条件
     */
    public static Condition convertExtFilter4BandwidthOptim() {
        Expression cirExp = new Expression();
        // The expression id is the indicator name plus the suffix, e.g. 10049_m, and the criteria
        // string refers to expressions by these ids, not by name.
        cirExp.setId(CIR_ADJUST + ATOM);
        cirExp.setName(CIR_ADJUST);
        cirExp.setOperator(Operation.NumberOper.GreaterThan.toString());
        cirExp.setValue(ZERO);

        Expression pirExp = new Expression();
        pirExp.setId(PIR_ADJUST + ATOM);
        pirExp.setName(PIR_ADJUST);
        pirExp.setOperator(Operation.NumberOper.GreaterThan.toString());
        pirExp.setValue(ZERO);

        Condition condition = new Condition();
        List<Expression> exps = new ArrayList<Expression>(TWO);
        exps.add(cirExp);
        exps.add(pirExp);
        condition.setCondList(exps);
        // The criteria is 10049_m, the text of FieldOper.or, then 10050_m, so a row passes when
        // either indicator is above zero.
        condition.setCriteria(cirExp.getId() + " " + Operation.FieldOper.or.toString() + " " + pirExp.getId());

        return condition;
    }

    /**
     * 原始报表查询条件与带宽优化场景的条件进行合并
     * 
     * @param origCondition 原始查询条件
     * @param bandwitdhOptimCondition 带宽优化需要增加的查询条件
     * @return 合并后的条件
     */
    public static Condition unionConditions(Condition origCondition, Condition bandwitdhOptimCondition) {
        // When origCondition is given, it is modified in place and returned, so the caller's own
        // object gains the extra expressions and criteria.
        Condition newCondition = origCondition;
        // A null extra condition is only logged, and the original condition, possibly null, is
        // returned unchanged.
        if (bandwitdhOptimCondition == null) {
            LOGGER.error("bandwitdhOptimCondition is null!");
        } else if (newCondition != null) {
            // For an original criteria X this yields X, the text of FieldOper.and, then the
            // optimisation criteria in parentheses, so its or-pair stays one term instead of being
            // split by the and.
            String criteria = newCondition.getCriteria() + " " + Operation.FieldOper.and + " " + "(" + bandwitdhOptimCondition.getCriteria() + ")";
            newCondition.getCondList().addAll(bandwitdhOptimCondition.getCondList());
            newCondition.setCriteria(criteria);
        } else {
            // 过滤条件为空时直接归带宽优化条件
            newCondition = new Condition();
            // With no original condition, the optimisation expressions and criteria are used
            // alone, still wrapped in parentheses.
            newCondition.setCondList(bandwitdhOptimCondition.getCondList());
            newCondition.setCriteria("(" + bandwitdhOptimCondition.getCriteria() + ")");
        }

        // The resulting condition is logged as JSON at warn level on every path, including when it
        // is null.
        LOGGER.warn("[Commoninfo]: criteria info is {}", JsonUtil.toJson(newCondition));
        return newCondition;
    }

}

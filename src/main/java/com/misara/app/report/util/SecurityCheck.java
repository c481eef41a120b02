/*
 * Validates history-data queries and report filters before they are used, answering true or false,
 * or, in isValidHistoryReq, by throwing a ServiceException. Callers reach it through the single
 * instance from getInstance. Identifier checks require digit-only indicator, type and common data
 * ids, and word-character property ids. Filter checks require each expression name to be ASCII
 * alphanumeric and each operator to resolve through isValiedByOperator. The X and G condition
 * checks instead pull a search string out of the left operand's text and reject it if it holds an
 * apostrophe after NFKC normalization.
 */
package com.misara.app.report.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.historydata.OperationType;
import com.misara.app.report.model.iweb.HistoryDataIwebReq;
import com.misara.app.report.service.impl.ParamSecurityCheckOper;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.sdk.json.JSONParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public final class SecurityCheck {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
        .getLogger(SecurityCheck.class);

    /**
     * The singleton is created eagerly, and the constructor fills numberOperMap, which is only
     * read afterwards, so the shared instance keeps no per-request state.
     */
    private static SecurityCheck instance = new SecurityCheck();

    private static final String PROPERTIESREGEX = "\\w+";

    /**
     * Holds operator aliases for numeric filters that are looked up before Util.getEnum; it maps
     * only "==" to Operation.NumberOper.Equal.
     */
    private final Map<String, OperationType> numberOperMap = new HashMap<String, OperationType>();

    private SecurityCheck() {
        this.numberOperMap.put("==", Operation.NumberOper.Equal);
    }

    public static SecurityCheck getInstance() {
        return instance;
    }

    /**
     * @param req
     *            HistoryDataReq
     * @return boolean
     */
    public boolean checkHistoryReq(HistoryDataReq req) {
        // A null request passes; otherwise the four checks run in order, and the first failure
        // returns false without running the rest.
        if (req != null) {
            if (!isValiedByIndicators(req.getIndicators())) {
                return false;
            }
            if (!isValiedByType(req.getType())) {
                return false;
            }
            if (!isValiedByProperties(req.getProperties())) {
                return false;
            }
            if (!isValiedByFilter(req.getFilter())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param req
     *            HistoryDataReq
     * @throws ServiceException
     *             has exception
     */
    public void isValidHistoryReq(HistoryDataReq req) throws ServiceException {
        ParamSecurityCheckOper paramCheckOper = new ParamSecurityCheckOper();
        if (req != null) {

            // An all-digit type such as "1001" goes to the history-data parameter check, and any
            // other type goes to the new-model check. Either failure is logged and thrown as
            // ServiceException("1000006", 400); a null request returns without any check.
            if (req.getType().matches("\\d+")) {
                if (!paramCheckOper.securityCheckHistoryDataParam(req)) {
                    LOGGER.error("[Commonerror]: ljHistoryData req is invalid");
                    throw new ServiceException("1000006", 400);
                }
            } else {
                if (!paramCheckOper.checkNewModelReq(req)) {
                    LOGGER.error("[Commonerror]: newModelHistoryData req is invalid");
                    throw new ServiceException("1000006", 400);
                }
            }
        }
    }

    /**
     * @param req
     *            HistoryDataReq
     * @return boolean
     */
    public boolean checkIwebHistoryReq(HistoryDataIwebReq req) {
        if (req != null) {
            // A null request passes; otherwise the common data ids are checked before the filter.
            if (!isValiedByCommonData(req.getCommonData())) {
                return false;
            }
            if (!isValiedByIwebFilter(req.getFilter())) {
                return false;
            }
        }
        return true;
    }

    /**
     * * 方法描述 验证指标字段的有效性 *
     * 
     * @param indicators
     *            List<String>
     * @return boolean
     */
    public boolean isValiedByIndicators(List<String> indicators) {
        // Each id must pass StringUtils.isNumeric, which rejects null, empty, signed and decimal
        // strings, so "12" passes while "-1" or "1.5" fails; an empty list passes.
        for (String indicatorId : indicators) {
            if (!StringUtils.isNumeric(indicatorId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * * 方法描述 验证指标类型的有效性 *
     * 
     * @param type
     *            String
     * @return boolean
     */
    public boolean isValiedByType(String type) {
        // Uses the same digit-only rule as the indicator ids: "1001" passes, while "" or null
        // fails.
        return StringUtils.isNumeric(type);
    }

    /**
     * * 方法描述 验证指标属性的有效性 *
     * 
     * @param properties
     *            List<String>
     * @return boolean
     */
    public boolean isValiedByProperties(List<String> properties) {

        // String.matches needs the whole id to be one or more letters, digits or underscores, so
        // "res_name" passes while "a-b" or "" fails.
        for (String propertyId : properties) {
            if (!propertyId.matches(PROPERTIESREGEX)) {
                return false;
            }
        }
        return true;
    }

    /**
     * * 方法描述 验证公有数据data_id的有效性 *
     * 
     * @param commondata
     *            List<String>
     * @return boolean
     */
    public boolean isValiedByCommonData(List<String> commondata) {
        // Applies the same digit-only rule as isValiedByIndicators to each common data id; an
        // empty list passes.
        for (String commonDataId : commondata) {
            if (!StringUtils.isNumeric(commonDataId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * * 方法描述 验证过滤器的有效性 * *
     * 
     * @param fiter
     *            Filter
     * @return boolean
     */
    public boolean isValiedByFilter(Filter fiter) {
        if (fiter == null) {
            return true;
        }
        // For data (indicator) conditions, each expression needs a valid name, a restricted value
        // and a numeric operator, and any miss returns false at once.
        Condition dataCondition = fiter.getDataFilter();
        if (null != dataCondition) {
            List<Expression> expList = dataCondition.getCondList();
            LOGGER.warn("[Commoninfo]: dataCondition expList is {}", JsonUtil.toJson(expList));
            if (null != expList) {
                for (Expression exp : expList) {
                    // 判断数字字母组合
                    if (!isNumAndString(exp.getName())) {
                        return false;
                    }
                    // The value passes if NumberUtils.isCreatable accepts it (e.g. "10", "-2.5"),
                    // if the operator is exactly "is" with the value "null", or if operator "in"
                    // has a parenthesized list of digits, dots, commas and whitespace such as "(1,
                    // 2.5)"; "(a)" with "in" fails.
                    if (!(NumberUtils.isCreatable(exp.getValue())) &&
                        !("is".equals(exp.getOperator()) && "null".equals(exp.getValue())) &&
                        !("in".equals(exp.getOperator()) &&
                            Pattern.matches("^\\([0-9\\.,\\s]+\\)$", exp.getValue()))) {
                        return false;
                    }

                    // The operator is trimmed before lookup, so " == " resolves through
                    // numberOperMap. The exact "is"/"null" pair passes whatever the lookup
                    // returns, while the "is" and "in" comparisons above use the untrimmed
                    // operator.
                    if (!(isValiedByOperator(Operation.NumberOper.class, exp.getOperator().trim())) &&
                        !("is".equals(exp.getOperator()) && "null".equals(exp.getValue()))) {
                        return false;
                    }
                }
            }
        }
        // 属性过滤器，res_ins_id不做校验
        Condition invCondition = fiter.getInvFilter();
        // For property conditions, names equal to res_ins_id in any case are skipped entirely, and
        // the name res_ins_id_filter is allowed despite its underscores. Operators must resolve as
        // Operation.StringOper, and values are not checked here.
        if (null != invCondition) {
            List<Expression> expList = invCondition.getCondList();
            for (Expression exp : expList) {
                if (exp.getName().equalsIgnoreCase("res_ins_id")) {
                    continue;
                }

                // 判断数字字母组合
                if (!isNumAndString(exp.getName()) && !"res_ins_id_filter".equals(exp.getName())) {
                    return false;
                }
                if (!(isValiedByOperator(Operation.StringOper.class, exp.getOperator().trim()))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isValiedByIwebFilter(Condition fiter) {
        if (fiter == null) {
            return true;
        }
        // Only an ArrayList condList is copied and checked; a null list, or any other List
        // implementation, leaves expList empty, and the filter passes.
        ArrayList<Expression> expList = new ArrayList<Expression>();
        if (fiter.getCondList() instanceof ArrayList) { // condList可能为空，这里先判空
            expList = new ArrayList<Expression>(fiter.getCondList());
        }
        // Applies the same name and operator rules as the property part of isValiedByFilter.
        for (Expression exp : expList) {
            if (exp.getName().equalsIgnoreCase("res_ins_id")) {
                continue;
            }

            // 判断数字字母组合
            if (!isNumAndString(exp.getName()) && !"res_ins_id_filter".equals(exp.getName())) {
                return false;
            }
            if (!(isValiedByOperator(Operation.StringOper.class, exp.getOperator().trim()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * * 方法描述 验证具体的操作符 * *
     * 
     * @param enumClass
     *            Class<?> operator class
     * @return boolean
     */
    public boolean isValiedByOperator(Class<?> enumClass, String op) {
        Object result = null;
        // 校验数字型的操作符号'==',此处需要特殊处理
        if (enumClass == Operation.NumberOper.class && null != this.numberOperMap.get(op.trim())) {
            result = this.numberOperMap.get(op.trim());
        }
        if (null == result) {
            result = Util.getEnum(enumClass, op.trim());
        }
        return null != result;
    }

    public boolean checkFilter(QueryConditionDto queryParam) {
        for (XCondition x : queryParam.getPcondition()) {
            if (this.checkXCondition(x)) {
                continue;
            } else {
                return false;
            }
        }
        for (XCondition x : queryParam.getIcondition()) {
            if (this.checkXCondition(x)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean checkIwebFilter(QueryConditionDto queryParam) {
        // Only G conditions are checked here; a null G list passes.
        if (null != queryParam.getGcondition()) {
            for (GCondition x : queryParam.getGcondition()) {
                if (this.checkGCondition(x)) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkXCondition(XCondition x) {
        // A condition without a body passes, as does one whose left operand is null or lacks the
        // right_op_obj=% marker.
        if (x.getCondition() == null) {
            return true;
        }
        JSONParser.log("__x", x);
        String str = null;
        if (null != x.getCondition().getLeftOpObject()) {
            str = x.getCondition().getLeftOpObject().toString();
            LOGGER.debug("[Commoninfo]: rawstr: {}", str);
            if (str.contains("right_op_obj=%")) {
                // 做归一化处理
                try {
                    // Drops the last two characters, splits on the marker and checks only the
                    // piece after the first marker: for "a right_op_obj=%ab'c%)" the piece is
                    // "ab'c", and the check fails.
                    String[] filterArry = str.substring(0, str.length() - 2)
                        .split("right_op_obj=%");
                    if (filterArry.length > 1) {
                        str = filterArry[1];
                        // NFKC folds compatibility forms, such as the fullwidth apostrophe U+FF07,
                        // into the ASCII apostrophe, so those variants are rejected too.
                        String normalStr = Normalizer.normalize(str, Normalizer.Form.NFKC);
                        // 特殊字符单引号
                        if (normalStr.contains("'")) {
                            LOGGER.warn("[Commoninfo]: _invalid, str is {}", str);
                            return false;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    LOGGER.error("[ServiceException]: Get condition failed,filter str is {}", str);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkGCondition(GCondition x) {
        // Mirrors checkXCondition for a G condition, with the same marker, the same removal of the
        // last two characters and the same apostrophe rule after NFKC normalization.
        if (x.getCondition() == null) {
            return true;
        }
        JSONParser.log("__x", x);
        String str = null;
        if (null != x.getCondition().getLeftOpObject()) {
            str = x.getCondition().getLeftOpObject().toString();
            LOGGER.debug("[Commoninfo]: rawstr: {}", str);
            if (str.contains("right_op_obj=%")) {
                // 做归一化处理
                try {
                    String[] filterArry = str.substring(0, str.length() - 2)
                        .split("right_op_obj=%");
                    if (filterArry.length > 1) {
                        str = filterArry[1];
                        String normalStr = Normalizer.normalize(str, Normalizer.Form.NFKC);
                        // 特殊字符单引号
                        if (normalStr.contains("'")) {
                            LOGGER.warn("[Commoninfo]: _invalid, str is {}", str);
                            return false;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    LOGGER.error("[ServiceException]: Get condition failed,filter str is {}", str);
                    return false;
                }
            }
        }
        return true;
    }

    // 判断是否数字字母组合
    private boolean isNumAndString(String str) {
        // Allows only ASCII letters and digits; the * lets an empty name pass, while underscores,
        // spaces or non-ASCII letters fail.
        return str.matches("[0-9A-Za-z]*");
    }

}

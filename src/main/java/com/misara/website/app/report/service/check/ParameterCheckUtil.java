/*
 * Validates incoming report request objects and rewrites numeric filter conditions so they match
 * values at a given decimal precision. checkSpecialCharacters picks a checker for the request by
 * its runtime class. checkString is the shared rule that rejects a string that is too long or does
 * not fully match a pattern. iConditionPrecisionCheck walks the query's conditions and filters
 * them through checkICondition. It turns each qualifying comparison against a number into bounds
 * half a unit away, built by getLeftValue and getRightValue, and writes them back into the same
 * ConditionDto.
 */
package com.misara.website.app.report.service.check;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.website.app.report.service.check.impl.ExportGroupReportsReqChecker;
import com.misara.website.app.report.service.check.impl.ExportHisDataReqCheck;
import com.misara.website.app.report.service.check.impl.HistoryDataReqCheck;
import com.misara.website.app.report.service.check.impl.LTEBaseStationTrafficReqCheck;
import com.misara.website.app.report.service.check.impl.PWTrailOfTopSpeedReqCheck;
import com.misara.website.app.report.service.check.impl.PeakUtilizationOfASGReqCheck;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ParameterCheckUtil {

    private ParameterCheckUtil() {
    }

    /**
     * 特殊字符的正则表达式；
     * 涉及XSS的符号: < >；
     * 涉及表格变量替换的符号: [ ]；
     * <br>规则是: 禁止特殊符号，放行其他所有字符；
     */
    public static final String SPECIAL_SYMBOLS_PATTERN = "[^\\n\\r\"'()%/^|&$><\\\\\\[\\].]+";
    /**
     * Default upper bound on string length, used by the two-argument checkString.
     */
    public static final int VALUE_AMX_LENGTH = 512;
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ParameterCheckUtil.class);
    /**
     * NUM_5 is the digit appended to form a half-unit bound, and NUM_10 is the base for
     * 10^precision.
     */
    private static final int NUM_5 = 5;
    private static final int NUM_10 = 10;
    /**
     * Comparison operators that checkICondition accepts after trimming, filled once in the static
     * block. Because of this filter, the final else branch of iConditionPrecisionCheck only ever
     * sees "<" and "<=".
     */
    private static final List<String> OP_LIST = new LinkedList<>();
    /**
     * Keys of the operand maps read from and written into ConditionDto; LEFT_OP_OBJ is only ever
     * written, with a null value, into the new right-hand maps.
     */
    private static final String RIGHT_OP_OBJ = "right_op_obj";
    private static final String LEFT_OP_OBJ = "left_op_obj";
    private static final String OPERATOR = "op";

    static {
        OP_LIST.add(">=");
        OP_LIST.add(">");
        OP_LIST.add("=");
        OP_LIST.add("<=");
        OP_LIST.add("<");
        OP_LIST.add("!=");
    }

    /**
     * Runs at most one request-specific checker, chosen by instanceof in the order below, then
     * also runs HistoryDataReqCheck when the object is a HistoryDataReq. A type matched above is
     * therefore checked twice if it also extends HistoryDataReq. Types not listed pass without a
     * specific check. The argument must be non-null, since getClass is called on it
     * unconditionally.
     */
    public static void checkSpecialCharacters(Object object) throws ServiceException {
        if (object instanceof PeakUtilizationOfASGReq) {
            new PeakUtilizationOfASGReqCheck().checkParameter(object);
        } else if (object instanceof ExportHisDataReq) {
            new ExportHisDataReqCheck().checkParameter(object);
        } else if (object instanceof LTEBaseStationTrafficReq) {
            new LTEBaseStationTrafficReqCheck().checkParameter(object);
        } else if (object instanceof PWTrailOfTopSpeedReq) {
            new PWTrailOfTopSpeedReqCheck().checkParameter(object);
        } else if (object instanceof ExportGroupReportsReq) {
            new ExportGroupReportsReqChecker().checkParameter(object);
        }
        Class<?> superClass = object.getClass().getSuperclass();
        if (object instanceof HistoryDataReq || (superClass != null && HistoryDataReq.class.isAssignableFrom(superClass))) {
            new HistoryDataReqCheck().checkParameter(object);
        }
    }

    /**
     * Applies the pattern with the default 512-character limit.
     */
    public static void checkString(String pattern, String value) throws ServiceException {
        checkString(pattern, value, VALUE_AMX_LENGTH);
    }

    /**
     * A null value is accepted. Otherwise the whole value must match the pattern, since
     * Pattern.matches anchors both ends, and be at most maxLength chars. With
     * SPECIAL_SYMBOLS_PATTERN an empty string fails because the character class is quantified with
     * +. A failure logs the value and throws ServiceException with code 1000006 and status 400.
     */
    public static void checkString(String pattern, String value, int maxLength) throws ServiceException {
        if (value == null) {
            return;
        }
        if (value.length() > maxLength || !Pattern.matches(pattern, value)) {
            LOGGER.error("check string {} for patter {} ", value, pattern);
            throw new ServiceException("1000006", 400);
        }
    }

    /**
     * Rewrites in place each qualifying condition into a bound or range half a unit of the last
     * decimal place away from the given number. Example with precision 2: "= 1.23" becomes ">=
     * 1.225" plus a right operand "< 1.235", and "= -1.23" becomes "> -1.235" and "<= -1.225". The
     * argument must be non-null; a null or empty condition list is a no-op.
     */
    public static void iConditionPrecisionCheck(QueryConditionDto queryCondigitionDto) {
        List<XCondition> iConditions = queryCondigitionDto.getIcondition();
        if (iConditions == null || iConditions.isEmpty()) {
            return;
        }
        for (XCondition iCondition : iConditions) {
            if (!checkICondition(iCondition)) {
                continue;
            }
            Integer precision = iCondition.getPrecision();
            ConditionDto condition = iCondition.getCondition();
            Object leftOpObject = condition.getLeftOpObject();
            // Round-trips through JSON to get a String-valued map; this new map is what the
            // setters below store back with setLeftOpObject.
            Map<String, String> leftOpMap = JsonUtil.fromJson(JsonUtil.toJson(leftOpObject), new OpMap());
            String rightOpObj = leftOpMap.get(RIGHT_OP_OBJ);
            String op = leftOpMap.get(OPERATOR);
            // Counts digits after the last dot: "1.23" gives 2 and "5" gives 0. A number written
            // with a different number of decimals than precision is left untouched.
            int decimalLength = rightOpObj.lastIndexOf('.') == -1 ? 0 : rightOpObj.substring(rightOpObj.lastIndexOf('.') + 1).length();
            if (decimalLength != precision) {
                continue;
            }
            String leftValue = getLeftValue(rightOpObj, precision);
            String rightValue = getRightValue(rightOpObj, precision);
            // The sign is read from the raw text, so a leading '+' counts as positive.
            boolean isPositive = !rightOpObj.startsWith("-");
            // For equality only the bounds change and the condition's own operator is kept. The !=
            // branch below switches it to || to express the complement, e.g. x < 1.225 || x >=
            // 1.235.
            if ("=".equals(op.trim())) {
                if (isPositive) {
                    setPositiveLeftAndRightOpObject(condition, leftOpMap, leftValue, rightValue);
                } else {
                    setNegativeLeftAndRightOpObject(condition, leftOpMap, leftValue, rightValue);
                }
            } else if ("!=".equals(op.trim())) {
                if (isPositive) {
                    setPositiveNotEqualLeftAndRightOpObject(condition, leftOpMap, leftValue, rightValue);
                } else {
                    setNegativeNotEqualLeftAndRightOpObject(condition, leftOpMap, leftValue, rightValue);
                }
            } else if (">=".equals(op.trim()) || ">".equals(op.trim())) {
                if (isPositive) {
                    setPositiveGreaterLeftAndRightOpObject(condition, leftOpMap, leftValue);
                } else {
                    setNegativeGreaterLeftAndRightOpObject(condition, leftOpMap, leftValue);
                }
            } else if (isPositive) {
                setPositiveLessLeftAndRightOpObject(condition, leftOpMap, rightValue);
            } else {
                setNegativeLessLeftAndRightOpObject(condition, leftOpMap, rightValue);
            }
        }
    }

    /**
     * Accepts a condition only when precision, operator and left operand are present and the left
     * operand is a Map. Its op must also be a listed operator after trimming, and its right_op_obj
     * a non-empty numeric string.
     */
    private static boolean checkICondition(XCondition iCondition) {
        Integer precision = iCondition.getPrecision();
        if (precision == null) {
            return false;
        }
        ConditionDto condition = iCondition.getCondition();
        if (condition == null || condition.getOperator() == null || condition.getLeftOpObject() == null) {
            return false;
        }
        Object leftOpObject = condition.getLeftOpObject();
        if (!(leftOpObject instanceof Map)) {
            return false;
        }
        Map<String, String> leftOpMap = JsonUtil.fromJson(JsonUtil.toJson(leftOpObject), new OpMap());
        String op = leftOpMap.get(OPERATOR);
        String rightOpObj = leftOpMap.get(RIGHT_OP_OBJ);
        return !StringUtils.isEmpty(op) && OP_LIST.contains(op.trim()) && !StringUtils.isEmpty(rightOpObj) && isNumeric(rightOpObj);
    }

    private static void setNegativeLeftAndRightOpObject(ConditionDto condition, Map<String, String> leftOpMap, String leftValue, String rightValue) {
        leftOpMap.put(OPERATOR, ">");
        leftOpMap.put(RIGHT_OP_OBJ, leftValue);
        condition.setLeftOpObject(leftOpMap);
        Map<String, String> rightOpMap = new HashMap<>();
        rightOpMap.put(LEFT_OP_OBJ, null);
        rightOpMap.put(OPERATOR, "<=");
        rightOpMap.put(RIGHT_OP_OBJ, rightValue);
        condition.setRightOpObject(rightOpMap);
    }

    private static void setPositiveLeftAndRightOpObject(ConditionDto condition, Map<String, String> leftOpMap, String leftValue, String rightValue) {
        leftOpMap.put(OPERATOR, ">=");
        leftOpMap.put(RIGHT_OP_OBJ, leftValue);
        condition.setLeftOpObject(leftOpMap);
        Map<String, String> rightOpMap = new HashMap<>();
        rightOpMap.put(LEFT_OP_OBJ, null);
        rightOpMap.put(OPERATOR, "<");
        rightOpMap.put(RIGHT_OP_OBJ, rightValue);
        condition.setRightOpObject(rightOpMap);
    }

    private static void setNegativeNotEqualLeftAndRightOpObject(ConditionDto condition, Map<String, String> leftOpMap, String leftValue, String rightValue) {
        leftOpMap.put(OPERATOR, "<=");
        leftOpMap.put(RIGHT_OP_OBJ, leftValue);
        condition.setLeftOpObject(leftOpMap);
        condition.setOperator("||");
        Map<String, String> rightOpMap = new HashMap<>();
        rightOpMap.put(LEFT_OP_OBJ, null);
        rightOpMap.put(OPERATOR, ">");
        rightOpMap.put(RIGHT_OP_OBJ, rightValue);
        condition.setRightOpObject(rightOpMap);
    }

    private static void setPositiveNotEqualLeftAndRightOpObject(ConditionDto condition, Map<String, String> leftOpMap, String leftValue, String rightValue) {
        leftOpMap.put(OPERATOR, "<");
        leftOpMap.put(RIGHT_OP_OBJ, leftValue);
        condition.setLeftOpObject(leftOpMap);
        condition.setOperator("||");
        Map<String, String> rightOpMap = new HashMap<>();
        rightOpMap.put(LEFT_OP_OBJ, null);
        rightOpMap.put(OPERATOR, ">=");
        rightOpMap.put(RIGHT_OP_OBJ, rightValue);
        condition.setRightOpObject(rightOpMap);
    }

    /**
     * For negative numbers both > and >= become > leftValue: ">= -1.23" turns into "> -1.235".
     */
    private static void setNegativeGreaterLeftAndRightOpObject(ConditionDto condition, Map<String, String> leftOpMap, String leftValue) {
        leftOpMap.put(OPERATOR, ">");
        leftOpMap.put(RIGHT_OP_OBJ, leftValue);
        condition.setLeftOpObject(leftOpMap);
    }

    /**
     * Keeps the original > or >= and lowers the bound: ">= 1.23" becomes ">= 1.225".
     */
    private static void setPositiveGreaterLeftAndRightOpObject(ConditionDto condition, Map<String, String> leftOpMap, String leftValue) {
        leftOpMap.put(RIGHT_OP_OBJ, leftValue);
        condition.setLeftOpObject(leftOpMap);
    }

    /**
     * Keeps < or <= and moves the bound toward zero: "<= -1.23" becomes "<= -1.225".
     */
    private static void setNegativeLessLeftAndRightOpObject(ConditionDto condition, Map<String, String> leftOpMap, String rightValue) {
        leftOpMap.put(RIGHT_OP_OBJ, rightValue);
        condition.setLeftOpObject(leftOpMap);
    }

    /**
     * Both < and <= become < rightValue: "<= 1.23" turns into "< 1.235".
     */
    private static void setPositiveLessLeftAndRightOpObject(ConditionDto condition, Map<String, String> leftOpMap, String rightValue) {
        leftOpMap.put(OPERATOR, "<");
        leftOpMap.put(RIGHT_OP_OBJ, rightValue);
        condition.setLeftOpObject(leftOpMap);
    }

    /**
     * Lower edge of the interval. For a positive value it subtracts one unit of the last decimal
     * place and appends 5: "1.23" with precision 2 gives 1.22 and then "1.225"; "5" with precision
     * 0 gives 4 and then "4.5". When the difference is not above zero ("0.01" with precision 2),
     * the value is returned unchanged. For a negative value 5 is appended directly, which moves it
     * away from zero: "-1.23" becomes "-1.235".
     */
    private static String getLeftValue(String value, int precision) {
        boolean isPositive = !value.startsWith("-");
        if (isPositive) {
            // BigDecimal divide without a MathContext is fine here because 1/10^precision has an
            // exact decimal result, e.g. 0.01 for precision 2.
            BigDecimal subtract = new BigDecimal(value).subtract(BigDecimal.ONE.divide(BigDecimal.valueOf(Math.pow(NUM_10, precision))));
            if (subtract.compareTo(BigDecimal.ZERO) > 0) {
                // With precision 0 the value has no dot, so one is added before the 5.
                return subtract.toString() + ((precision == 0) ? "." : "") + NUM_5;
            }
            return value;
        }
        return value + ((precision == 0) ? "." : "") + NUM_5;
    }

    /**
     * Upper edge, the mirror of getLeftValue. Positive values get 5 appended ("1.23" becomes
     * "1.235"). Negative values get one unit added toward zero and then 5 ("-1.23" gives -1.22 and
     * then "-1.225"); if that sum is not below zero, the value is returned unchanged.
     */
    private static String getRightValue(String value, int precision) {
        boolean isPositive = !value.startsWith("-");
        if (isPositive) {
            return value + ((precision == 0) ? "." : "") + NUM_5;
        }
        BigDecimal add = new BigDecimal(value).add(BigDecimal.ONE.divide(BigDecimal.valueOf(Math.pow(NUM_10, precision))));
        if (add.compareTo(BigDecimal.ZERO) < 0) {
            return add.toString() + ((precision == 0) ? "." : "") + NUM_5;
        }
        return value;
    }

    /**
     * Optional sign, then optional digits and a dot, ending in at least one digit: accepts "-3",
     * "1.5" and ".5", rejects "1." and exponent forms. Input is NFKC-normalized only for this
     * test, so compatibility forms such as full-width characters are checked as their plain
     * equivalents.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*[\\.]?[0-9]+$");
        Matcher num = pattern.matcher(Normalizer.normalize(str, Normalizer.Form.NFKC));
        return num.matches();
    }

    /**
     * TypeReference subclass that captures Map<String, String> so JsonUtil can deserialize to that
     * generic type.
     */
    private static class OpMap extends TypeReference<Map<String, String>> {
    }
}

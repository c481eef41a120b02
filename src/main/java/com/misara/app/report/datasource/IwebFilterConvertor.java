/*
 * Turns a report's list of GCondition filter trees into one history-query Condition: a flat list
 * of Expression leaves plus a criteria string that refers to leaf ids joined with and/or and
 * parentheses. convertIwebFilter calls convertFilterDesc, which walks the top-level conditions;
 * the recursive convertCondition descends into left and right operand maps, and each leaf becomes
 * an Expression through getExpression and getOperType. One expression list is passed down the
 * recursion and filled depth-first, left before right. Operators on the incoming ConditionDto
 * objects are rewritten in place.
 */
package com.misara.app.report.datasource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.historydata.OperationType;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.sdk.json.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IwebFilterConvertor {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(IwebFilterConvertor.class);
    /**
     * Maps the operator text "==" to the numeric Equal operation; filled once in the static block.
     */
    private static final Map<String, OperationType> NUMBEROPERMAP = new HashMap<>();

    static {
        NUMBEROPERMAP.put("==", Operation.NumberOper.Equal);
    }

    public IwebFilterConvertor() {
    }

    /**
     * Leaves are always resolved against Operation.StringOper; gives null when there are no
     * conditions or none yields a criteria term.
     */
    public Condition convertIwebFilter(QueryConditionDto reportReq) {
        Condition iwebFilters = convertFilterDesc(reportReq.getGcondition(), Operation.StringOper.class);
        if (null == iwebFilters) {
            return null;
        }
        JSONParser.log("filter convert result:", iwebFilters);
        return iwebFilters;
    }

    private <T extends Enum<T> & OperationType> Condition convertFilterDesc(List<GCondition> conditions, Class<T> operationEnum) {
        if (Util.isNullOrEmpty(conditions)) {
            return null;
        } else {
            Condition desc = null;
            // Collects the criteria terms of the top-level conditions, while every leaf Expression
            // goes into the shared expressions list.
            StringBuilder cateria = new StringBuilder();
            List<Expression> expressions = new ArrayList<>();
            Iterator<GCondition> conditionIterator = conditions.iterator();

            while(true) {
                while(conditionIterator.hasNext()) {
                    GCondition condition = conditionIterator.next();
                    String conditionExp = this.convertCondition(condition, expressions, operationEnum);
                    if (!Util.isNullOrEmpty(conditionExp)) {
                        // The separator goes in only after a first term exists, e.g. terms "a_m"
                        // and "(b_l_m or b_r_m)" give "a_m and (b_l_m or b_r_m)".
                        if (!Util.isNullOrEmpty(cateria.toString())) {
                            //做横向的筛选，and
                            cateria.append(" ").append(Operation.FieldOper.and.toString()).append(" ");
                        }

                        cateria.append(conditionExp);
                    }
                }

                // A Condition is built only when some term was produced, so with no term the
                // method gives null.
                if (!Util.isNullOrEmpty(cateria.toString())) {
                    desc = new Condition();
                    desc.setCondList(expressions);
                    desc.setCriteria(cateria.toString());
                }

                return desc;
            }
        }
    }

    private <T extends Enum<T> & OperationType> String convertCondition(GCondition condition, List<Expression> expression, Class<T> operationEnum) {
        // A condition with no ConditionDto or a blank operator contributes "" and is skipped by
        // the caller.
        ConditionDto reportCondition = condition.getCondition();
        if (reportCondition != null && !Util.isNullOrEmpty(reportCondition.getOperator())) {
            String reportCondiName = condition.getName();
            String fieldId = condition.getId();
            return this.convertCondition(expression, operationEnum, reportCondition, reportCondiName, fieldId);
        } else {
            return "";
        }
    }

    /**
     * Returns the criteria text for one node: a leaf's id, or the parenthesized combination of its
     * children's texts, adding each leaf Expression to the shared list as a side effect.
     */
    @SuppressWarnings("unchecked")
    private <T extends Enum<T> & OperationType> String convertCondition(List<Expression> expression, Class<T> operationEnum, ConditionDto reportCondition, String baseCondiName, String fieldId) {
        Expression ownExp = null;
        String rightConditionID;
        if (reportCondition == null) {
            return "";
        }
        // Normalizes "&&" and "||" to "and" and "or" on the DTO itself, so the criteria carries
        // those words and isAtomCondition sees them.
        if ("&&".equals(reportCondition.getOperator())) {
            reportCondition.setOperator("and");
        } else if ("||".equals(reportCondition.getOperator())) {
            reportCondition.setOperator("or");
        }

        // Leaf ids get "_m" appended, e.g. name "speed" gives "speed_m"; if getExpression yields
        // null for an unsupported operator, control falls through to the operand maps.
        if (this.isAtomCondition(reportCondition)) {
            ownExp = this.getExpression(baseCondiName + CondiNameSuffix.ATOM.value(), fieldId, reportCondition, operationEnum);
            if (ownExp != null) {
                expression.add(ownExp);
                return ownExp.getId();
            }
        }

        Object leftObject = reportCondition.getLeftOpObject();
        Object rightObject = reportCondition.getRightOpObject();
        StringBuffer result = new StringBuffer();
        // Only Map operands are recursed into, each level appending "_l" or "_r" to the name, so a
        // left leaf under "f" gets the id "f_l_m".
        if (leftObject instanceof Map) {
            String leftConditionID = this.convertCondition(expression, operationEnum, this.getDto((Map)leftObject), baseCondiName + CondiNameSuffix.LEFT.value(), fieldId);
            result.append(leftConditionID);
        }

        if (rightObject instanceof Map) {
            rightConditionID = this.convertCondition(expression, operationEnum, this.getDto((Map)rightObject), baseCondiName + CondiNameSuffix.RIGHT.value(), fieldId);
            // The right side is appended only when the right subtree produced an id; the operator
            // only when the left side produced one too.
            if (!Util.isNullOrEmpty(rightConditionID)) {
                if (result.length() > 0) {
                    result.append(" ").append(reportCondition.getOperator()).append(" ");
                }
                result.append(rightConditionID);
            }
        }

        // Combined nodes are wrapped in parentheses, e.g. "(f_l_m and f_r_m)"; an empty result
        // stays "" so the caller skips it.
        String resultStr = result.toString();
        if (!Util.isNullOrEmpty(resultStr)) {
            resultStr = "(" + resultStr + ")";
        }

        return resultStr;
    }

    /**
     * Any operator that Util.getEnum cannot find in Operation.FieldOper counts as a leaf; the
     * earlier rewrite lets "&&" be looked up as "and".
     */
    private boolean isAtomCondition(ConditionDto reportCondition) {
        return Util.getEnum(Operation.FieldOper.class, reportCondition.getOperator()) == null;
    }

    /**
     * Rebuilds a ConditionDto from a raw Map through a Jackson write and read; on IOException it
     * logs and gives null, which makes that branch contribute "".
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
     * Builds one leaf Expression with the given id, or gives null and logs a warning when
     * getOperType finds no operation for the operator.
     */
    private <T extends Enum<T> & OperationType> Expression getExpression(String conditionID, String fieldId, ConditionDto dtoObj, Class<T> operationEnum) {
        Expression exp = null;
        if (dtoObj != null) {
            ConditionDto dto = dtoObj;
            String operator = dto.getOperator();
            OperationType type = this.getOperType(operationEnum, operator);
            if (type != null) {
                exp = new Expression();
                exp.setId(conditionID);
                // A string left operand names the field; otherwise the GCondition id is used.
                if (null != dtoObj.getLeftOpObject() && dtoObj.getLeftOpObject() instanceof String) {
                    exp.setName((String) dtoObj.getLeftOpObject());
                } else {
                    exp.setName(fieldId);
                }

                if ("is".equals(operator)) {
                    exp.setOperator("is");
                } else {
                    exp.setOperator(type.toString());
                }

                // For "in", the right operand's JSON array becomes a parenthesized list with
                // single quotes, e.g. ["a","b"] gives ('a','b'); other operators take the right
                // operand's text through the type's getValueEx.
                if ("in".equals(operator)) {
                    exp.setValue(JsonUtil.toJson(dto.getRightOpObject()).replace("[", "(").replace("]", ")").replace("\"", "'"));
                } else {
                    exp.setValue(type.getValueEx(String.valueOf(dto.getRightOpObject())));
                }
            } else {
                LOGGER.warn("[Commoninfo]: type is unsupported, fieldId:{}, operator:{}", fieldId, operator);
            }
        }

        return exp;
    }

    /**
     * Operators starting with "==" and the operator "is" are both looked up as "=", then
     * Util.getEnum resolves the text within operationEnum.
     */
    private <T extends Enum<T> & OperationType> OperationType getOperType(Class<T> operationEnum, String operator) {
        OperationType result = null;
        String tmpOp = operator;
        if (operator != null && !operator.isEmpty() && (operator.indexOf("==") == 0 || "is".equals(operator)) ) {
            tmpOp = "=";
        }

        if (operationEnum.isInstance(Operation.NumberOper.class)) {
            result = NUMBEROPERMAP.get(tmpOp);
        }

        if (result == null) {
            result = (OperationType)Util.getEnum(operationEnum, tmpOp);
        }

        return result;
    }

    /**
     * Suffixes appended to the condition name at each recursion level to form unique expression
     * ids.
     */
    private static enum CondiNameSuffix {
        ATOM("_m"),
        LEFT("_l"),
        RIGHT("_r"),
        EXT("_e");

        private final String suffix;

        public String value() {
            return this.suffix;
        }

        private CondiNameSuffix(String suffix) {
            this.suffix = suffix;
        }
    }
}

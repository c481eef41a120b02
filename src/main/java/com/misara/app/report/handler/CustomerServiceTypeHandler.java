/*
 * Adds "like" conditions on field 1023 to a history-data request, one per pattern configured for a
 * customer service type. The constructor fixes the service type. getCustomerServiceType turns it
 * into a list of patterns: it reads a comma-separated value from PropertyMgr and falls back to a
 * built-in default table. addCustomerServiceTypeFilter appends one expression per pattern to the
 * request's inventory condition and ties them together in its criteria as an OR group.
 */
package com.misara.app.report.handler;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.app.report.util.PropertyMgr;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceTypeHandler {
    private static final Logger logger = OssLogFactory.getLog(CustomerServiceTypeHandler.class);

    /**
     * Built-in fallback patterns keyed by service type; static, so every instance shares it, and
     * it is refilled on each getDefaultServiceType call.
     */
    private static Map<String, String> defaultServiceType = new HashMap<>();

    /**
     * Used as the key for both the PropertyMgr lookup and the default table.
     */
    private String serviceType = null;

    /**
     * 需要在报表预处理XML里面添加变量条件 1023 包含
     */
    public void addCustomerServiceTypeFilter(HistoryDataReq hisDataReq, String expressionId) {
        if (null == hisDataReq || null == hisDataReq.getFilter() || null == hisDataReq.getFilter()
                .getInvFilter()) {
            logger.warn("[CustomerServiceTypeHandler] req filter is null");
            return;
        }
        // A service type with no configured value and no default entry yields an empty list, so
        // the request is left unchanged.
        List<String> customerServiceTypes = getCustomerServiceType();
        if (customerServiceTypes.isEmpty()) {
            logger.warn("[CustomerServiceTypeHandler] not include the serviceType : {}", serviceType);
            return;
        }
        Condition invCondition = hisDataReq.getFilter().getInvFilter();
        List<Expression> invConditionList = invCondition.getCondList();

        StringBuilder tempCriteria1023 = new StringBuilder();
        tempCriteria1023.append("(");
        for (int i = 0; i < customerServiceTypes.size(); i++) {
            String customerServiceType = customerServiceTypes.get(i);
            Expression expression = new Expression();
            // Ids are numbered by position, so two patterns give Condition1023_0 and
            // Condition1023_1, and the group built below becomes (Condition1023_0 or
            // Condition1023_1).
            String id = "Condition1023_" + i;
            String name = "1023";
            String operator = "like";
            // Patterns keep their own % wildcards; the value is only wrapped in single quotes.
            String value = "'" + customerServiceType + "'";
            expression.setId(id);
            expression.setName(name);
            expression.setOperator(operator);
            expression.setValue(value);
            invConditionList.add(expression);

            tempCriteria1023.append(id);
            if (i < customerServiceTypes.size() - 1) {
                tempCriteria1023.append(" ");
                tempCriteria1023.append("or");
                tempCriteria1023.append(" ");
            }
        }
        tempCriteria1023.append(")");
        // Without an expression id the OR group is added as new criteria; otherwise every
        // occurrence of that id in the existing criteria text is replaced by the group.
        if (null == expressionId || expressionId.isEmpty()) {
            invCondition.addCriteria(tempCriteria1023.toString());
        } else {
            String criteria = invCondition.getCriteria();
            String newCriteria = criteria.replace(expressionId, tempCriteria1023.toString());
            invCondition.setCriteria(newCriteria);
        }

    }

    /**
     * Any key other than the six below returns null.
     */
    private static String getDefaultServiceType(String serviceType) {
        defaultServiceType.put("2G", "2G");
        defaultServiceType.put("3G", "3G");
        defaultServiceType.put("LTE", "%LTE%");
        defaultServiceType.put("groupCustomer", "%集%");
        defaultServiceType.put("homeBandwidth", "%家%,%OLT%");
        defaultServiceType.put("networkManagement", "网管");
        return defaultServiceType.get(serviceType);
    }

    private List<String> getCustomerServiceType() {
        List<String> customServiceTypeList = new ArrayList<>();
        // A configured value for the service type takes precedence over the built-in default.
        String customServiceTypes =
                PropertyMgr.getInstance().getConfigValue(serviceType, getDefaultServiceType(serviceType));
        if (customServiceTypes == null || customServiceTypes.isEmpty()) {
            return customServiceTypeList;
        }
        logger.info("[CustomerServiceTypeHandler] customServiceTypes is : {}", customServiceTypes);
        if (!customServiceTypes.contains(",")) {
            customServiceTypeList.add(customServiceTypes);
            return customServiceTypeList;
        }
        // Entries are not trimmed, so a space after a comma becomes part of the pattern;
        // Arrays.asList returns a fixed-size list.
        String[] customServiceTypeArr = customServiceTypes.split(",");
        customServiceTypeList = Arrays.asList(customServiceTypeArr);
        return customServiceTypeList;
    }

    public CustomerServiceTypeHandler(String serviceType) {
        this.serviceType = serviceType;
    }

}

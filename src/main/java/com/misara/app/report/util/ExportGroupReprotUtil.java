/*
 * Restricts group report export requests to the calling user's city. addAreaFilter looks up the
 * city from the HTTP request and, for each request in the batch, resolves the area property id for
 * the request's resource type. It then appends to that request's inventory filter the criteria
 * "(<id>_l_m or <id>_r_m)" plus the two expressions those ids name. Area property ids are cached
 * per type in a map shared by all callers, and the requests are changed in place.
 */
package com.misara.app.report.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.sysconfig.module.util.ModelSrvUtil;
import com.misara.website.app.report.service.impl.RegionService;
import com.misara.website.app.report.service.inf.IRegionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public final class ExportGroupReprotUtil {
    private static final IRegionService REGION_SERVICE = new RegionService();
    /**
     * Cache from resource type string to area property id; entries are never removed, so a type's
     * id is fetched from the model service only on a cache miss.
     */
    private static final Map<String, String> CASH_TYPE_AREA2_PROPERTY = new ConcurrentHashMap();
    private static final String LEFT_AREA_CRITERIA_SUFFIX = "_l_m";
    private static final String RIGHT_AREA_CRITERIA_SUFFIX = "_r_m";

    private ExportGroupReprotUtil() {
    }

    public static void addAreaFilter(ExportGroupReportsReq exportGroupReportsReq, HttpContext httpContext) throws ServiceException {
        String cityName = REGION_SERVICE.getUserCityName(httpContext.getHttpServletRequest());
        // No city means no restriction: the requests are returned untouched.
        if (StringUtils.isEmpty(cityName)) {
            return;
        } else {
            List<ExportGroupReportReq> reqList = exportGroupReportsReq.getReqList();
            if (CollectionUtils.isEmpty(reqList)) {
                return;
            } else {
                for (ExportGroupReportReq exportGroupReportReq : reqList) {
                    addQueryCondition(exportGroupReportReq, cityName);
                }

            }
        }
    }

    public static String getAreaProperty(ExportGroupReportReq exportGroupReportReq) {
        String restType = exportGroupReportReq.getType();
        // The type must be a numeric string, since a cache miss parses it with Integer.parseInt.
        String cashAreaProperty = CASH_TYPE_AREA2_PROPERTY.get(String.valueOf(restType));
        if (cashAreaProperty == null) {
            int areaPropertyId = ModelSrvUtil.getInstance().getAreaProperty(Integer.parseInt(restType));
            CASH_TYPE_AREA2_PROPERTY.put(restType, String.valueOf(areaPropertyId));
            cashAreaProperty = String.valueOf(areaPropertyId);
        }

        return cashAreaProperty;
    }

    /**
     * Creates the Filter and its inventory Condition when missing, so a request without any filter
     * gains one.
     */
    private static void addQueryCondition(ExportGroupReportReq exportGroupReportReq, String cityName) {
        String areaProperty = getAreaProperty(exportGroupReportReq);
        List<Expression> expressionList = getAreaExpression(cityName, areaProperty);
        if (CollectionUtils.isEmpty(expressionList)) {
            return;
        } else {
            Filter filter = exportGroupReportReq.getFilter();
            if (filter == null) {
                filter = new Filter();
                exportGroupReportReq.setFilter(filter);
            }

            Condition invFilter = filter.getInvFilter();
            if (invFilter == null) {
                invFilter = new Condition();
                filter.setInvFilter(invFilter);
            }

            addQueryCriteria(invFilter, areaProperty);
            invFilter.addCondition(expressionList);
        }
    }

    private static void addQueryCriteria(Condition invFilter, String areaPropertyId) {
        StringBuilder areaCriteria = new StringBuilder();
        // For area property 15 this adds (15_l_m or 15_r_m), naming the two expressions built by
        // getAreaExpression; how it joins existing criteria depends on Condition.addCriteria.
        areaCriteria.append("(").append(areaPropertyId).append("_l_m").append(" ").append("or").append(" ").append(areaPropertyId).append("_r_m").append(")");
        invFilter.addCriteria(areaCriteria.toString());
    }

    private static List<Expression> getAreaExpression(String area, String areaProperty) {
        List<Expression> expressionList = new ArrayList(3);
        if (StringUtils.isEmpty(area)) {
            return expressionList;
        } else {
            String leftId = areaProperty + "_l_m";
            // The left expression matches the property containing the city name, e.g. like %X%,
            // and the right one matches rows whose property is null, so either a matching or an
            // empty area passes.
            Expression leftExpression = createExpression(leftId, "%" + area + "%", areaProperty, "like");
            expressionList.add(leftExpression);
            String rightId = areaProperty + "_r_m";
            Expression rightExpression = createExpression(rightId, "null", areaProperty, "is");
            expressionList.add(rightExpression);
            return expressionList;
        }
    }

    private static Expression createExpression(String id, String value, String name, String operator) {
        Expression expression = new Expression();
        expression.setId(id);
        expression.setValue(value);
        expression.setName(name);
        expression.setOperator(operator);
        return expression;
    }
}

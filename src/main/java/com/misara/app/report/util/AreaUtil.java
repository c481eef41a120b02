/*
 * Adds city filters to report queries held in three shapes: a pie-chart condition whose filter is
 * JSON text, a HistoryDataReq, and a raw JSON query string. A city filter is a like expression
 * with the city wrapped in percent wildcards. It goes into the condition list under an id that the
 * criteria string then names, so ids and criteria text must change together. The city comes from a
 * thread-local on a passed region service, from the HTTP request through REGION_SERVICE, or from
 * the caller. The addEmptyCityCondition pair instead adds an is-not-null condition chosen by
 * resource type.
 */
package com.misara.app.report.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.website.app.report.service.impl.RegionService;
import com.misara.website.app.report.service.inf.IRegionService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AreaUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(AreaUtil.class);

    /**
     * Used by addAreaFilterInQueryReq; setAreaExpression reads the city from the service its
     * caller passes instead.
     */
    private static final IRegionService REGION_SERVICE = new RegionService();

    private AreaUtil() {
    }

    /**
     * Returns null when the thread-local city is null or empty. Example: areaID "1101" and city
     * "X" give one expression with id "1101_l_m", operator like and value "'%X%'".
     */
    public static List<Expression> setAreaExpression(IRegionService regionService, String areaID) {
        String city = regionService.getCityNameThreadLocal();
        LOGGER.error("The city for filter is {} ", city);
        if (StringUtils.isEmpty(city)) {
            return null;
        }

        return getExpressions(areaID, city, true);
    }


    /**
     * needMarks picks between a value in single quotes, used by setAreaExpression, and a bare
     * pattern, used by pieConditionAddAreaFilter. The returned list holds just the like
     * expression, with id areaID plus "_l_m".
     */
    private static List<Expression> getExpressions(String areaID, String city, boolean needMarks) {
        String leftId = areaID + "_l_m";
        Expression expressionArea = new Expression();
        expressionArea.setId(leftId);
        expressionArea.setName(areaID);
        if (needMarks) {
            expressionArea.setValue("'%" + city + "%'");
        } else {
            expressionArea.setValue("%" + city + "%");
        }
        expressionArea.setOperator("like");

        String rightId = areaID + "_r_m";
        Expression secondExpression = new Expression();
        secondExpression.setId(rightId);
        secondExpression.setName(areaID);
        secondExpression.setOperator("is");
        secondExpression.setValue("null");
        LOGGER.warn("rightExpressionArea is {}", JsonUtil.toJson(secondExpression));

        List<Expression> areaExp = new ArrayList<>(1);
        areaExp.add(expressionArea);

        return areaExp;
    }


    /**
     * 对饼状图的条件进行修改，添加地市过滤条件
     *
     * @param pieQueryCondition 饼状图的查询条件
     * @param area              地市
     * @param areaID            地市对应的字段id
     */
    public static void pieConditionAddAreaFilter(PieQueryCondition pieQueryCondition, String area, String areaID) {
        //构建过滤
        List<Expression> areaExp = getExpressions(areaID, area, false);
        // The filter lives as JSON text, so it is parsed, changed and serialized again; the
        // condition sees nothing until setFilter stores the new text.
        String filterStr = pieQueryCondition.getFilter();
        Filter filter = (Filter) JsonUtil.fromJson(filterStr, Filter.class);
        Condition invFilter = filter.getInvFilter();
        //如果invFilter为null,就不需要过滤。
        if (Objects.isNull(invFilter)) {
            // With no invFilter the pie condition stays unchanged and gets no city filter.
            return;
        }

        invFilter.addCondition(areaExp);
        // This term names the id built by getExpressions, so changing the "_l_m" suffix in only
        // one place leaves the criteria pointing at no expression.
        invFilter.addCriteria(" (" + areaID + "_l_m)");
        filterStr = JsonUtil.toJson(filter);
        //重新设置原有条件，从而完成地市过滤
        pieQueryCondition.setFilter(filterStr);

    }

    /**
     * 设置地市条件
     *
     * @param hisDataReq    查询实体
     * @param areExpression 查询条件
     */
    public static void setAreaCondition(HistoryDataReq hisDataReq, Expression areExpression, String areaID) {
        // getFilter() and its invFilter are dereferenced without checks, so the request must
        // already carry both.
        LOGGER.error("Start to set condition and old filter is {}", hisDataReq.getFilter().toString());
        if (areExpression != null) {
            hisDataReq.getFilter().getInvFilter().getCondList().add(areExpression);
            // 设置criteria
            String criteria = hisDataReq.getFilter().getInvFilter().getCriteria();
            // The passed expression must have the id areaID plus "_m" for this term to refer to
            // it. Example: "a" with areaID "1101" becomes "a and 1101_m".
            criteria = criteria + " and " + areaID + "_m";
            hisDataReq.getFilter().getInvFilter().setCriteria(criteria);
        }
        LOGGER.error("New filter is {}", hisDataReq.getFilter().toString());
    }


    /**
     * 修改体验数据查询，增加城市的信息
     *
     * @param context  rest参数
     * @param queryReq 查询条件
     * @param areaID   属性名称
     * @return queryReq 修改后的查询条件
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException 自定义异常
     */
    public static String addAreaFilterInQueryReq(HttpContext context, String queryReq, String areaID)
        throws ServiceException {

        try {
            // Unlike setAreaExpression, this method takes the city from the HTTP request; an empty
            // city returns the input unchanged.
            String cityName = REGION_SERVICE.getUserCityName(context.getHttpServletRequest());
            if (StringUtils.isEmpty(cityName)) {
                return queryReq;
            }

            ObjectMapper objectMapper = new ObjectMapper();

            JsonNode queryContent = objectMapper.readTree(queryReq);
            if (queryContent == null) {
                LOGGER.error("report filter add area read  json error!");
                return queryReq;
            }

            // The filter may be top-level or nested in queryReq, and the top-level one wins when
            // both exist. Each missing node below returns the original string instead of failing.
            JsonNode queryReqStr = queryContent.get("queryReq");
            JsonNode filter = queryContent.get("filter");
            if (queryReqStr == null && filter == null) {
                LOGGER.error("report filter add area json queryReq is null!");
                filter = queryContent.get("filter");

                return queryReq;
            }
            if (filter == null) {
                filter = queryReqStr.get("filter");
            }
            if (filter == null) {
                LOGGER.error("report filter add area json filter is null!");

                return queryReq;
            }
            JsonNode invFilter = filter.get("invFilter");
            if (invFilter == null) {
                LOGGER.error("report filter add area json invFilter is null!");

                return queryReq;
            }

            JsonNode criteria = invFilter.get("criteria");
            JsonNode condList = invFilter.get("condList");

            if (criteria == null || condList == null) {
                LOGGER.error("report filter add area json criteria or condList is null!");

                return queryReq;
            }
            // 向criteria中添加过滤条件
            String criteriaStr = criteria.textValue();

            // Example: criteria "c1" and areaID "1101" give "c1 and 1101_m", naming the id of the
            // expression built below.
            criteriaStr = criteriaStr + " and " + areaID + "_m";

            ((ObjectNode) invFilter).put("criteria", criteriaStr);

            // 向conList中添加过滤条件
            Expression leftExpressionArea = new Expression();
            leftExpressionArea.setId(areaID + "_m");
            leftExpressionArea.setName(areaID);
            leftExpressionArea.setOperator("like");
            cityName = "%" + cityName + "%";
            leftExpressionArea.setValue(cityName);

            // The casts need invFilter to be a JSON object and condList a JSON array.
            JsonNode area2Cond = objectMapper.valueToTree(leftExpressionArea);

            ((ArrayNode) condList).add(area2Cond);

            return queryContent.toString();
        } catch (IOException e) {
            LOGGER.error("report filter add area json string read failed!");
            // Unparseable JSON is logged and the input returned, so the caller gets an unfiltered
            // query, not an exception.
            return queryReq;
        }


    }


    /**
     * The condition goes on the object from getFather(); req itself is returned for chaining.
     */
    public static OlapTableComReq addEmptyCityCondition(OlapTableComReq req) {
        addEmptyCityCondition(req.getFather());
        return req;
    }


    /**
     * Creates any missing filter, invFilter or condList, so this never fails on a bare request. A
     * null criteria becomes " filterEmptyCity ", and an existing one gets " and filterEmptyCity "
     * appended. A request without a type is returned unchanged.
     */
    public static HistoryDataReq addEmptyCityCondition(HistoryDataReq hisDataReq) {

        // Fliter
        Filter filter = hisDataReq.getFilter();
        if (filter == null) {
            filter = new Filter();
        }


        // invFilter
        Condition invFilter = filter.getInvFilter();
        if (invFilter == null) {
            invFilter = new Condition();
        }


        // condList
        List<Expression> condList = invFilter.getCondList();
        if (condList == null) {
            condList = new LinkedList<>();
        }

        //临时变量，方便区分过滤条件
        final String filterTempName = "filterEmptyCity";

        // The type is checked after missing objects are built but before any is attached, so a
        // null type leaves the request unchanged.
        Expression expression = getEmptyCityFilterExpression(hisDataReq.getType());
        if (expression == null) {
            return hisDataReq;
        }
        // A second call adds another expression and another criteria term with the same id.
        condList.add(expression);


        //critria
        String criteria = invFilter.getCriteria();
        if (criteria == null) {
            criteria = " " + filterTempName + " ";
        } else {
            criteria += " and " + filterTempName + " ";
        }


        //以下三步为装配查询实体
        invFilter.setCondList(condList);
        invFilter.setCriteria(criteria);
        filter.setInvFilter(invFilter);
        hisDataReq.setFilter(filter);
        return hisDataReq;
    }


    /**
     * Type "5012" selects name "1006"; every other non-null type, the three listed ones included,
     * selects "1101". The expression tests that field with is not null.
     */
    private static Expression getEmptyCityFilterExpression(String resType) {

        if (resType == null) {
            return null;
        }
        String area2Id = "";
        if ("5012".equals(resType)) {

            area2Id = "1006";
        } else if ("2030".equals(resType)) {
            area2Id = "1101";
        } else if ("1050".equals(resType)) {
            area2Id = "1101";
        } else if ("2020".equals(resType)) {
            area2Id = "1101";
        } else {
            area2Id = "1101";
        }

        Expression expression = new Expression();
        expression.setValue("null");
        expression.setOperator("is not");
        expression.setName(area2Id);
        //临时变量
        expression.setId("filterEmptyCity");
        return expression;
    }


}

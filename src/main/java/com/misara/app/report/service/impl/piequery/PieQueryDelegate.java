/*
 * Static entry point for pie-chart queries. isPieQueryRequest tells whether a query condition
 * carries a pie condition. getResult picks a SEGMENT or GROUP service by case-insensitive query
 * type and returns that service's query result. A null condition, a null type or an unknown type
 * is logged and yields null.
 */
package com.misara.app.report.service.impl.piequery;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;

/**
 * 饼图查询委托类
 */
public final class PieQueryDelegate {
    private static final OssLog LOGGER = OssLogFactory.getLogger(PieQueryDelegate.class);
    private static final String QUERY_TYPE_SEGMENT = "SEGMENT";
    private static final String QUERY_TYPE_GROUP = "GROUP";

    private PieQueryDelegate() {
    }

    /**
     * 是否是属于饼图的查询请求
     */
    public static boolean isPieQueryRequest(QueryConditionDto queryCondition) {
        if (queryCondition == null) {
            return false;
        }
        if (queryCondition.getPieCondition() == null) {
            return false;
        }
        return true;
    }

    /**
     * 返回饼图查询结果，目前统一支持为SEGMENT和GROUP两种查询方式
     */
    public static List<QueryResultDto> getResult(PieQueryCondition pieCondition, long startTime, long endTime, String period) {
        LOGGER.warn("report is a custom pie chart");
        if (pieCondition == null) {
            LOGGER.error("invalid piecondition");
            return null;
        }
        if (pieCondition.getQueryType() == null) {
            LOGGER.error("invalid pie query type");
            return null;
        }
        PieQueryService queryService;
        // Segment mode's query returns null, so only GROUP requests produce data.
        if (pieCondition.getQueryType().equalsIgnoreCase(QUERY_TYPE_SEGMENT)) {
            queryService = new PieSegmentQueryService(pieCondition, startTime, endTime, period);
        } else if (pieCondition.getQueryType().equalsIgnoreCase(QUERY_TYPE_GROUP)) {
            queryService = new PieGroupQueryService(pieCondition, startTime, endTime, period);
        } else {
            LOGGER.error("invalid pie query type");
            return null;
        }
        return queryService.query();
    }
}

package com.misara.app.report.service.inf;

import java.util.Map;

/**
 * 聚合指标查询服务
 */
public interface IAggregationSAO {
    /**
     * 根据资源和聚合指标ID查询出指标对应的最大值、平均值、最小值
     * @param resId
     * @param indicatorIds
     * @return
     */
    Map<String, String> getIndicatorAggregationByResType(String resId, String[] indicatorIds);
}

package com.huawei.nce.reportservice.handler;

import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;

import java.util.List;
import java.util.Map;

/**
 * report handler interface
 *
 */
public interface QueryHandler {
    /**
     * query data
     *
     * @param queryParam queryParam
     * @return ResultBO<List<Map<String, Object>>>
     */
    ResultBO<List<Map<String, Object>>> doQuery(QueryBO queryParam);

}

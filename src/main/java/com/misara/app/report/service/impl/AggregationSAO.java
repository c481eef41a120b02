/*
 * Asks a remote metadata REST endpoint for the metric configuration of one solution and a set of
 * resource types, and turns it into a map from metric id to group aggregation function. The
 * request body has the shape {"resources":[{"solution":...,"measurableTypes":[...]}]}. Only the
 * first solution config and its first resource are read. The result is an empty map when nothing
 * comes back and null when the call fails with ServiceException.
 */
package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.resource.pojo.MetricConfigVo;
import com.misara.app.report.resource.pojo.SolutionConfigVo;
import com.misara.app.report.service.inf.IAggregationSAO;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AggregationSAO implements IAggregationSAO {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(com.misara.app.report.service.impl.AggregationSAO.class);

    private static final String URL_METADATA = "/rest/anlymodelservice/v1/res/metadata-detail";

    private static final String DEFAULT_SOLUTION = "MobileCarrier";

    /**
     * Used only by toJsonString; the request and response go through JsonUtil instead.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public Map<String, String> getIndicatorAggregationByResType(String solution, String[] resTypes) {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        Map<String, Object> paramMap = new HashMap<>();
        // A null or empty solution, such as an unmapped key from the caller, falls back to the
        // default solution.
        if (StringUtils.isEmpty(solution)) {
            paramMap.put("solution", DEFAULT_SOLUTION);
        } else {
            paramMap.put("solution", solution);
        }
        paramMap.put("measurableTypes", resTypes);
        Map<String, List<Map<String, Object>>>  reqMap = new HashMap<>();
        List<Map<String, Object>> reqList = new ArrayList<>();
        reqList.add(paramMap);
        reqMap.put("resources", reqList);
        restfulParametes.setRawData(JsonUtil.toJson(reqMap));
        LOGGER.warn("get Indicator Aggregation By ResType from AnlyModelService, request param: {}", JSON.toJSONString(restfulParametes));
        RestfulResponse response = null;
        try {
            response = new RestAdapter(RestfulBackendProxy
                    .getRestful()).post(URL_METADATA, restfulParametes);
            // Only ServiceException is caught here. Any other failure while parsing
            // the response propagates to the caller.
            SolutionConfigVo[] solutionConfigVos = JsonUtil.fromJson(response.getResponseContent(),
                    SolutionConfigVo[].class);
            // An empty answer yields an empty map, unlike the null returned on ServiceException;
            // callers must handle both.
            if (null == solutionConfigVos || solutionConfigVos.length == 0) {
                return new HashMap<>();
            }
            LOGGER.warn("solutionConfigVos[0]:{}", JsonUtil.toJson(solutionConfigVos[0]));
            return getIndicatorAggregationMap(solutionConfigVos[0]);
        } catch (ServiceException e) {
            LOGGER.error("get Indicator Aggregation By ResType from AnlyModelService, error", e);
            LOGGER.warn("get Indicator Aggregation By ResType from AnlyModelService, response content: {}",
                    null != response ? response.getResponseContent() : "null");
        }
        return null;
    }
    
    /**
     * Reads only the metrics of the first resource. "NONE" is replaced by "AVG", so every listed
     * metric gets a function. A repeated metric id keeps the last value, and a null aggregation
     * type is stored as null.
     */
    private Map<String, String> getIndicatorAggregationMap(SolutionConfigVo solutionConfigVo) {
        Map<String, String> indicatorAggregationMap = new HashMap<>();
        if (null == solutionConfigVo.getResourceList() || solutionConfigVo.getResourceList().isEmpty()
                || null == solutionConfigVo.getResourceList().get(0).getMetrics()
                || solutionConfigVo.getResourceList().get(0).getMetrics().isEmpty()) {
            return indicatorAggregationMap;
        }
        List<MetricConfigVo> metrics = solutionConfigVo.getResourceList().get(0).getMetrics();
        LOGGER.warn("metrics:{}", JsonUtil.toJson(metrics));
        for (MetricConfigVo tmp : metrics) {
            indicatorAggregationMap.put(tmp.getMetricId(), "NONE".equals(tmp.getGroupAggregationType()) ? "AVG" : tmp.getGroupAggregationType());
        }
        return indicatorAggregationMap;
    }

    /**
     * Serializes with Jackson and returns null instead of throwing when serialization fails;
     * Jackson's processing exceptions extend IOException.
     */
    public String toJsonString(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: JumpUtil.toJsonString() is failed.exp is {}", e.getMessage());
            return null;
        }
    }


}

/*
 * Fetches indicator thresholds for a resource type from a backend REST service and converts the
 * JSON reply into IndicatorThresholdDTO objects. getThresholdsByResId asks getUrlByType for a base
 * URL, appends the resource type, issues a GET and parses the body. The unsupported-type, non-200
 * and ServiceException paths return an empty list instead of throwing.
 */
package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.model.alarm.IndicatorThresholdDTO;
import com.misara.app.report.service.inf.IIwebThresholdService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class IwebThresholdService implements IIwebThresholdService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(IwebThresholdService.class);

    /**
     * Example: modelType perf with resType X sends GET /rest/perfreportwebsite/v1/threshold/X;
     * resType is appended exactly as given.
     */
    @Override
    public List<IndicatorThresholdDTO> getThresholdsByResId(String resType, String modelType) {
        List<IndicatorThresholdDTO> indicatorThresholdDTOList = new ArrayList<IndicatorThresholdDTO>();
        RestfulParametes restfulParametes = new RestfulParametes();
        RestfulResponse response = null;
        String url = getUrlByType(modelType);
        if (url.isEmpty()) {
            LOGGER.error("get threshold by modelType:{} is not support", modelType);
            return indicatorThresholdDTOList;
        }
        try {
            LOGGER.warn("get iweb threshold by resType:{}", resType);
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url + resType, restfulParametes);
            LOGGER.warn("get iweb threshold response is {}", JSON.toJSONString(response));
            // A null response is not treated as an error; it passes both checks and yields the
            // empty list.
            if (null != response && response.getStatus() != 200) {
                LOGGER.error("get threshold by resType {} failed", resType);
                return indicatorThresholdDTOList;
            }
            if (null != response && null != response.getResponseContent()) {
                LOGGER.info("get threshold by resType {} response {}", resType, response.getResponseContent());
                indicatorThresholdDTOList = JsonUtil.jsonToList(response.getResponseContent(), IndicatorThresholdDTO.class);
            }
        } catch (ServiceException e) {
            LOGGER.error("[ERROR] get threshold by resType error", e);
        }
        return indicatorThresholdDTOList;
    }

    /**
     * modelType must not be null, because equals is called on it and would throw
     * NullPointerException; every value other than perf yields the empty string that the caller
     * reads as unsupported.
     */
    private String getUrlByType(String modelType){
        // only perf has a threshold url; an empty result means unsupported
        if(modelType.equals("perf")){
            return "/rest/perfreportwebsite/v1/threshold/";
        }
        else if (modelType.equals("alarm")) {
            return "";
        }
        else if (modelType.equals("inventory")) {
            return "";
        }
        else if(modelType.equals("service")){
            return "";
        }else {
            return "";
        }
    }
}

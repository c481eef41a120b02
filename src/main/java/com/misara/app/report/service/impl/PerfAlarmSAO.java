/*
 * Fetches the alarm thresholds for one resource type with a REST GET that sends the type and a
 * flag of "0", and parses the JSON body into IndicatorThresholdDTO objects. A ServiceException, a
 * status other than 200 or an empty body each leave the method returning an empty list.
 */
package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.model.alarm.IndicatorThresholdDTO;
import com.misara.app.report.service.inf.IPerfAlarmSAO;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PerfAlarmSAO implements IPerfAlarmSAO {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PerfAlarmSAO.class);

    @Override
    public List<IndicatorThresholdDTO> getIndicatorThresholds(String resType) {
        // This empty list is what callers get on every failure path, so they receive an empty list
        // and not null when the call throws, answers with an error status or has no body.
        List<IndicatorThresholdDTO> indicatorThresholdDTOList = new ArrayList<>();
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("type", resType);
        restfulParametes.put("flag", "0");

        RestfulResponse response = null;
        try {
            LOGGER.info("parameter is {}", JSON.toJSONString(restfulParametes));
            // A ServiceException is only logged; response then stays null, both checks below are
            // skipped and the empty list is returned.
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get("/rest/misara/svc-alarm/v1/threshold",
                    restfulParametes);
            LOGGER.info("response is {}", JSON.toJSON(response));
        } catch (ServiceException e) {
            LOGGER.error("[ERROR] get threshold by resType error", e);
        }

        // Any status other than 200, for example 404 or 500, returns the empty list even when the
        // response has a body.
        if (null != response && response.getStatus() != 200) {
            LOGGER.warn("get threshold by resType {} failed", resType);
            return indicatorThresholdDTOList;
        }

        if (null != response && null != response.getResponseContent()) {
            LOGGER.info("get threshold by resType {} response {}", resType, response.getResponseContent());
            // The body is parsed as a JSON array, with each element mapped onto one
            // IndicatorThresholdDTO.
            indicatorThresholdDTOList = JsonUtil.jsonToList(response.getResponseContent(), IndicatorThresholdDTO.class);
        }
        return indicatorThresholdDTOList;
    }
}

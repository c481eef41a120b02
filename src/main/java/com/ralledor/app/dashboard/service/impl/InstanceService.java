/*
 * Creates dashboard instances in batch. It serializes an InstanceReq to JSON, posts it to the
 * report framework's dashboard instances endpoint through the shared backend proxy, and converts
 * the reply into an InstanceRsp.
 */
package com.ralledor.app.dashboard.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceReq;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceRsp;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.app.dashboard.service.inf.IInstanceService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestRspUtil;

import org.springframework.stereotype.Component;

/**
 * Registered under this explicit bean name, so any lookup or qualifier by name must use
 * "instanceWebsiteService" rather than the default class-derived name.
 */
@Component("instanceWebsiteService")
public class InstanceService implements IInstanceService
{
    protected static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(InstanceService.class);

    /**
     * 批量创建实例
     * @param req InstanceReq
     * @return InstanceRsp
     * @throws ServiceException 异常信息
     */
    @Override
    public InstanceRsp createMultiIntance(InstanceReq req) throws ServiceException
    {
        RestfulParametes restfulParametes = new RestfulParametes();
        // Marks the raw body as UTF-8 JSON so the backend parses the serialized request correctly.
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(JsonUtil.toJson(req));
        // Nothing is caught here, so a ServiceException from the call or from converting the
        // response reaches the caller unchanged.
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(
            "/rest/reportframeworkservice/v1/dashboard/instances", restfulParametes);
        return RestRspUtil.getContent(response, InstanceRsp.class);
    }

}

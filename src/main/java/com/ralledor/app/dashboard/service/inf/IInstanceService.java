package com.ralledor.app.dashboard.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceReq;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceRsp;

/**
 * Creates several instances from one request; failures surface as ServiceException.
 */
public interface IInstanceService {

    /**
     * create multiple instances
     * @param instanceReq instance request
     * @return instance response
     * @throws ServiceException
     */
    public InstanceRsp createMultiIntance(InstanceReq instanceReq)
            throws ServiceException;


}

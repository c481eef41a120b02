/*
 * Declares a single operation that turns an InstanceReq into an InstanceRsp, failing with
 * ServiceException.
 */
package com.misara.srv.dashboard.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceReq;
import com.huawei.clouddragon.utrafficreportservice.model.InstanceRsp;

public interface IInstanceService {

    InstanceRsp createMultiIntance(InstanceReq instanceReq) throws ServiceException;

}

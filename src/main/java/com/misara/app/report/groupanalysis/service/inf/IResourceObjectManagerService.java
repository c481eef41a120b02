package com.misara.app.report.groupanalysis.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.NeListInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ResourceResponse;

/**
 * 对象分组管理服务类
 * 
 */
public interface IResourceObjectManagerService {

    /**
     * 根据网元信息获取资源信息
     * 
     * @param neListInfo
     *            网元信息
     * @return ResourceResponse 资源信息
     * @throws ServiceException
     *             业务异常
     */
    ResourceResponse getResourceInfoByNe(NeListInfo neListInfo) throws ServiceException;
}

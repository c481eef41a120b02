package com.huawei.clouddragon.reportframeworkservice.dao.mapper;

import com.huawei.clouddragon.utrafficreportservice.model.ServiceInfo;

/**
 * getServiceInfo returns a single ServiceInfo and takes no key, and clearServiceInfo takes no
 * argument.
 */
public interface ServiceInfoMapper {

    /**
     * get service mode info
     */
    ServiceInfo getServiceInfo();

    /**
     * save service mode info
     * 
     * @param server
     */
    void saveServiceInfo(ServiceInfo server);

    /**
     * clear service mode info
     */
    void clearServiceInfo();

}

package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;

import org.springframework.stereotype.Service;

/**
 * 地市数据模块维护配置文件
 *
 */
@Service
public interface IRegionXmlConfigInfoService {
    /**
     * 引进有规则的配置文件
     *
     * @param envType     json配置文件
     * @param alarmIp     对应地市地址
     * @param alarmAreaID 地域去向名称,首字母高亮,此处为去向，首字母为去向的ID
     * @param loginName   登录名称
     */
    ReportRegionDataRsp getReportRegionData(HttpContext context, String envType, String alarmIp, String alarmAreaID, String loginName) throws ServiceException;
}

package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 告警联动接口
 */
@Path("/utrafficreportservice/v1")
public interface AlarmLinkResourceDelegate {
    /**
     * 根据告警信息获取联动报表的链接
     *
     * @param context 调用上下文
     * @param alarmInfo 告警信息（JSON）
     * @return 联动链接（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/alarmlink")
    @Consumes("application/json")
    @Produces("application/json")
    String getAlarmLink(HttpContext context, String alarmInfo) throws ServiceException;
}

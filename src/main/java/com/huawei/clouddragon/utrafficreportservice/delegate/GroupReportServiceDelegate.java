package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportParameters;

/**
 * 分组报表服务接口
 */
@Path("/utrafficreportservice/v1/groupdataqry")
public interface GroupReportServiceDelegate {
    /**
     * 查询分组报表数据
     *
     * @param context 调用上下文
     * @param gpParameters 分组报表查询参数
     * @return 报表数据（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/datas")
    @Consumes("application/json")
    @Produces("application/json")
    String getReportData(HttpContext context, GroupReportParameters gpParameters) throws ServiceException;

    /**
     * 导出分组报表数据
     *
     * @param context 调用上下文
     * @param gpeParameters 分组报表导出参数
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/export")
    @Consumes("application/json")
    @Produces("application/json")
    String exports(HttpContext context, GroupReportExportParameters gpeParameters) throws ServiceException;

    /**
     * 查询业务流量数据
     *
     * @param context 调用上下文
     * @param gpParameters 分组报表查询参数
     * @return 业务流量数据（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/getserviceutrafficdatas")
    @Consumes("application/json")
    @Produces("application/json")
    String getServiceMisaraDatas(HttpContext context, GroupReportParameters gpParameters) throws ServiceException;

    /**
     * 导出业务流量数据
     *
     * @param context 调用上下文
     * @param gpeParameters 分组报表导出参数
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/exportserviceutrafficdatas")
    @Consumes("application/json")
    @Produces("application/json")
    String exportServiceMisaraDatas(HttpContext context, GroupReportExportParameters gpeParameters)
        throws ServiceException;
}

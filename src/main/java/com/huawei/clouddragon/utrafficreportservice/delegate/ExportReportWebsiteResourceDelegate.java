package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.TaskNumResp;

/**
 * 报表导出界面接口，校验后转发到报表导出服务
 */
@Path("/utrafficreportservice/v1/web/basicreport/export")
public interface ExportReportWebsiteResourceDelegate {
    /**
     * 导出通用报表
     *
     * @param context 调用上下文
     * @param exportReportTemplate 导出报表模板（JSON）
     * @return 导出结果（JSON）
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/commonreport")
    @Consumes("application/json")
    @Produces("application/json")
    String exportCommonReport(HttpContext context, String exportReportTemplate) throws ServiceException;

    /**
     * 查询正在运行的导出任务数
     *
     * @param context 调用上下文
     * @return 导出任务数
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/tasknum")
    @Produces("application/json")
    TaskNumResp getExportTaskNum(HttpContext context) throws ServiceException;

    /**
     * 查询报表总记录数
     *
     * @param context 调用上下文
     * @param dsName 数据源名称
     * @param queryCondition 查询条件（JSON）
     * @return 总记录数
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/totalrecords/{dsName}")
    @Consumes("application/json")
    @Produces("application/json")
    String getTotalRecords(HttpContext context, @PathParam("dsName") String dsName, String queryCondition)
        throws ServiceException;
}

package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ParentReportTablePathDto;

import java.util.List;

/**
 * 报表菜单路径界面接口，转发到报表菜单路径服务
 */
@Path("/reportframework/v1/report")
public interface ReportTablePathResourceDelegate {
    /**
     * 查询报表菜单路径，给定菜单ID时只查该菜单
     *
     * @param context 调用上下文
     * @param menuId 菜单ID
     * @return 报表菜单路径列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/ReportTablePath")
    @Produces("application/json")
    List<ParentReportTablePathDto> getReportTablePaths(HttpContext context, @QueryParam("menuId") String menuId)
        throws ServiceException;

    /**
     * 更新报表菜单路径
     *
     * @param context 调用上下文
     * @param menuId 菜单ID
     * @param domain 域
     * @param reportId 报表ID
     * @param menuIndex 菜单序号
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @PUT
    @Path("/ReportTablePath")
    @Produces("application/json")
    Boolean updateReportTablePath(HttpContext context, @QueryParam("menuId") String menuId,
        @QueryParam("domain") String domain, @QueryParam("reportId") String reportId,
        @QueryParam("menuIndex") String menuIndex) throws ServiceException;

    /**
     * 新增报表菜单路径并记录操作日志
     *
     * @param context 调用上下文
     * @param menuId 菜单ID
     * @param domain 域
     * @param reportId 报表ID
     * @param menuIndex 菜单序号
     * @param pathid 路径ID
     * @param solutionType 解决方案类型
     * @param region 区域
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/ReportTablePath")
    @Produces("application/json")
    Boolean modifyReportTableContext(HttpContext context, @QueryParam("menuId") String menuId,
        @QueryParam("domain") String domain, @QueryParam("reportId") String reportId,
        @QueryParam("menuIndex") String menuIndex, @QueryParam("pathid") String pathid,
        @QueryParam("solutionType") String solutionType, @QueryParam("region") String region) throws ServiceException;
}

package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ChartTypesDto;
import com.ralledor.framework.report.dto.DsDescDto;

import java.util.List;

/**
 * 报表界面配置接口
 */
@Path("/reportframework/v1/report/ui")
public interface ReportUIResourceDelegate {
    /**
     * 查询支持的图表类型
     *
     * @param context 调用上下文
     * @return 图表类型列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/charttypes")
    @Produces("application/json")
    List<ChartTypesDto> getSupportChartTypes(HttpContext context) throws ServiceException;

    /**
     * 查询数据源描述
     *
     * @param context 调用上下文
     * @return 数据源描述列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/dsdesc")
    @Produces("application/json")
    List<DsDescDto> getDataSourceDescription(HttpContext context) throws ServiceException;
}

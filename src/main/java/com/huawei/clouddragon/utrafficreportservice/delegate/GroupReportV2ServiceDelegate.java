package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ExportVO;
import com.huawei.clouddragon.utrafficreportservice.model.QueryVO;
import com.huawei.clouddragon.utrafficreportservice.model.ResultVO;

/**
 * 分组报表服务接口（V2）
 */
@Path("/utrafficreportservice/v2/groupdataqry")
public interface GroupReportV2ServiceDelegate {
    /**
     * 查询分组报表数据
     *
     * @param context 调用上下文
     * @param queryVO 查询参数
     * @return 查询结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/datas")
    @Consumes("application/json")
    @Produces("application/json")
    ResultVO doQuery(HttpContext context, QueryVO queryVO) throws ServiceException;

    /**
     * 导出分组报表数据
     *
     * @param context 调用上下文
     * @param exportVO 导出参数
     * @return 导出结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/export")
    @Consumes("application/json")
    @Produces("application/json")
    String doExport(HttpContext context, ExportVO exportVO) throws ServiceException;
}

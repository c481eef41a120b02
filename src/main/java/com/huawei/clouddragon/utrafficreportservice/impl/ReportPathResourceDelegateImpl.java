/*
 * Lists report paths through the injected IReportPathService instead of reading a DAO directly,
 * returning its list unchanged.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportPathResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;
import com.ralledor.app.sbf.report.service.inf.IReportPathService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportPathResourceDelegateImpl implements ReportPathResourceDelegate
{
    @Autowired
    private IReportPathService reportPathService;

    /**
     * <简述>查询报表路径</简述>
     * <详细描述>
     * 查询报表路径
     *
     * @param context http上下文
     * @param name 名称（未使用）
     * @return List<ReportPathDto> 返回报表路径查询结果
     * @throws ServiceException
     */
    @Override
    public List<ReportPathDto> getReportPaths(HttpContext context, String name)
        throws ServiceException
    {
        // The service call takes no arguments, so any filtering or ordering of the paths is
        // decided inside queryReportPaths.
        return reportPathService.queryReportPaths();
    }
   
}

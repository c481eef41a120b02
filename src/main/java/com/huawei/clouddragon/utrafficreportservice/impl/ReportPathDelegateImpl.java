/*
 * Lists report paths by passing straight through to ReportPathDao, so the list, its order and any
 * exception come from the DAO as is.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportPathDao;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportPathDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 查询报表路径特色类
 */
@Component
public class ReportPathDelegateImpl implements ReportPathDelegate
{
    /**
     * Field-injected DAO; the same ReportPathDao class also backs both table path delegates in
     * this package.
     */
    @Autowired
    private ReportPathDao reportPathDao;

    /**
     * <简述>查询报表路径</简述>
     * <详细描述>
     * 查询报表路径
     *
     * @param context http上下文
     * @return List<ReportPathDto> 返回报表路径查询结果
     * @throws ServiceException
     */
    @Override
    public List<ReportPathDto> getReportPaths(HttpContext context)
        throws ServiceException
    {
        return reportPathDao.getReportPath();
    }
   
}

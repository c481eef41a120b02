/*
 * Answers the report UI's queries for supported chart types and data-source descriptions by
 * returning what the injected ReportUIService produces, with no filtering or conversion here.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportUIResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ChartTypesDto;
import com.ralledor.framework.report.dto.DsDescDto;
import com.ralledor.app.sbf.report.service.ReportUIService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportUIResourceDelegateImpl implements ReportUIResourceDelegate
{
    /**
     * Injected by Spring; both methods use it as their only source of data.
     */
    @Autowired
    private ReportUIService reportUIService;

    @Override
    public List<ChartTypesDto> getSupportChartTypes(HttpContext context) throws ServiceException
    {
        
        return reportUIService.getSupportChartTypes();
    }

    @Override
    public List<DsDescDto> getDataSourceDescription(HttpContext context) throws ServiceException
    {
        return reportUIService.getDsDesc();
    }

}

/*
 * Passes report-model queries on to IReportModelService unchanged and returns its results as they
 * are, with no conversion, logging or checks. Only getGroupConditions passes the HttpContext on,
 * together with its typed GroupConditionReq. The other four handlers drop the context and pass
 * only the data-source name and the id, condition or model-path strings.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ModelServiceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.GroupConditionReq;
import com.misara.app.report.model.iweb.HistoryDataIwebRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;
import com.misara.app.report.reportmodel.inf.IReportModelService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ModelServiceDelegateImpl implements ModelServiceDelegate {
    /**
     * Holds the only dependency; each handler is a single call on it, so the behaviour of this
     * class is the behaviour of the service.
     */
    @Autowired
    private IReportModelService reportModelService;

    @Override
    public List<ReportModelInfo> getModelInfo(HttpContext httpContext, String dsName) throws ServiceException {
        return reportModelService.getModelInfo(dsName);
    }

    @Override
    public String getFieldInfo(HttpContext httpContext, String dsName, String id, String fieldCondition)
            throws ServiceException {
        return reportModelService.getFieldInfo(dsName, id, fieldCondition);
    }

    @Override
    public HistoryDataIwebRsp getGroupConditions(HttpContext httpContext, GroupConditionReq groupConditionReq)
            throws ServiceException {
        // The context is passed on here, so the service can read request data for group
        // conditions, which the string-only handlers cannot.
        return reportModelService.getGroupConditions(httpContext, groupConditionReq);
    }

    @Override
    public String getGroupField(HttpContext httpContext, String dsName, String id, String groupCondition)
            throws ServiceException {
        return reportModelService.getGroupField(dsName, id, groupCondition);
    }

    @Override
    public List<ReportModelInfo> getGroupResType(HttpContext httpContext, String dsName, String modelPath)
            throws ServiceException {
        return reportModelService.getGroupResType(dsName, modelPath);
    }

}

/*
 * Wraps one query condition and reports whether it carries user-defined formula conditions,
 * meaning a non-null, non-empty Ocondition list. It computes result rows by handing the same
 * condition to a new RptUsrDefineFomulaOneReport.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.misara.app.report.service.inf.IReportUserFomulaService;

import java.util.List;

public class ReportUserFomulaService implements IReportUserFomulaService
{
    private final QueryConditionDto queryParam;
    
    public ReportUserFomulaService(QueryConditionDto queryParam)
    {
        super();
        this.queryParam = queryParam;
    }
    
    @Override
    public boolean isContainUserDefineFormula()
    {
        return queryParam.getOcondition() != null && queryParam.getOcondition().size() != 0;
    }
    
    @Override
    public List<QueryResultDto> getRstResult() throws ServiceException
    {
        // A fresh report object is built on each call, so nothing is cached between calls; a
        // ServiceException from it reaches the caller.
        RptUsrDefineFomulaOneReport fomulas4Report = new RptUsrDefineFomulaOneReport(queryParam);
        return fomulas4Report.getRst();
    }
}

/*
 * Serves report table path queries and writes mostly through IReportPathService, with
 * ReportPathDao used only for lookups by a given menu ID. Creating a path through
 * modifyReportTableContext is followed by an operation-log entry whose result reflects the
 * service's boolean, and that same boolean is then returned.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportPathDao;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportTablePathResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ParentReportTablePathDto;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.app.sbf.report.service.inf.IReportPathService;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.util.SysEnvironment;

import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportTablePathResourceDelegateImpl implements ReportTablePathResourceDelegate
{
    @Autowired
    private IReportPathService reportPathService;
    @Autowired
    private ReportPathDao reportPathDao;
    
    @Override
    public List<ParentReportTablePathDto> getReportTablePaths(HttpContext context, String menuId) throws ServiceException
    {
        // A null or empty menuId means no filter and the service's full list is returned; any
        // other value is filtered by the DAO, e.g. "12" returns only rows for that menu.
        if (null != menuId && !menuId.isEmpty()) {
            return reportPathDao.getReportTablePath(menuId);
        } else {
            return reportPathService.queryReportTablePaths();
        }
    }
    
    @Override
    public Boolean updateReportTablePath(HttpContext context, String menuId, String domain, String reportId,
        String menuIndex) throws ServiceException
    {
        return reportPathService.updateReportTablePath(menuId, domain, reportId, menuIndex);
    }
    
    @Override
    public Boolean modifyReportTableContext(HttpContext context, String menuId, String domain, String reportId,
        String menuIndex, String pathid, String solutionType, String region)
        throws ServiceException
    {
        // The log entry is written after the create call whatever it returns; if the create call
        // throws, no log entry is made.
        boolean isSuccess = reportPathService.createReportTablePath(menuId, domain, reportId, menuIndex, pathid, solutionType, region);
        // 记录操作日志
        Locale loc = SysEnvironment.getLocale();
        // The same message key fills both of the first two text arguments and pathid is the logged
        // object; the request is read from context, so a null context fails here with a
        // NullPointerException.
        OperationLogUtils.writeLogString(context.getHttpServletRequest(), LogLevel.MINOR,
            ResourceUtil.getMessage("report.report.template.management", loc),
            ResourceUtil.getMessage("report.report.template.management", loc),
            ResourceUtil.getMessage("report.path.add", loc),
            pathid,
            isSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
        // The outcome is returned only after logging, so a logging failure prevents the result
        // from reaching the caller.
        return isSuccess;
    }
    
}

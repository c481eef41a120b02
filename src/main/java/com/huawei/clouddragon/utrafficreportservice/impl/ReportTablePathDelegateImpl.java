/*
 * Writes and reads report-to-menu table path rows through ReportPathDao. Both write methods first
 * count stored rows for the report ID: if any exist they update, otherwise they build a
 * ReportTablePathDto and insert it, treating a positive insert count as success. The extended
 * write also fills path ID, region and solution type, and computes the menu index from the DAO's
 * current value for the path instead of using the caller's.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.baize.base.math.DigitUtils;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportPathDao;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportTablePathDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ParentReportTablePathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTablePathDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 查询报表路径特色类
 */
@Component
public class ReportTablePathDelegateImpl implements ReportTablePathDelegate
{
    @Autowired
    private ReportPathDao reportPathDao;
    
    @Override
    public Boolean updateReportTablePath(HttpContext context, String menuId, String domain, String reportId,
        String menuIndex) throws ServiceException
    {
        int count = reportPathDao.getReportCountById(reportId);
        // Any count above zero takes the update branch, so no insert is tried for a report ID
        // already stored; zero falls through to insert.
        if (count > 0)
        {
            return reportPathDao.updateReportTablePath(menuId, domain, reportId, menuIndex);
        }
        ReportTablePathDto reportTablePath = new ReportTablePathDto();
        reportTablePath.setDomain(domain);
        reportTablePath.setMenuId(menuId);
        reportTablePath.setMenuIndex(menuIndex);
        reportTablePath.setReportId(reportId);
        // The DAO returns an affected row count, and only a value above zero is reported as true.
        return reportPathDao.insertReportTablePath(reportTablePath) > 0;
    }
    
    @Override
    public Boolean modifyReportTableContext(HttpContext context, String menuId, String domain, String reportId,
        String menuIndex, String pathid, String solutionType, String region)
        throws ServiceException
    {
        int count = reportPathDao.getReportCountById(reportId);
        if (count > 0)
        {
            return reportPathDao.updateReportTablePath(pathid, domain, reportId, menuIndex);
        }
        
        // Starts at 0 so a path with no usable stored index gets the first slot.
        int nextmenuIndex = 0;
        // The DAO is queried twice, once for the check and once for parsing; when
        // DigitUtils.isDigitAllowZero accepts the stored value the new index is one past it, e.g.
        // "4" gives 5, otherwise it stays 0.
        if (DigitUtils.isDigitAllowZero(reportPathDao.getNextmenuIndex(pathid))) {
            nextmenuIndex = Integer.parseInt(reportPathDao.getNextmenuIndex(pathid)) + 1;
        } 
        
        ReportTablePathDto reportTablePath = new ReportTablePathDto();
        reportTablePath.setDomain(domain);
        reportTablePath.setMenuId(menuId);
        // The computed index replaces the menuIndex argument, which is not used on this insert
        // path.
        reportTablePath.setMenuIndex(String.valueOf(nextmenuIndex));
        reportTablePath.setPathid(pathid);
        reportTablePath.setRegion(region);
        reportTablePath.setReportId(reportId);
        reportTablePath.setSolutionType(solutionType);
        return reportPathDao.insertReportTablePath(reportTablePath) > 0;
    }
    
    /**
     * <简述>查询报表路径</简述>
     * <详细描述>
     * 查询报表路径
     *
     * @param context http上下文
     * @return List<ParentReportTablePathDto> 返回报表路径查询结果
     * @throws ServiceException
     */
    @Override
    public List<ParentReportTablePathDto> getReportTablePaths(HttpContext context)
        throws ServiceException
    {
        // Returns the DAO's parent table path list as is, with no menu filter.
        return reportPathDao.getReportTablePath();
    }
}

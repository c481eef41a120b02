/*
 * Reads report paths and report table paths, and updates or creates a single report table path.
 * Queries return lists. Writes report success as a boolean.
 */
package com.ralledor.app.sbf.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ParentReportTablePathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;

import java.util.List;

public interface IReportPathService {

    /**
     * /rest/reportframeworkservice/v1/report/ReportPath
     */
    List<ReportPathDto> queryReportPaths() throws ServiceException;

    /**
     * /rest/reportframeworkservice/v1/report/ReportTablePath
     */
    List<ParentReportTablePathDto> queryReportTablePaths() throws ServiceException;

    /**
     * In ReportPathService, a non-200 status or a failed call yields false rather than an
     * exception.
     */
    boolean updateReportTablePath(String menuId, String domain, String reportId, String menuIndex)
            throws ServiceException;

    /**
     * Takes three more values than update, namely pathid, solutionType and region. These are only
     * supplied when a table path is created.
     */
    boolean createReportTablePath(String menuId, String domain, String reportId, String menuIndex, String pathid,
            String solutionType, String region) throws ServiceException;

}

package com.ralledor.app.sbf.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DirectoryDto;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.huawei.clouddragon.utrafficreportservice.model.ReportBasicInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.ralledor.app.sbf.report.bean.ImportData;
import com.ralledor.app.sbf.report.bean.ReportDic;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 报表模板接口
 */
public interface IReportTemplateService {

    /**
     * The no-argument form returns every template. The overloads below filter by domain together
     * with menu or model type.
     */
    Map<String, ReportTemplateNew> getReportTemplates() throws ServiceException;
    
    /**
     * 按照模型获取对应报表信息
     */
    Map<String, ReportTemplateNew> getReportTemplateByModelType(String domain, String modelType) throws ServiceException;
    
    Map<String, ReportTemplateNew> getReportTemplates(String domain, String menuId) throws ServiceException;

    boolean saveGroupInfo(String groupId, String groupInfo) throws ServiceException;

    Map<String, ReportTemplateNew> getCustomReportTemplates(String domain, String menuId, String solutionType,
            String region) throws ServiceException;

    List<String> getAllReportTemplates() throws ServiceException;

    Map<String, String> getReportTemplateContent(String name) throws ServiceException;

    /**
     * There are two ways to create a template: from an uploaded stream with the request context,
     * or from a ReportDic. Both return a String.
     */
    String createReportTemplate(String reportName, String menuId, int coBrand, String domain, String menuIndex,
            String pathId, String solutionType, HttpContext httpContext, InputStream file)
            throws ServiceException, IOException;

    String createReportTemplate(String solutionType, ReportDic reportDic, String pathId, int coBrand)
            throws ServiceException, IOException;
    
    String exportTemplates(HttpContext httpContext) throws IOException, ServiceException;
    
    String modifyReportTemplate(String reportId, String reportName, HttpContext httpContext, InputStream report)
            throws ServiceException, IOException;

    /**
     * Takes a list, so one call can delete several reports.
     */
    void deleteReportTemplate(List<String> reportId, HttpContext httpContext) throws ServiceException;

    List<String> getSpecPaths(String menuId) throws ServiceException;
    
    void putReportTemplatesToPath(List<String> reportId, String folderId, HttpContext httpContext)
            throws ServiceException;
    
    Map<String, String> getReportTemplatesAndSpecPaths(String menuId) throws ServiceException;

    List<ReportBasicInfo> getAllReports(String parentId) throws ServiceException;

    List<DirectoryDto> getAllPaths(String menuId) throws ServiceException;
    
    /**
     * Builds the exception without throwing it, so the caller decides whether to throw.
     */
    ServiceException generateSvcException(String errorCode, String desc, int httpCode);

    List<DomainReport> showAllReport(String domain, String pageGroup) throws ServiceException;

    boolean updateAllReport(List<DomainReport> request) throws ServiceException;

    List<ColumnWidth> queryColumnWidth() throws ServiceException;

    boolean updateColumnWidth(ColumnWidth columnWidth) throws ServiceException;
    
    List<ImportData> queryImportDatas() throws ServiceException;

    /**
     * Reports its outcome as a String, unlike the boolean result of updateAllReport.
     */
    String changeImportDatas(List<ImportData> request) throws ServiceException;

}

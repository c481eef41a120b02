/*
 * Declares the report template operations. These cover template lookups returning maps keyed by
 * string, creation, modification, export and deletion of templates, moving templates into paths,
 * and listing paths and reports under a parent path. They also cover reading and updating
 * per-domain report lists, column widths and import data. Several methods take an HttpContext,
 * which carries the calling request into the operation.
 */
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
     * The no-argument form returns every template. The overloads below filter by data source
     * together with model type, or by path and name.
     */
    Map<String, ReportTemplateNew> getReportTemplates() throws ServiceException;
    
    /**
     * 按照模型获取对应报表信息
     */
    Map<String, ReportTemplateNew> getReportTemplateByModelType(String dsName, String modelType) throws ServiceException;
    
    Map<String, ReportTemplateNew> getReportTemplates(String path, String name) throws ServiceException;

    boolean saveGroupInfo(String groupInfo, String reportId) throws ServiceException;

    /**
     * Filters custom templates by period, domain, model type and a user-defined flag, all passed
     * as strings.
     */
    Map<String, ReportTemplateNew> getCustomReportTemplates(String period, String domain, String modelType,
            String userdefineFlag) throws ServiceException;

    List<String> getAllReportTemplates() throws ServiceException;

    Map<String, String> getReportTemplateContent(String id) throws ServiceException;

    /**
     * This creation overload reads template content from a stream and takes the target path, name,
     * numeric type, data source, model metadata and request context. It can fail with an
     * IOException from reading the stream as well as with a ServiceException.
     */
    String createReportTemplate(String path, String name, int type, String dataSource, String dsBasicUrl,
            String modelType, String userdefineFlag, HttpContext context, InputStream content)
            throws ServiceException, IOException;

    /**
     * This second creation overload takes an existing template id, a ReportDic and content already
     * held as a string, plus an int role, instead of a stream.
     */
    String createReportTemplate(String templateId, ReportDic reportDic, String content, int role)
            throws ServiceException, IOException;
    
    String exportTemplates(HttpContext httpContext) throws IOException, ServiceException;
    
    String modifyReportTemplate(String reportId, String reportName, HttpContext httpContext, InputStream report)
            throws ServiceException, IOException;

    /**
     * Takes a list of report ids, so several templates can be deleted in one call.
     */
    void deleteReportTemplate(List<String> reportId, HttpContext httpContext) throws ServiceException;

    List<String> getSpecPaths(String parentPath) throws ServiceException;
    
    /**
     * Moves or places each listed template under the given path in a single call.
     */
    void putReportTemplatesToPath(List<String> reportIds, String path, HttpContext httpContext)
            throws ServiceException;
    
    Map<String, String> getReportTemplatesAndSpecPaths(String parentPath) throws ServiceException;

    List<ReportBasicInfo> getAllReports(String parentPath) throws ServiceException;

    List<DirectoryDto> getAllPaths(String parentPath) throws ServiceException;
    
    /**
     * Builds and returns a ServiceException from a message, an error code and an HTTP status
     * without throwing it, so the caller decides when to throw.
     */
    ServiceException generateSvcException(String msg, String errorCode, int httpCode);

    List<DomainReport> showAllReport(String dataSource, String modelType) throws ServiceException;

    /**
     * Takes the whole list shown by showAllReport back as input and reports success as a boolean.
     */
    boolean updateAllReport(List<DomainReport> request) throws ServiceException;

    List<ColumnWidth> queryColumnWidth() throws ServiceException;

    boolean updateColumnWidth(ColumnWidth columnWidth) throws ServiceException;
    
    List<ImportData> queryImportDatas() throws ServiceException;

    /**
     * Writes back a list of import data entries and returns a string result rather than a boolean.
     */
    String changeImportDatas(List<ImportData> request) throws ServiceException;

}

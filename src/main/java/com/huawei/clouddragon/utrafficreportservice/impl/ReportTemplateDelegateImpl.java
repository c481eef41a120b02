/*
 * Exposes report template, directory, domain report, column width and import data operations,
 * mostly as one-to-one calls into ReportTemplateDao. Write methods taking a String expect JSON,
 * which JsonUtil maps to the matching model type before the DAO call, so a malformed or mismatched
 * payload is handled however JsonUtil handles it. Reads return the DAO's lists or objects
 * unchanged. Registration is the one call routed to ReportRegisterService, here an injected bean.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportTemplateDao;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportTemplateDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DirectoryDto;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.ralledor.app.sbf.report.bean.ImportData;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.misara.app.report.register.impl.ReportRegisterService;
import com.misara.cbb.common.util.JsonUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportTemplateDelegateImpl implements ReportTemplateDelegate
{
    /**
     * Backs every call in this class except registerReportInfo.
     */
    @Autowired
    private ReportTemplateDao reportTemplateDao;
    
    /**
     * Used only by registerReportInfo.
     */
    @Autowired
    private ReportRegisterService reportRegisterService; 
    
    @Override
    public Boolean addDirPath(HttpContext context, String dir) throws ServiceException
    {
        // The dir argument must be a JSON object that maps to DirectoryDto; its fields decide what
        // path the DAO adds.
        DirectoryDto dto = JsonUtil.fromJson(dir, DirectoryDto.class);
        return reportTemplateDao.addDirPath(dto);
    }
    
    @Override
    public Boolean addReportTemplate(HttpContext context, String report) throws ServiceException
    {
        // The DAO's boolean is the success flag returned to the caller; parsing happens before any
        // database work.
        ReportTemplateNew reportTemplate = JsonUtil.fromJson(report, ReportTemplateNew.class);
        return reportTemplateDao.addReportTemplate(reportTemplate);
    }
    
    @Override
    public Boolean delReportTemplate(HttpContext context, String reportId) throws ServiceException
    {
        // Deletion goes by report ID alone, with no JSON parsing.
        return reportTemplateDao.delReportTemplate(reportId);
    }
    
    @Override
    public List<ReportTemplateNew> getAllReportTemplates(HttpContext context) throws ServiceException
    {
        // getAllReportTemplates and getReportTemplates call different DAO queries, so any
        // difference in which templates each includes lies in the DAO.
        return reportTemplateDao.getAllReportTemplates();
    }
    
    @Override
    public List<DirectoryDto> getDirPaths(HttpContext context) throws ServiceException
    {
        return reportTemplateDao.getDirPaths();
    }
    
    @Override
    public DirectoryDto getPathInfoByPath(HttpContext context, String reportpath) throws ServiceException
    {
        return reportTemplateDao.getPathInfoByPath(reportpath);
    }
    
    @Override
    public List<ReportTemplateNew> getReportTemplates(HttpContext context) throws ServiceException
    {
        return reportTemplateDao.getReportTemplates();
    }
    
    @Override
    public List<ReportTemplateNew> getCustomReportTemplates(HttpContext context, String domain,
        String modelType, String userdefineFlag) throws ServiceException
    {
        // All three filters are passed on as strings without checks, so null or empty values reach
        // the DAO query as given.
        return reportTemplateDao.getCustomReportTemplates(domain, modelType, userdefineFlag);
    }
    
    @Override
    public Boolean insertDomianReport(HttpContext context, String report) throws ServiceException
    {
        // The JSON body is mapped to DomainReport before the insert; updateAllReport uses the same
        // mapping for updates.
        DomainReport domainReport = JsonUtil.fromJson(report, DomainReport.class);
        return reportTemplateDao.insertDomianReport(domainReport);
    }
    
    @Override
    public Boolean modifyReportTemplate(HttpContext context, String report) throws ServiceException
    {
        ReportTemplateNew reportTemplate = JsonUtil.fromJson(report, ReportTemplateNew.class);
        // Both this method and updateTemplateContext map to ReportTemplateNew but call different
        // DAO updates, so they may change different columns.
        return reportTemplateDao.modifyReportTemplate(reportTemplate);
    }
    
    @Override
    public Boolean modifyTemplatePath(HttpContext context, String templates) throws ServiceException
    {
        List<ReportTemplateNew> templatesList;
        // A null templates string, or JSON from which JsonUtil returns a null list, ends with
        // false rather than a call to the DAO.
        if (null != templates)
        {
            // Expects a JSON array of ReportTemplateNew objects, e.g. [{...},{...}], which the DAO
            // updates in one call.
            templatesList = JsonUtil.jsonToList(templates, ReportTemplateNew.class);
            if (null != templatesList)
            {
                return reportTemplateDao.modifyTemplatePath(templatesList);
            }
        }
        return false;
    }
    
    @Override
    public ReportTemplateNew selectTemplateById(HttpContext context, String id) throws ServiceException
    {
        // The id is passed unchanged; what comes back for an unknown id depends on the DAO.
        return reportTemplateDao.selectTemplateById(id);
    }
    
    @Override
    public List<DomainReport> showAllAndUnVisibleReport(HttpContext context) throws ServiceException
    {
        return reportTemplateDao.showAllAndUnVisibleReport();
    }
    
    @Override
    public List<DomainReport> showAllReport(HttpContext context, String dir) throws ServiceException
    {
        return reportTemplateDao.showAllReport();
    }
    
    @Override
    public Boolean updateAllReport(HttpContext context, String report) throws ServiceException
    {
        DomainReport domainReport = JsonUtil.fromJson(report, DomainReport.class);
        return reportTemplateDao.updateAllReport(domainReport);
    }
    
    @Override
    public Boolean updateTemplateContext(HttpContext context, String report) throws ServiceException
    {
        ReportTemplateNew reportTemplate = JsonUtil.fromJson(report, ReportTemplateNew.class);
        return reportTemplateDao.updateTemplateContext(reportTemplate);
    }
    
    @Override
    public void registerReportInfo(HttpContext httpContext) throws ServiceException
    {
        // Passes the HTTP context on to the injected register service; nothing is returned to the
        // caller.
        reportRegisterService.registReportInfo(httpContext);
    }

    /**
     * <简述>新增列表长度信息</简述>
     * <详细描述>
     * 新增列表长度信息
     * 
     * @param context http上下文
     * @param columnWidth  列表长度对象
     * @throws ServiceException
     */
    @Override
    public Boolean insertColumnWidth(HttpContext context, String columnWidth)
        throws ServiceException
    {
        // The JSON payload becomes a ColumnWidth before insert; updateColumnWidth applies the same
        // mapping before its update.
        ColumnWidth columnWidthInfo = JsonUtil.fromJson(columnWidth, ColumnWidth.class);
        return reportTemplateDao.insertColumnWidth(columnWidthInfo);
    }

    /**
     * <简述>查询出来所有列表信息</简述>
     * <详细描述>
     * 查询出来所有列表信息
     * 
     * @param context http上下文
     * @return List<ColumnWidth> 查询出对象信息
     * @throws ServiceException
     */
    @Override
    public List<ColumnWidth> queryColumnWidth(HttpContext context)
        throws ServiceException
    {
        return reportTemplateDao.queryColumnWidth();
    }

    /**
     * <简述>根据id查询信息</简述>
     * <详细描述>
     * 根据id查询信息
     * 
     * @param context http上下文
     * @param id 标识
     * @throws ServiceException
     */
    @Override
    public List<ColumnWidth> columnWidthById(HttpContext context, String id)
        throws ServiceException
    {
        // Returns a list rather than a single object for the given id, so callers must handle zero
        // or several entries.
        return reportTemplateDao.queryColumnWidthById(id);
    }

    /**
     * <简述>更新列表的长度</简述>
     * <详细描述>
     * 更新列表的长度
     * 
     * @param context http上下文
     * @param columnWidth 列表的长度对象信息
     * @throws ServiceException
     */
    @Override
    public Boolean updateColumnWidth(HttpContext context, String columnWidth)
        throws ServiceException
    {
        ColumnWidth columnWidthInfo = JsonUtil.fromJson(columnWidth, ColumnWidth.class);
        return reportTemplateDao.updateColumnWidth(columnWidthInfo);
    }

    /**
     * <简述>查询导入数据库的信息</简述>
     * <详细描述>
     * 查询导入数据库的信息
     * 
     * @param httpContext http上下文
     * @throws ServiceException 抛异常
     * @return 返回查询信息
     */
    @Override
    public List<ImportData> queryImportDatas(HttpContext httpContext)
        throws ServiceException
    {
        // Maps onto the DAO's getImportDatas; the list comes back unchanged.
        return reportTemplateDao.getImportDatas();
    }

    /**
     * <简述>修改导入数据库的信息</简述>
     * <详细描述>
     * 修改导入数据库的信息
     * 
     * @param httpContext http上下文
     * @param importDatas 修改导入数据的信息
     * @throws ServiceException 抛异常
     * @return 返回修改信息
     */
    @Override
    public String changeImportDatas(HttpContext httpContext, List<ImportData> importDatas)
        throws ServiceException
    {
        // The list is passed through as given, and the DAO's String result goes straight back to
        // the caller.
        return reportTemplateDao.changeImportDatas(importDatas);
    }
}

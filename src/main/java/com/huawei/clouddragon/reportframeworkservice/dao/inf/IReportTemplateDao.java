package com.huawei.clouddragon.reportframeworkservice.dao.inf;

import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DirectoryDto;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.ralledor.app.sbf.report.bean.ImportData;
import com.huawei.clouddragon.utrafficreportservice.model.ReportClassInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.misara.app.report.model.iweb.CustomizedReport;

import java.util.List;

/**
 * Report Template dao operation
 */
public interface IReportTemplateDao {

    /**
     * get all report templates
     * 
     * @return
     */
    public List<ReportTemplateNew> getReportTemplates();

    /**
     * Templates filtered by datasource. dsName and modelType are both plain Strings, so swapping
     * them still compiles but looks up the wrong values.
     */
    public List<ReportTemplateNew> getReportTemplatesByDs(String dsName, String modelType);

    /**
     * Custom templates for a domain, model type and user-defined flag. These are three adjacent
     * String parameters, so the compiler cannot catch an argument passed in the wrong position.
     * Pass them in the declared order: domain, then modelType, then userdefineFlag.
     */
    public List<ReportTemplateNew> getCustomReportTemplates(String domain, String modelType, String userdefineFlag);
    /**
     * get all report templates (For model)
     * 
     * @return
     */
    public List<ReportTemplateNew> getAllReportTemplates();

    /**
     * get directory path list
     * 
     * @return
     */
    public List<DirectoryDto> getDirPaths();

    /**
     * add report to db
     * 
     * @param data
     * @return
     */
    boolean addReportTemplate(ReportTemplateNew data);

    /**
     * add report context to database
     * 
     * @param fieldName
     * @param fieldValue
     * @param reportId
     * @return
     */
    int saveContentFieldInTemplate(String fieldName, String fieldValue, String reportId);

    /**
     * add new directory path to db
     * 
     * @param dirpath
     * @return
     */
    boolean addDirPath(DirectoryDto dirpath);

    /**
     * delete report template by id
     * 
     * @param templateId
     * @return
     */
    boolean delReportTemplate(String templateId);

    /**
     * modify report template desc
     * 
     * @param data
     * @return
     */
    boolean modifyReportTemplate(ReportTemplateNew data);

    /**
     * modify report template path
     * 
     * @param data
     * @return
     */
    boolean modifyTemplatePath(List<ReportTemplateNew> data);

    /**
     * modify report template context
     * 
     * @param data
     * @return
     */
    boolean updateTemplateContext(ReportTemplateNew data);

    /**
     * get template detail by id
     * 
     * @param templateid
     * @return
     */
    ReportTemplateNew selectTemplateById(String templateid);

    /**
     * get directory path by id
     * 
     * @param path
     * @return
     */
    DirectoryDto getPathInfoByPath(String path);

    /**
     * get report class and help doc url by report type
     * 
     * @param reportType
     * @return
     */
    ReportClassInfo getReportClassByType(String reportType);

    /**
     * get report visible info
     * 
     * @return
     */
    List<DomainReport> showAllReport();

    /**
     * insert domain report to database
     * 
     * @param domainReport
     * @return
     */
    boolean insertDomianReport(DomainReport domainReport);

    /**
     * update domain report in database
     * 
     * @param domainReport
     * @return
     */
    boolean updateAllReport(DomainReport domainReport);

    /**
     * get all domain report
     * 
     * @return
     */
    List<DomainReport> showAllAndUnVisibleReport();

    /**
     * get column's width list
     * 
     * @return
     */
    List<ColumnWidth> queryColumnWidth();

    /**
     * get column width by id
     * 
     * @param key
     * @return
     */
    List<ColumnWidth> queryColumnWidthById(String key);

    /**
     * insert column width to db
     * 
     * @param data
     * @return
     */
    boolean insertColumnWidth(ColumnWidth data);

    /**
     * modify column's width
     * 
     * @param data
     * @return
     */
    boolean updateColumnWidth(ColumnWidth data);

    /**
     * export import data config file
     * 
     * @return
     */
    List<ImportData> getImportDatas();

    /**
     * update the import data name
     * 
     * @param data
     * @return
     */
    String changeImportDatas(List<ImportData> data);

    /**
     * insert register report info
     * 
     * @param data
     * @return
     */
    boolean insertRegReportInfo(CustomizedReport data);

    /**
     * select register report info
     * 
     * @param data
     * @return
     */
    String selectRegReportInfo(CustomizedReport data);
}

/*
 * Declares the MyBatis mapper for report templates, directory paths, domain report visibility,
 * column widths, import data, report classes and registered reports. MyBatis binds each method by
 * its name to a mapped statement, and an int result from an insert, update or delete is the
 * affected-row count it reports.
 */
package com.huawei.clouddragon.reportframeworkservice.dao.mapper;

import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DirectoryDto;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.ralledor.app.sbf.report.bean.ImportData;
import com.huawei.clouddragon.utrafficreportservice.model.ReportClassInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.misara.app.report.model.iweb.CustomizedReport;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * It achieve the specific db operatoion
 */
public interface ReportSeqMapper {

    int insertReportTemplate(ReportTemplateNew data);

    int deleteReportTemplate(String templateId);

    int updateReportTemplate(ReportTemplateNew data);

    int updateReportTemplateForInit(ReportTemplateNew data);
    
    List<ReportTemplateNew> selectReportTemplate();
    
    List<ReportTemplateNew> selectReportTemplatesByDs(String uri, String dsDir);

    /**
     * These are also two unannotated Strings bound by position, so their order must match the
     * mapped statement.
     */
    List<ReportTemplateNew> getReportTemplateByModelType(String value, String value2);
    
    List<ReportTemplateNew> selectCustomReportTemplate(@Param("modeltype")String modeltype,
            @Param("userdefineflag")String userdefineflag);

    List<ReportTemplateNew> selectAllReportTemplate();

    ReportTemplateNew selectTemplateById(String templateId);

    int insertDirPath(DirectoryDto dirpath);

    int deleteDirPath(String dirId);

    int updateDirPath(DirectoryDto data);

    List<DirectoryDto> selectDirPath();

    List<DomainReport> selectShowAllReport();

    int insertDomianReport(DomainReport domainReport);

    int updateAllReport(DomainReport domainReport);

    List<DomainReport> showAllAndUnVisibleReport();

    DirectoryDto selectDirIdByPath(String nomalPath);

    int updateTemplateContext(ReportTemplateNew data);

    List<ColumnWidth> selectQueryColumnWidth();

    List<ColumnWidth> selectQueryColumnWidthById(String key);

    int insertColumnWidth(ColumnWidth data);

    int updateColumnWidth(ColumnWidth data);

    List<ImportData> getImportDatas();

    /**
     * Takes a single ImportData and returns nothing, so a caller holding a list calls it once per
     * item.
     */
    void changeImportDatas(ImportData data);

    int insertReportClass(ReportClassInfo reportclassinfo);

    ReportClassInfo selectReportClassByType(String reportType);
    
    int insertRegReportInfo(CustomizedReport data);
    
    String selectRegReportInfo(CustomizedReport data);
}

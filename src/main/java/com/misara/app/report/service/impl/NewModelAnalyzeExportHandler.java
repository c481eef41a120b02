/*
 * Writes an analysis report to a file. The inherited methodType picks which analysis to run, and
 * the injected INewModelAnalyzeDataService runs it against the template's query condition. The
 * result is converted into an ExportReportDto and written by ExportReportUtil. Each branch records
 * the export status under the file name in the inherited fileStatus.
 * setNewModelAnalyzeExportService must be called before exportReportData, since the service field
 * has no other assignment here.
 */
package com.misara.app.report.service.impl;

import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.util.AnalyzeDataExportUtil;
import com.ralledor.framework.report.util.ExportReportUtil;
import com.misara.app.report.service.inf.INewModelAnalyzeDataService;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewModelAnalyzeExportHandler extends ReportServiceAnalyzeExportHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewModelAnalyzeExportHandler.class);

    /**
     * String.replace swaps every occurrence of the service directory name for the website's. For
     * example, ".../MisaraReportService" becomes
     * ".../MisaraReportWebsite/var/puer_data/report". The value is fixed once, when the class
     * loads.
     */
    private static final String EXPORT_DIR_PATH = SysEnvironment.getVarPath().replace("MisaraReportService", "MisaraReportWebsite")
            + File.separator + "var" + File.separator + "puer_data" + File.separator + "report";

    /**
     * Assigned only through the setter at the end of the class; if it is left unset, any branch
     * that matches methodType calls through a null reference.
     */
    private INewModelAnalyzeDataService newModelAnalyzeExportService;

    /**
     * 根据分析类型从不同接口获取数据并填充导出数据实体，然后生成导出文件
     */
    @Override
    public void exportReportData() {

        // methodType is compared with equals, so matching is exact and case-sensitive; a value
        // matching none of the six branches, including null, writes no file and records no status.
        if ("TOPN".equals(methodType)) {
            TopNAnalyzeRespDto result;
            // queryAnalyzeTopN returns null when its filter check fails, and that null is handed
            // on to the converter below.
            result = newModelAnalyzeExportService.queryAnalyzeTopN(analyzeExtendTemplate.getQueryCondition());

            // Every branch builds a fresh ExportReportDto with the same directory and file name;
            // only the analysis call and the converter differ between branches.
            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
            exportReportDto.setFileName(fileName);

            AnalyzeDataExportUtil.convertAnalyzeTopNExportDto(result, analyzeExtendTemplate, exportReportDto);

            // The int returned by the export is recorded under fileName, so the result of this run
            // can later be found by file name.
            int status = ExportReportUtil.exportReport(exportReportDto);

            fileStatus.put(fileName, status);
        } else if ("COMPARE".equals(methodType)) {
            CompAnalyzeRespDto result;
            result = newModelAnalyzeExportService.queryAnalyzeCompare(analyzeExtendTemplate.getQueryCondition());

            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeCompareExportDto(result, analyzeExtendTemplate, exportReportDto);

            int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        } else if ("INDI_SAMECOMP".equals(methodType)) {
            SameCompareRespDto result;
            result = newModelAnalyzeExportService.analyzeSameCompare(analyzeExtendTemplate.getQueryCondition());

            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeSameCompExportDto(result, analyzeExtendTemplate, exportReportDto);

            int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        } else if ("INDI_RINGCOMP".equals(methodType)) {
            RingCompareRespDto result;
            // analyzeRingCompare replaces the condition's start time with the inherited
            // resetStartTime value before it queries.
            result = newModelAnalyzeExportService.analyzeRingCompare(analyzeExtendTemplate.getQueryCondition());

            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeRingCompExportDto(result, analyzeExtendTemplate, exportReportDto);

            int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        } else if ("INDI_COMPARE".equals(methodType)) {
            IndicatorCompRespDto result;
            result = newModelAnalyzeExportService.analyzeIndicatorCompare(analyzeExtendTemplate.getQueryCondition());

            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeIndiCompExportDto(result, analyzeExtendTemplate, exportReportDto);

            int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        } else if ("GROUP".equals(methodType)) {
            GroupAnalyzeRespDto result;
            result = newModelAnalyzeExportService.queryAnalyzeGroup(analyzeExtendTemplate.getQueryCondition());

            ExportReportDto exportReportDto = new ExportReportDto();
            exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
            exportReportDto.setFileName(fileName);
            AnalyzeDataExportUtil.convertAnalyzeGroupExportDto(result, analyzeExtendTemplate, exportReportDto);

            int status = ExportReportUtil.exportReport(exportReportDto);
            fileStatus.put(fileName, status);
        }
    }

    /**
     * Returns the inherited fileName, the same key each branch uses in fileStatus, so a caller can
     * use it to look up the status of this export.
     */
    @Override
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Must be called before exportReportData; the argument is stored without a null check.
     */
    public void setNewModelAnalyzeExportService(INewModelAnalyzeDataService newModelAnalyzeExportService) {
        this.newModelAnalyzeExportService = newModelAnalyzeExportService;
    }
}

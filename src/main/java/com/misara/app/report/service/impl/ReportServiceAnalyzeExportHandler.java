/*
 * Exports one analysis report to a file under EXPORT_DIR_PATH. A caller fills the handler through
 * its setters (method type, template, data source service and a status map) and may run checkParam
 * to validate the request. It must then call initFileName before exportReportData, because every
 * export method reads the fileName field that initFileName sets. exportReportData picks one
 * private export method by methodType; each one queries the service with the template's query
 * condition, lets AnalyzeDataExportUtil fill an ExportReportDto, writes it through
 * ExportReportUtil and stores the returned status in fileStatus under the file name. A methodType
 * matching none of the six known values produces no query, no file and no status entry.
 */
package com.misara.app.report.service.impl;

import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.ExportReportDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.service.AnalyzeExportHandler;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.util.AnalyzeDataExportUtil;
import com.ralledor.framework.report.util.CheckRequestUtil;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.ExportReportUtil;
import com.misara.app.report.resource.MobileCheckRequestUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportServiceAnalyzeExportHandler extends AnalyzeExportHandler
{
    /**
     * Every occurrence of "MisaraReportService" in the var path is replaced by
     * "MisaraReportWebsite", so files land under that tree. For example,
     * /x/MisaraReportService becomes /x/MisaraReportWebsite/var/puer_data/report.
     */
    protected static final String EXPORT_DIR_PATH =
        SysEnvironment.getVarPath().replace("MisaraReportService", "MisaraReportWebsite")
            + File.separator + "var" + File.separator + "puer_data" + File.separator + "report";
    
    /**
     * Data source name passed to every query except TopN, which names its own source.
     */
    private static final String NEW_DS_NAME = "MisaraNew";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ReportServiceAnalyzeExportHandler.class);
    
    /**
     * Set by initFileName and read by every export method and by getFileName; it stays null until
     * initFileName runs.
     */
    protected String fileName;
    
    /**
     * One of TOPN, COMPARE, INDI_SAMECOMP, INDI_RINGCOMP, INDI_COMPARE or GROUP, which selects the
     * naming pattern, the request validator and the export path; the comparisons are case
     * sensitive, so "topn" matches none of them.
     */
    protected String methodType;
    
    protected AnalyzeReportExtendTemplate analyzeExtendTemplate;
    
    /**
     * Supplied by the caller through setFileStatus; each export puts one entry keyed by fileName,
     * so two exports with an identical name leave only the later status.
     */
    protected Map<String, Integer> fileStatus;
    
    private DataSourceService service;
    
    private String dsName;
    
    /**
     * Builds the file name from the template, stores it in fileName and also returns it. For each
     * known type the parts are joined by underscores in this order: template name, time zone if
     * non-empty, localized analysis label, period label, one or two formatted dates, and the
     * report-name time; the lowercased file type is appended last. For example, name "sales" with
     * no time zone, COMPARE, period label "Day" and XLSX gives
     * sales_<label>_Day_<from>_<to>_<time>.xlsx. An unknown methodType yields only the name plus
     * the extension.
     */
    public String initFileName()
    {
        String fileType = analyzeExtendTemplate.getFileType();
        fileName = analyzeExtendTemplate.getName();
        // TopN names carry only the start date, while the other five types add an end date as
        // well.
        if ("TOPN".equals(methodType))
        {
            // Null and empty time zones are both skipped, so the name never gets an empty part
            // between two underscores.
            if (analyzeExtendTemplate.getTimeZong() != null && !"".equals(analyzeExtendTemplate.getTimeZong()))
            {
                fileName = fileName + "_" + analyzeExtendTemplate.getTimeZong();
            }
            fileName =
                fileName + "_" + AnalyzeDataExportUtil.getI18nValue("com.misara.report.topnAnlayse");
            fileName = fileName + "_" + analyzeExtendTemplate.getPeriodLable();
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateFrom());
            fileName = fileName + "_" + ExportReportFileUtils.getReportNameTime();
        }
        else if ("COMPARE".equals(methodType))
        {
            if (analyzeExtendTemplate.getTimeZong() != null && !"".equals(analyzeExtendTemplate.getTimeZong()))
            {
                fileName = fileName + "_" + analyzeExtendTemplate.getTimeZong();
            }
            fileName =
                fileName + "_" + AnalyzeDataExportUtil.getI18nValue("com.misara.report.contrastAnalysis");
            fileName = fileName + "_" + analyzeExtendTemplate.getPeriodLable();
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateFrom());
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateTo());
            fileName = fileName + "_" + ExportReportFileUtils.getReportNameTime();
        }
        else if ("INDI_SAMECOMP".equals(methodType))
        {
            if (analyzeExtendTemplate.getTimeZong() != null && !"".equals(analyzeExtendTemplate.getTimeZong()))
            {
                fileName = fileName + "_" + analyzeExtendTemplate.getTimeZong();
            }
            fileName =
                fileName + "_" + AnalyzeDataExportUtil.getI18nValue("com.misara.report.indiSameCompare");
            fileName = fileName + "_" + analyzeExtendTemplate.getPeriodLable();
            // Same-period comparison uses the current period's bounds from getCurDateFrom and
            // getCurDateTo, not the dateFrom and dateTo used by the other types.
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getCurDateFrom());
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getCurDateTo());
            fileName = fileName + "_" + ExportReportFileUtils.getReportNameTime();
        }
        else if ("INDI_RINGCOMP".equals(methodType))
        {
            if (analyzeExtendTemplate.getTimeZong() != null && !"".equals(analyzeExtendTemplate.getTimeZong()))
            {
                fileName = fileName + "_" + analyzeExtendTemplate.getTimeZong();
            }
            fileName =
                fileName + "_" + AnalyzeDataExportUtil.getI18nValue("com.misara.report.indiRingCompare");
            fileName = fileName + "_" + analyzeExtendTemplate.getPeriodLable();
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateFrom());
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateTo());
            fileName = fileName + "_" + ExportReportFileUtils.getReportNameTime();
        }
        else if ("INDI_COMPARE".equals(methodType))
        {
            if (analyzeExtendTemplate.getTimeZong() != null && !"".equals(analyzeExtendTemplate.getTimeZong()))
            {
                fileName = fileName + "_" + analyzeExtendTemplate.getTimeZong();
            }
            fileName =
                fileName + "_" + AnalyzeDataExportUtil.getI18nValue("com.misara.report.indicatorCompare");
            fileName = fileName + "_" + analyzeExtendTemplate.getPeriodLable();
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateFrom());
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateTo());
            fileName = fileName + "_" + ExportReportFileUtils.getReportNameTime();
        }
        else if ("GROUP".equals(methodType))
        {
            if (analyzeExtendTemplate.getTimeZong() != null && !"".equals(analyzeExtendTemplate.getTimeZong()))
            {
                fileName = fileName + "_" + analyzeExtendTemplate.getTimeZong();
            }
            fileName =
                fileName + "_" + AnalyzeDataExportUtil.getI18nValue("com.misara.report.groupAnlayse");
            fileName = fileName + "_" + analyzeExtendTemplate.getPeriodLable();
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateFrom());
            fileName =
                fileName
                    + "_"
                    + ExportReportFileUtils.formatDate(analyzeExtendTemplate.getQueryCondition()
                        .getDateTo());
            fileName = fileName + "_" + ExportReportFileUtils.getReportNameTime();
        }
        // Locale.US keeps the lowercasing independent of the server's default locale, so "XLSX"
        // always becomes "xlsx". A null file type throws here, and checkParam rejects that case
        // when it runs first.
        fileName = fileName + "." + fileType.toLowerCase(Locale.US);
        return fileName;
    }
    
    /**
     * Dispatches on methodType to the matching private export; nothing happens for any other
     * value, including null.
     */
    public void exportReportData()
    {
        if ("TOPN".equals(methodType))
        {
            exportTopN();
        }
        else if ("COMPARE".equals(methodType))
        {
            exportCompare();
        }
        else if ("INDI_SAMECOMP".equals(methodType))
        {
            exportSameCompare();
        }
        else if ("INDI_RINGCOMP".equals(methodType))
        {
            exportRingCompare();
        }
        else if ("INDI_COMPARE".equals(methodType))
        {
            exportIndicatorCompare();
        }
        else if ("GROUP".equals(methodType))
        {
            exportAnalyzeGroup();
        }
    }
    
    /**
     * All six export methods follow one path: query the service with the template's query
     * condition, point a new ExportReportDto at EXPORT_DIR_PATH and the current fileName, let the
     * matching AnalyzeDataExportUtil converter fill it from the result and the template, write it,
     * and record the int status. TopN differs only in its data source and in escaping quotes
     * before conversion.
     */
    private void exportAnalyzeGroup()
    {
        GroupAnalyzeRespDto result =
            service.queryAnalyzeGroup(NEW_DS_NAME, analyzeExtendTemplate.getQueryCondition());
        ExportReportDto exportReportDto = new ExportReportDto();
        exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
        exportReportDto.setFileName(fileName);
        AnalyzeDataExportUtil.convertAnalyzeGroupExportDto(result, analyzeExtendTemplate, exportReportDto);
        int status = ExportReportUtil.exportReport(exportReportDto);
        fileStatus.put(fileName, status);
    }
    
    private void exportIndicatorCompare()
    {
        IndicatorCompRespDto result =
            service.analyzeIndicatorCompare(NEW_DS_NAME, analyzeExtendTemplate.getQueryCondition());
        ExportReportDto exportReportDto = new ExportReportDto();
        exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
        exportReportDto.setFileName(fileName);
        AnalyzeDataExportUtil.convertAnalyzeIndiCompExportDto(result, analyzeExtendTemplate, exportReportDto);
        int status = ExportReportUtil.exportReport(exportReportDto);
        fileStatus.put(fileName, status);
    }
    
    private void exportRingCompare()
    {
        RingCompareRespDto result =
            service.analyzeRingCompare(NEW_DS_NAME, analyzeExtendTemplate.getQueryCondition());
        ExportReportDto exportReportDto = new ExportReportDto();
        exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
        exportReportDto.setFileName(fileName);
        AnalyzeDataExportUtil.convertAnalyzeRingCompExportDto(result, analyzeExtendTemplate, exportReportDto);
        int status = ExportReportUtil.exportReport(exportReportDto);
        fileStatus.put(fileName, status);
    }
    
    private void exportSameCompare()
    {
        SameCompareRespDto result =
            service.analyzeSameCompare(NEW_DS_NAME, analyzeExtendTemplate.getQueryCondition());
        ExportReportDto exportReportDto = new ExportReportDto();
        exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
        exportReportDto.setFileName(fileName);
        AnalyzeDataExportUtil.convertAnalyzeSameCompExportDto(result, analyzeExtendTemplate, exportReportDto);
        int status = ExportReportUtil.exportReport(exportReportDto);
        fileStatus.put(fileName, status);
    }
    
    private void exportCompare()
    {
        CompAnalyzeRespDto result =
            service.queryAnalyzeCompare(NEW_DS_NAME, analyzeExtendTemplate.getQueryCondition());
        ExportReportDto exportReportDto = new ExportReportDto();
        exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
        exportReportDto.setFileName(fileName);
        AnalyzeDataExportUtil.convertAnalyzeCompareExportDto(result, analyzeExtendTemplate, exportReportDto);
        int status = ExportReportUtil.exportReport(exportReportDto);
        fileStatus.put(fileName, status);
    }
    
    private void exportTopN()
    {
        // TopN reads from the "Misara" data source, not NEW_DS_NAME.
        TopNAnalyzeRespDto result =
            service.queryAnalyzeTopN("Misara", analyzeExtendTemplate.getQueryCondition());
        // Escaping happens before conversion, so the converter receives values such as 5\" instead
        // of 5"; the response object is changed in place.
        specialCharsHandle(result);
        ExportReportDto exportReportDto = new ExportReportDto();
        exportReportDto.setExportDirPath(EXPORT_DIR_PATH);
        exportReportDto.setFileName(fileName);
        AnalyzeDataExportUtil.convertAnalyzeTopNExportDto(result, analyzeExtendTemplate, exportReportDto);
        int status = ExportReportUtil.exportReport(exportReportDto);
        fileStatus.put(fileName, status);
    }
    
    /**
     * Walks the result, then each QueryResultDto, each ObjectInfo and each property entry,
     * skipping null or empty levels, and rewrites values that contain a double quote. Values
     * without a quote keep their original object type, while a value containing one is replaced by
     * its String form through entry.setValue. This means the properties map must allow entry
     * updates.
     */
    private void specialCharsHandle(TopNAnalyzeRespDto result)
    {
        if (null != result && null != result.getResult())
        {
            List<QueryResultDto> queryResultDtoList = result.getResult();
            for (int i = 0, size = queryResultDtoList.size(); i < size; i++)
            {
                QueryResultDto queryResultDto = queryResultDtoList.get(i);
                if (null != queryResultDto)
                {
                    List<ObjectInfo> objInfos = queryResultDto.getData();
                    if (null != objInfos && !objInfos.isEmpty())
                    {
                        for (int j = 0, infoSize = objInfos.size(); j < infoSize; j++)
                        {
                            ObjectInfo objInfo = objInfos.get(j);
                            if (null != objInfo && null != objInfo.getProperties()
                                && !objInfo.getProperties().isEmpty())
                            {
                                for (Map.Entry<String, Object> entry : objInfo.getProperties().entrySet())
                                {
                                    if (null != entry.getValue()
                                        && entry.getValue().toString().contains("\""))
                                    {
                                        // Every occurrence is replaced, not just the first: a"b"c
                                        // becomes a\"b\"c.
                                        entry.setValue(entry.getValue().toString().replace("\"", "\\\""));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns false at the first failing check. It checks the name, the file type, the images and
     * the period label, then runs the validator for the method type. A methodType outside the six
     * known values passes once the general checks pass.
     */
    public boolean checkParam()
    {
        // Names containing ".." are rejected on top of whatever isInvalidFileName rejects, since
        // the name becomes part of the exported file name under EXPORT_DIR_PATH.
        if (isInvalidFileName(analyzeExtendTemplate.getName())
            || analyzeExtendTemplate.getName().contains(".."))
        {
            LOGGER.error("[Commonerror]: name is invalid ,check failed");
            return false;
        }
        String fileType = analyzeExtendTemplate.getFileType();
        // The match is case sensitive, so "xlsx" or "Pdf" fails; when checkParam runs first,
        // initFileName only ever lowercases one of these four uppercase values.
        if (!"PDF".equals(fileType) && !"CSV".equals(fileType) && !"XLS".equals(fileType)
            && !"XLSX".equals(fileType))
        {
            LOGGER.error("[Commonerror]: fileType is invalid ,check failed");
            return false;
        }
        Map<String, String> imgmap = analyzeExtendTemplate.getImgmap();
        // A missing or empty image map passes; otherwise every value must be accepted by
        // isImageFromBase64, and the first rejected one fails the whole request.
        if (imgmap != null && !imgmap.isEmpty())
        {
            for (Map.Entry<String, String> entry : imgmap.entrySet())
            {
                if (!ExportReportFileUtils.isImageFromBase64(entry.getValue()))
                {
                    LOGGER.error("[Commonerror]: imgmap is invalid ,check failed");
                    return false;
                }
            }
        }
        // The period label is checked like the name because initFileName puts it into the file
        // name too.
        if (ExportReportFileUtils.isInvalidFileName(analyzeExtendTemplate.getPeriodLable())
            || analyzeExtendTemplate.getPeriodLable().contains(".."))
        {
            LOGGER.error("[Commonerror]: period label is invalid ,check failed");
            return false;
        }
        
        // Each validator reports failure as a negative int, and zero or above passes. TopN uses
        // MobileCheckRequestUtil while the other five use CheckRequestUtil, and these failures
        // return without logging here.
        if ("TOPN".equals(methodType))
        {
            int ret = MobileCheckRequestUtil.checkAnalyzeTopNReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0)
            {
                return false;
            }
        }
        else if ("COMPARE".equals(methodType))
        {
            int ret = CheckRequestUtil.checkAnalyzeCompareReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0)
            {
                return false;
            }
        }
        else if ("INDI_SAMECOMP".equals(methodType))
        {
            int ret = CheckRequestUtil.checkSameCompareReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0)
            {
                return false;
            }
        }
        else if ("INDI_RINGCOMP".equals(methodType))
        {
            int ret = CheckRequestUtil.checkRingCompareReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0)
            {
                return false;
            }
        }
        else if ("INDI_COMPARE".equals(methodType))
        {
            int ret = CheckRequestUtil.checkIndicatorCompareReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0)
            {
                return false;
            }
        }
        else if ("GROUP".equals(methodType))
        {
            int ret = CheckRequestUtil.checkAnalyzeGroupReqDto(analyzeExtendTemplate.getQueryCondition());
            if (ret < 0)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Null until initFileName has run.
     */
    public String getFileName()
    {
        return fileName;
    }
    
    public void setMethodType(String methodType)
    {
        this.methodType = methodType;
    }
    
    public void setAnalyzeExtendTemplate(AnalyzeReportExtendTemplate analyzeExtendTemplate)
    {
        this.analyzeExtendTemplate = analyzeExtendTemplate;
    }
    
    public void setFileStatus(Map<String, Integer> fileStatus)
    {
        this.fileStatus = fileStatus;
    }
    
    public void setService(DataSourceService service)
    {
        this.service = service;
    }
    
    public void setDsName(String dsName)
    {
        this.dsName = dsName;
    }
    
}

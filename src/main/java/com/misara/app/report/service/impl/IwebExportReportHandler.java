/*
 * Exports report data from a report template into files under the export directory, optionally
 * packing them into one zip, and reports progress through file statuses on the download service.
 * generateFileName builds the target name and marks it in process (0). exportReportData then walks
 * each content of the template: it builds the column name map, counts the records, and writes
 * either a header-only file or files of at most recordNum rows each, fetched page by page. It
 * finishes by zipping the folder and marking success (1), or marks failure (-1) and stops. For the
 * "perf" model type, the count and page queries are repeated while the thread-local map holds a
 * "responseStatus" of 202. The download service must be set before either method runs.
 */
package com.misara.app.report.service.impl;

import com.huawei.nce.reportservice.model.CommonDataDto;
import com.huawei.nce.reportservice.model.Data2FileDto;
import com.huawei.nce.reportservice.model.ReportNameByTypeDto;
import com.huawei.nce.reportservice.util.IwebUtil;
import com.huawei.u2020.callchain.extinfo.OpsStatus;
import com.huawei.u2020.callchain.extinfo.TrackerExt;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.ExportReportUintService;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.QueryResultDtoComparator;
import com.ralledor.framework.report.util.ZipUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Export Iweb report
  *
 */
public class IwebExportReportHandler extends AbstractExportCommonReportHandler {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(IwebExportReportHandler.class);

    /**
     * Logger obtained without a class, used for the per-file and per-page progress messages.
     */
    private static final MisaRaLogger UTRAFFICLOGGER = MisaRaLoggerFactory.getLogger();

    private static final int FILENAME_LENGTH = 46;

    /**
     * Number of characters taken from just before the last '.' of the file name as the export time
     * in getIwebReportName.
     */
    private static final int DATALENGTH = 19;

    /**
     * Message key attached to every error entry this class adds to the call-chain tracker.
     */
    private static final String INVALIDPARAM = "datacollect.progress.invalidParam";

    /**
     * Prefix of the tracker message for a failed header-only file; the file name is appended with
     * no separator.
     */
    private static final String ERRORMSG = "genrerate file with no record failed";

    /**
     * Model type that names files with period and dates, and the only one whose queries are
     * retried on status 202.
     */
    private static final String PERF = "perf";

    private static final String ALARM = "alarm";

    /**
     * Per-thread map from which the "perf" retry loops read "responseStatus" right after a query.
     * It is replaced with an empty map before each retry loop and is reachable by other code
     * through getExportThreadLocal.
     */
    private static final ThreadLocal<Map<String, String>> IWEB_THREAD_LOCAL = new ThreadLocal<Map<String, String>>();

    /**
     * Report type whose perf or alarm file names leave out the end time.
     */
    private static final String COMMON = "COMMON";

    /**
     * Wait in milliseconds between retries of a query answered with status 202.
     */
    private static final long RETRY_TIME_IMTERVAL =  5 * 1000;

    /**
     * Retry bound checked as i++ <= 240, so a query can be retried 241 times, about 1205 seconds
     * of waiting in all, before the last answer is accepted.
     */
    private static final int RETRY_TIME =  20 * 12;

    /**
     * Largest number of rows written to one file and upper bound of the rows asked for in one page
     * query; the default is 20000.
     */
    private int recordNum = 20000;
    
    /**
     * service of export to local file  
     **/
    private ExportReportDownLoadService exportReportDownLoadService;

    /**
     * Exposes the shared thread-local so code running inside queryData on the same thread can
     * store "responseStatus" for the retry loops.
     */
    public static ThreadLocal<Map<String, String>> getExportThreadLocal() {
        return IWEB_THREAD_LOCAL;
    }
    
    @Override
    public void setExportReportDownLoadService(final ExportReportDownLoadService exportReportDownLoadService) {
        this.exportReportDownLoadService = exportReportDownLoadService;
    }

    @Override
    public String generateFileName(final Object params) {
        String fileName;
        String suffix;
        String reportsName;
        String fileType;

        ExportReportTemplate exportReportTemplate = null;
        if (params instanceof ExportReportTemplate) {
            exportReportTemplate = (ExportReportTemplate) params;
            reportsName = exportReportTemplate.getReportsName();

            fileType = exportReportTemplate.getExportFileType();

            // 判断是否导出为zip格式
            boolean zipFlag = isZipFile(exportReportTemplate);
            // Traced: "pdf" always ends in ".pdf"; "csv" ends in ".zip" when zipped and ".csv"
            // when not.
            suffix = fileType.equals("pdf") ? '.' + fileType : ".zip";
            if (!zipFlag) {
                suffix = '.' + fileType;
            }
            // Get the first part of the file name
            fileName = IwebUtil.getFileName(exportReportTemplate, reportsName);

            if (isInvalidFileName(fileName)) {
                return null;
            } 
            fileName = fileName + suffix;

            // status 0: in process
            exportReportDownLoadService.setFileStatus(fileName, 0);
            return fileName;
        }
        LOGGER.error("[Commonerror]: export repost data failed,exportReporParams is not ExportReportTemplate class");
        return null;
    }

    /**
     * get modeltype
     * @param exportReportTemplate exportReportTemplate
     * @return modeltype
     */
    private String getModelType(final ExportReportTemplate exportReportTemplate) {
        return exportReportTemplate.getExportReportContents().get(0).getSingleReportTemplate().getQueryCondition()
            .getModelType();
    }

    @Override
    protected String getReportName(final ExportReportTemplate exportReportTemplate,
        final SingleReportTemplate singleReportTemplate, final String fileName) {
        String type = exportReportTemplate.getType();
        String timeZong = exportReportTemplate.getTimeZong();
        String startTimeStr = ExportReportFileUtils.formatDate(singleReportTemplate
            .getQueryCondition().getDateFrom());
        String endTimeStr = ExportReportFileUtils.formatDate(singleReportTemplate
            .getQueryCondition().getDateTo());
        String exportTimeStr = ExportReportFileUtils.getExportTimeStr(fileName);
        String reportName = singleReportTemplate.getName();
        if ("xls".equals(exportReportTemplate.getExportFileType().toLowerCase(Locale.ENGLISH))
            || "csv".equals(exportReportTemplate.getExportFileType().toLowerCase(Locale.ENGLISH))) {
            // For xls and csv every underscore is wrapped, so "cpu_load" becomes "cpu(_)load".
            reportName = reportName.replaceAll("_", "(_)");
        }
        String periodLabel = exportReportTemplate.getPeriodLabel();
        return IwebUtil.getReportNameByType(new ReportNameByTypeDto(type, startTimeStr, endTimeStr, exportTimeStr, reportName,
            periodLabel, timeZong));
    }

    /**
     * 获取Iweb报表名
     * @param exportReportTemplate
     * @param singleReportTemplate
     * @param fileName
     * @return
     */
    private String getIwebReportName(final ExportReportTemplate exportReportTemplate,
        final SingleReportTemplate singleReportTemplate, final String fileName) {
        LOGGER.warn("exportReportTemplate is {}", exportReportTemplate);
        String modelType = getModelType(exportReportTemplate);
        if (PERF.equalsIgnoreCase(modelType) || ALARM.equalsIgnoreCase(modelType)) {
            String iwebExportTimeStr = ExportReportFileUtils.getExportTimeStr(fileName);
            String startTimeStr = ExportReportFileUtils.formatDate(singleReportTemplate
                .getQueryCondition().getDateFrom());
            String endTimeStr = ExportReportFileUtils.formatDate(singleReportTemplate
                .getQueryCondition().getDateTo());
            String reportName = singleReportTemplate.getName();
            String periodLabel = exportReportTemplate.getPeriodLabel();
            String type = exportReportTemplate.getType();
            if (COMMON.equals(type)) {
                return ExportReportFileUtils.mergeStrByUnderline(new String[] {reportName, periodLabel, startTimeStr,
                        iwebExportTimeStr});
            }
            return ExportReportFileUtils.mergeStrByUnderline(new String[] {reportName, periodLabel, startTimeStr,
                    endTimeStr, iwebExportTimeStr});
        } 
        // Export time is the DATALENGTH characters before the extension: with the last '.' at
        // index 40, characters 21 to 39 are taken.
        int last = fileName.lastIndexOf('.');
        int start = last - DATALENGTH;
        String iwebExportTimeStr = fileName.substring(start, last);
        String reportName = singleReportTemplate.getName();
        return ExportReportFileUtils.mergeStrByUnderline(new String[] {reportName, iwebExportTimeStr});
    }

    @Override
    public void exportReportData(final String fileName, final Object exportReporParams) {
        LOGGER.warn("[Begin], begin to exportReportData");
        ExportReportTemplate exportReportTemplate = (ExportReportTemplate) exportReporParams;
        String rootDir = exportReportDownLoadService.getExportDir();
        String fileType = exportReportTemplate.getExportFileType();
        //判断是否导出为zip格式
        boolean zipFlag = isZipFile(exportReportTemplate);
        String zipDir = null;
        // A pdf is never zipped, so zipDir stays null and files go straight into rootDir.
        if (!fileType.equals("pdf")) {
            if (zipFlag) {
                // Zip, get the zip file name
                zipDir = ExportReportFileUtils.getPreffix(fileName);
                // Check whether the zip file name is valid and whether the folder is successfully created    
                if (isExistFile(fileName, rootDir, zipDir)) {
                    return;
                }
            }
        }
        // One unit service, built from the data source's unit configs, serves every content for
        // unit names and value formatting.
        ExportReportUintService exportReportUintService = new ExportReportUintService(
        		dataSourceService.getDataUnitConfigs(exportReportTemplate.getDsName()));
        for (ExportReportContent oneReportTemplate : exportReportTemplate.getExportReportContents()) {
            SingleReportTemplate oneTemplate = oneReportTemplate.getSingleReportTemplate();
            QueryConditionDto conditionDto = oneTemplate.getQueryCondition();
            List<Map<String, String>> nameMap = generateNameMap(exportReportUintService, oneTemplate, conditionDto);
            String imageStr = oneReportTemplate.getImageStr();
            String reportName = getIwebReportName(exportReportTemplate, oneTemplate, fileName);
            LOGGER.warn("getTotalRecords start and reportName is {}", reportName);
            // Get the total number of queries
            int totalRecords = getTotal(exportReportTemplate, conditionDto);
            LOGGER.warn("print the totalRecords: {}", totalRecords);
            String periodLabel = exportReportTemplate.getPeriodLabel();
            Data2FileDto data2FileDto = generateData2FileDto(fileType, periodLabel, nameMap, imageStr, reportName);
            data2FileDto.setReportNameWithoutTime(exportReportTemplate.getReportsName());
            // If the number of queries is 0, write only blank header information
            if (0 == totalRecords) {
                if ("pdf".equals(fileType)) {
                    // A pdf takes the file name without extension as its name, so it lands at
                    // rootDir/fileName, where the status points.
                    data2FileDto.setReportName(fileName.substring(0, fileName.lastIndexOf(".")));
                }
                // A failed header-only file is recorded and logged, but the loop still goes on to
                // the next content.
                if (!generateIwebExportFile(data2FileDto, rootDir, zipDir, "." + fileType, 0)) {
                    TrackerExt.getInstance().addErrorInfo2ExtInfo(
                        OpsStatus.ERROR, INVALIDPARAM, ERRORMSG + fileName);
                    LOGGER.error("[errorinfo]: genrerate file with no record failed {}", fileName);
                }
                continue;
            }
            LOGGER.info("processCommonData -- Iweb");
            // The template's reports name is passed as the name without time; on failure status -1
            // is set and the folder is not zipped.
            if (!processCommonData(new CommonDataDto(oneTemplate.getChartType(), totalRecords, imageStr, fileType,
                exportReportTemplate.getDsName(), conditionDto, exportReportUintService, nameMap, fileName,
                reportName, periodLabel, zipDir), exportReportTemplate.getReportsName())) {
                LOGGER.warn("[foreachinfo]: processCommonData failed: {}", fileName);
                // status -1: failed
                exportReportDownLoadService.setFileStatus(fileName, -1);
                return;
            }
        LOGGER.warn("[End], finish process export report");
        }
        // Reached only after every content was written, so the zip and status 1 cover all of them.
        packFiles(fileName, rootDir, fileType, zipFlag, zipDir);
    }

    /**
     * generate name map
     * @param exportReportUintService exportReportUintService
     * @param oneTemplate oneTemplate
     * @param conditionDto conditionDto
     * @return name map
     */
    private List<Map<String, String>> generateNameMap(final ExportReportUintService exportReportUintService,
            final SingleReportTemplate oneTemplate,
            final QueryConditionDto conditionDto) {
        // Columns are filtered by the query condition, then given their units; the time unit is
        // removed last, so that step sees the map with units added.
        List<Map<String, String>> nameMap = IwebUtil.filterNameMap(oneTemplate.getNameMap(), conditionDto);
        nameMap = changeDataUnit(nameMap, conditionDto, exportReportUintService);
        nameMap = IwebUtil.removeTimeDataUnit(nameMap);
        return nameMap;
    }

    /**
     * get the total data
     * @param exportReportTemplate exportReportTemplate
     * @param conditionDto conditionDto
     * @return total data
     */
    private int getTotal(final ExportReportTemplate exportReportTemplate, final QueryConditionDto conditionDto) {
        int totalRecords;
        if (PERF.equals(conditionDto.getModelType())) {
            IWEB_THREAD_LOCAL.set(new HashMap<String, String>());
            int i = 0;
            while (true) {
                // Values in the page map are Objects, hence the parse through String.valueOf.
                if (conditionDto.getPageDesc() != null && conditionDto.getPageDesc().get("length") != null) {
                    int length = Integer.parseInt(String.valueOf(conditionDto.getPageDesc().get("length")));
                    totalRecords = getTotalRecords(exportReportTemplate.getDsName(), conditionDto);
                    int responseStatus = Integer.parseInt(IWEB_THREAD_LOCAL.get().get("responseStatus"));
                    LOGGER.error("==========responseStatus = {}, length = {}============", responseStatus, length);
                    if (responseStatus == 202 && i++ <= RETRY_TIME) {
                        sleep();
                        // getTotalRecords has overwritten "length" with min(total, length), so the
                        // requested length is put back before the next try.
                        conditionDto.getPageDesc().put("length", length);
                    } else {
                        break;
                    }
                } else {
                    totalRecords = getTotalRecords(exportReportTemplate.getDsName(), conditionDto);
                    int responseStatus = Integer.parseInt(IWEB_THREAD_LOCAL.get().get("responseStatus"));
                    LOGGER.error("==========responseStatus = {}============", responseStatus);
                    if (responseStatus == 202 && i++ <= RETRY_TIME) {
                        sleep();
                        // Clearing the page description makes the retry take this no-length path
                        // again; otherwise the full page set by getTotalRecords would send it to
                        // the branch above.
                        conditionDto.setPageDesc(null);
                    } else {
                        break;
                    }
                }
            }
        } else {
            totalRecords = getTotalRecords(exportReportTemplate.getDsName(), conditionDto);
        }
        return totalRecords;
    }

    /**
     * sleep
     */
    private void sleep() {
        // An interrupt ends the wait early and is only logged; the retry loop goes on.
        try {
            Thread.sleep(RETRY_TIME_IMTERVAL);
        } catch (InterruptedException e) {
            LOGGER.error("InterruptedException");
        }
    }

    /**
     * pack the file
     * @param fileName fileName
     * @param rootDir rootDir
     * @param fileType fileType
     * @param zipFlag zipFlag
     * @param zipDir zipDir
     */
    private void packFiles(final String fileName, final String rootDir,
            final String fileType, final boolean zipFlag, final String zipDir) {
        // Zips only non-pdf exports with zipFlag set, then marks status 1 in every case that
        // reaches here.
        if (!fileType.equals("pdf")) {
            // Do not do this packaging operation for pdf
            if (zipFlag) {
                // If it is zip type, package the folder
                LOGGER.warn("[Begin], begin to zip the file!");
                // Zips the folder rootDir/zipDir into the archive rootDir/fileName, the name the
                // status refers to.
                ZipUtils.zip(rootDir + File.separator + zipDir, rootDir + File.separator + fileName);
                LOGGER.warn("[End], end to zip the file!");
            }
        }
        // status 1: success
        exportReportDownLoadService.setFileStatus(fileName, 1);
        LOGGER.warn("end to exportReportData");
    }

    /**
     * check whether the export directory can be made
     * @param fileName fileName
     * @param rootDir rootDir
     * @param zipDir zipDir
     * @return true: directory can't be made ; false: directory is available
     */
    private boolean isExistFile(final String fileName, final String rootDir,
            final String zipDir) {
        if (!ExportReportFileUtils.checkPath(rootDir + File.separator + zipDir)) {
            TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR,
                INVALIDPARAM, "dir can't be made" + zipDir);
            LOGGER.error("[Commonerror]: dir can't be made {}", zipDir);
            exportReportDownLoadService.setFileStatus(fileName, -1);
            return true;
        }
        return false;
    }
    
    /**
     * @param queryConditionDto query Condition Dto
     * @return max Number
     */
    @Override
    protected int getTotalRecords(final String dsName, final QueryConditionDto queryConditionDto) {
        // With a "length" in the page description the result is capped at that length and startRow
        // is kept: length 500 over 1200 records gives 500, over 300 gives 300. Without one, a full
        // page from row 0 is installed.
        int totalRecords = 0;
        if (null != queryConditionDto.getPageDesc() && queryConditionDto.getPageDesc().containsKey("length") &&  
            queryConditionDto.getPageDesc().get("length") != null) {
            // Casts straight to int, so the map values must be Integer.
            int length = (int) queryConditionDto.getPageDesc().get("length");
            int startrow = (int) queryConditionDto.getPageDesc().get("startRow");
            totalRecords = queryDataQueryRecords(dsName, queryConditionDto);
            // queryDataQueryRecords replaced the page map, so length and startRow are written into
            // the new map.
            queryConditionDto.getPageDesc().put("length", Math.min(totalRecords, length)); 
            queryConditionDto.getPageDesc().put("startRow", startrow); 
            return Math.min(totalRecords, length);
        } else {
            totalRecords = queryDataQueryRecords(dsName, queryConditionDto);
        }
        Map<String, Object> page = new HashMap<String, Object>();
        page.put("startRow", 0);
        page.put("length", totalRecords);
        queryConditionDto.setPageDesc(page); 
        return totalRecords;
    }

    /**
     * Counts by asking for one row from row 0 and taking getTotal of the last result; a null or
     * empty result counts as 0. It overwrites the page description, and callers restore what they
     * need.
     */
    private int queryDataQueryRecords(final String dsName, final QueryConditionDto queryConditionDto) {
        int totalRecords = 0;
        int startRow = 0;
        int length = 1;
        Map<String, Object> page = new HashMap<String, Object>();
        page.put("startRow", startRow);
        page.put("length", length);
        queryConditionDto.setPageDesc(page);
        List<QueryResultDto> dataListTemp = dataSourceService.queryData(dsName, queryConditionDto, false); 
        if (dataListTemp != null && !dataListTemp.isEmpty()) {
            for (QueryResultDto queryResultDto : dataListTemp) {
                totalRecords = (int) queryResultDto.getTotal();
            }
        }
        return totalRecords;
    }

    /**
     * add data units to the name map
     * @param nameMap
     * @param conditionDto
     * @param exportReportUintService
     */
    private List<Map<String, String>> changeDataUnit(final List<Map<String, String>> nameMap,
        final QueryConditionDto conditionDto, final ExportReportUintService exportReportUintService) {
        // A precision setting of "-1" turns value conversion off when units are added.
        String exportCfg = exportConfigManager.getProperty("Report_Export_Data_Precision");
        boolean tranFlag = !"-1".equals(exportCfg);
        return exportReportUintService.getNameMapWithUnit(nameMap, conditionDto, tranFlag);
    }

    /**
     * generate export file  
     * 
     * @param data2FileDto
     * @param rootDir
     * @param zipDir
     * @return
     */
    private boolean generateIwebExportFile(final Data2FileDto data2FileDto, final String rootDir,
            final String zipDir, final String suffix, final int queryPageNum) {
        String tempFile = "";
        // Strips the suffix from the name: "report.csv" with ".csv" gives "report".
        String reportName = data2FileDto.getReportName().replace(suffix, "");
        LOGGER.warn("reportNameValue is {}  reportName is {}", data2FileDto.getReportName(), reportName);
        if (data2FileDto.getFileType().equals("pdf")) {
            tempFile = rootDir + File.separator + reportName + suffix;
        } else if (data2FileDto.getFileType().equals("csv")) {
            if (zipDir == null) {
                tempFile = rootDir + File.separator + reportName + suffix;
            } else {
                tempFile = rootDir + File.separator + zipDir + File.separator + reportName + suffix;
            }
        } else if (data2FileDto.getFileType().equals("xls") || data2FileDto.getFileType().equals("xlsx")
            || "html".equals(data2FileDto.getFileType())) {
            if (zipDir == null) {
                tempFile = rootDir + File.separator + reportName + suffix;
            } else {
                if (queryPageNum == 0) {
                    tempFile = rootDir + File.separator + zipDir + File.separator + reportName + suffix;
                } else {
                    tempFile = rootDir + File.separator + zipDir + File.separator
                        + ExportReportFileUtils.mergeStrByUnderline(new String[] {reportName,
                            Integer.toString(queryPageNum)})
                        + suffix;
                }
            }
        }
        data2FileDto.setFileName(tempFile);
        // The stripped name is stored back, so later files written with the same Data2FileDto
        // start from it.
        data2FileDto.setReportName(reportName);
        data2FileDto.setExtraTimeLineFlag(false);
        // A write failure is added to the tracker and returns false, so callers can set the
        // failure status.
        if (!super.data2file(data2FileDto)) {
            TrackerExt.getInstance().addErrorInfo2ExtInfo(
                OpsStatus.ERROR,
                INVALIDPARAM,
                "export failed:" + reportName + suffix);
            LOGGER.error("[Commonerror]: export failed:{}{}", reportName, suffix);
            return false;
        }
        return true;
    }

    @Override
    protected boolean processCommonData(final CommonDataDto commonDataDto) {
        return processCommonData(commonDataDto, commonDataDto.getReportName());
    }

    private boolean processCommonData(final CommonDataDto commonDataDto, final String reportNameWithoutTime) {
        String rootDir = exportReportDownLoadService.getExportDir();
        // Inside a zip folder each content keeps its own report name. Otherwise the report name is
        // the file name up to its last '.', so the extension is dropped.
        String suffix = '.' + commonDataDto.getFileType();
        String reportName = commonDataDto.getZipDir() != null ? commonDataDto.getReportName()
            : commonDataDto.getFileName().substring(0, commonDataDto.getFileName().lastIndexOf('.'));
        Data2FileDto data2FileDto = generateData2FileDto(commonDataDto.getFileType(), commonDataDto.getPeriodLabel(),
            commonDataDto.getNameMap(), commonDataDto.getImageStr(), reportName);
        data2FileDto.setReportNameWithoutTime(reportNameWithoutTime);
        // Each pass writes one file of at most recordNum rows starting at start plus the file
        // number times recordNum. With 45000 records, recordNum 20000 and start 0: files of 20000,
        // 20000 and 5000 rows.
        int queryFileNum = 0;
        List<QueryResultDto> datalist = new ArrayList<QueryResultDto>();
        List<QueryResultDto> dataListPerPage = null;
        boolean nextQueryFlag = true;
        UTRAFFICLOGGER.warn("[foreachinfo]: begin query");
        // startRow must be in the page description as an Integer, as getTotalRecords leaves it.
        int start = (int) commonDataDto.getQueryConditionDto().getPageDesc().get("startRow");
        int exportSizePerPage = getExportSizePerPage(commonDataDto.getQueryConditionDto());
        do {
            UTRAFFICLOGGER.warn("This file number: {}  recordNum {}", queryFileNum, recordNum);
            // File n starts at start + n·recordNum; the last file takes only the rest of
            // totalRecords.
            int fileStartRow = start + queryFileNum * recordNum;
            int fileDataRecords = Math.min(recordNum,
                commonDataDto.getTotalRecords() - queryFileNum * recordNum);
            // get all file data
            dataListPerPage = getQueryResultDtos(commonDataDto, datalist, exportSizePerPage, 
                fileStartRow, fileDataRecords);
            // Clears the last page list returned; its rows were already copied into datalist by
            // addAll.
            if (dataListPerPage != null) {
               dataListPerPage.clear();
            }
            // Rows are sorted with QueryResultDtoComparator unless the chart type is "table",
            // which keeps query order.
            if (datalist.size() > 1 && !"table".equals(commonDataDto.getChartType())) {
                Collections.sort(datalist, new QueryResultDtoComparator());
            }
            if (!"-1".equals(exportConfigManager.getProperty("Report_Export_Data_Precision"))) {
                // Formatting may give a new list, so datalist is reassigned and later cleared and
                // refilled as that list.
                datalist = commonDataDto.getExportReportUintService().getFormatQueryResultDto(datalist);
            }
            data2FileDto.setData(datalist);
            if (queryFileNum == 0) {
                data2FileDto.setImageStr(commonDataDto.getImageStr());
            }
            if (!generateIwebExportFile(data2FileDto, rootDir, commonDataDto.getZipDir(), suffix, queryFileNum)) {
                LOGGER.error("[errorinfo]: genrerate file failed {}", commonDataDto.getFileName());
                return false;
            }
            LOGGER.warn("write file end");
            // 45000 records: 45000-20000 and 45000-40000 are positive, 45000-60000 is not, so the
            // loop stops after three files.
            nextQueryFlag = commonDataDto.getTotalRecords() - (queryFileNum + 1) * recordNum > 0;
            LOGGER.warn("[Commoninfo]: finish this file query, number:{}", queryFileNum);
            queryFileNum++;
            // Emptied so the next file holds only its own rows.
            datalist.clear();
        } while (nextQueryFlag);
        datalist.clear();
        return true;
    }

    private List<QueryResultDto> getQueryResultDtos(final CommonDataDto commonDataDto,
        final List<QueryResultDto> datalist, final int exportSizePerPage,
        final int fileStartRow, final int fileDataRecords) {
        int queryPageNum = 0;
        List<QueryResultDto> dataListPerPage;
        boolean nextPageQueryFlag;
        do {
            // modify page information for every file
            constructPageDesc(commonDataDto.getQueryConditionDto(), exportSizePerPage, fileStartRow,
                queryPageNum, fileDataRecords);
            LOGGER.warn("queryConditionDto.getModelType():{}",
                commonDataDto.getQueryConditionDto().getModelType());
            // get data information of current page
            if ("perf".equals(commonDataDto.getQueryConditionDto().getModelType())) {
                IWEB_THREAD_LOCAL.set(new HashMap<String, String>());
                int i = 0;
                while (true) {
                    dataListPerPage = dataSourceService.queryData(commonDataDto.getDsName(),
                        commonDataDto.getQueryConditionDto(), false);
                    int responseStatus = Integer.parseInt(IWEB_THREAD_LOCAL.get().get("responseStatus"));
                    if (responseStatus == 202 && i++ <= RETRY_TIME) {
                        try {
                            Thread.sleep(RETRY_TIME_IMTERVAL);
                        } catch (InterruptedException e) {
                            LOGGER.error("InterruptedException");
                        }
                    } else {
                        break;
                    }
                }
            } else {
                dataListPerPage = dataSourceService.queryData(commonDataDto.getDsName(),
                    commonDataDto.getQueryConditionDto(), false);
            }

            datalist.addAll(dataListPerPage);
            // 5000 file rows in pages of 2000 give queries of 2000, 2000 and 1000 rows; 5000-6000
            // ends the loop.
            nextPageQueryFlag = fileDataRecords - (queryPageNum + 1) * exportSizePerPage > 0;
            LOGGER.warn("[pageQuery]: finish page query,page number:{}", queryPageNum);
            queryPageNum++;
        } while (nextPageQueryFlag);
        return dataListPerPage;
    }

    private void constructPageDesc(final QueryConditionDto queryConditionDto, final int exportSizePerPage,
                                   final int fileStartRow, final int queryPageNum,
                                   final int fileDataRecords) {
        UTRAFFICLOGGER.warn("[pageQuery]: begin page query,page number:{}", queryPageNum);
        UTRAFFICLOGGER.warn("[pageQuery]: every page query number: {}", exportSizePerPage);
        int pageStartRow = fileStartRow + queryPageNum * exportSizePerPage;
        // The last page asks only for the rows left in the file.
        int length = Math.min(exportSizePerPage, fileDataRecords - queryPageNum * exportSizePerPage);
        queryConditionDto.getPageDesc().put("startRow", pageStartRow);
        queryConditionDto.getPageDesc().put("length", length);
        LOGGER.warn("[pageQuery]: page set startrow:{},length:{}", pageStartRow, length);
    }
    
    private int getExportSizePerPage(final QueryConditionDto queryConditionDto) {
        // Uses the condition's record number when it lies from 100 to recordNum, else recordNum:
        // 50 gives 20000, 5000 gives 5000, 30000 gives 20000 with the default.
        int exportSizePerPage = recordNum;
        if (queryConditionDto.getRecordNum() >= 100 && queryConditionDto.getRecordNum() <= recordNum) {
            exportSizePerPage = queryConditionDto.getRecordNum();
        }
        LOGGER.warn("export size per page : {}", exportSizePerPage);
        return exportSizePerPage;
    }
    
    /**
     * get Record Num
     * @return the recordNum
     */
    public int getRecordNum() {
        return recordNum;
    }

    /**
     * set Record Num
     * @param recordNum the recordNum to set
     */
    public void setRecordNum(final int recordNum) {
        this.recordNum = recordNum;
    }
}

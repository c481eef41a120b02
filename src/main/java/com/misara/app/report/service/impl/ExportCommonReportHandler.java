/*
 * Exports report data to PDF, CSV, XLS or XLSX files in the download service's export directory,
 * and can bundle a per-export directory into a zip. Before exportReportData runs, the data
 * sources, time adapters, unit configs and download service must be set, and generateFileName
 * builds the file name it takes and registers status 0 for it. For each report content,
 * exportReportData filters and relabels the name map and counts records. It then either runs one
 * query through processCommonData or pages through 20000-row chunks with
 * processCommonDataByODAEDump, ending with status 1 on success or -1 on failure. The current
 * template sits in a field read by later helpers, and the counting and paging helpers rewrite the
 * query condition's page description in place.
 */
package com.misara.app.report.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.nce.reportservice.plugins.util.ExportColorControlUtil;
import com.huawei.u2020.callchain.extinfo.OpsStatus;
import com.huawei.u2020.callchain.extinfo.TrackerExt;
import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.ExportReportConfigManager;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.Builder;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.ExportFileOpHandler;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.ExportReportUintService;
import com.ralledor.framework.report.service.inf.IExportReportHandler;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.ExportReportParamCheckUtils;
import com.ralledor.framework.report.util.QueryResultDtoComparator;
import com.ralledor.framework.report.util.ZipUtils;
import com.misara.app.report.handler.mail.process.DynamicDataProcessor;
import com.misara.app.report.handler.mail.reader.DynamicDataReader;
import com.misara.app.report.model.export.ExportParamDto;
import com.misara.app.report.resource.adapter.DataAdapterUtil;
import com.misara.app.report.util.CombinReportUtil;
import com.misara.app.report.util.GroupReportUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 实现导出X条数据接口
 *
 */

public class ExportCommonReportHandler implements IExportReportHandler {

    /**
     * Lowercase type name compared against the template's export type; PDF output goes straight
     * into the export root, is never placed in a zip directory, and is named after the download
     * file name.
     */
    public static final String FILE_TYPE_PDF = "pdf";

    /**
     * Keys of the query condition's page description map, holding the first row to fetch and the
     * number of rows; the counting, paging and PDF helpers read and overwrite them in place.
     */
    public static final String START_ROW = "startRow";

    public static final String LENGTH = "length";

    /**
     * Name-map entries carry one of i_id, p_id or o_id; that key decides which condition list of
     * the query the entry is matched against, checked in the order i, p, o.
     */
    public static final String I_ID = "i_id";

    public static final String XLS_TYPE = "xls";

    public static final String XLSX_TYPE = "xlsx";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ExportCommonReportHandler.class);

    private static final MisaRaLogger UTRAFFICLOGGER = MisaRaLoggerFactory.getLogger();

    private static final int NO_RECORD = 0;

    private static final String DOT = ".";

    /**
     * Rows fetched per page in the paged export, and also the largest combined record count for
     * which several reports still go into one shared workbook.
     */
    private static final int RECORD_NUM = 20000;

    /**
     * Upper bound of the loop in dealPageDesc, so at most 49 multiples of five pages are tried.
     */
    private static final int PDF_ORILENGTH = 50;

    /**
     * Largest requested PDF page length (rows) for which the widen-then-trim PDF paging in
     * processCommonData applies.
     */
    private static final int PDF_MAX_LENGTH = 100;

    /**
     * Number of pages per step when dealPageDesc widens a PDF query; lengths grow as 5, 10, 15 …
     * times the page length.
     */
    private static final int PDF_DEFAULT_SIZE = 5;

    /**
     * Rows an SXSSFWorkbook keeps in memory before flushing older rows to its temporary file.
     */
    private static final int ROW_WINDOW_SIZE = 5000;

    /**
     * Sheet names longer than this are cut to this many characters before the page number is
     * appended.
     */
    private static final int SHEET_NAME_LENGTH = 29;

    /**
     * Number of trailing underscore-separated parts removed from a report name to form its sheet
     * name.
     */
    private static final int SHEET_DEFAULT_SIZE = 3;

    /**
     * Key passed to the call-chain tracker with every error this handler records.
     */
    private static final String DATA_COLLECT_INVALID = "datacollect.progress.invalidParam";

    private static final String FILE_FAILED = "[errorinfo]: genrerate file failed {}";

    /**
     * Properties file, read on each lookup, mapping a report ID to a JSON list of name-map
     * adjustments.
     */
    private static final String EXPORT_NAME_MAP_PATH = SysEnvironment
            .getAppPath("misara_report/com.misara.app.report") + File.separator + "config" + File.separator + "exportNameMap.properties";

    private static final String INDEX = "index";

    private static final String P_ID = "p_id";

    private static final String O_ID = "o_id";

    /**
     * Key of an adjustment entry whose value is compared with the two time and period keys below;
     * matching entries are appended to the name map as extra columns.
     */
    private static final String C_ID = "c_id";

    private static final String REPORT_TIME = "report.res.time";

    private static final String REPORT_PERIOD = "report.res.period";

    /**
     * Template of the export in progress, replaced at each exportReportData call and read by
     * getData, specialCharsHandle and generateExportFile for the report ID, so concurrent exports
     * on one instance share it.
     */
    ExportReportTemplate exportReportTemplatehour = new ExportReportTemplate();

    /**
     * Serves task IDs and paged data for large exports; filled by field injection or by
     * setCommonExportService.
     */
    @Autowired
    HistoryDataCommonExportService commonExportService;

    // data source service
    private final DataSourceService dataSourceService = new DataSourceService();

    /**
     * Source of Report_Export_Data_Precision; the value "-1" turns off unit formatting of data and
     * selects the unformatted name-map unit labels.
     */
    private final ExportReportConfigManager exportConfigManager = ExportReportConfigManager.getInstance();

    /**
     * Provides the export directory and records per-file status (0 pending, 1 done, -1 failed);
     * must be set before generateFileName or exportReportData.
     */
    private ExportReportDownLoadService exportReportDownLoadService;

    // inject data source,call this function must before exportReportData function.
    public void setDatasourceList(List<DataSource> dslist) {
        this.dataSourceService.registDataSource(dslist);
    }

    // inject time adpater,call this function must before exportReportData function.
    public void setTimeAdapterList(List<TimeAdapter> timeAdapterList) {
        this.dataSourceService.registTimeAdapter(timeAdapterList);
    }

    // inject data unit config
    public void setDataUnitConfig(List<DataUnitConfig> dataUnitConfig) {
        // Also needed before exportReportData, which builds its unit service from the unit configs
        // registered here for the template's data source name.
        this.dataSourceService.registDataUnit(dataUnitConfig);
    }

    /**
     * export data by the reporttype,single report, combination report user define,no user define
     *
     * @param fileName          export file name
     * @param exportReporParams export report template
     **/
    public void exportReportData(String fileName, Object exportReporParams) {
        LOGGER.warn("[Begin], begin to exportReportData fileName is {}", fileName);
        // The cast throws ClassCastException for other types; checkParams and generateFileName are
        // the methods that test the type first.
        ExportReportTemplate exportReportTemplate = (ExportReportTemplate) exportReporParams;
        // Stored so helpers called deeper in the export can reach the report ID without it being
        // passed through.
        this.exportReportTemplatehour = exportReportTemplate;
        String rootDir = exportReportDownLoadService.getExportDir();
        String fileType = exportReportTemplate.getExportFileType();
        String preffix = ExportReportFileUtils.getPreffix(fileName);
        boolean zipFlag = isZipFile(exportReportTemplate);
        String zipDir = null;
        // A directory named after the file name's prefix collects all output files when zipping;
        // PDF exports never use one, so zipDir stays null for them and paths are then built
        // without it.
        if (!fileType.equals(FILE_TYPE_PDF) && zipFlag) {
            zipDir = preffix;
            if (!ExportReportFileUtils.checkPath(rootDir + File.separator + zipDir)) {
                TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, DATA_COLLECT_INVALID, "dir can't be made" + zipDir);
                LOGGER.error("[Commonerror]: dir can't be made {}", zipDir);
                exportReportDownLoadService.setFileStatus(fileName, -1);
                return;
            }
        }
        // Unit service holding the unit configs of this template's data source; it adds unit
        // labels to name maps and formats values.
        ExportReportUintService exportReportUintService = new ExportReportUintService(
                dataSourceService.getDataUnitConfigs(exportReportTemplate.getDsName()));
        String periodLabel = exportReportTemplate.getPeriodLabel();
        // True only when several small user-defined reports go to xls or xlsx; then every report
        // becomes a sheet of one workbook created here and written once after the loop.
        boolean isSingleExcel = isComponentReport(exportReportTemplate, fileType);
        LOGGER.warn("is Single Excel is {}", isSingleExcel);
        HSSFWorkbook wb = null;
        SXSSFWorkbook sxssfWorkbook = null;
        // HSSFWorkbook holds the whole xls file in memory, while SXSSFWorkbook streams xlsx rows
        // through a temporary file, keeping ROW_WINDOW_SIZE rows in memory; at most one of the two
        // is created.
        if (XLS_TYPE.equals(fileType) && isSingleExcel) {
            LOGGER.warn("the type of export is xls");
            wb = new HSSFWorkbook();
        } else if (XLSX_TYPE.equals(fileType) && isSingleExcel) {
            LOGGER.warn("the type of export is xlsx");
            sxssfWorkbook = new SXSSFWorkbook(ROW_WINDOW_SIZE);
        } else {
            LOGGER.warn("not need to create obj");
        }

        for (ExportReportContent exportReportContent : exportReportTemplate.getExportReportContents()) {
            LOGGER.info("begin process export report");
            SingleReportTemplate singleReportTemplate = exportReportContent.getSingleReportTemplate();
            QueryConditionDto queryConditionDto = singleReportTemplate.getQueryCondition();
            // OLAP requests are those whose indicator conditions all carry a formula; their names
            // are normalised before the name map is filtered.
            if (isOLAPRequest(queryConditionDto)) {
                removeOLAPQuerySpecialCharacter(singleReportTemplate);
            }
            LOGGER.warn("process nameMap");
            // Drops columns whose condition is marked invisible, then applies column order and
            // extra time and period columns from the report's configured adjustments.
            List<Map<String, String>> nameMap = filterNameMapp(singleReportTemplate.getNameMap(), queryConditionDto);
            adjustNameMap(nameMap, exportReportTemplate.getReportID());
            // Unit labels are added to the name map either way; the flag tells the unit service
            // whether precision handling is on ("-1" means off).
            String exportCfg = exportConfigManager.getProperty("Report_Export_Data_Precision");
            if ("-1".equals(exportCfg)) {
                nameMap = exportReportUintService.getNameMapWithUnit(nameMap, queryConditionDto, false);
            } else {
                nameMap = exportReportUintService.getNameMapWithUnit(nameMap, queryConditionDto, true);
            }
            String imageStr = exportReportContent.getImageStr();
            LOGGER.warn("getReportNameByType");
            String reportName = getReportName(exportReportTemplate, singleReportTemplate, fileName);
            LOGGER.warn("getTotalRecords");
            // Besides counting, this caps the page length at the count and restores the start row,
            // so later queries fetch exactly that range.
            int totalRecords = getTotalRecords(exportReportTemplate.getDsName(), queryConditionDto);
            LOGGER.warn("print the totalRecords: {}", totalRecords);
            // An empty result still produces a file (or sheet) holding only headers; a failure
            // here is logged and tracked but does not mark the file as failed, and the loop moves
            // on.
            if (totalRecords == NO_RECORD) {
                // For PDF the report title becomes the download file name without its extension,
                // e.g. "name.pdf" gives "name".
                if (FILE_TYPE_PDF.equals(fileType)) {
                    reportName = fileName.substring(0, fileName.lastIndexOf(DOT));
                } // end of if
                if (isSingleExcel) {
                    LOGGER.warn("enter isSingleExcel branch ");
                    ExportParamDto exportParamDto = new ExportParamDto();
                    exportParamDto = exportParamDto.buildFileType(fileType)
                            .buildReportName(reportName)
                            .buildSuffix(DOT + fileType)
                            .buildQueryPageNum(0)
                            .buildImageStr(imageStr)
                            .buildDatalist(new ArrayList<>())
                            .buildNameMap(nameMap)
                            .buildPeriodLabel(periodLabel)
                            .buildWb(wb)
                            .buildXssfWorkbook(sxssfWorkbook);
                    if (!generateExportFilex(exportParamDto)) {
                        TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, DATA_COLLECT_INVALID,
                                "genrerate file with no record failed" + fileName);
                        LOGGER.error("[errorinfo]: genrerate file with no record failed {}", fileName);
                    }
                    // Skips the per-report file branch below because the sheet joins the shared
                    // workbook written after the loop.
                    continue;
                }
                if (!generateExportFile(
                        queryConditionDto, fileType, rootDir, zipDir, reportName, DOT + fileType,
                        0, imageStr, new ArrayList<>(), nameMap, periodLabel)) {
                    TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, DATA_COLLECT_INVALID,
                            "genrerate file with no record failed" + fileName);
                    LOGGER.error("[errorinfo]: genrerate file with no record failed {}", fileName);
                }
                continue;
            }
            String dsName = totalRecords > 1000
                    && queryConditionDto.getTopN() != 1000 ?
                    "MisaraNew" : exportReportTemplate.getDsName();
            LOGGER.warn("processCommonData");
            boolean exportSuccess = false;
            // More than 1000 records, unless the query's topN is exactly 1000, are exported page
            // by page through the common export service; smaller results come from one data source
            // query.
            if (totalRecords > 1000 && queryConditionDto.getTopN() != 1000) {
                ExportParamDto exportParamDto = new ExportParamDto();
                exportParamDto.buildChartType(singleReportTemplate.getChartType())
                        .buildImageStr(imageStr)
                        .buildSingleExcel(isSingleExcel)
                        .buildWb(wb)
                        .buildWb(wb)
                        .buildFileType(fileType)
                        .buildNameMap(nameMap)
                        .buildReportName(reportName)
                        .buildPeriodLabel(periodLabel).buildzipDir(zipDir)
                        .buildXssfWorkbook(sxssfWorkbook);
                exportSuccess = processCommonDataByODAEDump(
                        totalRecords, queryConditionDto, exportReportUintService, fileName, exportParamDto);
            } else {
                ExportParamDto exportParamDto = new ExportParamDto();
                exportParamDto = exportParamDto.buildChartType(singleReportTemplate.getChartType())
                        .buildImageStr(imageStr)
                        .buildSingleExcel(isSingleExcel)
                        .buildWb(wb)
                        .buildFileType(fileType)
                        .buildNameMap(nameMap)
                        .buildReportName(reportName)
                        .buildPeriodLabel(periodLabel)
                        .buildzipDir(zipDir)
                        .buildXssfWorkbook(sxssfWorkbook);
                exportSuccess = processCommonData(dsName, queryConditionDto, exportReportUintService, fileName, exportParamDto);
            }
            // The first failing report stops the whole export: status -1 is set, the streaming
            // workbook's temporary files are removed, and later reports are not exported or
            // zipped.
            if (!exportSuccess) {
                UTRAFFICLOGGER.warn("[foreachinfo]: processCommonData failed: {}", fileName);
                exportReportDownLoadService.setFileStatus(fileName, -1);
                if (sxssfWorkbook != null) {
                    sxssfWorkbook.dispose();
                }
                return;
            }
            LOGGER.warn("[End], finish process export report");
        }
        // The shared workbook is written once, after every report has added its sheets; a write
        // error marks the file as failed and skips zipping.
        if (isSingleExcel) {
            String suffix = DOT + fileType;
            LOGGER.warn("begin to write component report");
            ExportParamDto exportParamDto = new ExportParamDto();
            exportParamDto.buildSuffix(suffix)
                    .buildWb(wb)
                    .buildXssfWorkbook(sxssfWorkbook);
            try {
                writeComponentReport(rootDir, zipDir, fileName, exportParamDto);
            } catch (UncheckedIOException e) {
                LOGGER.error("write component report failed {}", fileName);
                exportReportDownLoadService.setFileStatus(fileName, -1);
                return;
            }
            LOGGER.warn("end to write component report");
        }
        // When zipping, the directory of generated files is compressed into the download file; for
        // PDF or when zipFlag is off, zipDir is null and these paths are not used.
        String filePath = rootDir + File.separator + zipDir;
        String zipPath = rootDir + File.separator + fileName;
        if (!fileType.equals(FILE_TYPE_PDF) && zipFlag
                && !ExportCommonGroupReportHandler.emptyReportCsvZip(filePath, zipPath, exportReportTemplatehour)) {
            LOGGER.warn("[Begin], begin to zip the file!");
            ZipUtils.zip(filePath, zipPath);
            LOGGER.warn("[End], end to zip the file!");
        }
        // Reached only when the shared workbook, if any, was written.
        this.exportReportDownLoadService.setFileStatus(fileName, 1);
        LOGGER.warn("end to exportReportData");
    }

    /**
     * Decides whether all reports share one workbook: it needs more than one report content, an
     * xls or xlsx type, a template accepted by CombinReportUtil.isUserDefine, and a combined
     * record count of at most RECORD_NUM. For example, three reports of 8000, 7000 and 5000 rows
     * sum to exactly 20000 and share one file, while one more row gives separate files.
     */
    private boolean isComponentReport(ExportReportTemplate exportReportTemplate, String fileType) {
        boolean isComponentReport = exportReportTemplate.getExportReportContents().size() > 1;
        LOGGER.warn("isComponentReport is {}", isComponentReport);
        if (!isComponentReport) {
            return false;
        }
        boolean isSingleExcel = XLS_TYPE.equals(fileType) || XLSX_TYPE.equals(fileType);
        LOGGER.warn("isSingleExcel is {}", isSingleExcel);
        if (!isSingleExcel) {
            return false;
        }
        if (!CombinReportUtil.isUserDefine(exportReportTemplate)) {
            return false;
        }
        /*
         * 累计所有子报表的记录数, 总数不超过 RECORD_NUM 时导出到一个 Excel 文件中。
         */
        int totalComponentReport = 0;
        for (ExportReportContent exportReportContent : exportReportTemplate.getExportReportContents()) {
            SingleReportTemplate reportTemplate = exportReportContent.getSingleReportTemplate();
            QueryConditionDto queryConditionDto = reportTemplate.getQueryCondition();
            // getTotalRecords is called here before the main loop, so each query's page
            // description is already capped when the loop counts again.
            totalComponentReport += getTotalRecords(exportReportTemplate.getDsName(), queryConditionDto);
            LOGGER.warn("the total of SingleReportTemplate is {}", totalComponentReport);
        }
        LOGGER.warn("the total of componentReport is {}", totalComponentReport);
        if (totalComponentReport <= RECORD_NUM) {
            LOGGER.warn("An Excel file is required");
            return true;
        }
        LOGGER.warn("Multiple Excel files are required");
        return false;
    }

    /**
     * Data to sheet
     *
     * @param exportParamDto para
     * @return boolean
     */
    public Boolean data2sheet(ExportParamDto exportParamDto) {
        // Writes one report as a sheet into the shared workbook carried by the DTO rather than to
        // its own file.
        String imageStr = exportParamDto.getImageStr();
        LOGGER.warn("[Commoninfo]:  imageStr {}", imageStr);
        BufferedImage image = ExportReportFileUtils.getBufferedImage(imageStr);
        LOGGER.warn("[Commoninfo]: image:{}", image == null ? "null" : image.toString());
        String fileType = exportParamDto.getFileType();
        String exportType = "";
        // xls and xlsx map to their "_sheet" builder types so the builder targets the given
        // workbook; any other type passes through unchanged.
        if (XLS_TYPE.equals(fileType)) {
            exportType = "xls_sheet";
        } else if (XLSX_TYPE.equals(fileType)) {
            exportType = "xlsx_sheet";
        } else {
            exportType = fileType;
        }
        LOGGER.warn("fileType is {}", exportType);
        // The report name, already turned into a sheet name by generateExportFilex, is passed both
        // as the builder's file name and as its report name.
        Builder builder = new Builder(exportParamDto.getPeriodLabel(),
                exportParamDto.getReportName(),
                true,
                exportParamDto.getReportName());
        HSSFWorkbook wb = exportParamDto.getWb();
        SXSSFWorkbook xssfWorkbook = exportParamDto.getXssfWorkbook();
        // Whichever workbook is set is attached; exportReportData creates only the one matching
        // the file type.
        if (wb != null) {
            LOGGER.warn("begin to build HssfWorkbook");
            builder = builder.buildHssfWorkbook(wb);
            LOGGER.warn("end to build HssfWorkbook");
        }
        if (xssfWorkbook != null) {
            LOGGER.warn("begin to build sxssfWorkbook");
            builder = builder.buildSxssfWorkbook(xssfWorkbook);
            LOGGER.warn("end to build sxssfWorkbook");
        }
        ExportFileOpHandler exportFile = builder.buildBufferedImage(image)
                .buildAllNameMap(exportParamDto.getNameMap())
                .buildDataList(exportParamDto.getDataList())
                .build(exportType);
        LOGGER.warn("[Commoninfo]:  write file start ......");
        exportFile.exportFileOut();
        LOGGER.warn("[Commoninfo]:  write file end ......");
        // Returns true whenever exportFileOut returns; errors can only reach the caller as
        // exceptions.
        return true;
    }

    private void writeComponentReport(String rootDir, String zipDir, String fileName, ExportParamDto exportParamDto) {
        String suffix = exportParamDto.getSuffix();
        HSSFWorkbook wb = exportParamDto.getWb();
        SXSSFWorkbook sxssfWorkbook = exportParamDto.getXssfWorkbook();
        String xlsFileName = "";
        if (zipDir == null) {
            xlsFileName = rootDir + File.separator
                    + fileName.substring(0, fileName.lastIndexOf(DOT)) + suffix;
        } else {
            xlsFileName = rootDir + File.separator
                    + zipDir + File.separator
                    + fileName.substring(0, fileName.lastIndexOf(DOT)) + suffix;
        }
        try (OutputStream fout = Files.newOutputStream(Paths.get(xlsFileName))) {
            if (wb != null) {
                wb.write(fout);
            } else {
                sxssfWorkbook.write(fout);
            }
        } catch (IOException e) {
            LOGGER.error("HSSFWorkbook write is error {}", e.getMessage());
            // Wrapped so exportReportData can catch it as UncheckedIOException and mark the file
            // failed.
            throw new UncheckedIOException(e);
        } finally {
            // Disposing removes the streaming workbook's temporary files whether or not writing
            // succeeded.
            if (sxssfWorkbook != null) {
                sxssfWorkbook.dispose();
            }
        }
    }

    /**
     * Paged export for large results: it obtains a task ID from the common export service, then
     * fetches and writes RECORD_NUM rows per round, each round as its own file or sheet numbered
     * by page. Returns false, leaving status handling to the caller except in the directory check,
     * when no task ID is issued or a file fails.
     */
    private boolean processCommonDataByODAEDump(int totalRecords,
                                                QueryConditionDto queryConditionDto,
                                                ExportReportUintService exportReportUintService,
                                                String fileName,
                                                ExportParamDto exportParamDto) {
        // Columns the common export service must return besides the indicators; the same list is
        // used for the task ID and for every page query.
        List<String> requiredParamList = Arrays.asList(new String[]{"showName", "obj_id"});
        String taskId = commonExportService.getExportTaskId(queryConditionDto, requiredParamList);
        if (taskId == null) {
            return false;
        }
        String zipDir = exportParamDto.getZipDir();
        if (!checkFileExistsAndCreate(fileName, exportParamDto.getFileType(), zipDir)) {
            return false;
        }
        String fileType = exportParamDto.getFileType();
        String tempReportName = getTempReportName(fileName, exportParamDto, fileType);
        String rootDir = exportReportDownLoadService.getExportDir();
        boolean nextQueryFlag = true;
        int queryPageNum = 0;
        // Start row as capped by getTotalRecords; every page offsets from it.
        int start = (int) queryConditionDto.getPageDesc().get(START_ROW);
        String suffix = DOT + fileType;
        List<QueryResultDto> datalist;
        do {
            UTRAFFICLOGGER.warn("[foreachinfo]: begin page query:{}", queryPageNum);
            // For example, 45000 records from start 0 give pages (0, 20000), (20000, 20000) and
            // (40000, 5000).
            setPageNum(totalRecords, queryConditionDto, queryPageNum, start);
            datalist = getData(queryConditionDto, exportReportUintService, exportParamDto, requiredParamList, taskId);
            LOGGER.warn("export file start ......");
            List<Map<String, String>> nameMap = exportParamDto.getNameMap();
            String periodLabel = exportParamDto.getPeriodLabel();
            // Only page 0 carries the chart image; later pages get null so the chart appears once.
            String imageStr = getImage(exportParamDto, queryPageNum);
            if (exportParamDto.isSingleExcel()) {
                exportParamDto.buildFileType(fileType)
                        .buildReportName(tempReportName)
                        .buildSuffix(suffix)
                        .buildQueryPageNum(queryPageNum)
                        .buildImageStr(imageStr)
                        .buildDatalist(datalist)
                        .buildNameMap(nameMap)
                        .buildPeriodLabel(periodLabel);
                if (!generateExportFilex(exportParamDto)) {
                    LOGGER.error(FILE_FAILED, fileName);
                    return false;
                }
            } else {
                if (!generateExportFile(queryConditionDto,
                        fileType, rootDir, zipDir, tempReportName, suffix,
                        queryPageNum, imageStr, datalist, nameMap, periodLabel)) {
                    LOGGER.error(FILE_FAILED, fileName);
                    return false;
                }
            }
            LOGGER.warn("export file end ......");
            // Continues while rows remain beyond the pages written so far: with 45000 records,
            // 25000 and 5000 remain after pages 0 and 1, and none after page 2, so three pages are
            // written.
            nextQueryFlag = totalRecords - (queryPageNum + 1) * RECORD_NUM > 0;
            LOGGER.warn("[Commoninfo]: finish page query:{}", queryPageNum);
            queryPageNum++;
        } while (nextQueryFlag);
        // Only the last page's list is still referenced here; earlier lists were replaced as the
        // loop advanced.
        clearDataList(datalist);
        return true;
    }

    private List<QueryResultDto> getData(
            QueryConditionDto queryConditionDto,
            ExportReportUintService exportReportUintService,
            ExportParamDto exportParamDto,
            List<String> requiredParamList,
            String taskId) {
        LOGGER.warn("get data start");
        // Uses the report ID of the template stored by exportReportData together with the task ID
        // issued earlier.
        List<QueryResultDto> datalist = commonExportService.queryData(
                queryConditionDto, requiredParamList, taskId, exportReportTemplatehour.getReportID());
        DataAdapterUtil.dataProcess(datalist, false);
        LOGGER.warn("get data end");
        /*
         * 调整数据排序
         * 调整数据单位
         */
        datalist = handlerDataList(exportReportUintService, exportParamDto, datalist);
        return datalist;
    }

    /**
     * Creates rootDir/zipDir when the type is not PDF, zipDir is non-empty and the directory is
     * missing; returns false and marks the file failed only when that creation fails.
     */
    private boolean checkFileExistsAndCreate(String fileName, String fileType, String zipDir) {
        String rootDir = exportReportDownLoadService.getExportDir();
        // NFKC normalisation maps compatibility characters, such as full-width letters, to their
        // plain forms before the path is used.
        String norFilePath = Normalizer.normalize(rootDir + File.separator + zipDir, Normalizer.Form.NFKC);
        File file = FileUtils.getFile(norFilePath);
        if (!fileType.equals(FILE_TYPE_PDF)
                && StringUtils.isNotEmpty(zipDir)
                && !file.exists()
                && !ExportReportFileUtils.checkPath(norFilePath)) {
            TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, DATA_COLLECT_INVALID, "dir can't be made" + zipDir);
            LOGGER.error("[Commonerror]: dir can't be made {}", zipDir);
            exportReportDownLoadService.setFileStatus(fileName, -1);
            return false;
        }
        return true;
    }

    private void clearDataList(List<QueryResultDto> datalist) {
        if (datalist != null) {
            datalist.clear();
        }
    }

    /**
     * PDF pages are named after the download file name without extension; other types keep the
     * report name from the DTO.
     */
    private String getTempReportName(String fileName, ExportParamDto exportParamDto, String fileType) {
        String tempReportName = exportParamDto.getReportName();
        if (FILE_TYPE_PDF.equals(fileType)) {
            tempReportName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        return tempReportName;
    }

    private String getImage(ExportParamDto exportParamDto, int queryPageNum) {
        String imageStr = exportParamDto.getImageStr();
        if (queryPageNum > 0) {
            imageStr = null;
        }
        return imageStr;
    }

    /**
     * startRow = start + page × RECORD_NUM and length = the smaller of RECORD_NUM and what
     * remains; for 45000 records and page 2 that is row 40000 with 5000 rows.
     */
    private void setPageNum(int totalRecords, QueryConditionDto queryConditionDto, int queryPageNum, int start) {
        int startRow = start + queryPageNum * RECORD_NUM;
        int length = Math.min(RECORD_NUM, totalRecords - queryPageNum * RECORD_NUM);
        queryConditionDto.getPageDesc().put(START_ROW, startRow); // start_row
        queryConditionDto.getPageDesc().put(LENGTH, length); // rownum
        LOGGER.warn("page set startrow:{},length:{}", queryConditionDto.getPageDesc().get(START_ROW),
                queryConditionDto.getPageDesc().get(LENGTH));
    }

    /**
     * Sorts rows with QueryResultDtoComparator unless the chart type is "table" or fewer than two
     * results exist, then formats values with units unless precision is "-1".
     */
    private List<QueryResultDto> handlerDataList(ExportReportUintService exportReportUintService,
                                                 ExportParamDto exportParamDto, List<QueryResultDto> datalist) {
        /*
         * 调整数据排序
         */
        String chartType = exportParamDto.getChartType();
        if (datalist != null && datalist.size() > 1
                && !"table".equals(chartType)) {
            Collections.sort(datalist, new QueryResultDtoComparator());
        }

        /*
         * 调整数据单位
         */
        if (!"-1".equals(exportConfigManager.getProperty("Report_Export_Data_Precision"))) {
            exportReportUintService.getFormatQueryResultDto(datalist);
        }
        return datalist;
    }

    /**
     * Keeps only name-map entries that are visible under the query's conditions. Each entry is
     * checked against the i, p or o condition list according to which id key it carries first;
     * entries matching no condition stay. A null or empty name map is returned as is.
     */
    private List<Map<String, String>> filterNameMapp(List<Map<String, String>> namemap, QueryConditionDto queryConditionDto) {
        if (CollectionUtils.isEmpty(namemap)) {
            return namemap;
        }
        List<XCondition> icondition = queryConditionDto.getIcondition();
        List<XCondition> pcondition = queryConditionDto.getPcondition();
        List<OCondition> ocondition = queryConditionDto.getOcondition();
        String id = null;
        List<Map<String, String>> filterNameMap = new ArrayList<>();
        for (Map<String, String> map : namemap) {
            if (map.get(I_ID) != null) {
                id = map.get(I_ID);
                if (isNameShowByXConditon(id, icondition)) {
                    filterNameMap.add(map);
                }
            } else if (map.get(P_ID) != null) {
                id = map.get(P_ID);
                if (isNameShowByXConditon(id, pcondition)) {
                    filterNameMap.add(map);
                }
            } else {
                id = map.get(O_ID);
                if (isNameShowByOConditon(id, ocondition)) {
                    filterNameMap.add(map);
                }
            }
        }
        return filterNameMap;
    }

    /**
     * Looks up the template ID in the name-map properties file; a missing key, unreadable file or
     * empty JSON list leaves the name map unchanged. Otherwise index values are copied onto
     * matching columns and time and period entries are appended.
     */
    private void adjustNameMap(List<Map<String, String>> filterNameMap, String templateId) {
        String nameMap = getCfgValue(templateId, "");
        LOGGER.warn("nameMap is {} ", nameMap);
        if (StringUtils.isEmpty(nameMap)) {
            LOGGER.warn("{} is null or empty. maybe it is not configured.");
            return;
        }
        List<Map<String, String>> adjustNameMap =
                JsonUtil.fromJson(nameMap, new ResultReference());
        if (adjustNameMap.isEmpty()) {
            LOGGER.warn("adjustNameMap is Empty");
            return;
        }
        // index
        adjustIndex(filterNameMap, adjustNameMap);
        addTimeNPeriod(filterNameMap, adjustNameMap);
        LOGGER.warn("filterMap is {}", JsonUtil.toJson(filterNameMap));
    }

    /**
     * For each column, compares its id under the first key it carries (i_id, then p_id, then o_id)
     * with the same key in every adjustment; a matching adjustment with an index overwrites the
     * column's index, so the last match wins.
     */
    private void adjustIndex(List<Map<String, String>> filterNameMap, List<Map<String, String>> adjustNameMap) {
        for (Map<String, String> fMap : filterNameMap) {
            for (Map<String, String> aMap : adjustNameMap) {
                if (fMap.get(I_ID) != null) {
                    String id = fMap.get(I_ID);
                    if (id.equals(aMap.get(I_ID))) {
                        if (aMap.get(INDEX) != null) {
                            fMap.put(INDEX, aMap.get(INDEX));
                        }
                    }
                } else if (fMap.get(P_ID) != null) {
                    String id = fMap.get(P_ID);
                    if (id.equals(aMap.get(P_ID))) {
                        if (aMap.get(INDEX) != null) {
                            fMap.put(INDEX, aMap.get(INDEX));
                        }
                    }
                } else if (fMap.get(O_ID) != null) {
                    String id = fMap.get(O_ID);
                    if (id.equals(aMap.get(O_ID))) {
                        if (aMap.get(INDEX) != null) {
                            fMap.put(INDEX, aMap.get(INDEX));
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the adjustment entries themselves, not copies, whose c_id is the time or period key;
     * an adjustment list holding both adds two columns.
     */
    private void addTimeNPeriod(List<Map<String, String>> filterNameMap, List<Map<String, String>> adjustNameMap) {
        for (Map<String, String> aMap : adjustNameMap) {
            String cId = aMap.get(C_ID);
            if (REPORT_TIME.equals(cId) || REPORT_PERIOD.equals(cId)) {
                filterNameMap.add(aMap);
            }
        }
    }

    /**
     * Reloads the properties file on every call; an I/O error yields the default, while a missing
     * key yields null.
     */
    private String getCfgValue(String key, String defaultValue) {
        LOGGER.warn("begin to get cfg properties, report id is {}", key);
        File cfgFile = new File(EXPORT_NAME_MAP_PATH);
        Properties pro;
        try (InputStream fileInputStream = Files.newInputStream(cfgFile.toPath())) {
            pro = new Properties();
            pro.load(fileInputStream);
        } catch (IOException e) {
            LOGGER.error("get export name map properties fail");
            return defaultValue;
        }
        return pro.getProperty(key);
    }

    /**
     * The first condition with the same id decides visibility; when none matches the column is
     * shown.
     */
    private boolean isNameShowByXConditon(String id, List<XCondition> condition) {
        for (XCondition con : condition) {
            if (id.equals(con.getId())) {
                return con.isVisible();
            }
        }
        return true;
    }

    /**
     * Like the X variant, but o-conditions are matched on their name rather than an id.
     */
    private boolean isNameShowByOConditon(String id, List<OCondition> condition) {
        for (OCondition con : condition) {
            if (id.equals(con.getName())) {
                return con.isVisible();
            }
        }
        return true;
    }

    /**
     * Counts the query's rows without sort orders, which are removed for the count and put back
     * afterwards. With an existing page length it returns the smaller of count and length and
     * writes that back with the original start row, e.g. length 500 with 120 rows gives 120.
     * Without one it sets page (0, count) and returns the count.
     */
    private int getTotalRecords(String dsName, QueryConditionDto queryConditionDto) {
        int totalRecords = 0;
        LOGGER.warn("QueryConditionDto:{}", queryConditionDto);
        List<SortOrders> oriOrders = queryConditionDto.getOrders();
        LOGGER.warn("oriOrders:{}", JsonUtil.toJson(oriOrders));
        if (queryConditionDto.getOrders() != null) {
            queryConditionDto.setOrders(null);
        }
        if (queryConditionDto.getPageDesc() != null
                && queryConditionDto.getPageDesc().containsKey(LENGTH)
                && queryConditionDto.getPageDesc().get(LENGTH) != null) {
            LOGGER.warn("queryConditionDto.getPageDesc() is not null");
            LOGGER.warn("oriOrders:{}", JsonUtil.toJson(oriOrders));
            // Saved before the count because queryDataQueryRecords replaces the whole page
            // description map.
            int length = (int) queryConditionDto.getPageDesc().get(LENGTH);
            int startrow = (int) queryConditionDto.getPageDesc().get(START_ROW);
            totalRecords = queryDataQueryRecords(dsName, queryConditionDto);
            // These puts go into the new map installed by queryDataQueryRecords, overwriting its
            // (0, 1) page.
            queryConditionDto.getPageDesc().put(LENGTH, Math.min(totalRecords, length));
            queryConditionDto.getPageDesc().put(START_ROW, startrow);
            queryConditionDto.setOrders(oriOrders);
            LOGGER.warn("ExportCommonReportHandler, totalRecords:{}", Math.min(totalRecords, length));
            return Math.min(totalRecords, length); // 有length时，取length
        } else {
            LOGGER.warn("queryConditionDto.getPageDesc() is null");
            totalRecords = queryDataQueryRecords(dsName, queryConditionDto);
            LOGGER.warn("ExportCommonReportHandler, totalRecords:{}", totalRecords);
            Map<String, Object> page = new HashMap<>();
            page.put(START_ROW, 0); // start_row
            page.put(LENGTH, totalRecords); // rownum
            queryConditionDto.setPageDesc(page);
            queryConditionDto.setOrders(oriOrders);
            return totalRecords;
        }
    }

    /**
     * Asks the data source for a single row (start 0, length 1) and takes the total each result
     * reports; with several results the last one's total is returned, and a null or empty result
     * gives 0. The query's page description is replaced, so callers must restore it.
     */
    private int queryDataQueryRecords(String dsName, QueryConditionDto queryConditionDto) {
        int totalRecords = 0;
        int startRow = 0;
        int length = 1;
        Map<String, Object> page = new HashMap<>();
        page.put(START_ROW, startRow); // start_row
        page.put(LENGTH, length); // rownum
        queryConditionDto.setPageDesc(page);
        LOGGER.warn("queryConditionDto:{}", queryConditionDto);
        List<QueryResultDto> dataListTemp = dataSourceService.queryData(dsName, queryConditionDto, false);
        LOGGER.warn("dataListTemp:{}", JsonUtil.toJson(dataListTemp));
        if (dataListTemp != null && !dataListTemp.isEmpty()) {
            for (QueryResultDto queryResultDto : dataListTemp) {
                totalRecords = (int) queryResultDto.getTotal();
            }
        }
        return totalRecords;
    }

    /**
     * Exports one report from a single data source query: fetches the rows, escapes quotes, trims
     * PDF pages, sorts, completes the name map, formats units, writes the file or sheet, and
     * renders HTML through DynamicDataProcessor. Returns false only when writing the file or sheet
     * fails.
     */
    private boolean processCommonData(
            String dsName, QueryConditionDto queryConditionDto,
            ExportReportUintService exportReportUintService,
            String fileName, ExportParamDto exportParamDto) {
        String rootDir = exportReportDownLoadService.getExportDir();
        String fileType = exportParamDto.getFileType();
        String reportName = exportParamDto.getReportName();
        String suffix = DOT + fileType;
        if (FILE_TYPE_PDF.equals(fileType)) {
            reportName = fileName.substring(0, fileName.lastIndexOf('.'));
        } // end of if
        /* get raw data for export */
        LOGGER.warn("get data start");
        int pdfManualExportOriLength = 0; // No requirement
        int pdfManualExportOriStartRow = 0;
        // For a PDF page of at most 100 rows, the requested start and length are saved and the
        // query is widened to start at row 0, then trimmed back after fetching.
        if (checkPdfPara(queryConditionDto, fileType)) {
            // pdf export & length <= 100
            pdfManualExportOriStartRow = (int) queryConditionDto.getPageDesc().get(START_ROW);
            pdfManualExportOriLength = (int) queryConditionDto.getPageDesc().get(LENGTH);
            this.dealPageDesc(queryConditionDto, pdfManualExportOriLength, pdfManualExportOriStartRow);
        }
        int queryPageNum = 0;
        List<QueryResultDto> datalist = getQueryResultDtos(dsName, queryConditionDto);
        // The two preparation steps must run before sorting and formatting so they see the raw
        // values.
        DataAdapterUtil.dataProcess(datalist, false);
        // 转义数据中的双引号
        specialCharsHandle(datalist);
        /* PDF manual export process */
        dealManualExport(queryConditionDto, fileType, pdfManualExportOriLength, pdfManualExportOriStartRow, datalist);
        /* sort history data */
        sortHistoruData(exportParamDto, datalist);
        /* deal with namemap */
        List<Map<String, String>> nameMap = dealNameMap(
                queryConditionDto, exportReportUintService, datalist, exportParamDto.getNameMap());
        /* get data list with unit */
        datalist = processUnit(exportReportUintService, datalist);
        /* generate export file */
        LOGGER.warn("export file start ......");
        String periodLabel = exportParamDto.getPeriodLabel();
        String zipDir = exportParamDto.getZipDir();
        if (exportParamDto.isSingleExcel()) {
            // The DTO is reused across reports, so report name, suffix, page, rows and name map
            // are all reset before the sheet is written.
            constructExportPara(exportParamDto, reportName, suffix, queryPageNum, datalist)
                    .buildNameMap(nameMap);
            if (!generateExportFilex(exportParamDto)) {
                LOGGER.error(FILE_FAILED, fileName);
                return false;
            }
        } else {
            String imageStr = exportParamDto.getImageStr();
            if (!generateExportFile(queryConditionDto, fileType, rootDir, zipDir, reportName, suffix, queryPageNum,
                    imageStr, datalist, nameMap, periodLabel)) {
                LOGGER.error(FILE_FAILED, fileName);
                return false;
            }
        }
        LOGGER.warn("export file end ......");
        // queryPageNum is fixed at 0 in this method, so the HTML rendering runs on each successful
        // call.
        if (queryPageNum == 0) {
            DynamicDataReader dataReader = new DynamicDataReader(datalist, nameMap, periodLabel, false, false);
            processHtml(fileType, reportName, queryPageNum, dataReader);
        }
        // Clears the list after the file is written and rendered.
        datalist.clear(); //get过来的数据，可以置成空
        return true;
    }

    /**
     * A null result from the data source becomes an empty list so later steps need no null checks.
     */
    private List<QueryResultDto> getQueryResultDtos(String dsName, QueryConditionDto queryConditionDto) {
        List<QueryResultDto> datalist = dataSourceService.queryData(dsName, queryConditionDto, false);
        if (datalist == null) {
            LOGGER.warn("datalist is null");
            datalist = new ArrayList<>();
        }
        return datalist;
    }

    /**
     * Same sort rule as handlerDataList: skipped for "table" charts and for fewer than two
     * results.
     */
    private void sortHistoruData(ExportParamDto exportParamDto, List<QueryResultDto> datalist) {
        String chartType = exportParamDto.getChartType();
        if (datalist != null && datalist.size() > 1
                && !"table".equals(chartType)) {
            Collections.sort(datalist, new QueryResultDtoComparator());
        }
    }

    /**
     * Unlike handlerDataList, this uses the list returned by the unit service as the new data
     * list.
     */
    private List<QueryResultDto> processUnit(ExportReportUintService exportReportUintService,
                                             List<QueryResultDto> datalist) {
        if (!"-1".equals(exportConfigManager.getProperty("Report_Export_Data_Precision"))) {
            return exportReportUintService.getFormatQueryResultDto(datalist);
        }
        return datalist;
    }

    private ExportParamDto constructExportPara(ExportParamDto exportParamDto, String reportName,
                                               String suffix, int queryPageNum, List<QueryResultDto> datalist) {
        return exportParamDto.buildReportName(reportName)
                .buildSuffix(suffix)
                .buildQueryPageNum(queryPageNum)
                .buildDatalist(datalist);
    }

    /**
     * CSV and PDF render under the plain report name; other types append "_" and the page number,
     * e.g. "rep_0".
     */
    private void processHtml(String fileType, String reportName, int queryPageNum, DynamicDataReader dataReader) {
        DynamicDataProcessor dynamicDataProcessor = new DynamicDataProcessor(dataReader);
        if ("csv".equals(fileType) || FILE_TYPE_PDF.equals(fileType)) {
            dynamicDataProcessor.process(reportName);
        } else {
            dynamicDataProcessor.process(reportName + "_" + queryPageNum);
        }
    }

    /**
     * Cuts each result's rows back to the requested PDF page after dealPageDesc widened the query.
     * The cut runs only when checkPdfPara captured the original start and length (a non-zero
     * length), which are restored first; otherwise rows are kept as fetched. For example, start 300 and length
     * 50 keep rows 300 to 349 of the 500 fetched, or fewer if the result is shorter.
     */
    private void dealManualExport(QueryConditionDto queryConditionDto, String fileType,
                                  int pdfManualExportOriLength, int pdfManualExportOriStartRow,
                                  List<QueryResultDto> datalist) {
        // The cut happens only when checkPdfLength accepts the saved original length, which is 0
        // whenever checkPdfPara rejected the query.
        if (checkPdfLength(queryConditionDto, fileType, pdfManualExportOriLength, datalist)) {
            if (pdfManualExportOriLength != 0) {
                queryConditionDto.getPageDesc().put(START_ROW, pdfManualExportOriStartRow);
                queryConditionDto.getPageDesc().put(LENGTH, pdfManualExportOriLength);
            }
            int resultDtoSize = datalist.size();
            int startIndex = (int) queryConditionDto.getPageDesc().get(START_ROW);
            int endIndex = startIndex + (int) queryConditionDto.getPageDesc().get(LENGTH);
            for (int i = 0; i < resultDtoSize; i++) {
                QueryResultDto dto = datalist.get(i);
                if (dto != null && dto.getData() != null) {
                    List<ObjectInfo> tmpData = dto.getData().subList(Math.min(startIndex, dto.getData().size()),
                            Math.min(endIndex, dto.getData().size()));
                    dto.setData(tmpData);
                }
            }
        }
    }

    /**
     * page = start / length; the first i with page < 5i − 1 sets the fetched length to 5i × length
     * from row 0. For start 300 and length 50, page 6 fails i = 1 (6 < 4) and passes i = 2 (6 <
     * 9), giving 500 rows; page 3 passes i = 1 and gives 250 rows. The length is at least 1
     * because checkPdfPara requires a positive length, so the division is defined.
     */
    private void dealPageDesc(
            QueryConditionDto queryConditionDto,
            int pdfManualExportOriLength,
            int pdfManualExportOriStartRow) {
        // deal with page desc
        int page = pdfManualExportOriStartRow / pdfManualExportOriLength;
        int tmpLength = pdfManualExportOriLength;
        for (int i = 1; i < PDF_ORILENGTH; i++) {
            // query from row 0 a multiple of five pages that covers the requested page
            if (page < PDF_DEFAULT_SIZE * i - 1) {
                tmpLength = PDF_DEFAULT_SIZE * i * pdfManualExportOriLength;
                break;
            }
        }
        queryConditionDto.getPageDesc().put(START_ROW, 0); // start_row
        queryConditionDto.getPageDesc().put(LENGTH, tmpLength); // rownum
    }

    /**
     * Like checkPdfPara but tests the saved original length, which must lie in 1..100, and also
     * requires a non-empty data list.
     */
    private boolean checkPdfLength(QueryConditionDto queryConditionDto, String fileType,
                                   int pdfManualExportOriLength, List<QueryResultDto> datalist) {
        boolean startFlag = FILE_TYPE_PDF.equals(fileType)
                && queryConditionDto.getPageDesc() != null
                && queryConditionDto.getPageDesc().get(START_ROW) != null
                && (int) queryConditionDto.getPageDesc().get(START_ROW) >= 0;
        // Reads the page description without a null check; it is always set by getTotalRecords
        // before this runs.
        boolean lengthFlag = queryConditionDto.getPageDesc().get(LENGTH) != null
                && (int) queryConditionDto.getPageDesc().get(LENGTH) > 0
                && pdfManualExportOriLength > 0 && pdfManualExportOriLength <= PDF_MAX_LENGTH;
        LOGGER.warn("startFlag is {} lengthFlag is {}", startFlag, lengthFlag);
        return (startFlag && lengthFlag) && CollectionUtils.isNotEmpty(datalist);
    }

    /**
     * True for PDF exports whose page description has a start row of at least 0 and a length from
     * 1 to 100.
     */
    private boolean checkPdfPara(QueryConditionDto queryConditionDto, String fileType) {
        // pdf export init pdf manual export para
        boolean startFlag = FILE_TYPE_PDF.equals(fileType)
                && queryConditionDto.getPageDesc() != null
                && queryConditionDto.getPageDesc().get(START_ROW) != null
                && (int) queryConditionDto.getPageDesc().get(START_ROW) >= 0;
        // Evaluated for every file type, relying on getTotalRecords having installed a page
        // description.
        boolean lengthFlag = queryConditionDto.getPageDesc().get(LENGTH) != null
                && (int) queryConditionDto.getPageDesc().get(LENGTH) > 0
                && (int) queryConditionDto.getPageDesc().get(LENGTH) <= PDF_MAX_LENGTH;
        LOGGER.warn("startFlag is {} lengthFlag is {}", startFlag, lengthFlag);
        return startFlag && lengthFlag;
    }

    /**
     * For pie charts without a name map, builds one from the indicator names of the first row and
     * adds unit labels, with precision on unless configured as "-1"; any other name map is
     * returned unchanged.
     */
    private List<Map<String, String>> dealNameMap(QueryConditionDto queryConditionDto,
                                                  ExportReportUintService exportReportUintService,
                                                  List<QueryResultDto> datalist,
                                                  List<Map<String, String>> nameMap) {
        boolean ifPieCondition = queryConditionDto.getPieCondition() != null;
        if (ifPieCondition && (nameMap == null || nameMap.isEmpty())) { // for piechartforjfreechart
            List<Map<String, String>> nameMaps = getPieConditionNamemap(datalist, queryConditionDto.getPieCondition());
            if (!"-1".equals(exportConfigManager.getProperty("Report_Export_Data_Precision"))) {
                return exportReportUintService.getNameMapWithUnit(nameMaps, queryConditionDto, true);
            } else {
                return exportReportUintService.getNameMapWithUnit(nameMaps, queryConditionDto, false);
            }
        }
        return nameMap;
    }

    /**
     * Turns a report name into a sheet name and writes the report as a sheet. The last three
     * underscore-separated parts are removed and the rest cut to 29 characters before the page
     * number is joined on; for example "A_B_C_D" on page 0 becomes "A" joined with "0". The name
     * must hold at least three underscores, otherwise substring throws.
     */
    private boolean generateExportFilex(ExportParamDto exportParamDto) {
        String sheetName = exportParamDto.getReportName();
        String fileType = exportParamDto.getFileType();
        if (!XLS_TYPE.equals(fileType) && !XLSX_TYPE.equals(fileType)) {
            LOGGER.error("[Commonerror]: Combined reports can be exported only in XLS files. Current export file type:{}",
                    fileType);
            return false;
        }
        for (int i = 0; i < SHEET_DEFAULT_SIZE; i++) {
            int lastIndex = sheetName.lastIndexOf('_');
            sheetName = sheetName.substring(0, lastIndex);
        }
        if (sheetName.length() >= SHEET_NAME_LENGTH) {
            sheetName = sheetName.substring(0, SHEET_NAME_LENGTH);
        }
        sheetName = ExportReportFileUtils.mergeStrByUnderline(sheetName, Integer.toString(exportParamDto.getQueryPageNum()));
        String xlsFileName = sheetName;
        // buildReportName mutates the shared DTO, so data2sheet sees the sheet name as the report
        // name.
        if (!data2sheet(exportParamDto.buildReportName(sheetName))) {
            TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, DATA_COLLECT_INVALID,
                    "export failed:" + xlsFileName + exportParamDto.getSuffix());
            LOGGER.error("[Commonerror]: export failed:{}{}", xlsFileName, exportParamDto.getSuffix());
            return false;
        } else {
            return true;
        }
    }

    /*
     * 文件内出现双引号需要进行转义
     */
    private void specialCharsHandle(List<QueryResultDto> queryResultDtoList) {
        if (queryResultDtoList == null) {
            return;
        }

        // Evaluated once per list from the report ID of the stored template.
        boolean isColor = isColorList(exportReportTemplatehour.getReportID());
        int size = queryResultDtoList.size();

        for (int i = 0; i < size; i++) {
            QueryResultDto queryResultDto = queryResultDtoList.get(i);
            if (queryResultDto != null) {
                List<ObjectInfo> objInfos = queryResultDto.getData();
                if (objInfos != null && !objInfos.isEmpty()) {
                    int infoSize = objInfos.size();
                    for (int j = 0; j < infoSize; j++) {
                        ObjectInfo objInfo = objInfos.get(j);
                        if (objInfo != null && objInfo.getProperties() != null && !objInfo.getProperties().isEmpty()) {
                            for (Map.Entry<String, Object> entry : objInfo.getProperties().entrySet()) {
                                if (entry.getValue() != null && entry.getValue().toString().contains("\"")) {
                                    entry.setValue(entry.getValue().toString().replace("\"", "\\\""));
                                }
                            }
                            if (!isColor) {
                                objInfo.getThresStatus().clear();
                            }
                        }
                    }
                }
            }
        }
    }

    /** 排除列表 ,excel导出颜色 */
    public static boolean isColorList(String reportId) {
        // Colouring is off when the colour switch is "0"; otherwise it is on for every report not
        // in the comma-separated blacklist. The lookup defaults are "1" and an empty list.
        String colorSwitch = ExportColorControlUtil.getInstance().getConfigValue("colorswitch", "1");
        if ("0".equals(colorSwitch)) {
            return false;
        }
        String blackReport = ExportColorControlUtil.getInstance().getConfigValue("blacklist", "");
        String[] blackArr = blackReport.split(",");
        List<String> blackList = Arrays.asList(blackArr);
        if (blackList.contains(reportId)) {
            return false;
        }
        return true;
    }

    /**
     * Chooses the target path by type and writes it through data2file. PDF goes to the export
     * root; HTML always goes under zipDir; CSV and XLS or XLSX go under zipDir when one is set,
     * and XLS or XLSX files then carry the page number in their name. CSV for group reports is
     * handed entirely to ExportCommonGroupReportHandler, which creates its own files.
     */
    private boolean generateExportFile(QueryConditionDto queryConditionDto,
                                       String fileType, String rootDir, String zipDir,
                                       String reportName, String suffix, int queryPageNum,
                                       String imageStr,
                                       List<QueryResultDto> datalist,
                                       List<Map<String, String>> nameMap,
                                       String periodLabel) {
        String tempFile = "";
        switch (fileType) {
            case FILE_TYPE_PDF:
                tempFile = rootDir + File.separator + reportName + suffix;
                break;
            case "html":
                tempFile = rootDir + File.separator + zipDir + File.separator + reportName + suffix;
                break;
            case "csv":
                if (GroupReportUtils.isGroupReport(exportReportTemplatehour.getReportID())) {
                    // The group handler receives everything it needs through setters: download
                    // service, template, query, data rows, name map and zip directory.
                    ExportCommonGroupReportHandler handler = new ExportCommonGroupReportHandler();
                    handler.setExportReportDownLoadService(exportReportDownLoadService);
                    handler.setExportReportTemplate(exportReportTemplatehour);
                    handler.setQueryConditionDto(queryConditionDto);
                    handler.setAllDataList(datalist);
                    handler.setNameMap(nameMap);
                    handler.setZipDir(zipDir);
                    return handler.createCsvFiles();
                } else {
                    if (zipDir == null) {
                        tempFile = rootDir + File.separator + reportName + suffix;
                    } else {
                        tempFile = rootDir + File.separator + zipDir + File.separator + reportName + suffix;
                    }
                }
                break;
            case XLS_TYPE:
            case XLSX_TYPE:
                if (zipDir == null) {
                    tempFile = rootDir + File.separator + reportName + suffix;
                } else {
                    tempFile = rootDir + File.separator + zipDir + File.separator + ExportReportFileUtils
                            .mergeStrByUnderline(reportName, Integer.toString(queryPageNum)) + suffix;
                }
                break;
            default:
                // An unknown type leaves the path empty; data2file is still called with it.
                LOGGER.warn("the fileType is {}", fileType);
                break;
        }
        if (!data2file(imageStr, datalist, nameMap, periodLabel, fileType, tempFile, reportName)) {
            TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, DATA_COLLECT_INVALID, "export failed:" + reportName
                    + suffix);
            LOGGER.error("[Commonerror]: export failed:{}{}", reportName, suffix);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the download file name from the first report's start and end dates, the export time,
     * time zone, reports name and period label, then adds ".pdf" for PDF, ".zip" when zipping, or
     * the plain type suffix when zipFlag is off. An invalid name returns null; a valid one is
     * registered with status 0 before being returned.
     */
    public String generateFileName(Object params) {
        ExportReportTemplate exportReportTemplate = null;
        if (params instanceof ExportReportTemplate) {
            exportReportTemplate = (ExportReportTemplate) params;
            String exportTimeStr = ExportReportFileUtils.getReportNameTime();
            String startTimeStr = ExportReportFileUtils.formatDate(exportReportTemplate.getExportReportContents().get(0)
                    .getSingleReportTemplate().getQueryCondition().getDateFrom());
            String endTimeStr = ExportReportFileUtils.formatDate(exportReportTemplate.getExportReportContents().get(0)
                    .getSingleReportTemplate().getQueryCondition().getDateTo());
            String timeZong = exportReportTemplate.getTimeZong();
            String reportsName = exportReportTemplate.getReportsName();
            if (XLS_TYPE.equals(exportReportTemplate.getExportFileType().toLowerCase(Locale.ENGLISH))
                    || "csv".equals(exportReportTemplate.getExportFileType().toLowerCase(Locale.ENGLISH))) {
                // For xls and csv, underscores in the reports name become "(_)", so "A_B" becomes
                // "A(_)B" and the underscores that separate the name parts stay distinguishable.
                reportsName = reportsName.replaceAll("_", "(_)");
            }
            String periodLabel = exportReportTemplate.getPeriodLabel();
            String fileType = exportReportTemplate.getExportFileType();
            boolean zipFlag = isZipFile(exportReportTemplate);
            String suffix = fileType.equals(FILE_TYPE_PDF) ? DOT + fileType : ".zip";
            if (!zipFlag) {
                suffix = DOT + fileType;
            }
            String fileName = getReportNameByType(exportReportTemplate.getType(), startTimeStr, endTimeStr, exportTimeStr,
                    reportsName, periodLabel, timeZong);
            if (isInvalidFileName(fileName)) {
                return null;
            } else {
                fileName = fileName + suffix;
                exportReportDownLoadService.setFileStatus(fileName, 0);
                return fileName;
            }
        } else {
            LOGGER.error("[Commonerror]: export repost data failed,exportReporParams "
                    + "is not ExportReportTemplate class");
            return null;
        }
    }

    /**
     * Zipping is on unless the template's custom JSON has zipFlag equal to the string "false"; a
     * template without custom JSON is zipped.
     */
    private boolean isZipFile(ExportReportTemplate exportReportTemplate) {
        String custom = exportReportTemplate.getCustom();
        if (custom != null) {
            Map<String, String> customJson = JsonUtil.fromJson(custom, Map.class);
            String zipString = customJson.get("zipFlag");
            boolean result = !"false".equals(zipString);
            LOGGER.warn("get zip flag from custom : {}", result);
            return result;
        }
        return true;
    }

    /**
     * A name is invalid when it is blank, contains "..", or contains any of / ; * ? " ' < > | \
     * after NFKC normalisation, so a full-width solidus counts as "/".
     */
    protected boolean isInvalidFileName(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return true;
        }
        if ("".equals(fileName) || fileName.contains("..")) {
            return true;
        }
        String fn = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        String forbidenChar = "[/;\\*\\?\"'<>|\\\\]";
        Pattern p = Pattern.compile(forbidenChar);
        Matcher m = p.matcher(fn);
        return m.find();
    }

    /**
     * Joins the name parts in a fixed order per type. COMMON uses name, optional time zone,
     * period, start and export time; USERDEFINE adds the end time after the start; USERDEFINEAGG
     * leaves out the period. Any other type yields an empty string.
     */
    private String getReportNameByType(
            String type, String startTimeStr, String endTimeStr,
            String exportTimeStr, String reportName, String periodLabel,
            String timeZong) {
        String fileName = "";
        if ("COMMON".equals(type)) {
            if (timeZong == null) {
                fileName = ExportReportFileUtils.mergeStrByUnderline(reportName, periodLabel, startTimeStr, exportTimeStr);
            } else {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        reportName, timeZong, periodLabel, startTimeStr, exportTimeStr);
            }
        } else if ("USERDEFINE".equals(type)) {
            if (timeZong == null) {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        reportName, periodLabel, startTimeStr, endTimeStr, exportTimeStr);
            } else {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        reportName, timeZong, periodLabel, startTimeStr, endTimeStr, exportTimeStr);
            }
        } else if ("USERDEFINEAGG".equals(type)) {
            if (timeZong == null) {
                fileName = ExportReportFileUtils.mergeStrByUnderline(reportName, startTimeStr, endTimeStr, exportTimeStr);
            } else {
                fileName = ExportReportFileUtils.mergeStrByUnderline(
                        reportName, timeZong, startTimeStr, endTimeStr, exportTimeStr);
            }
        }
        return fileName;
    }

    /**
     * Names one report content from its own date range, the export time read back from the
     * download file name, and the content's name, with the same underscore escaping as
     * generateFileName for xls and csv.
     */
    private String getReportName(ExportReportTemplate exportReportTemplate,
                                 SingleReportTemplate singleReportTemplate,
                                 String fileName) {
        String type = exportReportTemplate.getType();
        String timeZong = exportReportTemplate.getTimeZong();
        String startTimeStr = ExportReportFileUtils.formatDate(singleReportTemplate.getQueryCondition().getDateFrom());
        String endTimeStr = ExportReportFileUtils.formatDate(singleReportTemplate.getQueryCondition().getDateTo());
        String exportTimeStr = ExportReportFileUtils.getExportTimeStr(fileName);
        String reportName = singleReportTemplate.getName();
        if (XLS_TYPE.equals(exportReportTemplate.getExportFileType().toLowerCase(Locale.ENGLISH))
                || "csv".equals(exportReportTemplate.getExportFileType().toLowerCase(Locale.ENGLISH))) {
            reportName = reportName.replaceAll("_", "(_)");
        }
        String periodLabel = exportReportTemplate.getPeriodLabel();
        return getReportNameByType(
                type, startTimeStr, endTimeStr, exportTimeStr, reportName, periodLabel, timeZong);
    }

    /**
     * Accepts only an ExportReportTemplate with valid file-name-safe reports name, data source
     * name, report ID and period label, a type of COMMON, USERDEFINE or USERDEFINEAGG, a file type
     * of csv, pdf, xls or xlsx, and a non-empty list of contents that pass
     * ExportReportParamCheckUtils. PDF exports must also pass checkPdfMaxQueryNum; the first
     * failing check returns false.
     */
    public boolean checkParams(Object params) {
        LOGGER.warn("[Begin], start check params");
        if (params == null) {
            LOGGER.error("[NULL], params is null ,check failed");
            return false;
        }
        ExportReportTemplate exportReportTemplate = null;
        if (params instanceof ExportReportTemplate) {
            exportReportTemplate = (ExportReportTemplate) params;
            if (ExportReportFileUtils.isInvalidFileName(exportReportTemplate.getReportsName())) {
                LOGGER.error("[Commonerror]: reportsName is Invalid,check failed");
                return false;
            }
            if (ExportReportFileUtils.isInvalidFileName(exportReportTemplate.getDsName())) {
                LOGGER.error("[Commonerror]: dsName is Invalid,check failed");
                return false;
            }
            // The file type is compared case-sensitively here, while name building lowercases it
            // first.
            if (!exportReportTemplate.getExportFileType().equals("csv")
                    && !exportReportTemplate.getExportFileType().equals("pdf")
                    && !exportReportTemplate.getExportFileType().equals(XLS_TYPE)
                    && !XLSX_TYPE.equals(exportReportTemplate.getExportFileType())) {
                LOGGER.error("[Commonerror]: fileType is Invalid,check failed");
                return false;
            }
            if (!"COMMON".equals(exportReportTemplate.getType()) && !"USERDEFINEAGG".equals(exportReportTemplate.getType())
                    && !"USERDEFINE".equals(exportReportTemplate.getType())) {
                LOGGER.error("[Commonerror]: this handler can't support this type table,check failed,pls update handler:{}",
                        exportReportTemplate.getType());
                return false;
            }
            if (ExportReportFileUtils.isInvalidFileName(exportReportTemplate.getReportID())) {
                LOGGER.error("[Commonerror]: reportID is invalid,check failed");
                return false;
            }
            if (ExportReportFileUtils.isInvalidFileName(exportReportTemplate.getPeriodLabel())) {
                LOGGER.error("[Commonerror]: period label is invalid ,check failed");
                return false;
            }
            if (exportReportTemplate.getExportReportContents() == null
                    || exportReportTemplate.getExportReportContents().isEmpty()) {
                LOGGER.warn("[NULL], ExportReportContents is null or empty,check failed");
                return false;
            } else {
                for (ExportReportContent exportReportContent : exportReportTemplate.getExportReportContents()) {
                    if (!ExportReportParamCheckUtils.checkExportReportContent(exportReportContent)) {
                        LOGGER.error("exportReportContent is invalid,check failed");
                        return false;
                    }
                }
            }
            if (exportReportTemplate.getExportFileType().equals(FILE_TYPE_PDF)
                    && !ExportReportParamCheckUtils.checkPdfMaxQueryNum(exportReportTemplate)) {
                LOGGER.error("[Commonerror]: pdf max query num is invalid,check failed");
                return false;
            }
        } else {
            LOGGER.error("[Commonerror]: params is not the ExportReportTemplate,check failed");
            return false;
        }

        LOGGER.warn("[End], end check params");
        return true;
    }

    /**
     * Writes one report to the given path. HTML is rendered by DynamicDataProcessor; every other
     * type goes through a Builder whose handler for the type writes the file with the optional
     * chart image, name map and rows. Returns true whenever no exception escapes.
     */
    public Boolean data2file(String imageStr,
                             List<QueryResultDto> datalist,
                             List<Map<String, String>> nameMap,
                             String periodLabel,
                             String fileType,
                             String fileName,
                             String reportName) {
        if ("html".equals(fileType)) {
            LOGGER.warn("--- [Commoninfo]:  html wirte start ---");
            DynamicDataReader dataReader = new DynamicDataReader(datalist, nameMap, periodLabel, false, false);
            DynamicDataProcessor dynamicDataProcessor = new DynamicDataProcessor(dataReader);
            dynamicDataProcessor.processExportHtml(fileName, reportName);
            LOGGER.warn("--- [Commoninfo]:  html wirte end ---");
        } else {
            LOGGER.warn("[Commoninfo]:  imageStr {}", imageStr);
            BufferedImage image = ExportReportFileUtils.getBufferedImage(imageStr);
            LOGGER.warn("[Commoninfo]: image:{}", image == null ? "null" : image.toString());
            LOGGER.warn("[Commoninfo]:  start export {} ......", fileType);
            Builder builder = new Builder(periodLabel, fileName, true, reportName);
            ExportFileOpHandler exportFile = builder.buildBufferedImage(image)
                    .buildAllNameMap(nameMap)
                    .buildDataList(datalist)
                    .build(fileType);
            exportFile.exportFileOut();
            LOGGER.warn("[Commoninfo]:  write file end ......");
        }
        return true;
    }

    /**
     * True only when the indicator condition list is non-empty and every condition has a non-empty
     * formula; a null list is false.
     */
    private boolean isOLAPRequest(QueryConditionDto request) {
        List<XCondition> conditions = request.getIcondition();
        if (conditions == null) {
            return false;
        }
        if (conditions.isEmpty()) {
            return false;
        }
        for (XCondition condition : conditions) {
            if (condition.getFormula() == null) {
                return false;
            }
            if (condition.getFormula().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lowercases i_id and condition names and replaces % / ; * ? " ' < > : | \ ~ with "_", so
     * "Rx/Tx%" becomes "rx_tx_". A name-map entry without an i_id is left as it is.
     */
    private void removeOLAPQuerySpecialCharacter(SingleReportTemplate singleReportTemplate) {
        String forbidenChar = "[%/;\\*\\?\"'<>:|\\\\~]";
        for (Map<String, String> nameMap : singleReportTemplate.getNameMap()) {
            if (nameMap.get(I_ID) == null) {
                continue;
            }
            nameMap.put("i_id", nameMap.get(I_ID).toLowerCase(Locale.ENGLISH).replaceAll(forbidenChar, "_"));
        }
        for (XCondition condition : singleReportTemplate.getQueryCondition().getIcondition()) {
            condition.setName(condition.getName().toLowerCase(Locale.ENGLISH).replaceAll(forbidenChar, "_"));
        }
    }

    /**
     * Public count of a query's total rows; it leaves the query's page description as the (0, 1)
     * page used for counting.
     */
    public int queryTotalRecords(String dsName, QueryConditionDto queryConditionDto) {
        return queryDataQueryRecords(dsName, queryConditionDto);
    }

    /**
     * Builds a name map from the indicator keys of the first object of the first result, one entry
     * per key with restypeid set to the pie condition's resource type and both name and i_id set
     * to the key. An empty result or empty first row yields an empty list.
     */
    private List<Map<String, String>> getPieConditionNamemap(List<QueryResultDto> datalist, PieQueryCondition pieQueryCondition) {
        List<Map<String, String>> nameMap = new LinkedList<>();
        if (datalist != null && !datalist.isEmpty() && datalist.get(0).getData() != null
                && !datalist.get(0).getData().isEmpty()) {
            String resTypeID = pieQueryCondition.getResTypeID();
            Map<String, Object> data = datalist.get(0).getData().get(0).getIndicators();
            if (data != null && !data.isEmpty()) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    Map<String, String> map = new HashMap<>();
                    String name = entry.getKey();
                    map.put("restypeid", resTypeID);
                    map.put("name", name);
                    map.put(I_ID, name);
                    nameMap.add(map);
                }
            }
        }
        return nameMap;
    }

    /**
     * Accessors for the common export service, as an alternative to field injection.
     */
    public HistoryDataCommonExportService getCommonExportService() {
        return commonExportService;
    }

    public void setCommonExportService(HistoryDataCommonExportService commonExportService) {
        this.commonExportService = commonExportService;
    }

    /**
     * Must be called before generateFileName or exportReportData; both use the service without a
     * null check.
     */
    public void setExportReportDownLoadService(ExportReportDownLoadService exportReportDownLoadService) {
        this.exportReportDownLoadService = exportReportDownLoadService;
    }

    /**
     * Carries the generic type List<Map<String, String>> for JsonUtil.fromJson when reading
     * name-map adjustments.
     */
    static class ResultReference extends TypeReference<List<Map<String, String>>> {
        public ResultReference() {
        }
    }
}
/*
 * 通用文件导出
 */

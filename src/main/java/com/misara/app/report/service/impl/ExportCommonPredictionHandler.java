/*
 * Exports one of two prediction reports to an .xlsx file built from a template and records the
 * file's status in the download service. Callers run checkParams, then generateFileName, which
 * sets status 0, then exportReportData, which ends with status 1 on success or -1 on failure. The
 * download service must be set through its setter before the last two calls. exportReportData
 * first reads the record total from an OLAP query and picks a path by size: an empty report writes
 * just the template, up to 1000 records come from one OLAP query, and more are fetched page by
 * page from an asynchronous history data export task. Both write paths copy the template into a
 * streaming workbook, write rows through LinkReportFileWriter with the registered data source
 * settings, and save the result under the export directory.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.clouddragon.utrafficreportservice.model.ExportInfo;
import com.huawei.nce.rtnreport.trafficprediction.model.ExportConfigInfo;
import com.huawei.nce.rtnreport.trafficprediction.model.WriteExcelInfo;
import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;
import com.huawei.nce.rtnreport.trafficprediction.util.LinkReportFileWriter;
import com.huawei.nce.rtnreport.trafficprediction.util.PredictionThresholdConvertor;
import com.huawei.nce.rtnreport.trafficprediction.util.RTNPredictionExportUtil;
import com.huawei.nce.rtnreport.trafficprediction.util.RTNPredictionUtil;
import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.inf.IExportReportHandler;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.summary.OlapReqInfo;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.util.DTOToDTOUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataReq;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Per-export data lives in local variables; the only shared state is the data source registrations
 * and the three services, so concurrent exports share those and nothing else.
 */
public class ExportCommonPredictionHandler implements IExportReportHandler {

    /**
     * Log class for common prediction export handler.
     */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ExportCommonPredictionHandler.class);
    /**
     * A second logger, obtained without a class argument; it is used only for the failure message
     * in exportReportData.
     */
    private static final MisaRaLogger misaRaLogger = MisaRaLoggerFactory.getLogger();
    /**
     * Total record count meaning no data.
     */
    private static final int NO_RECORD = 0;
    /**
     * Number of records fetched per page.
     */
    private static final int RECORD_NUM = 20000;
    /**
     * Template file name of the NE energy saving report.
     */
    private static final String NE_ENERGY_SAVING = "NE_Energy_Saving_Pre-Evaluation_Analysis_Report";
    /**
     * Template file name of the capacity expansion prediction report.
     */
    private static final String EXPANSION_PREDICTION = "Microwave_Link_Capacity_Expansion_Prediction_Analysis_Report";
    /**
     * Fields of the NE energy saving report.
     */
    private static final List<String> FIELDS_NE_ENERGY_SAVING = Arrays.asList("r60011_p1002", "r60011_p1017",
            "r60011_p1106", "r60011_i11001", "r60011_i11002", "r60011_i11003", "r60011_i11004", "r60011_i11013",
            "r60011_p1201");
    /**
     * Field units of the NE energy saving report.
     */
    private static final List<String> FIELDS_NE_ENERGY_SAVING_UNIT = Arrays.asList("", "", "", "J::kWh", "J::kWh",
            "J::kWh", "J::kWh", "J::kWh", "model");
    /**
     * Fields of the capacity expansion prediction report.
     */
    private static final List<String> FIELDS_EXPANSION_PREDICTION = Arrays.asList("r60071_p1002", "r60071_p1107",
            "r60071_p1108", "r60071_p1014", "r60071_p1023", "r60071_p1015", "r60071_i11001", "r60071_i11002",
            "r60071_i11014", "r60071_p1201", "r60071_i11016", "r60071_i11017", "r60071_i11029", "r60071_p1202");
    /**
     * Units line up with their field list by position: this list and FIELDS_EXPANSION_PREDICTION
     * both hold 14 entries, so index 3, Bandwidth_bits::Mb/s, belongs to r60071_p1014, and the
     * energy saving pair both hold 9. Adding a field means adding its unit at the same index, with
     * an empty string where the field has none.
     */
    private static final List<String> FIELDS_EXPANSION_PREDICTION_UNIT = Arrays.asList("", "", "",
            "Bandwidth_bits::Mb/s", "Bandwidth_bits::Mb/s", "", "Percent::%", "Percent::%", "time", "model",
            "Percent::%", "Percent::%", "time", "model");
    /**
     * First data row of the NE energy saving template.
     */
    private static final int NE_ENERGY_SAVING_ROW_INDEX = 1;
    /**
     * First data row of the capacity expansion prediction template.
     */
    private static final int EXPANSION_PREDICTION_ROW_INDEX = 2;
    /**
     * The constant TEMPLATE_DIR.
     */
    private static final String TEMPLATE_DIR = DefaultEnvUtil.getAppRoot() + File.separatorChar + "module"
            + File.separatorChar + "misara_report" + File.separatorChar + "com.misara.app.report"
            + File.separatorChar + "config" + File.separatorChar + "excelTemplates" + File.separatorChar;
    /**
     * The DataSource service.
     */
    private final DataSourceService dataSourceService = new DataSourceService();
    /**
     * The HistoryDataCommonExportService.
     */
    @Autowired
    HistoryDataCommonExportService commonExportService;
    /**
     * The PredictionDataService.
     */
    @Autowired
    PredictionDataService predictionDataService;
    /**
     * The ExportReportDownLoadService.
     */
    private ExportReportDownLoadService exportReportDownLoadService;

    /**
     * Data sources, time adapters and units all go into dataSourceService, which both write paths
     * pass to LinkReportFileWriter, so they must be registered before an export runs.
     */
    @Override
    public void setDatasourceList(List<DataSource> dslist) {
        dataSourceService.registDataSource(dslist);
    }

    @Override
    public void setTimeAdapterList(List<TimeAdapter> timeAdapterList) {
        dataSourceService.registTimeAdapter(timeAdapterList);
    }

    @Override
    public void setDataUnitConfig(List<DataUnitConfig> dataUnitConfig) {
        dataSourceService.registDataUnit(dataUnitConfig);
    }

    /**
     * Expects the ExpansionTblReq that checkParams accepted and the name generateFileName
     * returned; a ServiceException from any query or task step marks that file -1.
     */
    @Override
    public void exportReportData(String fileName, Object exportReporParams) {
        LOGGER.warn("[Begin], begin to exportReportData");

        try {
            ExpansionTblReq expansionTblReq = (ExpansionTblReq) exportReporParams;
            LOGGER.info("begin process export report");
            // 1.get the total records
            LOGGER.info("getTotalRecords");
            // The total decides the path below: for example, 0 writes an empty report, 800 takes
            // the single-query path and 45000 takes the paged export-task path.
            int totalRecords = getTotalRecords(expansionTblReq);
            LOGGER.warn("print the totalRecords: {}", totalRecords);
            boolean exportSuccess = false;
            if (totalRecords == NO_RECORD) {
                // A null response is passed here, and writeDataToFile never reads it when the
                // total is NO_RECORD.
                exportSuccess = writeDataToFile(expansionTblReq, fileName, null, NO_RECORD);
            } else if (totalRecords <= 1000) {
                exportSuccess = processCommonData(expansionTblReq, fileName, totalRecords);
            } else {
                exportSuccess = processCommonDataByODAEDump(expansionTblReq, fileName, totalRecords);
            }
            // Mark the file as failed if the export fails.
            if (!exportSuccess) {
                // Any path that returned false ends here, including a missing task id, a failed
                // page fetch or a template that could not be read or written.
                misaRaLogger.warn("[foreachinfo]: processCommonData failed: {}", fileName);
                exportReportDownLoadService.setFileStatus(fileName, -1);
                return;
            }
            // Mark the file as exported
            exportReportDownLoadService.setFileStatus(fileName, 1);
            LOGGER.warn("end to exportReportData");
        } catch (ServiceException e) {
            exportReportDownLoadService.setFileStatus(fileName, -1);
            LOGGER.error("[ServiceException]: export report data failed: {}, error: {}", fileName, e);
        }
    }

    /**
     * Builds a HistoryDataReq from the OLAP request in the export config, converts it to an export
     * task request and submits it; exportToFile then pages through the results under the returned
     * task id.
     */
    private boolean processCommonDataByODAEDump(ExpansionTblReq expansionTblReq, String fileName, int totalRecords)
            throws ServiceException {
        String reportId = expansionTblReq.getReportId();
        ExportConfigInfo exportConfigInfo = getExportConfigInfo(expansionTblReq, reportId);
        // 2.submit the history data export task.
        HistoryDataReq req = new HistoryDataReq();
        // Each setting is copied one for one from the OLAP request, so the export task covers the
        // same resource type, time range, properties, indicators, filter, order and period as the
        // counting query.
        req.setType(exportConfigInfo.getOlapReqInfo().getResType());
        req.setStartTime(exportConfigInfo.getOlapReqInfo().getStartTime());
        req.setEndTime(exportConfigInfo.getOlapReqInfo().getEndTime());
        req.setProperties(exportConfigInfo.getOlapReqInfo().getProperties());
        req.setIndicators(exportConfigInfo.getOlapReqInfo().getIndicator());
        req.setFilter(exportConfigInfo.getOlapReqInfo().getFilter());
        req.setOrder(exportConfigInfo.getOlapReqInfo().getOrder());
        req.setPeriod(exportConfigInfo.getOlapReqInfo().getPeriodTime());

        HistoryDataExportTaskReq exportTaskReq = DTOToDTOUtil.historyDataReqToHistoryDataExportTaskReq(req);
        // A null task id means no task was created; returning false makes exportReportData mark
        // the file -1.
        String taskId = commonExportService.send(exportTaskReq);
        if (taskId == null) {
            LOGGER.error("get taskid is null.");
            return false;
        }
        return exportToFile(expansionTblReq, fileName, totalRecords, exportConfigInfo, taskId);
    }

    /**
     * Handles totals of 1 to 1000: the page size is set to the total so that the single OLAP query
     * is asked for every row, and the converted response is handed to writeDataToFile in one
     * piece.
     */
    private boolean processCommonData(ExpansionTblReq expansionTblReq, String fileName, int totalRecords)
            throws ServiceException {
        String reportId = expansionTblReq.getReportId();
        boolean bo = false;
        LOGGER.error("start query data.");

        OlapReqInfo info = null;
        String resType = "";
        // This must come before the table info builders, which receive the request; for example, a
        // total of 750 gives a page size of 750.
        expansionTblReq.setPageSize(totalRecords);
        // Each report id selects its OLAP request builder and the resource type passed to
        // converResponse. The same id pairing appears in getTotalRecords and in both
        // getExportConfigInfo methods, so a new report needs all four.
        if ("ZdcRdpkmQyCYGV_a7V8PBg".equals(reportId)) {
            info = PredictionDataService.getNeEnergySaveingTblInfo(expansionTblReq);
            resType = "60011";
        } else if ("dccRdpkmQyCYGV_z5V8Abt".equals(reportId)) {
            info = predictionDataService.getExpansionTblInfoWithThresholdFilter(expansionTblReq);
            resType = "60071";
        } else {
            LOGGER.error("export repot reportID is error.reportID:{}", reportId);
            return bo;
        }
        ExpandedTblsRsp response = PredictionDataService.converResponse(RTNPredictionUtil.queryOLAP(info), resType,
                expansionTblReq);

        LOGGER.error("end query data.");

        bo = writeDataToFile(expansionTblReq, fileName, response, totalRecords);
        return bo;
    }

    /**
     * Returns the total from the converted OLAP response. An unknown report id yields NO_RECORD,
     * which sends exportReportData down the empty-file path.
     */
    private int getTotalRecords(ExpansionTblReq expansionTblReq) throws ServiceException {
        String reportId = expansionTblReq.getReportId();
        // get record total by olap
        OlapReqInfo info;
        String resType = "";
        if ("ZdcRdpkmQyCYGV_a7V8PBg".equals(reportId)) {
            info = PredictionDataService.getNeEnergySaveingTblInfo(expansionTblReq);
            resType = "60011";
        } else if ("dccRdpkmQyCYGV_z5V8Abt".equals(reportId)) {
            info = predictionDataService.getExpansionTblInfoWithThresholdFilter(expansionTblReq);
            resType = "60071";
        } else {
            LOGGER.error("export repot reportID is error.reportID:{}", reportId);
            return NO_RECORD;
        }

        ExpandedTblsRsp response = PredictionDataService.converResponse(RTNPredictionUtil.queryOLAP(info), resType,
                expansionTblReq);
        return response.getTotal();
    }

    /**
     * Builds reportName_period_endTime_exportTime.fileType, where endTime comes from the request's
     * current query time and exportTime from the clock. Returns null when params is not an
     * ExpansionTblReq, any of the four export info values is missing, or the joined name fails
     * isInvalidFileName.
     */
    @Override
    public String generateFileName(Object params) {
        ExpansionTblReq expansionTblReq = null;
        if (params instanceof ExpansionTblReq) {
            expansionTblReq = (ExpansionTblReq) params;
            ExportInfo exportInfo = expansionTblReq.getExportInfo();
            if (exportInfo == null || exportInfo.getReportName() == null || exportInfo.getFileType() == null
                    || exportInfo.getI18n() == null) {
                LOGGER.error("export info is error.");
                return null;
            }
            String endTime = ExportReportFileUtils.formatDate(expansionTblReq.getCurrentQryTime());
            Calendar cal = Calendar.getInstance();
            String exportTime = ExportReportFileUtils.formatDate(cal.getTimeInMillis());
            String reportName = exportInfo.getReportName();
            String period = expansionTblReq.getPeriod();
            String i18n = exportInfo.getI18n();
            // The key joins the raw period and language with an underscore, so period p with i18n
            // l looks up p_l and is replaced by the label stored there.
            period = PredictionConsts.REPORT_PERIOD_I18N_MAP.get(period + "_" + i18n);
            String fileName = ExportReportFileUtils.mergeStrByUnderline(new String[]{reportName, period, endTime,
                    exportTime});
            // The check runs before the extension is added, so the dot and file type are not
            // tested here; checkParams has already limited the type to xlsx.
            if (isInvalidFileName(fileName)) {
                return null;
            }
            // fileType suffix
            String fileType = exportInfo.getFileType();
            fileName = fileName + "." + fileType;
            // Status 0 registers the name before any data is written. exportReportData later sets
            // 1 or -1 under the same key, so the returned name must be passed on unchanged.
            exportReportDownLoadService.setFileStatus(fileName, 0);
            return fileName;
        } else {
            LOGGER.error("[Commonerror]: export repost data failed,params is not ExpansionTblReq class");
            return null;
        }
    }

    /**
     * Rejects a null or empty name, any name containing "..", and any name that, after
     * normalization, contains / ; * ? " ' < > : | or a backslash.
     */
    protected boolean isInvalidFileName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return true;
        }

        if ("".equals(fileName) || fileName.contains("..")) {
            return true;
        }
        // Prevent bypassing of special characters
        String fn = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        String forbidenChar = "[/;\\*\\?\"'<>:|\\\\]";
        Pattern pattern = Pattern.compile(forbidenChar);
        // find() matches anywhere in the string, so a single forbidden character rejects the whole
        // name.
        return pattern.matcher(fn).find();
    }

    /**
     * Runs before a name is generated. params must be a non-null ExpansionTblReq with export info,
     * a report name accepted by ExportReportFileUtils.isInvalidFileName, and a file type of
     * exactly xlsx, the only format the templates and workbooks here produce. The language and
     * period lookups are checked later, in generateFileName.
     */
    @Override
    public boolean checkParams(Object params) {
        // begin
        LOGGER.warn("[Begin], start check params");

        if (params == null) {
            LOGGER.error("[NULL], params is null ,check failed");
            return false;
        }
        ExpansionTblReq expansionTblReq = null;
        if (params instanceof ExpansionTblReq) {
            expansionTblReq = (ExpansionTblReq) params;
        } else {
            LOGGER.error("[Commonerror]: params is not the ExportReportTemplate,check failed");
            return false;
        }
        // 1. Check nullability of exportinfo.
        if (expansionTblReq.getExportInfo() == null) {
            LOGGER.error("[Commonerror]: expansionTblReq.getExportInfo()) is null,check failed");
            return false;
        }
        // 2. Checking the validity of fileName.
        if (ExportReportFileUtils.isInvalidFileName(expansionTblReq.getExportInfo().getReportName())) {
            LOGGER.error("[Commonerror]: reportsName is Invalid,check failed");
            return false;
        }

        // The comparison is case-sensitive, so XLSX fails.
        if (!"xlsx".equals(expansionTblReq.getExportInfo().getFileType())) {
            LOGGER.error("[Commonerror]: fileType is Invalid,check failed");
            return false;
        }
        // end
        LOGGER.warn("[End], end check params");
        return true;
    }

    /**
     * Serves the empty and single-query paths: it builds the sheet layout from the report's static
     * config and hands the in-memory response to the template writer. response may be null only
     * when recordTotal is NO_RECORD, because the writer then substitutes an empty list.
     */
    private boolean writeDataToFile(ExpansionTblReq expansionTblReq, String fileName, ExpandedTblsRsp response,
            int recordTotal) {
        LOGGER.error("start write file.");
        String reportId = expansionTblReq.getReportId();
        ExportConfigInfo exportConfigInfo = getExportConfigInfo(reportId);

        WriteExcelInfo writeExcelInfo = new WriteExcelInfo();
        writeExcelInfo.setFields(exportConfigInfo.getFields());
        writeExcelInfo.setFieldUnit(exportConfigInfo.getFieldUnit());
        ExportInfo exportInfo = expansionTblReq.getExportInfo();
        String i18n = exportInfo.getI18n();
        writeExcelInfo.setI18n(i18n);
        String period = expansionTblReq.getPeriod();
        writeExcelInfo.setPeriod(period);
        writeExcelInfo.setSheetIndex(0);
        // The row index is the template's first data row, 1 for the energy saving report and 2 for
        // the expansion report, so the header rows above it are kept.
        writeExcelInfo.setRowIndex(exportConfigInfo.getRowIndex());
        String templateFileName = exportConfigInfo.getTemplateFileName();

        // Template names carry the period and language: base name B with period p and i18n l gives
        // B_p_l, which resolveTemplatePath turns into B_p_l.xlsx inside TEMPLATE_DIR.
        templateFileName = templateFileName + "_" + period + "_" + i18n;

        return exportToFile(fileName, response, recordTotal, writeExcelInfo, templateFileName);
    }

    /**
     * Fetches the export task's results one page at a time and writes each page into the same
     * streaming workbook, moving the start row down by RECORD_NUM per page. The workbook is saved
     * once, at the end. A missing page, an I/O error or a ServiceException returns false, and the
     * finally block closes all four resources on every exit.
     */
    private boolean exportToFile(ExpansionTblReq expansionTblReq, String fileName, int totalRecords,
            ExportConfigInfo exportConfigInfo, String taskId) {
        boolean bo = false;
        // 1.get input stream
        InputStream in = null;
        // 2.create export sheet object
        SXSSFWorkbook sxssFWorkbook = null;
        // 3.get output stream
        OutputStream out = null;

        XSSFWorkbook xssfWorkbook = null;
        try {
            // templateFileName
            String templateFileName = exportConfigInfo.getTemplateFileName();
            templateFileName = templateFileName + "_" + expansionTblReq.getPeriod() + "_"
                    + expansionTblReq.getExportInfo().getI18n();
            in = Files.newInputStream(resolveTemplatePath(templateFileName));
            xssfWorkbook = new XSSFWorkbook(in);
            // A window of -1 keeps every row in memory instead of flushing rows to temporary
            // files, so all pages stay in the workbook until the single write below.
            sxssFWorkbook = new SXSSFWorkbook(xssfWorkbook, -1);
            int queryPageNum = 0;
            int rowIndex = exportConfigInfo.getRowIndex();
            // Built without a row index, which the loop sets before each page.
            WriteExcelInfo writeExcelInfo = getWriteExcelInfo(expansionTblReq, exportConfigInfo);
            // The do-while always runs at least once; this path is reached only with more than
            // 1000 records, so the first page is never empty.
            do {
                // For 45000 records, page 0 asks for page 1 ending at row 20000, page 1 for page 2
                // ending at 40000, and page 2 for page 3 ending at 45000 with length 5000. After
                // that page, 45000 - 60000 is not positive and the loop stops.
                int startRow = queryPageNum * RECORD_NUM;
                int length = Math.min(RECORD_NUM, totalRecords - startRow);
                // get data from ODAE.
                HistoryDataCSVRsp dataCSVRsp = commonExportService.getExportPredictionData(taskId, queryPageNum + 1,
                        startRow + length);
                if (dataCSVRsp == null) {
                    LOGGER.error("get data from odae error");
                    return bo;
                }
                // Rows go through threshold conversion for the report's resource type before they
                // are written, so the file holds the converted values.
                List<Map<String, String>> listMap = RTNPredictionExportUtil.covertDataCSVRsp(dataCSVRsp);
                PredictionThresholdConvertor.covertThresholdCrossingData(exportConfigInfo.getResType(), expansionTblReq,
                        listMap);
                // Each page starts below the previous one: for the expansion report the rows start
                // at 2, then 20002, then 40002, which assumes every full page returns RECORD_NUM
                // rows.
                writeExcelInfo.setRowIndex(rowIndex);
                LinkReportFileWriter.writeExeclXslx(writeExcelInfo, sxssFWorkbook, listMap, dataSourceService);
                queryPageNum++;
                rowIndex += RECORD_NUM;
            } while (totalRecords - RECORD_NUM * queryPageNum > 0);

            // The output file is opened only after every page has been written, so an early return
            // leaves no file from this call.
            out = Files.newOutputStream(Paths
                    .get(exportReportDownLoadService.getExportDir() + File.separatorChar + fileName));
            sxssFWorkbook.write(out);
            bo = true;
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException.");
            return bo;
        } catch (IOException e) {
            LOGGER.error("IOException.");
            return bo;
        } catch (ServiceException e) {
            LOGGER.error("ServiceException.");
            return bo;
        } finally {
            // close streams
            RTNPredictionExportUtil.close(in, sxssFWorkbook, out, xssfWorkbook);
        }
        return bo;
    }

    /**
     * Normalizes the template path and requires it to stay under TEMPLATE_DIR, so a period or
     * language value whose .. segments climb out of the directory raises an IOException, which
     * both exportToFile methods turn into false. A name inside the directory passes even if the
     * file is absent, and Files.newInputStream then fails with its own IOException.
     */
    private static Path resolveTemplatePath(String templateFileName) throws IOException {
        Path baseDir = Paths.get(TEMPLATE_DIR).toAbsolutePath().normalize();
        Path templatePath = Paths.get(TEMPLATE_DIR + templateFileName + ".xlsx").toAbsolutePath().normalize();
        if (!templatePath.startsWith(baseDir)) {
            throw new IOException("Template path is outside the template directory.");
        }
        return templatePath;
    }

    /**
     * Gives the same layout that writeDataToFile builds, except the row index, which the paged
     * writer sets per page.
     */
    private WriteExcelInfo getWriteExcelInfo(ExpansionTblReq expansionTblReq, ExportConfigInfo exportConfigInfo) {
        WriteExcelInfo writeExcelInfo = new WriteExcelInfo();
        writeExcelInfo.setFields(exportConfigInfo.getFields());
        writeExcelInfo.setFieldUnit(exportConfigInfo.getFieldUnit());
        writeExcelInfo.setI18n(expansionTblReq.getExportInfo().getI18n());
        writeExcelInfo.setPeriod(expansionTblReq.getPeriod());
        writeExcelInfo.setSheetIndex(0);
        return writeExcelInfo;
    }

    /**
     * Writes a whole in-memory result in one call to LinkReportFileWriter and then saves it.
     * Unlike the paged overload, nothing here throws ServiceException, so only I/O failures are
     * caught.
     */
    private boolean exportToFile(String fileName, ExpandedTblsRsp response, int recordTotal,
            WriteExcelInfo writeExcelInfo, String templateFileName) {
        boolean bo = false;
        // 1.get input stream
        InputStream in = null;
        // 2.create export sheet object
        SXSSFWorkbook sxssFWorkbook = null;
        // 3.get output stream
        OutputStream out = null;

        XSSFWorkbook xssfWorkbook = null;
        try {
            // templateFileName
            String tempFilePath = TEMPLATE_DIR + templateFileName + ".xlsx";
            LOGGER.error("tempFilePath:{}", tempFilePath);
            in = Files.newInputStream(resolveTemplatePath(templateFileName));
            xssfWorkbook = new XSSFWorkbook(in);
            sxssFWorkbook = new SXSSFWorkbook(xssfWorkbook, -1);
            // write the excel
            List<Map<String, String>> expandedList = null;
            // A zero total selects an empty row list, so the null response from the empty path is
            // never read and only the template content is saved.
            if (recordTotal == NO_RECORD) {
                expandedList = new ArrayList<Map<String, String>>(0);
            } else {
                expandedList = response.getExpandedList();
            }
            LinkReportFileWriter.writeExeclXslx(writeExcelInfo, sxssFWorkbook, expandedList, dataSourceService);

            String writeFilePath = exportReportDownLoadService.getExportDir() + File.separatorChar + fileName;
            LOGGER.error("writeFilePath:{}", writeFilePath);
            out = Files.newOutputStream(Paths.get(writeFilePath));
            sxssFWorkbook.write(out);
            bo = true;
            LOGGER.error("end write file.");
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException.");
            return bo;
        } catch (IOException e) {
            LOGGER.error("IOException.");
            return bo;
        } finally {
            // close streams
            RTNPredictionExportUtil.close(in, sxssFWorkbook, out, xssfWorkbook);
        }
        return bo;
    }

    /**
     * Builds the full config for the paged path, including the OLAP request and the resource type
     * that the loop needs for threshold conversion. After the branch, it removes r + resType + _i
     * from the order column name; for example, r60071_i11001 becomes 11001, and a name without
     * that text is left unchanged.
     */
    private ExportConfigInfo getExportConfigInfo(ExpansionTblReq expansionTblReq, String reportId)
            throws ServiceException {
        ExportConfigInfo exportConfigInfo = new ExportConfigInfo();
        if ("ZdcRdpkmQyCYGV_a7V8PBg".equals(reportId)) {
            exportConfigInfo.setTemplateFileName(NE_ENERGY_SAVING);
            exportConfigInfo.setFields(FIELDS_NE_ENERGY_SAVING);
            exportConfigInfo.setFieldUnit(FIELDS_NE_ENERGY_SAVING_UNIT);
            exportConfigInfo.setOlapReqInfo(PredictionDataService.getNeEnergySaveingTblInfo(expansionTblReq));
            exportConfigInfo.setResType("60011");
            exportConfigInfo.setRowIndex(NE_ENERGY_SAVING_ROW_INDEX);
        } else if ("dccRdpkmQyCYGV_z5V8Abt".equals(reportId)) {
            exportConfigInfo.setTemplateFileName(EXPANSION_PREDICTION);
            exportConfigInfo.setFields(FIELDS_EXPANSION_PREDICTION);
            exportConfigInfo.setFieldUnit(FIELDS_EXPANSION_PREDICTION_UNIT);
            exportConfigInfo.setOlapReqInfo(
                    predictionDataService.getExpansionTblInfoWithThresholdFilter(expansionTblReq));
            exportConfigInfo.setResType("60071");
            exportConfigInfo.setRowIndex(EXPANSION_PREDICTION_ROW_INDEX);
        } else {
            LOGGER.error("reportId is faild.");
        }
        // This step reads the OLAP request's order column, so it needs the request that only the
        // two known report ids set above.
        exportConfigInfo.getOlapReqInfo().getOrder().getColumn()
                .setName(exportConfigInfo.getOlapReqInfo().getOrder().getColumn().getName()
                        .replace("r" + exportConfigInfo.getResType() + "_" + "i", ""));

        return exportConfigInfo;
    }

    /**
     * Builds a layout-only config for the in-memory paths: template name, fields, units and first
     * data row, with no OLAP request or resource type. For an unknown id, none of these are set
     * here.
     */
    private ExportConfigInfo getExportConfigInfo(String reportId) {
        ExportConfigInfo exportConfigInfo = new ExportConfigInfo();
        if ("ZdcRdpkmQyCYGV_a7V8PBg".equals(reportId)) {
            exportConfigInfo.setTemplateFileName(NE_ENERGY_SAVING);
            exportConfigInfo.setFields(FIELDS_NE_ENERGY_SAVING);
            exportConfigInfo.setFieldUnit(FIELDS_NE_ENERGY_SAVING_UNIT);
            exportConfigInfo.setRowIndex(NE_ENERGY_SAVING_ROW_INDEX);
        } else if ("dccRdpkmQyCYGV_z5V8Abt".equals(reportId)) {
            exportConfigInfo.setTemplateFileName(EXPANSION_PREDICTION);
            exportConfigInfo.setFields(FIELDS_EXPANSION_PREDICTION);
            exportConfigInfo.setFieldUnit(FIELDS_EXPANSION_PREDICTION_UNIT);
            exportConfigInfo.setRowIndex(EXPANSION_PREDICTION_ROW_INDEX);
        } else {
            LOGGER.error("export reportid is error.");
        }
        return exportConfigInfo;
    }

    /**
     * Set export report download service.
     *
     * @param exportReportDownLoadService exportReportDownLoadService
     */
    public void setExportReportDownLoadService(ExportReportDownLoadService exportReportDownLoadService) {
        // Must be called before generateFileName and exportReportData, which both set the file
        // status through this service; the write paths also read its export directory.
        this.exportReportDownLoadService = exportReportDownLoadService;
    }
}

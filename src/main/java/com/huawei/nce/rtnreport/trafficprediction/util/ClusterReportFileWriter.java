/*
 * Writes cluster prediction rows into a copy of an xlsx template, saves the copy in the export
 * download directory and returns whether the file was written. Rows come either from an in-memory
 * list (processCommonData, writeDataToFile) or from a history-data export task that
 * processCommonDataByODAEDump submits and then reads back in pages of RECORD_NUM. Before writing,
 * ExpansionSuggestionUtil adds the crossing-threshold time and suggestion to each row map, except
 * on the writeDataToFile entry, which writes the list as given. writeExeclXslx fills the first
 * sheet from row 2 and merges columns 0 to 6 over each run of consecutive rows with the same
 * res_ins_id. It hands a LastWriteInfo to the next page, so a run that crosses a page boundary
 * still ends up as one merged block.
 */
package com.huawei.nce.rtnreport.trafficprediction.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.nce.rtnreport.trafficprediction.handler.ExportClusterPredictionHandler;
import com.huawei.nce.rtnreport.trafficprediction.model.WriteExcelInfo;
import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.summary.TimeProcess;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.service.impl.HistoryDataCommonExportService;
import com.misara.app.report.service.impl.PredictionDataService;
import com.misara.app.report.util.DTOToDTOUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Filter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * A Spring bean: both export services are injected fields, so an instance built with new would
 * have them null.
 */
@Component
public class ClusterReportFileWriter {
    /**
     * Page size for the dump path: each loop pass in exportToFile moves start on by this many
     * records.
     */
    private static final int RECORD_NUM = 20000;
    /**
     * Columns merged vertically over each run of rows that share a cluster; every column's region
     * is added and removed together, so the removal loop depends on this length.
     */
    private static final int[] COLUMN_NEED_MERGE = new int[] {
        0, 1, 2, 3, 4, 5, 6
    };
    /**
     * Base directory for templates; resolveTemplatePath refuses any template name that resolves
     * outside it.
     */
    private static final String TEMPLATE_DIR = DefaultEnvUtil.getAppRoot() + File.separatorChar + "module"
        + File.separatorChar + "misara_report" + File.separatorChar + "com.misara.app.report" + File.separatorChar
        + "config" + File.separatorChar + "excelTemplates" + File.separatorChar;
    /**
     * Row index where data writing starts, so rows 0 and 1 of the template's first sheet are left
     * as the template has them.
     */
    private static final int FIRST_DATA_ROW_INDEX = 2;
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ClusterReportFileWriter.class);
    /**
     * Submits the dump task and returns its data pages on the dump path.
     */
    @Autowired
    private HistoryDataCommonExportService commonExportService;
    /**
     * Supplies the directory that both exportToFile variants write the finished workbook into.
     */
    @Autowired
    @Qualifier("exportReportDownLoadService")
    private ExportReportDownLoadService exportReportDownLoadService;

    /**
     * Derives the time range from the request's period and current query time, then submits a dump
     * task. A null task id returns false before any file is opened. totalRecords decides how many
     * pages exportToFile reads back.
     */
    public boolean processCommonDataByODAEDump(ClusterExportReq clusterExportReq,
        String fileName, long totalRecords, DataSourceService dataSourceService) {
        TimeProcess timeProcess = PredictionDataService.getTimeProcess(clusterExportReq.getPeriod(),
            clusterExportReq.getCurrentQryTime());
        String clusterTaskId = processClusterDump(clusterExportReq, timeProcess);
        if (clusterTaskId == null) {
            LOGGER.error("get taskid is null.");
            return false;
        }
        return exportToFile(clusterExportReq, fileName, totalRecords, clusterTaskId, dataSourceService);
    }

    /**
     * Mutates each map in place, adding the crossing-threshold time and suggestion, so the list
     * must hold modifiable maps. It then writes the whole list in one batch.
     */
    public boolean processCommonData(ClusterExportReq clusterExportReq,
        String fileName, List<Map<String, String>> clusterDataList, DataSourceService dataSourceService) {
        for (Map<String, String> clusterData : clusterDataList) {
            ExpansionSuggestionUtil.addCrossingThresholdTimeAndSuggestion(clusterData,
                clusterExportReq.getPeriod(), clusterExportReq.getI18n());
        }
        return writeDataToFile(clusterExportReq, fileName, clusterDataList, dataSourceService);
    }

    /**
     * The template name is the configured base, then "_" + period + "_" + i18n, and
     * resolveTemplatePath adds ".xlsx"; for example base tpl, period P and i18n L give
     * tpl_P_L.xlsx.
     */
    public boolean writeDataToFile(ClusterExportReq clusterExportReq,
        String fileName, List<Map<String, String>> clusterDataList, DataSourceService dataSourceService) {
        LOGGER.error("start write file.");
        WriteExcelInfo writeExcelInfo = new WriteExcelInfo();
        writeExcelInfo.setFields(ExportClusterPredictionHandler.EXPORT_CONFIG_INFO.getFields());
        writeExcelInfo.setFieldUnit(ExportClusterPredictionHandler.EXPORT_CONFIG_INFO.getFieldUnit());
        writeExcelInfo.setI18n(clusterExportReq.getI18n());
        String period = clusterExportReq.getPeriod();
        writeExcelInfo.setPeriod(period);

        writeExcelInfo.setSheetIndex(0);
        writeExcelInfo.setRowIndex(ExportClusterPredictionHandler.EXPORT_CONFIG_INFO.getRowIndex());
        String templateFileName = ExportClusterPredictionHandler.EXPORT_CONFIG_INFO.getTemplateFileName();
        templateFileName = templateFileName + "_" + period + "_" + clusterExportReq.getI18n();
        return exportToFile(fileName, clusterDataList, writeExcelInfo, templateFileName, dataSourceService);
    }

    /**
     * Appends one batch starting at lastWriteInfo.nextWriteStartingRow and returns the state for
     * the next batch. On an IllegalArgumentException it returns the incoming state, so a following
     * batch would begin again at the same row.
     */
    private LastWriteInfo writeExeclXslx(WriteExcelInfo writeExcelInfo, SXSSFWorkbook sxssFWorkbook,
        List<Map<String, String>> clusterData, LastWriteInfo lastWriteInfo, DataSourceService dataSourceService) {
        try {
            LOGGER.error("write file.");
            Map<String, Map<String, DataUnit>> dataUnitMap = dataSourceService.getDataUnitConfigs("Misara");
            SXSSFSheet sheet = sxssFWorkbook.getSheetAt(writeExcelInfo.getSheetIndex());
            Calendar cal = Calendar.getInstance();
            int rowCounter = lastWriteInfo.nextWriteStartingRow;
            // Equals the previous batch's open group start when this batch begins with the same
            // cluster, otherwise the first new row.
            int mergeStartRow = getMergeStartRow(clusterData, lastWriteInfo);
            // A continued group was already closed at the end of the previous batch; those regions
            // are the last ones added and are dropped so the group can be merged again in full.
            if (mergeStartRow < lastWriteInfo.nextWriteStartingRow - 1) {
                // Example: the previous batch ended at row 20001 with a group from row 19990 and
                // this batch continues that cluster, so 19990 < 20001 and seven regions are
                // removed. If that group had started at 20001, it held one unmerged row and
                // nothing is removed.
                for (int i = 0; i < COLUMN_NEED_MERGE.length; i++) {
                    sheet.removeMergedRegion(sheet.getNumMergedRegions() - 1);
                }
            }
            // Null only before the first row of the first batch; it then takes the first row's id,
            // so that row does not close an empty group.
            String lastRowClusterUuid = lastWriteInfo.lastRowClusterUuid;
            for (Map<String, String> clusterDataMap : clusterData) {
                SXSSFRow tmpRow = sheet.createRow(rowCounter);
                String clusterUuid = clusterDataMap.get("res_ins_id");
                if (lastRowClusterUuid == null) {
                    lastRowClusterUuid = clusterUuid;
                }
                // A cluster change closes the group on the rows before this one. Example: a group
                // started at 2 and the change at row 5 merges rows 2-4. A one-row group is not
                // merged, as below (POI refuses a region of one cell).
                if (!lastRowClusterUuid.equals(clusterUuid)) {
                    for (int mergeColumn : rowCounter > mergeStartRow + 1 ? COLUMN_NEED_MERGE : new int[0]) {
                        sheet.addMergedRegion(new CellRangeAddress(mergeStartRow, rowCounter - 1,
                            mergeColumn, mergeColumn));
                    }
                    // The changed row opens the new group.
                    mergeStartRow = rowCounter;
                    lastRowClusterUuid = clusterUuid;
                }
                // The row is created before the merge decision, and its cells are filled only
                // after it, so the closed region never includes the current row.
                writeDataRow(writeExcelInfo, dataUnitMap, cal, clusterDataMap, tmpRow);
                rowCounter++;
            }
            // Closes the trailing group even though the next batch may continue it; the removal
            // step at the start of the next call undoes this. Example: a group from row 19990 with
            // rowCounter 20002 merges rows 19990-20001.
            if (rowCounter > mergeStartRow + 1) {
                for (int mergeColumn : COLUMN_NEED_MERGE) {
                    sheet.addMergedRegion(new CellRangeAddress(mergeStartRow, rowCounter - 1,
                        mergeColumn, mergeColumn));
                }
            }

            LastWriteInfo currentWriteInfo = new LastWriteInfo();
            currentWriteInfo.lastRowClusterUuid = lastRowClusterUuid;
            currentWriteInfo.nextWriteStartingRow = rowCounter;
            // Start of the group still open at the end of this batch, which getMergeStartRow
            // reuses if the next batch continues that cluster.
            currentWriteInfo.lastMergeStartingRow = mergeStartRow;
            return currentWriteInfo;
        } catch (IllegalArgumentException e) {
            LOGGER.error("write file IllegalArgumentException,message:{}", e.getMessage());
            return lastWriteInfo;
        }
    }

    /**
     * Column j takes the field at position j in fields, with fieldUnit read at the same position,
     * so the unit list must be at least as long as the field list. A missing value, empty text or
     * the text "null" shows "--". A unit of "model" or "time" gets special handling, and any other
     * unit is converted through dataUnitMap.
     */
    private void writeDataRow(WriteExcelInfo writeExcelInfo, Map<String, Map<String, DataUnit>> dataUnitMap,
        Calendar calendar, Map<String, String> clusterDataMap, SXSSFRow row) {
        for (int j = 0; j < (writeExcelInfo.getFields().size()); j++) {
            String fieldNameId = writeExcelInfo.getFields().get(j);
            String filedUnit = writeExcelInfo.getFieldUnit().get(j);
            SXSSFCell cell = row.createCell(j);
            String value = clusterDataMap.get(fieldNameId);
            if (value == null || value.equals("null") || value.isEmpty()) {
                cell.setCellValue("--");
            } else if (filedUnit == null || filedUnit.isEmpty()) {
                cell.setCellValue(value);
            } else if ("model".equals(filedUnit)) {
                // The lookup key is i18n + "_" + value; for example i18n L and value V give "L_V".
                value = PredictionConsts.REPORT_MODEL_MAP.get(writeExcelInfo.getI18n() + "_" + value);
                cell.setCellValue(value);
            } else if ("time".equals(filedUnit)) {
                RTNPredictionExportUtil.setTimeCellValue(writeExcelInfo, calendar, cell, value);
            } else {
                RTNPredictionExportUtil.setCustomUnitCellValue(dataUnitMap, filedUnit, cell, value);
            }
        }
    }

    /**
     * An empty batch leaves the start at the next free row, so a later batch never reopens an
     * earlier group through it.
     */
    private int getMergeStartRow(List<Map<String, String>> clusterData, LastWriteInfo lastWriteInfo) {
        if (!CollectionUtils.isEmpty(clusterData)) {
            String firstClusterId = clusterData.get(0).get("res_ins_id");
            if (lastWriteInfo.lastRowClusterUuid != null && lastWriteInfo.lastRowClusterUuid
                .equals(firstClusterId)) {
                return lastWriteInfo.lastMergeStartingRow;
            }
        }
        return lastWriteInfo.nextWriteStartingRow;
    }

    /**
     * Example with totalRecords 45000: the passes use start 0, 20000 and 40000 with lengths 20000,
     * 20000 and 5000, then 45000 - 60000 is not positive and the loop stops. With 0 records the
     * do-while still runs once, with length 0.
     */
    private boolean exportToFile(ClusterExportReq clusterExportReq, String fileName, long totalRecords,
        String taskId, DataSourceService dataSourceService) {
        boolean bo = false;
        InputStream in = null;
        SXSSFWorkbook sxssFWorkbook = null;
        OutputStream out = null;
        XSSFWorkbook xssfWorkbook = null;
        try {
            String templateFileName = ExportClusterPredictionHandler.EXPORT_CONFIG_INFO.getTemplateFileName();
            templateFileName = templateFileName + "_" + clusterExportReq.getPeriod()
                + "_" + clusterExportReq.getI18n();
            in = Files.newInputStream(resolveTemplatePath(templateFileName));
            xssfWorkbook = new XSSFWorkbook(in);
            // A window of -1 keeps every row in memory, so all rows of the sheet stay reachable
            // until the workbook is written.
            sxssFWorkbook = new SXSSFWorkbook(xssfWorkbook, -1);
            int start = 0;
            int queryPageNum = 0;
            LastWriteInfo lastWriteInfo = generateLastWriteInfo();
            boolean nextQueryFlag;
            int rowIndex = ExportClusterPredictionHandler.EXPORT_CONFIG_INFO.getRowIndex();
            WriteExcelInfo writeExcelInfo = getWriteExcelInfo(clusterExportReq);
            do {
                HistoryDataCSVRsp dataCSVRsp;
                start = queryPageNum * RECORD_NUM;
                int length = Math.min(RECORD_NUM, (int) totalRecords - start);
                dataCSVRsp = commonExportService.getExportPredictionData(taskId, 1, start + length);
                // Returning here still runs the finally block; no output file is created.
                if (dataCSVRsp == null) {
                    LOGGER.error("get data from odae error");
                    return bo;
                }
                List<Map<String, String>> listMap = RTNPredictionExportUtil.covertDataCSVRsp(dataCSVRsp);
                listMap.forEach(row -> ExpansionSuggestionUtil.addCrossingThresholdTimeAndSuggestion(row,
                    clusterExportReq.getPeriod(), clusterExportReq.getI18n()));
                writeExcelInfo.setRowIndex(rowIndex);
                lastWriteInfo = writeExeclXslx(writeExcelInfo, sxssFWorkbook, listMap, lastWriteInfo, dataSourceService);
                rowIndex += RECORD_NUM;
                queryPageNum++;
                // The cast to long keeps queryPageNum * RECORD_NUM from being computed in int.
                nextQueryFlag = (totalRecords - (long) queryPageNum * RECORD_NUM) > 0;
            } while (nextQueryFlag);

            out = Files.newOutputStream(Paths.get(exportReportDownLoadService.getExportDir()
                + File.separatorChar + fileName));
            sxssFWorkbook.write(out);
            bo = true;
        } catch (FileNotFoundException e) {
            LOGGER.error("FileNotFoundException.");
            return bo;
        } catch (IOException e) {
            LOGGER.error("IOException.");
            return bo;
        } finally {
            // Runs on success and on every failure path, including the early returns in the catch
            // blocks.
            RTNPredictionExportUtil.close(in, sxssFWorkbook, out, xssfWorkbook);
        }

        return bo;
    }

    /**
     * Starting state for the first batch: nothing written yet, no previous cluster, and both row
     * markers at the first data row.
     */
    private LastWriteInfo generateLastWriteInfo() {
        LastWriteInfo lastWriteInfo = new LastWriteInfo();
        lastWriteInfo.lastMergeStartingRow = FIRST_DATA_ROW_INDEX;
        lastWriteInfo.nextWriteStartingRow = FIRST_DATA_ROW_INDEX;
        lastWriteInfo.lastRowClusterUuid = null;
        return lastWriteInfo;
    }

    /**
     * Writes a single batch, so the returned LastWriteInfo is not needed; the start state is built
     * inline with the same values as generateLastWriteInfo.
     */
    private boolean exportToFile(String fileName, List<Map<String, String>> clusterDataList,
        WriteExcelInfo writeExcelInfo, String templateFileName, DataSourceService dataSourceService) {
        boolean bo = false;
        InputStream in = null;
        SXSSFWorkbook sxssFWorkbook = null;
        OutputStream out = null;
        XSSFWorkbook xssfWorkbook = null;
        try {
            Path tempFilePath = resolveTemplatePath(templateFileName);
            LOGGER.error("tempFilePath:{}", tempFilePath);
            in = Files.newInputStream(tempFilePath);
            xssfWorkbook = new XSSFWorkbook(in);
            sxssFWorkbook = new SXSSFWorkbook(xssfWorkbook, -1);
            LastWriteInfo lastWriteInfo = new LastWriteInfo();
            lastWriteInfo.lastMergeStartingRow = FIRST_DATA_ROW_INDEX;
            lastWriteInfo.nextWriteStartingRow = FIRST_DATA_ROW_INDEX;
            lastWriteInfo.lastRowClusterUuid = null;
            writeExeclXslx(writeExcelInfo, sxssFWorkbook, clusterDataList, lastWriteInfo, dataSourceService);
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
            RTNPredictionExportUtil.close(in, sxssFWorkbook, out, xssfWorkbook);
        }

        return bo;
    }

    /**
     * Example: a name such as ../x normalizes to a path outside baseDir and fails startsWith. The
     * IOException thrown then lands in each caller's IOException handler, which returns false.
     */
    private static Path resolveTemplatePath(String templateFileName) throws IOException {
        Path baseDir = Paths.get(TEMPLATE_DIR).toAbsolutePath().normalize();
        Path templatePath = baseDir.resolve(templateFileName + ".xlsx").normalize();
        if (!templatePath.startsWith(baseDir)) {
            throw new IOException("invalid template file name");
        }
        return templatePath;
    }

    /**
     * Same settings as writeDataToFile except the row index, which the dump loop sets before each
     * page.
     */
    private WriteExcelInfo getWriteExcelInfo(ClusterExportReq clusterExportReq) {
        WriteExcelInfo writeExcelInfo = new WriteExcelInfo();
        writeExcelInfo.setFields(ExportClusterPredictionHandler.EXPORT_CONFIG_INFO.getFields());
        writeExcelInfo.setFieldUnit(ExportClusterPredictionHandler.EXPORT_CONFIG_INFO.getFieldUnit());
        String i18n = clusterExportReq.getI18n();
        writeExcelInfo.setI18n(i18n);
        String period = clusterExportReq.getPeriod();
        writeExcelInfo.setPeriod(period);
        writeExcelInfo.setSheetIndex(0);
        return writeExcelInfo;
    }

    /**
     * Submits a history-data export task for the request's time range, filter and configured
     * indicators and properties, and returns the task id from send. The filter is converted to
     * Filter by a JSON round trip. Merging joins only consecutive rows with the same res_ins_id,
     * so the order requested here decides which rows end up merged.
     */
    private String processClusterDump(ClusterExportReq clusterExportReq, TimeProcess timeProcess) {
        HistoryDataReq req = new HistoryDataReq();
        req.setType("6025");
        req.setStartTime(timeProcess.getStartTime());
        req.setEndTime(timeProcess.getEndTime());
        req.setPeriod(timeProcess.getPeriodTime());
        req.setIndicators(ExportClusterPredictionHandler.CLUSTER_PREDICTION_INDICATOR);
        req.setProperties(ExportClusterPredictionHandler.CLUSTER_PREDICTION_PROPERTIES);
        req.setFilter(JsonUtil.fromJson(JsonUtil.toJson(clusterExportReq.getFilter()), Filter.class));
        req.setOrder(RTNPredictionExportUtil.buildSortingOrder("r60251_p1004"));
        HistoryDataExportTaskReq exportTaskReq = DTOToDTOUtil.historyDataReqToHistoryDataExportTaskReq(req);
        return commonExportService.send(exportTaskReq);
    }

    /**
     * State handed from one batch to the next so that merging can continue across page boundaries.
     */
    private static class LastWriteInfo {
        int lastMergeStartingRow;
        /**
         * res_ins_id of the last row written, or null before any row has been written.
         */
        String lastRowClusterUuid;
        /**
         * Index of the row the next batch creates first.
         */
        int nextWriteStartingRow;
    }
}

/*
 * Copies a list of row maps into an existing sheet of a streaming workbook. Each map becomes one
 * sheet row, starting at the configured row index, and each configured field becomes one cell
 * formatted according to that field's unit.
 */
package com.huawei.nce.rtnreport.trafficprediction.util;

import com.huawei.nce.rtnreport.trafficprediction.model.WriteExcelInfo;
import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.service.DataSourceService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public final class LinkReportFileWriter {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(LinkReportFileWriter.class);

    private LinkReportFileWriter() {}

    public static void writeExeclXslx(WriteExcelInfo writeExcelInfo, SXSSFWorkbook sxssFWorkbook,
                                      List<Map<String, String>> data, DataSourceService dataSourceService) {
        try {
            LOGGER.error("write file.");
            Map<String, Map<String, DataUnit>> dataUnitMap = dataSourceService.getDataUnitConfigs("Misara");
            SXSSFSheet sheet = sxssFWorkbook.getSheetAt(writeExcelInfo.getSheetIndex());
            Calendar cal = Calendar.getInstance();

            // The loop sits inside the try, so an IllegalArgumentException stops the remaining
            // rows, while rows already written stay in the sheet.
            for(int i = 0; i < data.size(); i++) {
                SXSSFRow tmpRow = sheet.createRow(i + writeExcelInfo.getRowIndex());
                for(int j = 0; j < writeExcelInfo.getFields().size(); j++) {
                    String fieldNameId = writeExcelInfo.getFields().get(j);
                    // Units are paired with fields by position, so the unit list needs at least as
                    // many entries as the field list.
                    String fieldUnit = writeExcelInfo.getFieldUnit().get(j);
                    SXSSFCell cell = tmpRow.createCell(j);
                    Map<String, String> dataMap = data.get(i);
                    String value = dataMap.get(fieldNameId);
                    // Missing, empty or literal "null" values are shown as "--" and skip unit
                    // formatting.
                    if (value == null || "null".equals(value) || value.isEmpty()) {
                        cell.setCellValue("--");
                        continue;
                    }
                    if (fieldUnit == null || fieldUnit.isEmpty()) {
                        cell.setCellValue(value);
                    }
                    else if ("model".equals(fieldUnit)) {
                        // Model codes are translated through a lookup key of the form i18n,
                        // underscore, value.
                        value = PredictionConsts.REPORT_MODEL_MAP.get(writeExcelInfo.getI18n() + "_" + value);
                        cell.setCellValue(value);
                    } else if ("time".equals(fieldUnit)) {
                        // One Calendar instance is reused for every time cell written in this
                        // call.
                        RTNPredictionExportUtil.setTimeCellValue(writeExcelInfo, cal, cell, value);
                    } else {
                        RTNPredictionExportUtil.setCustomUnitCellValue(dataUnitMap, fieldUnit, cell, value);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            LOGGER.error("write file IllegalArgumentException,message:{}", e.getMessage());
        }
    }
}

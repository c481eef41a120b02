/*
 * Reads the first sheet of a spreadsheet file at a fixed path into a report model made of header
 * cells and data cells. readFile opens the workbook and takes only its first few rows. The last
 * row of any merged region marks where the header ends: rows up to it go through processHeader,
 * which works out row and column spans from the merged regions. Later rows go through processData.
 * A workbook with more than one sheet, or a sheet whose first header cell is a collection-time
 * label, gives an empty model.
 */
package com.misara.app.report.handler.mail.reader;

import com.misara.app.report.handler.mail.model.DataValue;
import com.misara.app.report.handler.mail.model.HeaderValue;
import com.misara.app.report.handler.mail.model.ReportModel;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * @ClassName XlsReader
 * @Description 从xls文档中读取数据
 */
public class XlsReader implements DataReader {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(XlsReader.class);
    private final String filePath;

    @Override
    public ReportModel generateModel() {
        return readFile(filePath);
    }


    private ReportModel readFile(String path) {
        ReportModel reportModel = new ReportModel();
        // header
        List<List<HeaderValue>> columnList = new ArrayList<>();
        // data rows
        List<List<DataValue>> dataList = new ArrayList<>();
        // The lists are attached before the file is read, so if an exception is caught partway
        // through, the model keeps whatever rows were added up to that point.
        reportModel.setColumnList(columnList);
        reportModel.setDataList(dataList);
        try (InputStream inputStream = Files.newInputStream(Paths.get(path));
             BufferedInputStream buf = new BufferedInputStream(inputStream);
             Workbook wb = WorkbookFactory.create(buf)
        ) {
            int sheetNum = wb.getNumberOfSheets();
            if (sheetNum > 1) {
                return reportModel;
            }
            Sheet sheet = wb.getSheetAt(0);
            int rowLength = sheet.getLastRowNum() + 1;
            int numMergedRegions = sheet.getNumMergedRegions();
            int maxMergedRow = getMaxMergedRow(sheet, numMergedRegions);
            // Because of the <= comparison, up to 11 rows (indexes 0 through 10) are read.
            for (int index = 0; index < rowLength && index <= ROW_TOP_SIZE; index++) {
                Row row = sheet.getRow(index);
                List<HeaderValue> columnRaw = new LinkedList<>();
                List<DataValue> dataRaw = new LinkedList<>();
                // Each row index adds one entry to both lists, so the two lists have the same
                // length and positions line up with sheet rows; an entry stays empty when the row
                // is of the other kind or missing.
                columnList.add(columnRaw);
                dataList.add(dataRaw);
                if (row == null) {
                    continue;
                }
                // header row
                if (index <= maxMergedRow) {
                    processHeader(sheet, columnRaw, row, numMergedRegions);
                } else {
                    // data row
                    processData(dataRaw, row);
                }
            }
            HeaderValue firstHeaderValue = columnList.isEmpty() || columnList.get(0).isEmpty()
                    ? null : columnList.get(0).get(0);
            // A sheet whose first header cell reads "Collection Time", in English or Chinese, gets
            // both lists replaced with empty ones.
            if (firstHeaderValue != null && ("Collection Time".equals(firstHeaderValue.getValue())
                    || "采集时间".equals(firstHeaderValue.getValue()))) {
                reportModel.setColumnList(new ArrayList<>());
                reportModel.setDataList(new ArrayList<>());
            }
        } catch (IOException e) {
            LOGGER.error("[IOException]: readFile Exception Files.newInputStream or WorkbookFactory.create is exception");
        } catch (OfficeXmlFileException e) {
            LOGGER.error("[OfficeXmlFileException]: readFile Exception {}", e.getMessage());
        }
        return reportModel;
    }

    private int getMaxMergedRow(Sheet sheet, int numMergedRegions) {
        int result = 0;
        if (numMergedRegions > 0) {
            for (int i = 0; i < numMergedRegions; i++) {
                CellRangeAddress cellRangeAddress = sheet.getMergedRegion(i);
                if (cellRangeAddress != null && cellRangeAddress.getLastRow() > result) {
                    result = cellRangeAddress.getLastRow();
                }
            }
        }
        LOGGER.warn("get Max Merged Row is {}", result);
        return result;
    }

    private void processHeader(Sheet sheet, List<HeaderValue> columnRaw, Row row, int numMergedRegions) {
        int colLength = row.getLastCellNum();
        int rowIndex = row.getRowNum();
        for (int colIndex = 0; colIndex < colLength; colIndex++) {
            Cell cell = row.getCell(colIndex);
            String data = "";
            if (cell != null) {
                data = cell.getCellType() == CellType.NUMERIC
                        ? new DataFormatter().formatCellValue(cell) : cell.getStringCellValue();
            }
            // Empty cells, such as those covered by a merged region, are left out, so a header row
            // holds only cells that have text, with their spans given by processMergedRegions.
            if (StringUtils.isNotEmpty(data)) {
                HeaderValue columnValue = new HeaderValue();
                columnValue.setValue(data);
                // 合并单元格所占行列
                if (numMergedRegions > 0) {
                    processMergedRegions(numMergedRegions, sheet, rowIndex, colIndex, columnValue);
                }
                columnRaw.add(columnValue);
            }
        }
    }

    /**
     * Spans are set only on the top-left cell of a region: for a region covering rows 0–1 and
     * columns 2–4, cell (0,2) gets rowspan 2 and colspan 3. A region that covers only one row or
     * one column sets only the span for its other dimension.
     */
    private void processMergedRegions(int numMergedRegions, Sheet sheet, int rowIndex, int colIndex, HeaderValue columnValue) {
        int firstColumn = 0;
        int lastColumn = 0;
        int firstRow = 0;
        int lastRow = 0;
        for (int i = 0; i < numMergedRegions; i++) {
            CellRangeAddress cellRangeAddress = sheet.getMergedRegion(i);
            if (cellRangeAddress != null) {
                firstColumn = cellRangeAddress.getFirstColumn();
                lastColumn = cellRangeAddress.getLastColumn();
                firstRow = cellRangeAddress.getFirstRow();
                lastRow = cellRangeAddress.getLastRow();
            }
            if (rowIndex == firstRow && colIndex == firstColumn && lastRow > firstRow) {
                columnValue.setRowspan(lastRow - firstRow + 1);
            }
            if (rowIndex == firstRow && colIndex == firstColumn && lastColumn > firstColumn) {
                columnValue.setColspan(lastColumn - firstColumn + 1);
            }
        }
    }

    private void processData(List<DataValue> dataRaw, Row row) {
        int colLength = row.getLastCellNum();
        for (int index = 0; index < colLength; index++) {
            Cell cell = row.getCell(index);
            String data = "";
            // Only cells that are HSSFCell instances are read; any other cell shows as the
            // placeholder.
            if (cell != null && cell instanceof HSSFCell) {
                // Formula cells are read by the type of their cached result, so no formula is
                // evaluated here.
                CellType type = cell.getCellType() == CellType.FORMULA
                        ? cell.getCachedFormulaResultType() : cell.getCellType();
                if (type == CellType.NUMERIC) {
                    // Numbers come from String.valueOf(double), so a cell holding 5 becomes "5.0".
                    data = String.valueOf(cell.getNumericCellValue());
                } else if (type == CellType.BOOLEAN) {
                    data = String.valueOf(cell.getBooleanCellValue());
                } else {
                    data = cell.getStringCellValue();
                }
            }
            // Unlike header rows, data rows keep one cell for every column position, with "--" for
            // blanks, so their columns stay aligned.
            DataValue dataValue = new DataValue();
            if (StringUtils.isNotEmpty(data)) {
                dataValue.setValue(data);
            } else {
                dataValue.setValue(DEFAULT_NULL);
            }
            dataRaw.add(dataValue);
        }
    }

    public XlsReader(String filePath) {
        this.filePath = filePath;
    }
}

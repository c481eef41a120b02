/*
 * Streams report rows into a single-sheet xlsx file under a fixed report directory. init opens the
 * output file, creates the sheet and writes a styled header row at index 0. Each write call then
 * appends one row per map, filling cells in alias order. close writes the workbook to the stream
 * and releases its temporary storage. init must come before write and close, since the sheet, row
 * counter, number format, aliases and stream are set only there.
 */
package com.huawei.nce.reportservice.plugins.serialization;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelDeSerializer implements DeSerializer {

    /**
     * SXSSF keeps at most this many rows in memory and flushes older rows to temporary files,
     * which dispose removes.
     */
    private static final int ROW_ACCESS_WINDOW_SIZE = 10000;

    private static final String DEFAULT_PATH = DefaultEnvUtil.getAppShareDir() + "/../MisaraReportWebsite/var/puer_data/report/";

    /**
     * Only Double values can equal these entries; a cell holding one of them shows "--".
     */
    private static final List<Double> INVALID_VALUE =
            Arrays.asList(-1879048191D, -1879048190D, -1879048189D, -1879048188D, -1879048187D, -1879048192D);

    private static final Logger LOGGER = LoggerFactory.getLogger(ExcelDeSerializer.class);

    private OutputStream outputStream;

    private SXSSFWorkbook wb = new SXSSFWorkbook(ROW_ACCESS_WINDOW_SIZE);

    private SXSSFSheet sheet;

    /**
     * Index of the next data row; it starts at 1 because row 0 holds the headers, and advances
     * once per written map.
     */
    private AtomicInteger rowNum;

    private DecimalFormat df;

    /**
     * Map keys read for each row; their order fixes the column order.
     */
    private List<String> alias;

    @Override
    public void init(String fileName, List<String> headers, List<String> alias) throws ServiceException {
        // Fails before any file is created when the name is empty or there are no headers.
        checkParams(fileName, headers);

        try {
            outputStream = new FileOutputStream(new File(DEFAULT_PATH + fileName));
        } catch (IOException e) {
            throw new ServiceException("ExcelDeSerializer init error, create outStream failed");
        }

        sheet = wb.createSheet();
        sheet.setDefaultColumnWidth(20);
        sheet.setDefaultRowHeightInPoints(20);

        SXSSFRow row = sheet.createRow(0);
        CellStyle cellStyle = createCellStyle();
        for (int i = 0; i < headers.size(); i++) {
            Cell cell = row.createCell(i, CellType.STRING);
            cell.setCellStyle(cellStyle);
            XSSFRichTextString text = new XSSFRichTextString(headers.get(i));
            cell.setCellValue(text);
        }
        this.rowNum = new AtomicInteger(1);
        this.df = new DecimalFormat("0.00");
        this.alias = alias;
    }

    @Override
    public void write(List<Map<String, Object>> list) {
        for (Map<String, Object> map : list) {
            SXSSFRow row = sheet.createRow(rowNum.getAndIncrement());
            AtomicInteger cellIndex = new AtomicInteger(0);
            for (String key : alias) {
                Object data = map.get(key);
                // Null, empty text and the two-character text of a backslash followed by 0 all
                // become "--".
                if (data == null || StringUtils.isEmpty(data.toString()) || "\\0".equals(String.valueOf(data))) {
                    data = "--";
                }

                Cell cell = row.createCell(cellIndex.getAndIncrement(), CellType.STRING);
                // Floats and Doubles get two decimals, so 0.5 gives "0.50".
                if (data instanceof Double || data instanceof Float) {
                    if(INVALID_VALUE.contains(data)) {
                        cell.setCellValue("--");
                    } else {
                        cell.setCellValue(df.format(data));
                    }
                } else {
                    cell.setCellValue(data.toString());
                }
            }
        }
    }

    @Override
    public void close() {
        try {
            // Writing the workbook assembles the streamed rows into the xlsx output. The stream is
            // closed here and again in finally, which covers the failure path.
            wb.write(outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            LOGGER.error("close stream io exception", e);
            throw new UncheckedIOException("close stream io exception", e);
        } finally {
            // dispose runs even after a failure, so the temporary files are removed either way.
            wb.dispose();
            try {
                outputStream.close();
            } catch (IOException e) {
                LOGGER.error("close stream io exception", e);
            }
        }
    }

    /**
     * Green solid fill with centered text; only header cells use this style.
     */
    private CellStyle createCellStyle() {
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setFillForegroundColor(IndexedColors.GREEN.index);
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        return cellStyle;
    }

    private void checkParams(String fileName, List<String> headers) throws ServiceException {
        // Both checks accept null; a null header list is reported with size 0.
        if (StringUtils.isEmpty(fileName) || CollectionUtils.isEmpty(headers)) {
            throw new ServiceException("check params error, fileName is {}, header size is {}", fileName,
                    headers == null ? 0 : headers.size());
        }
    }
}

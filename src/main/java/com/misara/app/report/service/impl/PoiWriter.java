/*
 * Builds a spreadsheet report and writes it to disk, either as .xls through HSSF with the first
 * constructor or as .xlsx through XSSF with the second. Each constructor creates only one of the
 * two workbooks, so callers must stay within the matching method family: setHeaders,
 * setXlsHeaders, addMetadata, addCell, addRow and export for .xls, or set2007Headers,
 * setxlsxHeaders, addXlsxMetadata, add2007Cell, add2007Row and export2007 for .xlsx. Metadata and
 * header rows are written first, and data rows are appended after them. The shared counter
 * totalLine decides where the next data row goes, and once it reaches a multiple of 65535 it
 * starts a new sheet that repeats the saved header row. The export methods write
 * fileDirPath/originName plus the extension and record each written file.
 */
package com.misara.app.report.service.impl;

import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@SuppressWarnings("PMD")
public class PoiWriter {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PoiWriter.class);
    /**
     * This is the number of rows per sheet before rows roll over to a new sheet; a data row goes
     * to index totalLine % 65535 on the current sheet.
     */
    private static final int MAX_LINE_PER_FILE = 65535;
    private static final int DEFALUT_WIDTH = 20;

    /**
     * Holds the files written by export or export2007; a file is added only after its workbook has
     * been written.
     */
    private final List<File> files;
    private final String originName;
    private final String fileDirPath;
    /**
     * Only one of workbook and xssfWorkbook is created, depending on which constructor ran; the
     * other stays null.
     */
    private HSSFWorkbook workbook = null;
    /**
     * Counts the rows used across all sheets; it gives the next data row index and, divided by
     * MAX_LINE_PER_FILE, the sheet that row belongs on.
     */
    private int totalLine;
    /**
     * Holds the index of the current sheet, which starts at 0 for "sheet0"; rollover increments it
     * and names the new sheet "sheet" plus this value.
     */
    private int totalSheet;
    private HSSFSheet sheet;
    private XSSFWorkbook xssfWorkbook = null;
    private XSSFSheet xssfsheet = null;
    /**
     * This header row is copied to row 0 of each rollover sheet, and whichever header method ran
     * last sets it.
     */
    private List<String> headList;

    /**
     * If the directory cannot be created, that is only logged and construction goes on. The name
     * is NFKC-normalized before the ".." check so that compatibility forms of the dot fold to
     * ASCII and are caught. The stored directory is the canonical path.
     */
    public PoiWriter(String originName, File fileDir) throws IOException {
        Validate.notEmpty(originName);
        Validate.notNull(fileDir);

        if (!fileDir.exists() && !fileDir.mkdirs()) {
            LOGGER.error("[Commonerror]: Not a vaild file directory: {}", fileDir.getCanonicalPath());
        }
        originName = Normalizer.normalize(originName, Normalizer.Form.NFKC);
        if (originName.contains("..")) {

            LOGGER.error("[Commonerror]: Not a vaild file name: {}", originName);
            throw new IllegalArgumentException("Not a vaild file name");
        }
        this.originName = originName;

        this.fileDirPath = fileDir.getCanonicalPath();
        this.files = new ArrayList<>();
        workbook = new HSSFWorkbook();
        sheet = workbook.createSheet("sheet" + 0);
        sheet.setDefaultColumnWidth(DEFALUT_WIDTH);
        sheet.setDefaultRowHeightInPoints(DEFALUT_WIDTH);

    }

    /**
     * Builds an .xlsx writer that stores the directory as given by getPath and not as a canonical
     * path; otherwise the checks are the same as in the .xls constructor.
     */
    public PoiWriter(String originName, File file, String fileType) {
        Validate.notEmpty(originName);
        Validate.notNull(file);

        if (!file.exists() && !file.mkdirs()) {
            LOGGER.error("[Commonerror]: Not a vaild file directory: {}", file.getPath());
        }
        originName = Normalizer.normalize(originName, Normalizer.Form.NFKC);
        if (originName.contains("..")) {

            LOGGER.error("[Commonerror]: Not a vaild file name: {}", originName);
            throw new IllegalArgumentException("Not a vaild file name");
        }
        this.originName = originName;

        this.fileDirPath = file.getPath();
        this.files = new ArrayList<>();
        xssfWorkbook = new XSSFWorkbook();
        xssfsheet = xssfWorkbook.createSheet("sheet" + 0);
        xssfsheet.setDefaultColumnWidth(DEFALUT_WIDTH);
        xssfsheet.setDefaultRowHeightInPoints(DEFALUT_WIDTH);

    }

    /**
     * Always writes row 0 of the current sheet and adds one to totalLine, which is how addNewSheet
     * puts the header at the top of each new sheet.
     */
    public void setHeaders(List<String> headList) {
        this.headList = headList;
        HSSFRow row = sheet.createRow(0);
        int columnNum = headList.size();
        for (int i = 0; i < columnNum; i++) {
            HSSFCell cellRowName = row.createCell(i);
            HSSFRichTextString text = new HSSFRichTextString(headList.get(i));
            cellRowName.setCellValue(text);
        }
        totalLine++;
    }

    public void set2007Headers(List<String> headList) {
        this.headList = headList;
        XSSFRow xssfRow = xssfsheet.createRow(0);
        int columnNum = headList.size();
        for (int i = 0; i < columnNum; i++) {
            XSSFCell cell = xssfRow.createCell(i);
            cell.setCellType(CellType.STRING);
            cell.setCellValue(headList.get(i));
        }
        totalLine++;
    }

    /**
     * Puts the header at rowNumber and advances totalLine past it. For example, with totalLine at
     * 0 after addXlsxMetadata has filled rows 0 and 1, rowNumber 3 makes totalLine 4, so the first
     * add2007Row writes row 4.
     */
    public void setxlsxHeaders(List<String> headList, int rowNumber) {
        this.headList = headList;
        XSSFRow xssfRow = xssfsheet.createRow(rowNumber);
        int columnNum = headList.size();
        for (int i = 0; i < columnNum; i++) {
            XSSFCell cell = xssfRow.createCell(i);
            cell.setCellType(CellType.STRING);
            cell.setCellValue(headList.get(i));
        }
        makeXlsxRowBold(xssfRow);
        totalLine = totalLine + rowNumber + 1;
    }

    /**
     * address holds {firstRow, lastRow, firstCol, lastCol}; this .xls version reads only [0] and
     * [2] and merges nothing. An existing row is reused so several cells can share it. totalLine
     * is raised to at least address[0]+1 so that later addRow calls land below the cell.
     */
    public void addCell(String value, int[] address) {
        HSSFRow row;
        row = sheet.getRow(address[0]) == null ? sheet.createRow(address[0]) : sheet.getRow(address[0]);
        HSSFCell cell = row.createCell(address[2]);

        // 设置单元格样式
        CellStyle cellStyle = workbook.createCellStyle();
        // Each call creates a new cell style in the workbook, and the alignment set after
        // setCellStyle still applies because it is the same style object.
        cellStyle.setFillForegroundColor(IndexedColors.GREEN.index);
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(cellStyle);

        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);

        HSSFRichTextString text = new HSSFRichTextString(value);
        cell.setCellValue(text);
        totalLine = address[0] + 1 > totalLine ? address[0] + 1 : totalLine;

    }

    public void addRow(List<Object> dataList) {
        addNewSheet();
        // For example, when totalLine is 65535, addNewSheet has just created sheet1 and its header
        // has raised totalLine to 65536, so this row goes to index 65536 % 65535 = 1, directly
        // under the header.
        int rowid = totalLine++ % MAX_LINE_PER_FILE;
        HSSFRow row = sheet.createRow(rowid);
        for (int i = 0; i < dataList.size(); i++) {
            HSSFCell cellRowName = row.createCell(i);
            // BigDecimal, Double and Integer values become numeric cells through their string
            // form; any other value is passed through Util.translate and stored as text.
            if (dataList.get(i) instanceof BigDecimal || dataList.get(i) instanceof Double ||
                    dataList.get(i) instanceof Integer) {
                cellRowName.setCellValue(Double.valueOf(dataList.get(i).toString()));
            } else {
                HSSFRichTextString text = new HSSFRichTextString(Util.translate(dataList.get(i).toString()));
                cellRowName.setCellValue(text);
            }
        }
    }

    /**
     * This .xlsx version also merges rows address[0]..address[1] and columns
     * address[2]..address[3], so the value spans the whole block. The text stays in the top-left
     * cell of the merged block.
     */
    public void add2007Cell(String value, int[] address) {
        XSSFRow xssfrow = xssfsheet.getRow(address[0]) == null ?
                xssfsheet.createRow(address[0]) : xssfsheet.getRow(address[0]);
        XSSFCell cell = xssfrow.createCell(address[2]);
        cell.setCellType(CellType.STRING);

        // 设置单元格样式
        CellStyle cellStyle = xssfWorkbook.createCellStyle();
        cellStyle.setFillForegroundColor(IndexedColors.GREEN.index);
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(cellStyle);
        short halign = 1;
        short valign = 1;
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);

        XSSFRichTextString text = new XSSFRichTextString(value);
        cell.setCellValue(text);
        xssfsheet.addMergedRegion(new CellRangeAddress(address[0], address[1], address[2], address[3]));
        totalLine = address[0] + 1 > totalLine ? address[0] + 1 : totalLine;

    }

    public void add2007Row(List<Object> rowList) {
        addNew2007Sheet();
        int rowid = totalLine++ % MAX_LINE_PER_FILE;
        XSSFRow xssfrow = xssfsheet.createRow(rowid);
        for (int i = 0; i < rowList.size(); i++) {
            XSSFCell cellRowName = xssfrow.createCell(i);
            if (rowList.get(i) instanceof BigDecimal || rowList.get(i) instanceof Double ||
                    rowList.get(i) instanceof Integer) {
                cellRowName.setCellValue(Double.valueOf(rowList.get(i).toString()));
            } else {
                XSSFRichTextString text = new XSSFRichTextString(Util.translate(rowList.get(i).toString()));
                cellRowName.setCellValue(text);
            }
        }
    }

    /**
     * A new sheet is started when totalLine / 65535 no longer equals totalSheet. For example,
     * totalLine 65535 gives 1 while totalSheet is still 0, so "sheet1" is created and the header
     * is written before the row.
     */
    private void addNew2007Sheet() {
        if (totalSheet != totalLine / MAX_LINE_PER_FILE) {
            totalSheet++;
            xssfsheet = xssfWorkbook.createSheet("sheet" + totalSheet);
            xssfsheet.setDefaultColumnWidth(DEFALUT_WIDTH);
            xssfsheet.setDefaultRowHeightInPoints(DEFALUT_WIDTH);
            set2007Headers(this.headList);
        }
    }

    public void export2007() {
        // Files.newOutputStream with no options creates the file or truncates an existing one. An
        // IOException here is logged and swallowed, so the file is then not recorded in files.
        File file = new File(fileDirPath + "/" + originName + ".xlsx");
        try (OutputStream fout = Files.newOutputStream(file.toPath())) {
            xssfWorkbook.write(fout);
            // The file is recorded only when writing succeeded.
            files.add(file);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: Exception when create writer. {}", e.getMessage());
        }
    }

    private void addNewSheet() {

        // This applies the same rollover test as addNew2007Sheet, for the .xls workbook.
        if (totalLine / MAX_LINE_PER_FILE != totalSheet) {
            totalSheet++;
            sheet = workbook.createSheet("sheet" + totalSheet);
            sheet.setDefaultColumnWidth(DEFALUT_WIDTH);
            sheet.setDefaultRowHeightInPoints(DEFALUT_WIDTH);
            setHeaders(this.headList);
        }
    }

    /**
     * Unlike export2007, this method rethrows the IOException after logging it, and it adds the
     * file to files only when the write succeeds.
     */
    public void export() throws IOException {

        File file = new File(fileDirPath + "/" + originName + ".xls");

        // CREATE with TRUNCATE_EXISTING replaces any existing file with this name, as export2007
        // does.
        try (OutputStream fout = Files.newOutputStream(file.toPath(), StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING)) {
            workbook.write(fout);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: Exception when create writer. {}", e.getMessage());
            throw e;
        }
        files.add(file);
    }

    @Override
    public String toString() {
        return "fileDirPath = " + fileDirPath + ", row count = " + totalLine;
    }

    /**
     * Writes the keys into row 0 in bold and the matching values into row 1, with the tempTitle
     * entries first and then the metadata entries, each in its map's iteration order. totalLine is
     * left unchanged, so a later setXlsHeaders with rowno 2 or more keeps the header below these
     * rows.
     */
    public void addMetadata(Map<String, String> metadata, Map<String, String> tempTitle) {
        List<Object> metaHeader = new ArrayList<>(metadata.size());
        List<Object> metaHeadVals = new ArrayList<>(metadata.size());

        for (Map.Entry<String, String> entry : tempTitle.entrySet()) {
            metaHeader.add(entry.getKey());
            metaHeadVals.add(entry.getValue());
        }

        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            metaHeader.add(entry.getKey());
            metaHeadVals.add(entry.getValue());
        }

        int i = 0;
        HSSFRow row1 = sheet.createRow(0);
        for (Object mHeadKeyObj : metaHeader) {
            String mHeadKey = mHeadKeyObj.toString();
            HSSFCell cellRowName = row1.createCell(i);
            cellRowName.setCellType(CellType.STRING);
            HSSFRichTextString text = new HSSFRichTextString(mHeadKey);
            cellRowName.setCellValue(text);
            i++;
        }
        makeRowBold(row1);
        i = 0;
        HSSFRow row2 = sheet.createRow(1);
        for (Object mHeadValObj : metaHeadVals) {
            HSSFCell cellRowName = row2.createCell(i);
            // Any value that isNumeric accepts, such as "12.5" or "1E3", is stored as a number;
            // Double.parseDouble accepts every form that isNumeric matches.
            if (mHeadValObj instanceof BigDecimal || mHeadValObj instanceof Double
                    || mHeadValObj instanceof Integer || isNumeric(mHeadValObj.toString())) {
                String value = mHeadValObj.toString();
                cellRowName.setCellType(CellType.NUMERIC);
                Double newfinvalue = Double.parseDouble(value);
                cellRowName.setCellValue(newfinvalue);

            } else {

                HSSFRichTextString text = new HSSFRichTextString(mHeadValObj.toString());
                cellRowName.setCellValue(text);
            }

            i++;
        }
    }

    /**
     * Creates one bold style and applies it to cells 0 to getLastCellNum()-1. The row must have a
     * cell at each of those indexes, which holds for the header rows built here.
     */
    public void makeRowBold(Row row) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        style.setFont(font);
        style.setFillBackgroundColor(HSSFColor.HSSFColorPredefined.GREY_40_PERCENT.getIndex());
        for (int i = 0; i < row.getLastCellNum(); i++) {
            row.getCell(i).setCellStyle(style);
        }
    }

    public void makeXlsxRowBold(Row row) {
        CellStyle style = xssfWorkbook.createCellStyle();
        Font font = xssfWorkbook.createFont();
        font.setBold(true);
        style.setFont(font);
        style.setFillBackgroundColor(HSSFColor.HSSFColorPredefined.GREY_40_PERCENT.getIndex());
        for (int i = 0; i < row.getLastCellNum(); i++) {
            row.getCell(i).setCellStyle(style);
        }
    }

    /**
     * Returns true for decimals such as "12.50" or "-3.5", for integers such as "42" or "-7", and
     * for scientific notation such as "1.2E-3". It returns false for "", ".5" and "+5", because
     * matches() must cover the whole string.
     */
    public static boolean isNumeric(String str) {
        Pattern patternInt = Pattern.compile("\\d+\\.\\d+$|-\\d+\\.\\d+$");
        Matcher number = patternInt.matcher(str);
        if (number.matches()) {
            return true;
        }
        Pattern patternFloat = Pattern.compile("^\\d+$|-\\d+$");
        Matcher pointNumber = patternFloat.matcher(str);
        if (pointNumber.matches()) {
            return true;
        }
        Pattern patternScientific = Pattern.compile("^((-?\\d+\\.?\\d*)[Ee]{1}([+-]?\\d+))$");
        Matcher scientific = patternScientific.matcher(str);
        return scientific.matches();
    }

    /**
     * Puts a bold header at rowno and adds rowno+1 to totalLine. For example, totalLine 0 and
     * rowno 2 make the first addRow land on row 3.
     */
    public void setXlsHeaders(List<String> headLists, int rowno) {
        this.headList = headLists;
        HSSFRow row = sheet.createRow(rowno);
        int columnNum = headLists.size();
        for (int i = 0; i < columnNum; i++) {
            HSSFCell cellRowName = row.createCell(i);
            cellRowName.setCellType(CellType.STRING);
            HSSFRichTextString text = new HSSFRichTextString(headLists.get(i));
            cellRowName.setCellValue(text);
        }
        makeRowBold(row);
        totalLine = totalLine + rowno + 1;
    }

    /**
     * Works like addMetadata but writes to the .xlsx sheet. A null value becomes "--", and text
     * values pass through Util.translate.
     */
    public void addXlsxMetadata(Map<String, String> metadata, Map<String, String> tempTitle) {
        List<Object> headers = new ArrayList<>(metadata.size());
        List<Object> headValues = new ArrayList<>(metadata.size());
        for (Map.Entry<String, String> entry : tempTitle.entrySet()) {
            headers.add(entry.getKey());
            headValues.add(entry.getValue());
        }
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            headers.add(entry.getKey());
            headValues.add(entry.getValue());
        }
        int i = 0;
        XSSFRow row1 = xssfsheet.createRow(0);
        for (Object header : headers) {
            String headKey = header.toString();
            XSSFCell cellRowName = row1.createCell(i);
            cellRowName.setCellType(CellType.STRING);
            cellRowName.setCellValue(headKey);
            i++;
        }
        makeXlsxRowBold(row1);
        i = 0;
        XSSFRow row2 = xssfsheet.createRow(1);
        for (Object headValue : headValues) {
            if (headValue == null) {
                headValue = "--";
            }
            XSSFCell cellRowName = row2.createCell(i);
            if (!(headValue instanceof BigDecimal || headValue instanceof Double
                    || headValue instanceof Integer || isNumeric(headValue.toString()))) {
                XSSFRichTextString text = new XSSFRichTextString(Util.translate(headValue.toString()));
                cellRowName.setCellValue(text);
            } else {
                String value = headValue.toString();
                cellRowName.setCellType(CellType.NUMERIC);
                Double newfinvalue = Double.parseDouble(value);
                cellRowName.setCellValue(newfinvalue);
            }
            i++;
        }
    }

    public String getFileDirPath() {
        return fileDirPath;
    }
}

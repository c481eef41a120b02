/*
 * Builds an .xls workbook in memory with Apache POI and writes it to one file in a canonical
 * directory. setHeaders has to be called first: it writes row 0 of the current sheet and keeps the
 * header list, which addRow reuses each time it opens a new sheet. totalLine counts every row
 * written, header rows included. It picks the sheet, and taken modulo 65535 it gives the row
 * within that sheet. export writes all sheets to originName.xls once the rows are added.
 */
package com.misara.app.report.groupanalysis.tools;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.OpenOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

public class PoiWriter {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PoiWriter.class);

    /**
     * Rows per sheet, one less than the 65536-row limit of the .xls format. Each sheet holds its
     * header plus 65534 data rows.
     */
    private static final int MAX_LINE_PER_FILE = 65535;

    private static final int DEFAULT_COLUMN_WIDTH = 20;

    private static final int DEFAULT_ROW_HEIGH = 20;

    private static final int ADDRESS_INDEX_TWO = 2;

    private static final int ADDRESS_INDEX_THREE = 3;

    private final List<File> files;

    private final String originName;

    private final String fileDirPath;

    private final HSSFWorkbook workbook = new HSSFWorkbook();

    private int totalLine;

    private int totalSheet;

    private HSSFSheet sheet;

    private List<String> headList;

    /**
     * A failure to create the directory and a name containing ".." are only logged, and
     * construction carries on. The name is NFKC-normalised before the ".." check.
     */
    public PoiWriter(String originName, File fileDir) throws IOException {
        Validate.notEmpty(originName);
        Validate.notNull(fileDir);
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            LOGGER.error("[Commonerror]: Not a vaild file directory");
        }
        this.originName = Normalizer.normalize(originName, Normalizer.Form.NFKC);
        if (this.originName.contains("..")) {
            LOGGER.error("[Commonerror]: Not a vaild file name: {}", originName);
        }
        this.fileDirPath = fileDir.getCanonicalPath();
        this.files = new ArrayList<>();
        this.sheet = workbook.createSheet("sheet0");
        this.sheet.setDefaultColumnWidth(DEFAULT_COLUMN_WIDTH);
        this.sheet.setDefaultRowHeightInPoints(DEFAULT_ROW_HEIGH);
    }

    public static String translate(String value) {
        if (null == value || value.equals("--") || value.startsWith("[")) {
            return value;
        } else {
            Pattern patten = Pattern.compile("^[^\\u4E00-\\u9FA5\\w]+");
            String inputValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
            if (patten.matcher(inputValue).find()) {
                return "\t" + value;
            }
            return value;
        }
    }

    public void setHeaders(List<String> headDataList) {
        headList = headDataList;
        HSSFRow row = sheet.createRow(0);
        int columnNum = headList.size();
        // 设置表格头
        for (int i = 0; i < columnNum; i++) {
            HSSFCell cellRowName = row.createCell(i);
            cellRowName.setCellType(CellType.STRING);
            HSSFRichTextString text = new HSSFRichTextString(headList.get(i));
            cellRowName.setCellValue(text);
        }
        // Counting the header row makes the first data row land on row 1.
        totalLine++;
    }

    /**
     * address holds the first row, last row, first column and last column. The cell goes at the
     * first row and column, gets a new green style aligned left and top, and is merged over the
     * range. totalLine is raised past the first row so a later addRow writes below it.
     */
    public void addCell(String value, int[] address) {
        HSSFRow row =
            sheet.getRow(address[0]) == null ? sheet.createRow(address[0]) : sheet.getRow(address[0]);
        HSSFCell cell = row.createCell(address[ADDRESS_INDEX_TWO]);
        cell.setCellType(CellType.STRING);

        // 设置单元格样式
        CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setFillForegroundColor(IndexedColors.GREEN.index);
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(cellStyle);
        // The style object is already attached to the cell, so alignment set after setCellStyle
        // still takes effect.
        cellStyle.setAlignment(HorizontalAlignment.LEFT);
        cellStyle.setVerticalAlignment(VerticalAlignment.TOP);

        HSSFRichTextString text = new HSSFRichTextString(value);
        cell.setCellValue(text);

        // 合并单元格
        sheet.addMergedRegion(
            new CellRangeAddress(address[0], address[1], address[ADDRESS_INDEX_TWO], address[ADDRESS_INDEX_THREE]));
        totalLine = (address[0] + 1) > totalLine ? (address[0] + 1) : totalLine;
    }

    public void addRow(List<Object> dataList) {
        addNewSheet();
        // 更新总的数据行
        int rowid = totalLine++ % MAX_LINE_PER_FILE;
        HSSFRow row = sheet.createRow(rowid);
        for (int i = 0; i < dataList.size(); i++) {
            HSSFCell cellRowName = row.createCell(i);
            cellRowName.setCellType(CellType.STRING);
            HSSFRichTextString text =
                new HSSFRichTextString(dataList.get(i) == null ? "" : translate(dataList.get(i).toString()));
            cellRowName.setCellValue(text);
        }
    }

    private void addNewSheet() {
        // Opens sheet1, sheet2 and so on each time totalLine crosses another multiple of 65535,
        // and repeats the headers in the new sheet.
        if (totalLine / MAX_LINE_PER_FILE != totalSheet) {
            totalSheet++;
            sheet = workbook.createSheet("sheet" + totalSheet);
            sheet.setDefaultColumnWidth(DEFAULT_COLUMN_WIDTH);
            sheet.setDefaultRowHeightInPoints(DEFAULT_ROW_HEIGH);
            setHeaders(headList);
        }
    }

    /**
     * Writes the whole workbook in one pass. IOException from opening or writing is logged and
     * rethrown; one from closing is only logged.
     */
    public void export() throws IOException {
        File file = null;
        OutputStream fout = null;
        try {
            // Every sheet goes into the single file named originName.xls.
            fout = FileUtil.getSafeOutputStream(fileDirPath + '/' + originName + ".xls", false,
                new OpenOption[]{});
            workbook.write(fout);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: Exception when create writer. {}", e.getMessage());
            throw e;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                LOGGER.error("[ServiceException]:  Close outputstream error. {}", e.getMessage());
            }
        }
        files.add(file);
    }

    @Override
    public String toString() {
        return "fileDirPath = " + fileDirPath + ", row count = " + totalLine;
    }

    public String getFileDirPath() {
        return fileDirPath;
    }

}

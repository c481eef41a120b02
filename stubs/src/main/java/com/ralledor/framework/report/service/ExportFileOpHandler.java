/*
 * Stand-in for the report framework's export file writer, made by Builder: writes one table (a
 * title, a header row and data rows) with an optional chart image as an export file: "xls" and
 * "xlsx" (POI), "csv" (UTF-8, cells guarded against formulas) or "pdf" (OpenPDF); "xls_sheet" and
 * "xlsx_sheet" add the table as a sheet to the caller's workbook, which the caller writes.
 */
package com.ralledor.framework.report.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.ralledor.framework.report.util.ExportReportFileUtils;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportFileOpHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportFileOpHandler.class);

    private static final int PDF_IMAGE_WIDTH = 500;

    private static final int IMAGE_ROWS = 20;

    private static final int IMAGE_COLUMNS = 10;

    private final String type;

    private final String fileName;

    private final String title;

    private final List<String> headers;

    private final List<List<Object>> rows;

    private final BufferedImage image;

    private final Workbook workbook;

    public ExportFileOpHandler(String type, String fileName, String title, List<String> headers,
            List<List<Object>> rows, BufferedImage image, Workbook workbook) {
        this.type = type;
        this.fileName = fileName;
        this.title = title;
        this.headers = headers;
        this.rows = rows;
        this.image = image;
        this.workbook = workbook;
    }

    /**
     * Writes the file (or the sheet); an unknown type or a write error is thrown.
     */
    public void exportFileOut() {
        try {
            switch (type) {
                case "xls":
                    writeWorkbook(new HSSFWorkbook());
                    break;
                case "xlsx":
                    writeWorkbook(new SXSSFWorkbook());
                    break;
                case "xls_sheet":
                case "xlsx_sheet":
                    if (workbook == null) {
                        throw new IllegalStateException("no workbook for " + type);
                    }
                    fillSheet(workbook);
                    break;
                case "csv":
                    writeCsv();
                    break;
                case "pdf":
                    writePdf();
                    break;
                default:
                    throw new IllegalArgumentException("unknown export file type: " + type);
            }
        } catch (IOException | DocumentException e) {
            throw new IllegalStateException("cannot write " + fileName, e);
        }
    }

    private void writeWorkbook(Workbook book) throws IOException {
        try (Workbook target = book; OutputStream out = Files.newOutputStream(prepare().toPath())) {
            fillSheet(target);
            target.write(out);
            if (target instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) target).dispose();
            }
        }
        LOGGER.info("wrote {} rows into {}", rows.size(), fileName);
    }

    private void fillSheet(Workbook book) throws IOException {
        Sheet sheet = book.createSheet(sheetName(book));
        int rowIndex = 0;
        Row headerRow = sheet.createRow(rowIndex++);
        for (int i = 0; i < headers.size(); i++) {
            headerRow.createCell(i).setCellValue(headers.get(i));
        }
        for (List<Object> values : rows) {
            Row row = sheet.createRow(rowIndex++);
            for (int i = 0; i < values.size(); i++) {
                Cell cell = row.createCell(i);
                Object value = values.get(i);
                if (value instanceof Number) {
                    cell.setCellValue(((Number) value).doubleValue());
                } else {
                    cell.setCellValue(value == null ? "" : String.valueOf(value));
                }
            }
        }
        if (image != null) {
            // The chart sits to the right of the table.
            int pictureIndex = book.addPicture(png(), Workbook.PICTURE_TYPE_PNG);
            Drawing<?> drawing = sheet.createDrawingPatriarch();
            ClientAnchor anchor = book.getCreationHelper().createClientAnchor();
            anchor.setCol1(headers.size() + 1);
            anchor.setRow1(0);
            anchor.setCol2(headers.size() + 1 + IMAGE_COLUMNS);
            anchor.setRow2(IMAGE_ROWS);
            drawing.createPicture(anchor, pictureIndex);
        }
    }

    /**
     * The title as a sheet name allowed in Excel, numbered when the workbook already has it.
     */
    private String sheetName(Workbook book) {
        String base = WorkbookUtil.createSafeSheetName(title == null || title.isEmpty() ? "report" : title);
        String name = base;
        for (int i = 1; book.getSheet(name) != null; i++) {
            String suffix = "_" + i;
            name = base.substring(0, Math.min(base.length(), 31 - suffix.length())) + suffix;
        }
        return name;
    }

    private void writeCsv() throws IOException {
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(prepare().toPath()), StandardCharsets.UTF_8);
             CSVPrinter printer = new CSVPrinter(writer, CSVFormat.DEFAULT)) {
            // A byte order mark lets spreadsheet programs read the file as UTF-8.
            writer.write('\ufeff');
            printer.printRecord(translate(new ArrayList<>(headers)));
            for (List<Object> values : rows) {
                printer.printRecord(translate(values));
            }
        }
        LOGGER.info("wrote {} rows into {}", rows.size(), fileName);
    }

    private static List<String> translate(List<?> values) {
        List<String> cells = new ArrayList<>(values.size());
        for (Object value : values) {
            cells.add(ExportReportFileUtils.translate(value == null ? "" : String.valueOf(value)));
        }
        return cells;
    }

    private void writePdf() throws IOException, DocumentException {
        Document document = new Document(headers.size() > 6 ? PageSize.A4.rotate() : PageSize.A4);
        try (OutputStream out = Files.newOutputStream(prepare().toPath())) {
            PdfWriter.getInstance(document, out);
            document.open();
            if (title != null && !title.isEmpty()) {
                document.add(new Paragraph(title));
            }
            if (image != null) {
                Image picture = Image.getInstance(png());
                picture.scaleToFit(PDF_IMAGE_WIDTH, PDF_IMAGE_WIDTH);
                document.add(picture);
            }
            if (!headers.isEmpty()) {
                PdfPTable table = new PdfPTable(headers.size());
                table.setWidthPercentage(100);
                table.setHeaderRows(1);
                for (String header : headers) {
                    table.addCell(header);
                }
                for (List<Object> values : rows) {
                    for (int i = 0; i < headers.size(); i++) {
                        Object value = i < values.size() ? values.get(i) : null;
                        table.addCell(value == null ? "" : String.valueOf(value));
                    }
                }
                document.add(table);
            }
            document.close();
        }
        LOGGER.info("wrote {} rows into {}", rows.size(), fileName);
    }

    private byte[] png() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * The target file, its folder made when missing.
     */
    private File prepare() throws IOException {
        File file = new File(fileName);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot make folder " + parent);
        }
        return file;
    }
}

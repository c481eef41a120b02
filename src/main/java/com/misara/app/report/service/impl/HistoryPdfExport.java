/*
 * Builds one exported PDF from history data by writing two temporary PDFs and then joining them
 * with a cover page into the named output file. The first temporary PDF holds a header image,
 * title, metadata table, data table and footer image; the second holds the same header and title
 * followed by the chart images. genHistoryDataPdf drives the flow: it checks that the target stays
 * inside the export directory, sizes both documents by the header column count (A4, A2 or A1),
 * fills and closes them, then has dealPdfPage copy the cover, data pages and image pages, in that
 * order, into the output stream. Temporary files get random UUID names and are deleted in finally
 * blocks, and the output file is deleted when creation fails.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.model.historydata.PdfData;
import com.misara.app.report.service.constant.CommonConstants;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.FileUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * HistoryPdfExport
 *
 */
public class HistoryPdfExport {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryPdfExport.class);

    private static final String FILE_TYPE = ".pdf";

    /**
     * Serves both as the footer image width and as its offset from the right page edge, so the
     * scaled footer ends exactly at the right edge of the page.
     */
    private static final float ABSOLUTEPOSITION = 300F;

    private static final float SPACINGBEFORE = 15F;

    /**
     * Width in points that the header image is scaled to; its height follows the image's aspect
     * ratio.
     */
    private static final float SCALEABSOLUTE = 100F;

    /**
     * Point sizes for the spacer paragraphs and for table cell text; the title uses a fixed 15
     * instead.
     */
    private static final float LABELFONT = 8F;

    private static final float CELLFONT = 10F;

    /**
     * genHistoryDataPdf
     * @param filename filename
     * @param pdfDdata pdfDdata
     */
    public void genHistoryDataPdf(String filename, PdfData pdfDdata) {
        // Random names for the data PDF and the image PDF keep concurrent exports from overwriting
        // each other's temporary files, which the finally block deletes.
        String dataFile = getDeafaultPath() + UUID.randomUUID() + FILE_TYPE;
        String imgFile = getDeafaultPath() + UUID.randomUUID() + FILE_TYPE;
        // The caller's name is joined to the export directory unchecked, so it may hold path
        // segments such as "..", which the next check catches.
        String fileName = getDeafaultPath() + filename + FILE_TYPE;
        // A name like "../../x" normalizes outside the export directory and is rejected here,
        // before any stream is opened, so nothing is written.
        if (!isInsideDirectory(getDeafaultPath(), fileName)) {
            LOGGER.error("Invalid export file name when pdf creation");
            return;
        }
        Document imgDoc = null;
        Document doc = null;
        try {
            // All three files are created up front, although the output stream is only written at
            // the end inside dealPdfPage.
            try (OutputStream foutDoc = Files.newOutputStream(Paths.get(dataFile));
                 OutputStream foutImgDoc = Files.newOutputStream(Paths.get(imgFile));
                 OutputStream fout = Files.newOutputStream(Paths.get(fileName))) {
                Image topimage = Image.getInstance(SysEnvironment.getAppRoot() + "/pub/Pdfsource/utraffictop.PNG");
                setTopImageAttr(topimage);

                Image bottonimage = Image.getInstance(SysEnvironment.getAppRoot() + "/pub/Pdfsource/utrafficbotton.PNG");
                setBottonImageAttri(bottonimage);

                // Null headers count as zero columns, so the data table size alone picks the page
                // format used for both temporary documents.
                int exTableSize = getExTableSize(pdfDdata.getHeaders());
                doc = getSizedDocumnet(exTableSize);
                // The writer must be bound to the document before open(), otherwise the content
                // has nowhere to go.
                PdfWriter.getInstance(doc, foutDoc);
                // 打开文档
                doc.open();
                // Identity-H encoding lets any character the font covers be written; this one base
                // font backs the title, label and cell fonts.
                BaseFont bf = BaseFont.createFont(SysEnvironment.getAppRoot() + "/pub/Pdfsource/FZLTHJW.TTF",
                        BaseFont.IDENTITY_H, false);
                Float docwidth = doc.getPageSize().getWidth();
                // Uses the width set by setBottonImageAttri: on an A4 page about 595 points wide
                // the footer starts at x ≈ 295 and sits at y 0.
                bottonimage.setAbsolutePosition(docwidth - ABSOLUTEPOSITION, 0F);
                doc.add(topimage);
                // 创建数据pdf
                Paragraph newpdftitle = getNewPdfTitle(pdfDdata.getPdftitle(), bf);
                doc.add(newpdftitle);
                // The empty spacer paragraph adds only its 15 points of spacing before the
                // metadata table.
                Font labelFont = new Font(bf, LABELFONT, Font.NORMAL);
                Paragraph lineGapPar = getPargraph(labelFont);

                doc.add(lineGapPar);
                Font cellFont = new Font(bf, CELLFONT, Font.NORMAL);
                PdfPTable metaTable = getMetaTableForPdf(pdfDdata.getMetadata(), cellFont);
                doc.add(metaTable);
                // Also closes doc, which completes the data PDF on disk so it can be read back
                // during merging.
                addPdfTitleInfor(pdfDdata, doc, bottonimage, labelFont, cellFont);

                // 创建图片pdf
                imgDoc = getSizedDocumnet(exTableSize);
                PdfWriter.getInstance(imgDoc, foutImgDoc);
                imgDoc.open();
                // Chart strings are decoded before imgDoc gets any content, so a decoding failure
                // jumps to the catch block with no partial image page.
                List<Image> chartImgs = new ArrayList<>(pdfDdata.getImageStrList().size());
                addChartImg(pdfDdata, chartImgs);
                // The same header image and title objects are reused so the chart section starts
                // with the same heading as the data section.
                imgDoc.add(topimage);
                imgDoc.add(newpdftitle);
                // Closes imgDoc after adding the charts and footer; dealPdfPage needs both
                // temporary files closed before it reads them.
                addImageToImgDoc(exTableSize, imgDoc, chartImgs, bottonimage);
                // Runs inside the resource block so fout is still open when the merged pages are
                // copied into it.
                dealPdfPage(dataFile, imgFile, fileName, fout);
            }
        } catch (IOException | DocumentException | ServiceException ex) {
            LOGGER.error("Exception occured when pdf creation", ex);
            // By the time this runs the try-with-resources block has already closed fout, so the
            // partial output file can be removed.
            new File(fileName).delete();
        } finally {
            // Covers the case where an exception stops the flow before the helper methods close
            // the documents.
            closeResource(imgDoc, doc);
            new File(dataFile).delete();
            new File(imgFile).delete();
        }
    }

    /**
     * Both paths are made absolute and normalized so ".." segments resolve before comparing.
     * Path.startsWith compares whole name elements, so "/d/report2/x" is not inside "/d/report",
     * and the directory itself is rejected.
     */
    private boolean isInsideDirectory(String directory, String file) {
        Path basePath = Paths.get(directory).toAbsolutePath().normalize();
        Path filePath = Paths.get(file).toAbsolutePath().normalize();
        return filePath.startsWith(basePath) && !filePath.equals(basePath);
    }

    private void closeResource(Document imgDoc, Document doc) {
        if (doc != null) {
            doc.close();
        }

        if (imgDoc != null) {
            imgDoc.close();
        }
    }

    /**
     * Adds a spacer, the data table and the footer image, then closes doc in the finally block
     * even when adding fails, ending the data PDF.
     */
    private void addPdfTitleInfor(PdfData pdfDdata, Document doc, Image bottonimage, Font labelFont, Font cellFont) {
        try {
            Paragraph pdftitletime = getPargraph(labelFont);
            doc.add(pdftitletime);
            PdfPTable table = getTableForPdf(pdfDdata.getDataList(), pdfDdata.getHeaders(), cellFont);
            doc.add(table);
            doc.add(bottonimage);
        } finally {
            LOGGER.warn("close doc");
            doc.close();
        }
    }

    /**
     * Copies whole pages with PdfCopy rather than redrawing content: first the cover, then every
     * data page, then every image page. The final page size comes from the taller of the two
     * temporary first pages.
     */
    private void dealPdfPage(String dataFile, String imgFile, String fileName, OutputStream fout) throws IOException {
        PdfReader dataFileReader = null;
        PdfReader imgFileReader = null;
        PdfReader coverImgReader = null;
        Document docFinal = null;
        String coverPageFile = null;
        try {
            dataFileReader = new PdfReader(dataFile);
            imgFileReader = new PdfReader(imgFile);
            // Only page 1 of each file is measured, since every page of a temporary document
            // shares the size chosen by getSizedDocumnet.
            Float f1 = dataFileReader.getPageSize(1).getHeight();
            Float f2 = imgFileReader.getPageSize(1).getHeight();
            docFinal = getDocumentWithSize(f1, f2);
            String pdfCovername = UUID.randomUUID() + FILE_TYPE;
            // The cover is written as its own PDF in the output file's directory, read back as
            // page 1, and deleted in the finally block.
            coverPageFile = createPdfCover(fileName, pdfCovername);
            coverImgReader = new PdfReader(coverPageFile);
            PdfCopy copy = new PdfCopy(docFinal, fout);
            docFinal.open();
            // newPage is called before each addPage, matching the one-page-per-import order used
            // for every section.
            docFinal.newPage();
            PdfImportedPage coverPage = copy.getImportedPage(coverImgReader, 1);
            copy.addPage(coverPage);
            // Flushing after each page pushes its content to fout instead of holding it until
            // close.
            copy.flush();

            // Pages are numbered from 1 in PdfReader, hence the loop bounds 1 to pagenum
            // inclusive.
            int pagenum = dataFileReader.getNumberOfPages();
            LOGGER.warn("end to getNumberOfPages {}", pagenum);
            for (int j = 1; j <= pagenum; j++) {
                docFinal.newPage();
                PdfImportedPage page = copy.getImportedPage(dataFileReader, j);
                copy.addPage(page);
                copy.flush();
            }

            pagenum = imgFileReader.getNumberOfPages();
            LOGGER.warn("end to getNumberOfPages {}", pagenum);
            for (int j = 1; j <= pagenum; j++) {
                docFinal.newPage();
                PdfImportedPage page = copy.getImportedPage(imgFileReader, j);
                copy.addPage(page);
                copy.flush();
            }
        } finally {
            dealClose(dataFileReader, imgFileReader, coverImgReader, docFinal);
            if (coverPageFile != null) {
                new File(coverPageFile).delete();
            }
        }
    }

    /**
     * Each reader and the document may still be null when an earlier step in dealPdfPage threw, so
     * each is checked before closing.
     */
    private void dealClose(PdfReader dataFileReader, PdfReader imgFileReader, PdfReader coverImgReader, Document docFinal) {
        LOGGER.warn("begin to close coverImgReader");
        if (coverImgReader != null) {
            coverImgReader.close();
        }

        LOGGER.warn("begin to close dataFileReader");
        if (dataFileReader != null) {
            dataFileReader.close();
        }

        LOGGER.warn("begin to close imgFileReader");
        LOGGER.warn("begin to close imgFileReader");
        if (imgFileReader != null) {
            imgFileReader.close();
        }
        LOGGER.warn("begin to close docFinal");
        if (docFinal != null) {
            docFinal.close();
        }
        LOGGER.warn("end to close ");
    }

    /**
     * Scales each chart to the page format for the column count before adding it, and closes
     * imgDoc in the finally block even when adding fails.
     */
    private void addImageToImgDoc(int exTableSize, Document imgDoc, List<Image> chartImgs, Image bottonimage) throws IOException {
        try {
            for (Object next : chartImgs) {
                if (next instanceof Image) {
                    Image image = (Image) next;
                    setImageScale(image, exTableSize);
                    imgDoc.add(image);
                }
            }
            imgDoc.add(bottonimage);
        } finally {
            LOGGER.warn("close imgDoc");
            imgDoc.close();
        }
    }

    /**
     * Only String entries are decoded; other entries are skipped, and the charts keep the order of
     * the source list.
     */
    private void addChartImg(PdfData pdfDdata, List<Image> chartImgs) throws IOException {
        for (Object next : pdfDdata.getImageStrList()) {
            if (next instanceof String) {
                String imgStr = (String) next;
                chartImgs.add(getImageForPdf(imgStr));
            }
        }
    }

    /**
     * Returns a new empty paragraph each call, used only for its 15-point spacing before; one
     * instance is added per gap.
     */
    private Paragraph getPargraph(Font labelFont) {
        Paragraph pdftitletime = new Paragraph("", labelFont);
        pdftitletime.setSpacingBefore(SPACINGBEFORE);
        return pdftitletime;
    }

    private Paragraph getNewPdfTitle(String pdftitle, BaseFont bf) {
        Font titleFont = new Font(bf, 15, Font.NORMAL);
        Paragraph newpdftitle = new Paragraph(pdftitle, titleFont);
        // Alignment value 1 is centered in this PDF library.
        newpdftitle.setAlignment(1);
        return newpdftitle;
    }

    /**
     * Returns the number of header columns, or 0 when headers is null.
     */
    private int getExTableSize(List<String> headers) {
        int exTableSize = 0;
        if (headers != null) {
            exTableSize = headers.size();
        }
        return exTableSize;
    }

    private void setBottonImageAttri(Image bottonimage) throws ServiceException {
        if (bottonimage == null) {
            LOGGER.warn("bottonimage is null");
            throw new ServiceException("image is null");
        }
        Float bw = bottonimage.getWidth();
        Float bh = bottonimage.getHeight();
        // Keeps the aspect ratio at a width of 300: a 600 x 150 image becomes 300 x 75.
        bottonimage.scaleAbsolute(ABSOLUTEPOSITION, ABSOLUTEPOSITION * (bh / bw));
    }

    private void setTopImageAttr(Image topimage) throws ServiceException {
        if (topimage == null) {
            LOGGER.warn("bottonimage is null");
            throw new ServiceException("topimage is null");
        }
        // Left alignment puts the header at the top-left corner; a 400 x 100 image is scaled to
        // 100 x 25.
        topimage.setAlignment(Image.LEFT);
        Float tw = topimage.getWidth();
        Float th = topimage.getHeight();
        topimage.scaleAbsolute(SCALEABSOLUTE, SCALEABSOLUTE * (th / tw));
    }

    /**
     * get deafault path
     * @return report export path
     */
    private String getDeafaultPath() {
        // The export directory sits next to the last element of the var path. For example,
        // "/opt/a/var" gives "/opt/a/MisaraReportWebsite/var/puer_data/report/". The trailing
        // separator lets callers append a file name directly.
        String varPath = SysEnvironment.getVarPath();
        // With no separator in the var path lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        int lastIndex = varPath.lastIndexOf(File.separator);
        String sharePath = varPath.substring(0, lastIndex);
        String exportDir = sharePath + File.separator + "MisaraReportWebsite"
                + File.separator + "var" + File.separator + "puer_data" + File.separator + "report" + File.separator;
        LOGGER.warn("save path is {}", exportDir);
        return exportDir;
    }

    /**
     * get document sized by the table column count
     * @param exTableSize exTableSize
     * @return document
     */
    public Document getSizedDocumnet(int exTableSize) {
        Document doc;
        // The same two thresholds are used in setImageScale, so chart scaling always matches the
        // chosen page format.
        if (exTableSize < CommonConstants.EXTABLE_A4_SIZE) {
            doc = new Document(PageSize.A4, 20, 20, 20, 20);
        } else if (exTableSize < CommonConstants.EXTABLE_A2_SIZE) {
            doc = new Document(PageSize.A2, 20, 20, 20, 20);
        } else {
            doc = new Document(PageSize.A1, 20, 20, 20, 20);
        }
        LOGGER.warn("end to get document");
        return doc;
    }

    /**
     * getTableForPdf
     *
     * @param dataList   dataList
     * @param headers    headers
     * @param cellFont   cellFont
     * @return PdfPTable
     */
    public PdfPTable getTableForPdf(List<Map<String, Object>> dataList, List<String> headers, Font cellFont) {
        LOGGER.warn("begin to GetTableForPdf");
        PdfPTable table = null;
        // Null headers produce a null table. The first row shows the headers on gray, and each
        // data row then adds one cell per header in header order, so PdfPTable wraps cells into
        // rows of headers.size() columns.
        if (headers != null) {
            table = new PdfPTable(headers.size());
            int tableSize = headers.size();
            table.setWidthPercentage(100);
            table.setSpacingBefore(CommonConstants.TABLE_SPACING_BEFORE);
            for (int i = 0; i < tableSize; i++) {
                String valuename = headers.get(i);
                PdfPCell cell = new PdfPCell(new Paragraph(valuename, cellFont));
                cell.setBackgroundColor(Color.LIGHT_GRAY);
                table.addCell(cell);
            }
            for (Map<String, Object> row : dataList) {
                for (String head : headers) {
                    // A missing key or null value gives an empty cell, keeping columns aligned:
                    // headers [a, b] with row {a=1} give cells "1" and "".
                    Object value = row.get(head);
                    table.addCell(new Paragraph(value == null ? "" : value.toString(), cellFont));
                }
            }
        }
        LOGGER.warn("end to GetTableForPdf");
        return table;
    }

    /**
     * getMetaTableForPdf
     *
     * @param metadata   metadata
     * @param cellFont   cellFont
     * @return PdfPTable metaTable
     */
    private PdfPTable getMetaTableForPdf(Map<String, String> metadata, Font cellFont) {
        LOGGER.warn("begin to GetMetaTableForPdf");
        PdfPTable table = null;
        if (metadata != null) {
            // One column per metadata entry: the first row holds the keys on gray and the second
            // holds their values.
            table = new PdfPTable(metadata.size());
            table.setWidthPercentage(100);
            table.setSpacingBefore(CommonConstants.TABLE_SPACING_BEFORE);
            // Values are gathered in the same iteration pass as the keys, so each value lands
            // under its own key.
            List<String> vals = new ArrayList<>(metadata.size());
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                PdfPCell cell = new PdfPCell(new Paragraph(entry.getKey(), cellFont));
                vals.add(entry.getValue());
                cell.setBackgroundColor(Color.LIGHT_GRAY);
                table.addCell(cell);
            }
            for (String val : vals) {
                table.addCell(new Paragraph(val, cellFont));
            }
        }
        LOGGER.warn("end to GetMetaTableForPdf");
        return table;
    }

    /**
     * getImageForPdf
     * @param imgageStr image string
     * @return Image
     */
    private Image getImageForPdf(String imgageStr) throws IOException, BadElementException {
        LOGGER.warn("begin to GetImageForPdf");
        // The chart string is decoded to a BufferedImage and re-encoded as PNG bytes, the form
        // Image.getInstance reads here.
        BufferedImage buffImg = ExportReportFileUtils.getBufferedImage(imgageStr);
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        ImageIO.write(buffImg, "PNG", byteArrayOut);
        Image image;
        image = Image.getInstance(byteArrayOut.toByteArray());
        Float width = image.getWidth();
        Float height = image.getHeight();
        // Width is fixed at DEFALUT_WIDTH and height scaled to keep the ratio: if DEFALUT_WIDTH
        // were 500, an 800 x 400 chart would become 500 x 250.
        Float abHeight = CommonConstants.DEFALUT_WIDTH * (height / width);
        image.setAlignment(Image.MIDDLE);
        image.scaleAbsolute(CommonConstants.DEFALUT_WIDTH, abHeight);
        LOGGER.warn("end to GetImageForPdf");
        return image;
    }

    /**
     * Failures are logged rather than thrown, and the cover path is returned in every case, so a
     * failed cover only surfaces when dealPdfPage reads it.
     */
    private String createPdfCover(String filename, String pdfCovername) {
        String filepath = "";
        File file = new File(filename);
        try {
            filepath = file.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("get file path failed.", e.getMessage());
        }
        String fileexName = file.getName();
        // Strips the file name from the canonical path to get its directory with trailing
        // separator: "/d/report/a.pdf" gives "/d/report/".
        String path = filepath.replace(fileexName, "");
        String tofilepath = path + pdfCovername;
        OutputStream fop = null;
        // 1-point margins let the cover image fill almost all of the A4 page.
        Document doc = new Document(PageSize.A4, 1, 1, 1, 1);
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        try {
            fop = Files.newOutputStream(Paths.get(tofilepath));
            // 写入 pdf
            PdfWriter.getInstance(doc, fop);
            // 打开文档
            doc.open();
            String apppath = SysEnvironment.getAppRoot();
            String imageCoverurl = apppath + "/pub/Pdfsource/misaRa reports.png";
            // The cover file is read and re-encoded to PNG bytes before being wrapped as a PDF
            // image.
            BufferedImage bufferedImage = ImageIO.read(new File(imageCoverurl));
            ImageIO.write(bufferedImage, "PNG", byteArrayOut);
            Image imagecover = Image.getInstance(byteArrayOut.toByteArray());
            imagecover.setAlignment(Image.MIDDLE);
            imagecover.scaleAbsolute(CommonConstants.IMAGE_COVER_WIDTH, CommonConstants.IMAGE_COVER_HEIGHT);
            doc.add(imagecover);
        } catch (DocumentException e) {
            LOGGER.error("DocumentException :", e);
        } catch (FileNotFoundException e) {
            LOGGER.error("exception of File not found");
        } catch (IOException e) {
            LOGGER.error("exception of io");
        } finally {
            // The document is closed before its output stream so its content is written while fop
            // is still open.
            doc.close();
            FileUtil.closeFileStreamNotThrow(byteArrayOut);
            if (fop != null) {
                try {
                    fop.close();
                } catch (IOException e) {
                    LOGGER.error("IOException: fileStrame closed failed");
                }
            }
        }
        return tofilepath;
    }

    // set image scale
    private void setImageScale(Image image, int exTableSize) throws IOException {
        // Scale percentages follow the same column thresholds as getSizedDocumnet.
        if (exTableSize < CommonConstants.EXTABLE_A4_SIZE) {
            image.scalePercent(CommonConstants.A4_PERCENT);
        } else if (exTableSize < CommonConstants.EXTABLE_A2_SIZE) {
            image.scalePercent(CommonConstants.A2_PERCENT);
        } else {
            image.scalePercent(CommonConstants.DEFALUT_PERCENT);
        }
    }

    /**
     * @param f1 f1
     * @param f2 f2
     * @return Document
     */
    public Document getDocumentWithSize(Float f1, Float f2) {
        // Picks the taller height and compares it by exact Float equality with the A4 and A2
        // constants; any other height, even close to one of them, gives A1.
        Float fsize = f1 >= f2 ? f1 : f2;
        Document docFinal;
        if (CommonConstants.A4_DOCUMENT_SIZE.equals(fsize)) {
            docFinal = new Document(PageSize.A4, 20, 20, 20, 20);
        } else if (CommonConstants.A2_DOCUMENT_SIZE.equals(fsize)) {
            docFinal = new Document(PageSize.A2, 20, 20, 20, 20);
        } else {
            docFinal = new Document(PageSize.A1, 20, 20, 20, 20);
        }
        return docFinal;
    }
}

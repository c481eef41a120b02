package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class HistoryDataService implements IHistoryDataService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    private static final Integer PRECISION = 2;

    private static final Map<String, String> SECOND_PERIOD = new HashMap<>(3);

    private static String language = SysEnvironment.getLanguage();

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Each entry is "city,province". An entry is skipped when either code can't be resolved. If
     * the node codes are unavailable, the result is an empty set. Each result map holds the file
     * name plus the city and province names that setData filters rows by.
     */
    private Set<Map<String, String>> constructExportFileNames(Set<String> cityAndProvinceSet, String time, int period) {
        LOGGER.warn("[GroupBatchExport] [constructExportFileNames] start; cityAndProvinceSet:{}",
                JSON.toJSONString(cityAndProvinceSet));
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();

        if (Objects.isNull(provincesCitiesCode)) {
            LOGGER.error("[GroupBatchExport] [constructExportFileNames] get province and city data fail");
            return new HashSet<>();
        }

        Set<Map<String, String>> fileNames = new HashSet<>();
        for (String cityAndProvince : cityAndProvinceSet) {
            // The string "," has no city or province, and ",".split(",") gives an empty array.
            // Swapping in "null,null" keeps lists[0] and lists[1] valid.
            String cityAndProvinceStr = cityAndProvince.equals(",") ? "null,null" : cityAndProvince;
            String[] lists = cityAndProvinceStr.split(",");
            CityCode cityCode = ProvinceCityNodeMgr.getCityCode(lists[1], lists[0], provincesCitiesCode);
            ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(lists[1], provincesCitiesCode);

            if (Objects.isNull(cityCode) || Objects.isNull(provinceCode)) {
                LOGGER.error("[GroupBatchExport] [constructExportFileNames] code of Province:{} or City:{} not found for it ",
                        lists[1], lists[0]);
                continue;
            }

            String cCode = cityCode.getCityCode();
            String pCode = provinceCode.getProvinceCode();
            Map<String, String> suffix = formatSuffix(time, cCode);
            // Pattern: GROUPOPERCHECK, the SECOND_PERIOD value for the period, the province code,
            // then "-" city code "-HW-" time ".xls". These names must match the files that
            // putExcelFilesToZip reads back from the export path.
            String excelFileName = MessageFormat.format("GROUPOPERCHECK{0}{1}-{2}-HW-{3}.xls",
                    SECOND_PERIOD.get(String.valueOf(period)), pCode, suffix.get("cityCode"), suffix.get("time"));
            Map<String, String> fileRegionMap = new HashMap<>();
            fileRegionMap.put("fileName", excelFileName);
            fileRegionMap.put("cityName", lists[0]);
            fileRegionMap.put("provinceName", lists[1]);
            fileNames.add(fileRegionMap);
        }

        LOGGER.warn("[GroupBatchExport] [constructExportFileNames] end; fileNames:{}", JSON.toJSONString(fileNames));
        return fileNames;
    }

    private void putExcelFilesToZip(Set<Map<String, String>> excelFilesName, String zipFileName) {
        LOGGER.warn("[GroupBatchExport] [putExcelFilesToZip] start; zipFileName:{}", zipFileName);

        byte[] buf = new byte[1024];
        String path = EXPORT_OPER.getFilePath() + File.separator + zipFileName;
        File zipFile = new File(path);
        // A failed delete is only logged. Files.newOutputStream with default options truncates an
        // existing file anyway.
        if (zipFile.exists() && !zipFile.delete()) {
            LOGGER.error("[GroupBatchExport] [putExcelFilesToZip] delete file failed: {}", zipFileName);
        }

        List<File> excelFiles = new ArrayList<>(excelFilesName.size());
        for (Map<String, String> excelFileName : excelFilesName) {
            excelFiles.add(new File(EXPORT_OPER.getFilePath() + File.separator + excelFileName.get("fileName")));
        }

        try (OutputStream fileOut = Files.newOutputStream(zipFile.toPath());
                ZipOutputStream out = new ZipOutputStream(fileOut)) {
            for (File excelFile : excelFiles) {
                // A missing or unreadable Excel file is logged and left out. The remaining files
                // are still zipped.
                try (InputStream in = Files.newInputStream(excelFile.toPath())) {
                    // Entries use the bare file name, so the archive has no directories.
                    out.putNextEntry(new ZipEntry(excelFile.getName()));
                    int len = in.read(buf);

                    // read returns -1 at end of stream. It never returns 0 with this 1024-byte
                    // buffer.
                    while (len > 0) {
                        out.write(buf, 0, len);
                        len = in.read(buf);
                    }

                    out.closeEntry();
                } catch (IOException entryError) {
                    LOGGER.error("[GroupBatchExport] [putExcelFilesToZip] zip file:{} fail", excelFile.getName());
                }
            }
        } catch (IOException zipError) {
            LOGGER.error("[GroupBatchExport] [putExcelFilesToZip] zip file fail: {}", zipError.getMessage());
        }
        LOGGER.warn("[GroupBatchExport] [putExcelFilesToZip] end");
    }

    private void setData(HSSFWorkbook wb, ArrayNode allData, String cityName, String provinceName) {
        if (allData != null && allData.size() > 0) {
            int sheetNum = 0;
            for (int i = 0; i < allData.size(); i++) {
                JsonNode dataJson = allData.get(i);
                String sheetName = dataJson.get("sheetName").asText();
                // The sheet is created and then looked up again through createSheet. A null lookup
                // skips the whole entry.
                wb.createSheet(sheetName);
                HSSFSheet sheet1 = createSheet(wb, sheetName);
                if (sheet1 != null) {
                    sheet1.setDefaultColumnWidth(20);
                    sheet1.setDefaultRowHeightInPoints(20.0F);
                    LOGGER.warn("setData sheetName: {}", sheetName);
                    try {
                        List<String> headerList;
                        LOGGER.warn("sheetName {} dataJson: {}", sheetName, this.mapper.writeValueAsString(dataJson));
                        headerList = JsonUtil.jsonToList(this.mapper.writeValueAsString(dataJson.get("headerList")), String.class);
                        headerList = handHeaderForSummaryTimeTable(sheetName, headerList);
                        // The two daily-report names get grid-style writers that address the sheet
                        // by position sheetNum, not by name. Every other sheet goes through
                        // addDataToSheet2 keyed by header name.
                        if (!"PTN\u7f51\u7edc\u6d41\u91cf\u65e5\u62a5\u8868".equals(sheetName) && !"Daily PTN Network Traffic Report".equals(sheetName)) {
                            if ("PTN\u7f51\u7edc\u4e1a\u52a1\u6d41\u91cf\u65e5\u62a5\u8868".equals(sheetName) || "PTN Network Service Traffic Daily Report".equals(sheetName)) {
                                LOGGER.info("setptnserviceData start!");
                                HSSFSheet sheet3 = wb.getSheetAt(sheetNum);
                                // Here resultData is a JSON array node, so it is re-serialized
                                // before parsing. In the daily branch below it is read with
                                // asText, so it must hold JSON text there.
                                List<List<Object>> resultData2 = (List) this.mapper.readValue(this.mapper.writeValueAsString(dataJson.get("rsp").get("resultData")), List.class);
                                LOGGER.info("addDataToSheet1 start!");
                                addDataToSheet3(sheet3, resultData2, headerList, provinceName, cityName);
                            } else {
                                List<Map<String, Object>> resultData2 = constructResultData(cityName, provinceName, dataJson);
                                addDataToSheet2(sheet1, resultData2, headerList, provinceName, cityName);
                            }
                        } else {
                            LOGGER.info("setData start!");
                            HSSFSheet sheet2 = wb.getSheetAt(sheetNum);
                            List<List<Object>> resultData = (List) this.mapper.readValue(dataJson.get("rsp").get("resultData").asText(), List.class);
                            LOGGER.info("addDataToSheet1 start!");
                            addDataToSheet1(sheet2, resultData, headerList, provinceName, cityName);
                            // sheetNum advances only in this branch.
                            sheetNum++;
                        }
                    } catch (ServiceException | IOException e) {
                        LOGGER.error("e:{}", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * For the time summary sheet, drops "Province", "City" and the two localized names listed with
     * them. Other sheets keep headerList unchanged.
     */
    private List<String> handHeaderForSummaryTimeTable(String sheetName, List<String> headerList) {
        List<String> result = headerList;

        if ("\u5206\u65f6\u4e1a\u52a1\u6d41\u91cf\u6c47\u603b".equals(sheetName) || "Time Service Traffic Summary".equals(sheetName)) {
            result = result.stream().filter(item -> !item.equals("\u7701")
                    && !item.equals("\u5730\u5e02")
                    && !item.equals("Province")
                    && !item.equals("City")).collect(Collectors.toList());
        }
        return result;
    }

    /**
     * Accepts resultData either as an array node or as JSON text. A missing rsp, missing
     * resultData or empty text gives an empty list, never null.
     */
    private List<Map<String, Object>> constructResultData(String cityName, String provinceName, JsonNode dataJson) {
        List<Map<String, Object>> resultData = new ArrayList<>();
        LOGGER.info("start getStringtoList");
        JsonNode rsp = dataJson.get("rsp");
        LOGGER.info("setData rsp:{}", rsp);
        if (rsp != null && rsp.has("resultData")) {
            Object o = rsp.get("resultData");
            o = o instanceof ArrayNode ? new TextNode(JsonUtil.toJson(o)) : o;
            if (null != o && StringUtils.isNotEmpty(((JsonNode) o).asText())) {
                resultData = (List) JsonUtil.fromJson(((JsonNode) o).asText(), new ResultReference());
            }
        }

        LOGGER.info("addDataToSheet2 resultData:{} provinceName:{} cityName:{}", JsonUtil.toJson(resultData), provinceName, cityName);
        return resultData;
    }

    private HSSFSheet createSheet(HSSFWorkbook wb, String sheetName) {
        HSSFSheet sheet;
        // The .xls format limits sheet names to 31 characters, so the lookup uses only the first
        // 31.
        if (sheetName.length() > 31) {
            sheet = wb.getSheet(sheetName.substring(0, 31));
        } else {
            sheet = wb.getSheet(sheetName);
        }
        return sheet;
    }

    /**
     * Keeps the generic element type at runtime so the JSON parser builds a list of maps.
     */
    static class ResultReference extends TypeReference<ArrayList<Map<String, Object>>> {
        public ResultReference() {
        }
    }

    /**
     * Layout: row 0 holds merged group titles, and columns 0-1 are merged over rows 0-1. Row 1
     * takes headers from index 2 on. Data starts at row 2.
     */
    private void addDataToSheet1(HSSFSheet sheet, List<List<Object>> resultData, List<String> headerList, String provinceName, String cityName) {
        HSSFRow rowHead = null;

        int totalrow = 0;
        if ("zh_CN".equals(language)) {
            totalrow = addCell(sheet, "\u7701", new int[]{0, 1, 0, 0}, totalrow);
            totalrow = addCell(sheet, "\u5730\u5e02", new int[]{0, 1, 1, 1}, totalrow);
            totalrow = addCell(sheet, "\u57ce\u57dfPTN\u63a5\u5165\u5c42", new int[]{0, 0, 2, 6}, totalrow);
            totalrow = addCell(sheet, "\u57ce\u57dfPTN\u6c47\u805a\u5c42", new int[]{0, 0, 7, 12}, totalrow);
            totalrow = addCell(sheet, "\u57ce\u57dfPTN\u6838\u5fc3\u5c42", new int[]{0, 0, 13, 18}, totalrow);
            totalrow = addCell(sheet, "\u63a5\u5165\u5c42\u5e73\u5747\u6d41\u91cf", new int[]{0, 0, 19, 22}, totalrow);
            totalrow = addCell(sheet, "\u6c47\u805a\u5c42\u5e73\u5747\u6d41\u91cf", new int[]{0, 0, 23, 26}, totalrow);
            addCell(sheet, "\u6838\u5fc3\u5c42\u5e73\u5747\u6d41\u91cf", new int[]{0, 0, 27, 30}, totalrow);
        } else {
            totalrow = addCell(sheet, "Province", new int[]{0, 1, 0, 0}, totalrow);
            totalrow = addCell(sheet, "City", new int[]{0, 1, 1, 1}, totalrow);
            totalrow = addCell(sheet, "Metro PTN Access Layer", new int[]{0, 0, 2, 6}, totalrow);
            totalrow = addCell(sheet, "Metro PTN Aggregation Layer", new int[]{0, 0, 7, 12}, totalrow);
            totalrow = addCell(sheet, "Metro PTN Core Layer", new int[]{0, 0, 13, 18}, totalrow);
            totalrow = addCell(sheet, "Access Layer Average Traffic", new int[]{0, 0, 19, 22}, totalrow);
            totalrow = addCell(sheet, "Aggregation Layer Average Traffic", new int[]{0, 0, 23, 26}, totalrow);
            addCell(sheet, "Core Layer Average Traffic", new int[]{0, 0, 27, 30}, totalrow);
        }
        for (int i = 2; i < headerList.size(); i++) {
            rowHead = sheet.getRow(1) == null ? sheet.createRow(1) : sheet.getRow(1);
            HSSFCell cell = rowHead.createCell(i);
            cell.setCellValue(new HSSFRichTextString(headerList.get(i)));
        }
        if (resultData == null) {
            return;
        }
        int currentRow = 2;
        for (int i = 2; i < resultData.size() + 2; i++) {
            List<Object> lst = resultData.get(i - 2);
            // If column 0 (province) is null, the row is kept when column 1 is null, empty or
            // equal to cityName. Otherwise both province and city must match exactly.
            if (lst.get(0) == null ? (lst.get(1) == null || StringUtils.isEmpty(String.valueOf(lst.get(1))) || cityName.equals(lst.get(1))) : (provinceName.equals(lst.get(0)) && cityName.equals(lst.get(1)))) {
                HSSFRow tmpRow = sheet.createRow(currentRow++);
                for (int k = 0; k < lst.size(); k++) {
                    HSSFCell cell = tmpRow.createCell(k);
                    // Values are written as-is after translation. Unlike addDataToSheet3, numbers
                    // are not rounded here.
                    cell.setCellValue(Util.translate(String.valueOf(lst.get(k))));
                }
            }
        }
    }

    private void addDataToSheet3(HSSFSheet sheet, List<List<Object>> resultData, List<String> headerList, String provinceName, String cityName) {
        HSSFRow rowHead = null;
        HSSFCell cellHead = null;
        HSSFRichTextString text = null;
        int totalrow = 0;

        if ("zh_CN".equals(language)) {
            totalrow = addCell(sheet, "\u7701", new int[]{0, 1, 0, 0}, totalrow);
            totalrow = addCell(sheet, "\u5730\u5e02", new int[]{0, 1, 1, 1}, totalrow);
            totalrow = addCell(sheet, "LTE\u4e1a\u52a1", new int[]{0, 0, 2, 5}, totalrow);
            totalrow = addCell(sheet, "\u96c6\u5ba2\u4e1a\u52a1", new int[]{0, 0, 6, 9}, totalrow);
            totalrow = addCell(sheet, "LTE\u4e1a\u52a1", new int[]{0, 0, 10, 13}, totalrow);
            addCell(sheet, "\u96c6\u5ba2\u4e1a\u52a1", new int[]{0, 0, 14, 17}, totalrow);
        } else {
            totalrow = addCell(sheet, "Province", new int[]{0, 1, 0, 0}, totalrow);
            totalrow = addCell(sheet, "City", new int[]{0, 1, 1, 1}, totalrow);
            totalrow = addCell(sheet, "LTEService", new int[]{0, 0, 2, 5}, totalrow);
            totalrow = addCell(sheet, "GroupService", new int[]{0, 0, 6, 9}, totalrow);
            totalrow = addCell(sheet, "LTEService", new int[]{0, 0, 10, 13}, totalrow);
            addCell(sheet, "GroupService", new int[]{0, 0, 14, 17}, totalrow);
        }
        rowHead = sheet.getRow(1) == null ? sheet.createRow(1) : sheet.getRow(1);
        // Source columns 6-9 and 10-13 are swapped in the output
        for (int i = 2; i < headerList.size(); i++) {
            int k;
            // Example: output column 6 takes source header 10, column 9 takes 13, column 10 takes
            // 6, and column 13 takes 9. Columns 0-5 and 14+ map to themselves.
            if (i > 5 && i < 14) {
                if (i <= 9) {
                    k = i + 4;
                } else {
                    k = i - 4;
                }
            } else {
                k = i;
            }
            cellHead = rowHead.createCell(i);
            text = new HSSFRichTextString(headerList.get(k));
            cellHead.setCellValue(text);
        }
        if (resultData == null) {
            return;
        }
        int currentRow = 2;
        for (int i = 2; i < resultData.size() + 2; i++) {
            List<Object> lst = resultData.get(i - 2);
            if (lst.get(0) == null ? (lst.get(1) == null || StringUtils.isEmpty(String.valueOf(lst.get(1))) || cityName.equals(lst.get(1))) : (provinceName.equals(lst.get(0)) && cityName.equals(lst.get(1)))) {
                HSSFRow tmpRow = sheet.createRow(currentRow++);
                for (int m = 0; m < lst.size(); m++) {
                    int n;
                    // Same mapping as the header loop, so each value lines up under its header.
                    // Rows need at least 14 entries once m reaches 10.
                    if (m > 5 && m < 14) {
                        if (m <= 9) {
                            n = m + 4;
                        } else {
                            n = m - 4;
                        }
                    } else {
                        n = m;
                    }
                    HSSFCell cell = tmpRow.createCell(m);
                    String value = String.valueOf(lst.get(n));
                    // Values that isNumeric accepts are rounded to PRECISION (2) decimals before
                    // translation.
                    if (StringUtils.isNotBlank(value) && isNumeric(value)) {
                        value = String.valueOf(formatDoubleData(Double.valueOf(value), PRECISION));
                    }
                    cell.setCellValue(Util.translate(value));
                }
            }
        }
    }

    /**
     * Row 0 holds headerList in order. Data rows follow from row 1.
     */
    private void addDataToSheet2(HSSFSheet sheet2, List<Map<String, Object>> resultData, List<String> headerList, String provinceName, String cityName) throws ServiceException {
        HSSFRow row0 = sheet2.createRow(0);
        int totalrow = 0;
        int c = 0;
        for (String header : headerList) {
            row0.createCell(c++).setCellValue(header);
        }
        totalrow++;
        if (resultData == null || resultData.isEmpty()) {
            return;
        }
        for (Map<String, Object> rowMap2 : resultData) {
            // .xls sheets hold 65536 rows (0-65535). With the header on row 0, at most 65535 data
            // rows are written.
            if (totalrow == 65536) {
                int discardDataNum = resultData.size() - 65536;
                LOGGER.error("[GroupBatchExport] [addDataToSheet2] report data More than 65536 lines, discarding data: {}", discardDataNum);
                break;
            }
            if (!isContainCity(rowMap2, provinceName, cityName)) continue;

            List<Object> rowList = new ArrayList<>();
            // Cells follow headerList order. A header with no matching key adds nothing, so later
            // values shift one column left.
            for (String header : headerList) {
                for (Map.Entry<String, Object> entry : rowMap2.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (header.equals(key)) {
                        // Both a null value and the literal string "null" become an empty cell.
                        if (value == null || "null".equals(value)) {
                            value = "";
                        }
                        rowList.add(value);
                        break;
                    }
                }
            }
            addRow(sheet2, rowList, totalrow);
            totalrow++;
        }
    }

    /**
     * The zh_CN and other languages use different column keys. For English, "City" falls back to
     * "city" when absent. Keys that are absent yield the string "null" through String.valueOf.
     */
    private boolean isContainCity(Map<String, Object> rowMap, String provinceName, String cityName) {
        String curRowProvinceName;
        String curRowCityName;
        if ("zh_CN".equals(language)) {
            curRowProvinceName = String.valueOf(rowMap.get("省"));
            curRowCityName = String.valueOf(rowMap.get("地市"));
        } else {
            curRowProvinceName = String.valueOf(rowMap.get("Province"));
            Object tempRowCityName = rowMap.get("City");
            if (!ObjectUtils.allNotNull(tempRowCityName)) {
                tempRowCityName = rowMap.get("city");
            }
            curRowCityName = String.valueOf(tempRowCityName);
        }
        // When r2030_p1213 is present, it and r2030_p1101 replace the names read above for every
        // language.
        if (rowMap.containsKey("r2030_p1213")) {
            curRowProvinceName = String.valueOf(rowMap.get("r2030_p1213"));
            curRowCityName = String.valueOf(rowMap.get("r2030_p1101"));
        }
        return NodePropertiesService.isContainCity(false, provinceName, cityName, curRowProvinceName, curRowCityName);
    }

    /**
     * address is {firstRow, lastRow, firstCol, lastCol}. Returns the larger of totalLine and
     * firstRow + 1. For example, {0, 1, 0, 0} with totalLine 0 returns 1.
     */
    private int addCell(HSSFSheet sheet, String value, int[] address, int totalLine) {
        HSSFRow row = sheet.getRow(address[0]) == null ? sheet.createRow(address[0]) : sheet.getRow(address[0]);
        HSSFCell cell = row.createCell(address[2]);
        HSSFRichTextString text = new HSSFRichTextString(value);
        cell.setCellValue(text);
        sheet.addMergedRegion(new CellRangeAddress(address[0], address[1], address[2], address[3]));
        return address[0] + 1 > totalLine ? address[0] + 1 : totalLine;
    }

    private void addRow(HSSFSheet sheet, List<Object> rowList, int rowid) {
        HSSFRow row = sheet.createRow(rowid);
        for (int i = 0; i < rowList.size(); i++) {
            HSSFCell cellRowName = row.createCell(i);
            String value = "";
            if (rowList.get(i) != null) {
                String tmpValue = rowList.get(i).toString();
                // Numeric text is rounded to 2 decimals. A null entry becomes an empty cell.
                value = isNumeric(tmpValue) ? String.valueOf(formatDoubleData(Double.valueOf(tmpValue), PRECISION)) : tmpValue;
            }
            HSSFRichTextString text = new HSSFRichTextString(value);
            cellRowName.setCellValue(text);
        }
    }

}

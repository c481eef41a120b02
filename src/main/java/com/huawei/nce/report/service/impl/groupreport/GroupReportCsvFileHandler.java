/*
 * Exports group traffic report data in two forms: xls workbooks filled from a template sheet, and
 * pipe-separated csv files with one file per city. The xls paths open a language-specific template
 * and fill one sheet row per record from row 2 on, reading each record's getters through
 * reflection. They then save the workbook under the export directory with a name built from the
 * report title, period and start time. The csv paths walk a set of "city,province" entries and
 * resolve the codes for each one. For each entry they build a file name and write a header line,
 * followed by only the records of that city and province. The DecimalFormat and the header builder
 * are per-instance state used by every csv writer.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.impl.NodePropertiesService;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Writes group report data to xls and csv files.
 */
public class GroupReportCsvFileHandler {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(GroupReportCsvFileHandler.class);
    /**
     * Maps Chinese report titles to short report keys; it is filled once in the static block
     * below.
     */
    private static final Map<String, String> GROUP_REPORT = new HashMap<String, String>();
    /**
     * Names of GroupTrafficData fields whose values setSheetData divides by 1,000,000 before
     * writing them into the xls sheet.
     */
    private static final Set<String> UNIT_CHANGE_FIELD = new HashSet<>();
    /**
     * Language suffix for the template file: "zh_cn" when the system language is zh_CN in any
     * letter case, otherwise "en_us".
     */
    private static final String ENV_LAN = "zh_CN".equalsIgnoreCase(SysEnvironment.getLanguage()) ? "zh_cn" : "en_us";
    private static final int UNIT_JINZHI = 1024;
    /**
     * First sheet row that receives data; rows 0 and 1 keep the template's header content, and row
     * 1 also fixes the column count.
     */
    private static final int LOOP_START = 2;
    private static final int LOOP_STEP = 2;
    /**
     * Formats csv numbers with at least one integer digit and exactly two decimals, e.g. 0.5
     * becomes "0.50" and 3.14159 becomes "3.14".
     */
    private final DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Supplies the csv header list for a report code; its order must match the field order the row
     * writers below emit.
     */
    private final GroupReportDataBuilder groupReportDataBuilder = new GroupReportDataBuilder();

    static {
        GROUP_REPORT.put("PTN网络流量日报表", "PTNflow");
        GROUP_REPORT.put("PTN网络业务流量日报表", "PTNbusiflow");
        GROUP_REPORT.put("TOP利用率接入环分析", "TOPAccess");
        GROUP_REPORT.put("TOP利用率汇聚环分析", "TOPConverge");
        GROUP_REPORT.put("TOP流速LTE基站分析", "TOPLTE");
        GROUP_REPORT.put("TOP利用率集客业务分析", "TOPGroup");
        GROUP_REPORT.put("LTE基站业务流量", "LTE");
        GROUP_REPORT.put("集客业务流量", "Group");
        GROUP_REPORT.put("家客回传业务流量", "Home");
        GROUP_REPORT.put("接入层流量", "AccessLayer");
        GROUP_REPORT.put("汇聚层流量", "ConvergeLayer");
        GROUP_REPORT.put("核心层流量", "CoreLayer");
        GROUP_REPORT.put("与省干或EPC对接端口流量（全部）", "ProvinceEPC");
        GROUP_REPORT.put("分时业务流量汇总", "PTNhourflow");
        UNIT_CHANGE_FIELD.add("caccessDayBusyMaxSpeed");
        UNIT_CHANGE_FIELD.add("caccessDayBusyAvgSpeed");
        UNIT_CHANGE_FIELD.add("aaccessDayBusyMaxSpeed");
        UNIT_CHANGE_FIELD.add("aaccessDayBusyAvgSpeed");
        UNIT_CHANGE_FIELD.add("raccessDayBusyMaxSpeed");
        UNIT_CHANGE_FIELD.add("raccessDayBusyAvgSpeed");
    }

    /**
     * writeData2File.
     *
     * @param resultData [List<GroupTrafficData>]
     * @param tempName [String]
     * @param startTime [long]
     * @param period [int]
     * @throws IllegalAccessException [IllegalAccessException]
     * @throws InvocationTargetException [InvocationTargetException]
     * @throws NoSuchMethodException [NoSuchMethodException]
     */
    public String writeData2File(List<GroupTrafficData> resultData, String tempName, long startTime, int period)
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // The name is only checked for emptiness, before any file is opened; the template read
        // below does not depend on it.
        if (StringUtils.isEmpty(tempName)) {
            LOGGER.error("[Commonerror]: the template name is empty!");
            return null;
        }
        String tmpFileName = "";
        String modelName = "Daily_PTN_Traffic_Report";
        // Builds a template path such as TEMPLATE_DIR/Daily_PTN_Traffic_Report_en_us plus
        // FILE_EXTEND_NAME; both the stream and the workbook are closed by try-with-resources even
        // if filling fails.
        String fileName = GroupReportConst.TEMPLATE_DIR + File.separator + modelName + "_" + ENV_LAN
            + GroupReportConst.FILE_EXTEND_NAME;
        try (InputStream in = Files.newInputStream(Paths.get(fileName));
             HSSFWorkbook wb = new HSSFWorkbook(in)) {
            // Sheet 0 is filled in memory before any output is opened, so a reflection exception
            // propagates to the caller without creating an export file.
            setSheetData(wb, resultData, 0);
            // ENV_LAN holds lower case "zh_cn", but equalsIgnoreCase still matches it, so Chinese
            // systems get the Chinese report title.
            if (!"zh_CN".equalsIgnoreCase(ENV_LAN)) {
                modelName = "Daily_PTN_Traffic_Report";
            } else {
                modelName = "PTN网络流量日报表";
            }
            // The export name comes from the title, period and start time; the extension is
            // appended and the file is written into EXPORT_FILE_DIR.
            String xlsName = UserDefineReportNameUtil.getUserDefineReportName(modelName, period, startTime);
            tmpFileName = xlsName + GroupReportConst.FILE_EXTEND_NAME;
            try (OutputStream out = Files.newOutputStream(
                Paths.get(GroupReportConst.EXPORT_FILE_DIR + File.separatorChar + tmpFileName))) {
                wb.write(out);
            }
        } catch (IOException e) {
            LOGGER.error("writeData2File failed {}", e.getMessage());
            tmpFileName = "";
        }
        // Returns null when tempName is empty, and "" when the template cannot be read or the
        // report cannot be written.
        return tmpFileName;
    }

    /**
     * Writes one sheet row per record starting at row LOOP_START, with as many cells as the
     * template's row 1 has physical cells. Column k takes the value of the k-th entry of
     * GroupTrafficData.getDeclaredFields(), read through its get-prefixed getter, so column order
     * follows that field array. The template must not have more cells than the class has fields. A
     * null resultData leaves the sheet as the template.
     */
    private void setSheetData(HSSFWorkbook wb, List<GroupTrafficData> resultData, int sheetIndex)
        throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        HSSFSheet sheet = wb.getSheetAt(sheetIndex);
        HSSFRow row = sheet.getRow(1);
        // Only cells that exist are counted, so gaps in the template's row 1 reduce the column
        // count.
        int colNum = row.getPhysicalNumberOfCells();
        LOGGER.warn("[Commoninfo]:colNum = {}", colNum);
        Class<?> cls = GroupTrafficData.class;
        Field[] fields = cls.getDeclaredFields();
        if (null != resultData) {
            HSSFRow tmpRow;
            HSSFCell cell;
            // i is the sheet row and i - LOOP_START the record index, so 3 records create rows 2,
            // 3 and 4.
            for (int i = LOOP_START; i < resultData.size() + LOOP_START; i++) {
                tmpRow = sheet.createRow(i);
                for (int k = 0; k < colNum; k++) {
                    String fieldName = fields[k].getName();
                    // The getter name capitalises the first letter, e.g. caccessDayBusyMaxSpeed
                    // becomes getCaccessDayBusyMaxSpeed. getMethod finds only public methods and
                    // throws NoSuchMethodException otherwise, which aborts the whole export.
                    Method method = GroupTrafficData.class
                        .getMethod("get" + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH)
                            + fieldName.substring(1));
                    Object result = method.invoke(resultData.get(i - LOOP_START));
                    cell = tmpRow.createCell(k);
                    // The type text is "double" for a primitive and "class java.lang.Double" for
                    // the wrapper, so the endsWith checks below catch both.
                    String type = fields[k].getType().toString();
                    String value = "--";
                    // Null values and values whose text is empty are written as "--".
                    if (null == result || "".equals(String.valueOf(result))) {
                        cell.setCellValue(value);
                    } else {
                        if (UNIT_CHANGE_FIELD.contains(fieldName)) {
                            // Dividing by 10^6 always terminates, so BigDecimal.divide without a
                            // scale is exact: "2500000" becomes "2.5".
                            BigDecimal bigResult = new BigDecimal(String.valueOf(result));
                            bigResult = bigResult.divide(new BigDecimal(1000 * 1000));
                            result = bigResult.toString();
                        }
                        // Floating-point fields get two decimals through calculateUtilisation;
                        // ring fields also get a percent sign there.
                        if (type.endsWith("double") || type.endsWith("Double")) { // 浮点型要求保留2位小数
                            value = calculateUtilisation(fieldName, result);
                        } else {
                            // All other values are written as text after passing through
                            // Util.translate.
                            value = Util.translate(String.valueOf(result));
                        }
                        cell.setCellValue(value);
                    }
                }
            }
        }
    }

    /**
     * PTN流量日报表写入文件.
     *
     * @param resultData [List<PTNServiceTrafficData>]
     * @param cityAndProvinceInfoSets [Set<String>]
     * @param reportCode [String]
     * @param time [String]
     * @param zipDirName [String]
     */
    public void writeCsvFile(List<PTNServiceTrafficData> resultData, Set<String> cityAndProvinceInfoSets,
        String reportCode, String time, String zipDirName) {
        // With no records, nothing is written at all, not even header-only files per city.
        if (CollectionUtils.isEmpty(resultData)) {
            LOGGER.error("resultData is null.");
            return;
        }
        String xFlat;
        // The code table is fetched once and reused for every entry of the set.
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
            // Each entry has the form "city,province"; lists[0] is the city and lists[1] the
            // province.
            String[] lists = cityAndProvinceInfoSet.split(",");
            // A city suffix after "_" becomes the flag in the file name, e.g. "CityA_2" gives "2";
            // without "_" the flag is "1".
            if (lists[0].contains("_")) {
                xFlat = lists[0].split("_")[1];
            } else {
                xFlat = "1";
            }
            CityCode cityCode = ProvinceCityNodeMgr.getCityCode(lists[1], lists[0], provincesCitiesCode);
            ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(lists[1], provincesCitiesCode);
            // An entry whose city or province has no code is logged and skipped, producing no
            // file; the loop goes on with the next entry.
            if (cityCode == null || provinceCode == null) {
                LOGGER.error("current city is {}, no code found for it", lists[0]);
                continue;
            }
            String cCode = cityCode.getCityCode();
            String pCode = provinceCode.getProvinceCode();
            LOGGER.info("provinceName:{}, provinceCode:{}, cityName:{},cityCode:{}", lists[1], pCode, lists[0], cCode);
            // Placeholders 0 to 4 take report code, province code, city code, flag and time, in
            // that order.
            String csvFileName = MessageFormat.format(GroupReportConst.GROUPREPORT_BATCH_EXPORT_FILE_NAME_FORMAT,
                reportCode, pCode, cCode, xFlat, time);

            // Each city's file is placed inside zipDirName.
            csvFileName = zipDirName + File.separator + csvFileName;
            Map<String, String> dataMap = getCityCodeMap(lists, cCode, pCode);

            // Every entry passes the full record list; writeCsvData keeps only the rows of this
            // city and province.
            createCsvFile(resultData, csvFileName, reportCode, dataMap, time);
        }
    }

    /**
     * writePTNflowCsvFile.
     *
     * @param resultData [List<GroupTrafficData>]
     * @param cityAndProvinceInfoSets [Set<String>]
     * @param reportCode [String]
     * @param time [String]
     * @param zipDirName [String]
     */
    public void writePTNflowCsvFile(List<GroupTrafficData> resultData, Set<String> cityAndProvinceInfoSets,
        String reportCode, String time, String zipDirName) {
        // Runs the same per-city loop as writeCsvFile for GroupTrafficData records, but without
        // the empty-list check. An empty list therefore still yields one header-only file for each
        // city whose codes resolve.
        String xFlat;
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
            String[] lists = cityAndProvinceInfoSet.split(",");
            if (lists[0].contains("_")) {
                xFlat = lists[0].split("_")[1];
            } else {
                xFlat = "1";
            }
            CityCode cityCode = ProvinceCityNodeMgr.getCityCode(lists[1], lists[0], provincesCitiesCode);
            ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(lists[1], provincesCitiesCode);
            if (cityCode == null || provinceCode == null) {
                LOGGER.error("current city is {}, current province is {}, no code found for it", lists[0], lists[1]);
                continue;
            }
            String cCode = cityCode.getCityCode();
            String pCode = provinceCode.getProvinceCode();
            String csvFileName = MessageFormat.format(GroupReportConst.GROUPREPORT_BATCH_EXPORT_FILE_NAME_FORMAT,
                reportCode, pCode, cCode, xFlat, time);
            csvFileName = zipDirName + File.separator + csvFileName;

            LOGGER.info("csvFileName is {}", csvFileName);
            Map<String, String> dataMap = getCityCodeMap(lists, cCode, pCode);

            createPTNflowCsvFile(resultData, csvFileName, reportCode, dataMap, time);
        }
    }

    /**
     * Packs the names and codes under the keys cName, pName, cCode and pCode that the row writers
     * read back. cName keeps any "_" suffix, so only records whose city text carries the same
     * suffix match.
     */
    private Map<String, String> getCityCodeMap(String[] lists, String cCode, String pCode) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("cName", lists[0]);
        dataMap.put("pName", lists[1]);
        dataMap.put("cCode", cCode);
        dataMap.put("pCode", pCode);
        return dataMap;
    }

    /**
     * createCsvFile.
     *
     * @param resultData [List<PTNServiceTrafficData>]
     * @param csvFileName [String]
     * @param reportCode [String]
     * @param dataCityCodeMap [Map<String, String>]
     * @param time [String]
     */
    public void createCsvFile(List<PTNServiceTrafficData> resultData, String csvFileName, String reportCode,
        Map<String, String> dataCityCodeMap, String time) {
        // Headers are chosen by report code and must line up with the nineteen fields writeCsvData
        // emits per row.
        List<String> headers = groupReportDataBuilder.getHeaders(reportCode);
        File csvFile = new File(csvFileName);
        try {
            // recreate the file before opening the writer, so the data goes into the file that stays
            if (!csvFile.exists()) {
                // A failed create or delete is only logged; the writer below still opens the path,
                // creating or truncating it.
                if (!csvFile.createNewFile()) {
                    LOGGER.error("create new file failed.");
                }
            } else {
                if (!csvFile.delete() || !csvFile.createNewFile()) {
                    LOGGER.error("delete or create file failed.");
                }
            }
            // The writer encodes UTF-8 explicitly and is closed by try-with-resources before the
            // catch block runs.
            try (BufferedWriter csvFileOutputStream = new BufferedWriter(new OutputStreamWriter(
                Files.newOutputStream(Paths.get(csvFileName)), StandardCharsets.UTF_8))) {
                writeHeader(csvFileOutputStream, headers);
                writeCsvData(resultData, csvFileOutputStream, dataCityCodeMap, time);
            }
        } catch (IOException e) {
            // IO failures are logged and the partial file is removed; the caller gets no signal.
            LOGGER.error("IOException {}", e.getMessage());
            // Removes whatever part of the file was written, so a failed city leaves no file
            // behind. The other cities in the caller's loop still proceed.
            if (csvFile.exists() && !csvFile.delete()) {
                LOGGER.error("delete incomplete file failed.");
            }
        }
    }

    private void createPTNflowCsvFile(List<GroupTrafficData> resultData, String csvFileName, String reportCode,
        Map<String, String> dataMap, String time) {
        // Headers come from the same builder as createCsvFile; their count must match the fields
        // the three part writers emit.
        List<String> headers = groupReportDataBuilder.getHeaders(reportCode);
        File csvFile = new File(csvFileName);
        try {
            // recreate the file before opening the writer, so the data goes into the file that stays
            if (!csvFile.exists()) {
                if (!csvFile.createNewFile()) {
                    LOGGER.error("create new file failed.");
                }
            } else {
                // Deleting first and creating again gives an empty file before writing; failures
                // are only logged, as in createCsvFile.
                if (!csvFile.delete() || !csvFile.createNewFile()) {
                    LOGGER.error("delete or create file failed.");
                }
            }
            // Files.newBufferedWriter uses UTF-8 by default, so this file has the same encoding as
            // createCsvFile's output.
            try (BufferedWriter csvFileOutputStream = Files.newBufferedWriter(Paths.get(csvFileName))) {
                writeHeader(csvFileOutputStream, headers);
                LOGGER.info("begin to write csv file.");
                writePTNflowCsvData(resultData, csvFileOutputStream, dataMap, time);
            }
        } catch (IOException e) {
            // Same cleanup as createCsvFile: the partial file is deleted and the caller's loop
            // continues.
            LOGGER.error("IOException {}", e.getMessage());
            if (csvFile.exists() && !csvFile.delete()) {
                LOGGER.error("delete incomplete file failed.");
            }
        }
    }

    /**
     * Writes all headers on one line joined by "|", with no trailing separator and no line break.
     * The list must hold at least one entry, because the last one is read by index. Each data row
     * starts with newLine, so this header line ends where the first record begins.
     */
    private void writeHeader(BufferedWriter csvFileOutputStream, List<String> headers) throws IOException {
        LOGGER.info("begin to write csv header. header is {}", JsonUtil.toJson(headers));
        for (int i = 0; i < headers.size() - 1; i++) {
            csvFileOutputStream.write(ExportReportFileUtils.translate(headers.get(i)) + "|");
        }
        // The last header carries no "|", so a list of "A","B","C" becomes "A|B|C".
        csvFileOutputStream.write(ExportReportFileUtils.translate(headers.get(headers.size() - 1)));
        csvFileOutputStream.flush();
        LOGGER.info("seccess to write csv header");
    }

    /**
     * Writes one pipe-separated line per record of the given city and province, in list order. It
     * uses the codes from the map rather than from the record.
     */
    private void writeCsvData(List<PTNServiceTrafficData> resultData, BufferedWriter csvFileOutputStream,
        Map<String, String> dataCityCodeMap, String time) throws IOException {
        LOGGER.info("begin to write csv file.");
        String cName = dataCityCodeMap.get("cName");
        String pName = dataCityCodeMap.get("pName");
        String cCode = dataCityCodeMap.get("cCode");
        String pCode = dataCityCodeMap.get("pCode");

        // A record is written only when both its province and its city text equal the entry's
        // names; null records are skipped.
        for (PTNServiceTrafficData data : resultData) {
            if (data == null || !data.getProvince().equals(pName)) {
                continue;
            }
            if (!data.getCity().equals(cName)) {
                continue;
            }
            // The line break comes before each record, so the file does not end with one.
            csvFileOutputStream.newLine();
            csvFileOutputStream.write(ExportReportFileUtils.translate(time + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(data.getProvince() + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(pCode + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(data.getCity() + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(cCode + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(data.getLteQosNum() + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(data.getLteNoQosNum() + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(data.getLtenumberOfService() + "|"));
            // Bandwidth sums are divided by 1024^3, e.g. 2147483648 gives "2.00".
            csvFileOutputStream
                .write(ExportReportFileUtils.translate(df.format(data.getLtesumOfBW().doubleValue()
                    / 1.073741824E09) + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(data.getGroupQosNum() + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(data.getGroupNoQosNum() + "|"));
            csvFileOutputStream.write(ExportReportFileUtils.translate(data.getGroupnumberOfService() + "|"));
            csvFileOutputStream.write(
                ExportReportFileUtils.translate(df.format(data.getGroupsumOfBW().doubleValue()
                    / 1.073741824E09) + "|"));
            // Traffic values are divided by 1024^2, e.g. 3145728 gives "3.00".
            csvFileOutputStream.write(
                ExportReportFileUtils.translate(df.format(data.getLteBusyTraffic().doubleValue()
                    / 1.048576E06) + "|"));
            csvFileOutputStream.write(
                ExportReportFileUtils.translate(df.format(data.getLtePeakTraffic().doubleValue()
                    / 1.048576E06) + "|"));
            // Busy and peak bandwidths are formatted to two decimals without scaling.
            csvFileOutputStream
                .write(ExportReportFileUtils.translate(df.format(data.getLteBusyBW()) + "|"));
            csvFileOutputStream
                .write(ExportReportFileUtils.translate(df.format(data.getLtePeakBW()) + "|"));
            csvFileOutputStream
                .write(ExportReportFileUtils.translate(df.format(data.getGroupBusyTraffic().doubleValue()
                    / 1.048576E06) + "|"));
            csvFileOutputStream.write(
                ExportReportFileUtils.translate(df.format(data.getGroupPeakTraffic().doubleValue()
                    / 1.048576E06) + "|"));
            csvFileOutputStream
                .write(ExportReportFileUtils.translate(df.format(data.getGroupBusyBW()) + "|"));
            // The last field carries no "|", so the row ends without a separator.
            csvFileOutputStream.write(ExportReportFileUtils.translate(df.format(data.getGroupPeakBW())));
            // Flushing after each record pushes the buffered row to the file as it is written.
            csvFileOutputStream.flush();
        }
        LOGGER.info("success to write csv file.");
    }

    /**
     * Applies the same province and city filter as writeCsvData.
     */
    private void writePTNflowCsvData(List<GroupTrafficData> resultData, BufferedWriter csvFileOutputStream,
        Map<String, String> dataMap, String time) throws IOException {
        String cName = dataMap.get("cName");
        String pName = dataMap.get("pName");
        String cCode = dataMap.get("cCode");
        String pCode = dataMap.get("pCode");
        for (GroupTrafficData data : resultData) {
            if (data == null || !data.getProvince().equals(pName)) {
                continue;
            }
            if (!data.getCity().equals(cName)) {
                continue;
            }
            // One row is split over three helpers that must run in this order so each field lands
            // under its header.
            csvFileOutputStream.newLine();
            writePart1DataToCsv(csvFileOutputStream, cCode, pCode, time, data);
            writePart2DataToCsv(csvFileOutputStream, data);
            writePart3DataToCsv(csvFileOutputStream, data);
            csvFileOutputStream.flush();
        }
    }

    /**
     * Writes the time, names and codes, then the ring, link, point and volume counts as plain
     * text, each followed by "|".
     */
    private void writePart1DataToCsv(BufferedWriter csvFileOutputStream, String cCode, String pCode, String time,
        GroupTrafficData data) throws IOException {
        csvFileOutputStream.write(ExportReportFileUtils.translate(time + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getProvince() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(ExportReportFileUtils.translate((pCode + "|"))));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getCity() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(cCode + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getCGERingorLinkNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getC10GERingorLinkNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getCothersNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getCaccessPointNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getCaccessVolumeTotal() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getA10GringNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getA40GringNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getA100GringNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getAothersNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getAaccessPointNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getAaccessVolumeTotal() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getR10GringNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getR40GringNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getR100GringNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getRothersNum() + "|"));
        csvFileOutputStream.write(ExportReportFileUtils.translate(data.getRcorePointNum() + "|"));
    }

    /**
     * A null value becomes an empty field. Core volume and utilisations are formatted to two
     * decimals, while speeds are first divided by 1,000,000, e.g. 2500000 gives "2.50".
     */
    private void writePart2DataToCsv(BufferedWriter csvFileOutputStream, GroupTrafficData data) throws IOException {
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getRcoreVolumeTotal() == null ? "" : df.format(data.getRcoreVolumeTotal())) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getCaccessDayBusyAvgSpeed() == null ? ""
                : df.format(data.getCaccessDayBusyAvgSpeed().doubleValue() / 1E06)) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getCaccessDayBusyMaxSpeed() == null ? ""
                : df.format(data.getCaccessDayBusyMaxSpeed().doubleValue() / 1E06)) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getCaccessDayBusyAvgUtilisation() == null ? ""
                : df.format(data.getCaccessDayBusyAvgUtilisation())) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getCaccessDayBusyMaxUtilisation() == null ? ""
                : df.format(data.getCaccessDayBusyMaxUtilisation())) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getAaccessDayBusyAvgSpeed() == null ? ""
                : df.format(data.getAaccessDayBusyAvgSpeed().doubleValue() / 1E06)) + "|"));
    }

    /**
     * Finishes the row started by the two previous helpers; the last field carries no "|", so the
     * row does not end with a separator.
     */
    private void writePart3DataToCsv(BufferedWriter csvFileOutputStream, GroupTrafficData data) throws IOException {
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getAaccessDayBusyMaxSpeed() == null ? ""
                : df.format(data.getAaccessDayBusyMaxSpeed().doubleValue() / 1E06)) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getAaccessDayBusyAvgUtilisation() == null ? ""
                : df.format(data.getAaccessDayBusyAvgUtilisation())) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getAaccessDayBusyMaxUtilisation() == null ? ""
                : df.format(data.getAaccessDayBusyMaxUtilisation())) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getRaccessDayBusyAvgSpeed() == null ? ""
                : df.format(data.getRaccessDayBusyAvgSpeed().doubleValue() / 1E06)) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getRaccessDayBusyMaxSpeed() == null ? ""
                : df.format(data.getRaccessDayBusyMaxSpeed().doubleValue() / 1E06)) + "|"));
        csvFileOutputStream.write(ExportReportFileUtils
            .translate((data.getRaccessDayBusyAvgUtilisation() == null ? ""
                : df.format(data.getRaccessDayBusyAvgUtilisation())) + "|"));
        csvFileOutputStream
            .write(ExportReportFileUtils.translate((data.getRaccessDayBusyMaxUtilisation() == null ? ""
                : df.format(data.getRaccessDayBusyMaxUtilisation()))));
    }

    /**
     * writeData3File.
     *
     * @param resultData [ List<PTNServiceTrafficData>]
     * @param tempName [String]
     * @param beginTime [long]
     * @param period [int]
     * @throws IllegalAccessException [IllegalAccessException]
     * @throws InvocationTargetException [InvocationTargetException]
     * @throws NoSuchMethodException [NoSuchMethodException]
     */
    public String writeData3File(List<PTNServiceTrafficData> resultData, String tempName, long beginTime, int period)
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // An empty name returns null before the template is touched.
        if (StringUtils.isEmpty(tempName)) {
            LOGGER.error("the template name is empty!");
            return null;
        }
        // Stays null when the template cannot be opened or read, so callers see null for both an
        // empty name and a missing template.
        String tmpFileName = null;
        String modelName = GroupReportConst.DAILY_PTN_TRAFFIC_REPORT;
        String fileName = GroupReportConst.TEMPLATE_DIR + File.separatorChar + modelName + "_" + ENV_LAN
            + GroupReportConst.FILE_EXTEND_NAME;
        try (InputStream in = Files.newInputStream(Paths.get(fileName));
             HSSFWorkbook wb = new HSSFWorkbook(in)) {
            setPTNServiceSheetData(wb, resultData, 0);
            // Picks the Chinese or English title constant for the export name; ENV_LAN's
            // lower-case "zh_cn" matches through equalsIgnoreCase.
            modelName = "zh_CN".equalsIgnoreCase(ENV_LAN) ? GroupReportConst.DAILY_PTN_TRAFFIC_REPORT_CN
                : GroupReportConst.DAILY_PTN_TRAFFIC_REPORT;
            if (StringUtils.isEmpty(tempName)) {
                LOGGER.error("the template name is empty!");
                return null;
            }
            String xlsName = UserDefineReportNameUtil.getUserDefineReportName(modelName, period, beginTime);
            tmpFileName = xlsName + GroupReportConst.FILE_EXTEND_NAME;
            try (OutputStream out = Files.newOutputStream(
                Paths.get(GroupReportConst.EXPORT_FILE_DIR + File.separatorChar + tmpFileName))) {
                wb.write(out);
            }
        } catch (IOException e) {
            LOGGER.error("HSSFWorkbook write fail, error msg is {}", e.getMessage());
        }
        return tmpFileName;
    }

    /**
     * Works like setSheetData but reads columns from a fixed list of 18 getter suffixes, so the
     * template's row 1 must have at most 18 cells. Values are turned to text by
     * GroupReportDataBuilder.getCellValue and then Util.translate. Null or empty values leave an
     * empty cell text.
     */
    private void setPTNServiceSheetData(HSSFWorkbook wb, List<PTNServiceTrafficData> resultData, int sheetIndex)
        throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        // A null list returns before the sheet is read, so the caller saves the bare template.
        if (resultData == null) {
            LOGGER.error("data is null");
            return;
        }
        HSSFSheet sheet = wb.getSheetAt(sheetIndex);
        HSSFRow row = sheet.getRow(1);
        int colNum = row.getPhysicalNumberOfCells();
        // Column k of the template maps to entry k here, starting with province and city.
        String[] fields = {"Province", "City", "LteQosNum", "LteNoQosNum", "LtenumberOfService", "LtesumOfBW",
            "GroupQosNum", "GroupNoQosNum", "GroupnumberOfService", "GroupsumOfBW", "LteBusyTraffic", "LtePeakTraffic",
            "LteBusyBW", "LtePeakBW", "GroupBusyTraffic", "GroupPeakTraffic", "GroupBusyBW", "GroupPeakBW"};
        HSSFRow tmpRow;
        Method method;
        Object result;
        HSSFCell cell;
        for (int i = LOOP_START; i < (resultData.size() + LOOP_START); i++) {
            tmpRow = sheet.createRow(i);
            for (int k = 0; k < colNum; k++) {
                String fieldName = fields[k];
                // Each name is used as-is after "get", e.g. "LtesumOfBW" calls getLtesumOfBW.
                method = PTNServiceTrafficData.class.getMethod("get" + fieldName);
                result = method.invoke(resultData.get(i - LOOP_START));
                cell = tmpRow.createCell(k);
                String value = "";
                if (null == result || "".equals(String.valueOf(result))) {
                    cell.setCellValue(value);
                } else {
                    value = GroupReportDataBuilder.getCellValue(fieldName, result);
                    cell.setCellValue(Util.translate(value));
                }
            }
        }
    }

    /**
     * calculateUtilisation.
     *
     * @param fieldName [String]
     * @param result [Object]
     * @return [String]
     */
    private String calculateUtilisation(String fieldName, Object result) {
        // Parses the text of result and formats it with two decimals under Locale.ROOT, so the
        // decimal mark is always a dot, e.g. 12.3456 gives "12.35".
        String value;
        value = String.format(Locale.ROOT, "%.2f", Double.parseDouble(String.valueOf(result)));
        // For ring fields the value is formatted again from result itself and gets a "%" suffix,
        // e.g. 37.5 gives "37.50%".
        if (GroupReportDataUtil.isRingData(fieldName)) {
            value = String.format(Locale.ROOT, "%.2f", result) + "%";
        }
        return value;
    }
}

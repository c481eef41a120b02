/*
 * Builds spreadsheet export files in one fixed report directory under the application share
 * directory. Callers pick a distinct file name with getFileName, then create a PoiWriter for the
 * xls or xlsx format, optionally with metadata rows above the headers. Before writing, callers may
 * rewrite unit-bearing headers and values with convertHeader, switchHeaderMap and switchDataMap.
 * The two maps that convertHeader fills, one from old header to new header and one from old header
 * to divisor, are the state those later steps share. Finally an export method writes each row in
 * header order and asks the writer to produce the file.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ExportFileOper {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ExportFileOper.class);

    /**
     * File names longer than this are cut down to FILE_NAME_INDEX characters, so a 130-character
     * name becomes 127 characters while a 128-character name is kept whole.
     */
    private static final int FILE_NAME_LENGTH = 128;

    private static final int FILE_NAME_INDEX = 127;

    /**
     * Row number handed to the xls and xlsx header setters together with the headers whenever
     * metadata is written first.
     */
    private static final int ROW_NO = 3;

    /**
     * Bandwidth units scale by powers of 1000, so KB/s divides by this and B/s by NUMBER_MILLION
     * to reach MB/s.
     */
    private static final int NUMBER_THOUSAND = 1000;

    /**
     * Traffic units scale by powers of 1024; the square of this value, 1048576, converts plain
     * bytes or bits to the mega unit.
     */
    private static final int CONVERT_CONSTANTS = 1024;

    private static final int NUMBER_MILLION = 1000000;

    //转换后保留两位小数
    private static final int ACCURACY = 2;

    /**
     * Accepts only when both the directory and the file name are non-blank and the name contains
     * no "..", which in a path means the parent directory; no other characters in the name are
     * checked here.
     */
    public boolean checkPrivilege(final String dir, final String fileName) {
        if (StringUtils.isBlank(dir)) {
            return false;
        }
        if (StringUtils.isBlank(fileName)) {
            return false;
        }
        if (fileName.contains("..")) {
            return false;
        }
        return true;
    }

    /**
     * Makes the name distinct by appending how many entries in the report directory contain
     * orgFileName anywhere in their name: with report.xls and report1.xls present, "report"
     * becomes "report2". When the directory cannot be listed, list returns null and the name is
     * kept unchanged.
     */
    public String getFileName(final String orgFileName) {
        String fileName = "";
        File filepath = new File(getFilePath());
        final String[] fs = filepath.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains(orgFileName)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (fs != null && fs.length > 0) {
            fileName = orgFileName + fs.length;
        } else {
            fileName = orgFileName;
        }

        // The count suffix is appended before this cut, so an over-long name can lose its suffix.
        if (fileName.length() > FILE_NAME_LENGTH) {
            fileName = fileName.substring(0, FILE_NAME_INDEX);
        }
        return fileName;
    }

    public String getFilePath() {
        // Relative path that climbs one level above the share directory; getFileName and every
        // writer factory below use this same directory, so names are counted where files are
        // written.
        return DefaultEnvUtil.getAppShareDir() + "/../MisaraReportWebsite/var/puer_data/report/";
    }

    /**
     * On IOException this logs and returns null, so callers must check for null before exporting.
     */
    public PoiWriter getPoiWriter(List<String> headers, String fileName) {
        PoiWriter poiWriter = null;
        try {
            poiWriter = new PoiWriter(fileName, new File(getFilePath()));
            poiWriter.setHeaders(headers);
        } catch (IOException e) {
            LOGGER.error("getPoiWriter is null");
        }
        return poiWriter;
    }

    public PoiWriter getXlsWriter(List<String> headers, String fileName, Map<String, String> metadata, Map<String, String> tempTitle) {
        PoiWriter poiWriter;
        try {
            poiWriter = new PoiWriter(fileName, new File(getFilePath()));

            // With metadata, the metadata is added before the headers, which are placed using
            // ROW_NO; without metadata the plain header row is set, as in getPoiWriter.
            if (metadata != null && !metadata.isEmpty()) {
                poiWriter.addMetadata(metadata, tempTitle);
                poiWriter.setXlsHeaders(headers, ROW_NO);
            } else {
                poiWriter.setHeaders(headers);
            }
            return poiWriter;
        } catch (IOException e) {
            // Unlike getPoiWriter, the IOException is not logged here; null is the only signal of
            // failure.
            return null;
        }
    }

    /**
     * The xlsx constructor is used without a catch, so this method either returns a writer or
     * throws, never null.
     */
    public PoiWriter get2007PoiWriter(List<String> headers, String fileName) {
        PoiWriter poiWriter = new PoiWriter(fileName, new File(getFilePath()), "xlsx");
        poiWriter.set2007Headers(headers);
        return poiWriter;
    }

    /**
     * Same choice as getXlsWriter for the xlsx format: metadata then headers at ROW_NO, or the
     * plain 2007 header row when metadata is null or empty.
     */
    public PoiWriter getXlsxWriter(List<String> headers, String fileName, Map<String, String> metadata, Map<String, String> tempTitle) {
        PoiWriter poiWriter = new PoiWriter(fileName, new File(getFilePath()), "xlsx");
        if (metadata != null && !metadata.isEmpty()) {
            poiWriter.addXlsxMetadata(metadata, tempTitle);
            poiWriter.setxlsxHeaders(headers, ROW_NO);
        } else {
            poiWriter.set2007Headers(headers);
        }
        return poiWriter;
    }

    /**
     * convert HeadMap from old to new
     *
     * @param headers         原数据表头
     * @param convertedHeader 新表头
     * @param convertedTimes  需转换表头对应的换算倍数
     */
    public void convertHeader(List<String> headers, Map<String, String> convertedHeader, Map<String, BigDecimal> convertedTimes) {
        // Both output maps are left untouched when the header list is null or empty.
        if (CollectionUtils.isEmpty(headers)) {
            LOGGER.warn("[NULL], convertHeader.headers is null or is empty");
            return;
        }
        // 转换后的带宽单位
        Map<String, BigDecimal> bandWidthBits = new HashMap<String, BigDecimal>();
        String bandWidthDefine = "MB/s";
        String bandwidthBitsDefine = "Mb/s";
        String bytesDefine = "MB";
        String bitsDefine = "Mb";
        // 带宽转化时间,是否转为bit，是否转为byte
        Map<String, BigDecimal> bandWidth = new HashMap<String, BigDecimal>();
        bandWidth.put("B/s", new BigDecimal(NUMBER_MILLION));
        bandWidth.put("KB/s", new BigDecimal(NUMBER_THOUSAND));
        bandWidthBits.put("b/s", new BigDecimal(NUMBER_MILLION));
        bandWidthBits.put("kb/s", new BigDecimal(NUMBER_THOUSAND));
        // 流量单位转化
        Map<String, BigDecimal> bytes = new HashMap<String, BigDecimal>();
        // Traffic units divide by 1024 per step, so B maps to 1048576 and KB to 1024, unlike the
        // bandwidth factors of 1000.
        bytes.put("B", new BigDecimal(CONVERT_CONSTANTS * CONVERT_CONSTANTS));
        bytes.put("KB", new BigDecimal(CONVERT_CONSTANTS));
        Map<String, BigDecimal> bits = new HashMap<String, BigDecimal>();
        bits.put("b", new BigDecimal(CONVERT_CONSTANTS * CONVERT_CONSTANTS));
        bits.put("kb", new BigDecimal(CONVERT_CONSTANTS));
        for (String header : headers) {
            // Only headers containing both parentheses are examined; the unit is the text between
            // the last '(' and the last ')'. For "Rate(KB/s)" the unit is "KB/s" and the title
            // "Rate", giving "Rate(MB/s)" with divisor 1000.
            if (-1 != header.lastIndexOf('(') && -1 != header.lastIndexOf(')')) {
                String unit=header.substring(header.lastIndexOf('(') + 1, header.lastIndexOf(')'));
                String title=header.substring(0, header.lastIndexOf('('));
                String definedUnit=null;
                BigDecimal times=null;
                // Lookups are case-sensitive and no key appears in two of the four maps, so at
                // most one branch matches; units already in the target form, such as "MB/s", match
                // none.
                if (null != bandWidth.get(unit)) {
                    definedUnit=bandWidthDefine;
                    times=bandWidth.get(unit);
                } else if (null != bandWidthBits.get(unit)) {
                    definedUnit=bandwidthBitsDefine;
                    times=bandWidthBits.get(unit);
                } else if (null != bytes.get(unit)) {
                    definedUnit=bytesDefine;
                    times=bytes.get(unit);
                } else if (null != bits.get(unit)) {
                    definedUnit=bitsDefine;
                    times=bits.get(unit);
                }
                // Headers with an unknown unit get no entry in either map, so they keep their
                // names and switchDataMap only rounds their numeric values.
                if (null != definedUnit) {
                    String tempHeader=title + '(' + definedUnit + ')';
                    convertedHeader.put(header, tempHeader);
                    convertedTimes.put(header, times);
                }
            }
        }
    }

    /**
     * Returns new row maps and leaves the input rows unchanged; each entry's key and value depend
     * on whether convertHeader recorded that key in both maps.
     */
    public List<Map<String, Object>> switchDataMap(List<Map<String, Object>> hisDataMap, Map<String, String> convertedHeader, Map<String, BigDecimal> convertedTimes) {
        List<Map<String, Object>> tempHisDataMap=new ArrayList<Map<String, Object>>(hisDataMap.size());
        for (Map<String, Object> rowMap : hisDataMap) {
            Map<String, Object> tempRowMap=new HashMap<String, Object>();
            for (Entry<String, Object> entry : rowMap.entrySet()) {
                String header=entry.getKey();
                Object value=entry.getValue();
                // A converted key is renamed and its value divided: 1536 under "Traffic(KB)" with
                // divisor 1024 becomes "1.50" under "Traffic(MB)". The placeholders null, empty,
                // "-" and "--" keep their value under the new key.
                if (convertedHeader.get(header) != null && convertedTimes.get(header) != null) {
                    String newHeader=convertedHeader.get(header);
                    boolean flag=value == null || "".equals(value) || "-".equals(value) || "--".equals(value);
                    if (flag) {
                        tempRowMap.put(newHeader, value);
                        continue;
                    }
                    // This path has no NumberFormatException handler, so a non-numeric value under
                    // a converted header ends the whole call with that exception.
                    BigDecimal tempValue=new BigDecimal(value.toString());
                    BigDecimal time=convertedTimes.get(header);
                    // Every divisor is a power of 2 or of 10, so the exact divide always
                    // terminates; rounding to two places happens only afterwards.
                    tempValue=tempValue.divide(time);
                    tempRowMap.put(newHeader, tempValue.setScale(ACCURACY, BigDecimal.ROUND_HALF_UP).toPlainString());
                    continue;
                }
                boolean flag=value == null || "".equals(value) || "-".equals(value) || "--".equals(value);
                if (flag) {
                    tempRowMap.put(header, value);
                    continue;
                }
                // Values that split into more than two parts on hyphens, such as a date, are kept
                // as they are; "-5" splits into only two parts and goes on to be parsed as a
                // number.
                if (value.toString().split("-").length > 2) {
                    tempRowMap.put(header, value);
                    continue;
                }
                BigDecimal tempValue=null;
                try {
                    tempValue=new BigDecimal(value.toString());
                } catch (NumberFormatException e){
                    tempRowMap.put(header, value.toString());
                    continue;
                }
                // segmentListId, matched ignoring case, becomes an integer by truncation, so 7.9
                // is stored as 7.
                if ("segmentListId".equalsIgnoreCase(header)) {
                    tempRowMap.put(header, tempValue.intValue());
                    continue;
                }
                // Every other number becomes a two-decimal string rounded half up: 5 becomes
                // "5.00" and 3.14159 becomes "3.14".
                tempRowMap.put(header, tempValue.setScale(ACCURACY, BigDecimal.ROUND_HALF_UP).toPlainString());
            }
            tempHisDataMap.add(tempRowMap);
        }
        // Logs every converted row as JSON at info level, so the log output grows with the size of
        // the export.
        LOGGER.info("exportfileOper.switchdatamap = {}", JsonUtil.toJson(tempHisDataMap));
        return tempHisDataMap;
    }

    /**
     * Keeps the order and count of headers, replacing only those convertHeader mapped; pass the
     * result with rows from switchDataMap so that row keys and headers agree.
     */
    public List<String> switchHeaderMap(List<String> headers, Map<String, String> convertedHeader) {
        List<String> newHeaders=new ArrayList<String>(headers.size());
        for (String header : headers) {
            if (null == convertedHeader.get(header)) {
                newHeaders.add(header);
                continue;
            }
            String newString=convertedHeader.get(header);
            newHeaders.add(newString);
        }
        return newHeaders;
    }

    public void exportExcel(PoiWriter poiWriter, List<Map<String, Object>> hisDataMap, List<String> headers) {
        // A null column value means rows get no extra trailing cell.
        commonExportExcel(poiWriter, hisDataMap, headers, null);
    }

    public void exportXls(PoiWriter poiWriter, List<Map<String, Object>> hisDataMap, List<String> headers, String columnValue) {
        commonExportExcel(poiWriter, hisDataMap, headers, columnValue);
    }

    /**
     * Cell order follows headers, not the row map. A header missing from the row adds no cell,
     * which shifts later cells left. columnValue, when given, is always the last cell. IOException
     * is logged and rethrown as an IllegalStateException.
     */
    private void commonExportExcel(PoiWriter poiWriter, List<Map<String, Object>> hisDataMap, List<String> headers, String columnValue) {
        try {
            for (Map<String, Object> rowMap : hisDataMap) {
                List<Object> rowList=new ArrayList<Object>(headers.size());
                for (String header : headers) {
                    for (Entry<String, Object> entry : rowMap.entrySet()) {
                        String key=entry.getKey();
                        Object value=entry.getValue();
                        // The two-character text backslash-zero is written as "--", like null and
                        // empty values; the replacement happens before the key check but only
                        // affects the entry whose key matches.
                        if (null == value || "".equals(String.valueOf(value)) || "\\0".equals(String.valueOf(value))) {
                            value="--";
                        }
                        if (key.equals(header)) {
                            rowList.add(value);

                        }
                    }
                }
                if (columnValue != null) {
                    rowList.add(columnValue);
                }
                poiWriter.addRow(rowList);
            }
            // The file is written once, after every row has been added.
            poiWriter.export();

        } catch (IOException e) {
            LOGGER.error("[ServiceException]: poiWriter error {}", e.getMessage());
            throw new IllegalStateException("poiWriter error", e);
        }
    }

    public void export2007Excel(PoiWriter poiWriter, List<Map<String, Object>> resultList, List<String> headers) {
        commonExport2007Excel(poiWriter, resultList, headers, null);
    }

    public void exportXlsx(PoiWriter poiWriter, List<Map<String, Object>> resultList, List<String> headers, String columnValue) {
        commonExport2007Excel(poiWriter, resultList, headers, columnValue);
    }

    /**
     * Builds rows the same way as commonExportExcel but goes through the 2007 row and export
     * calls, which declare no IOException, so nothing is caught or wrapped here.
     */
    private void commonExport2007Excel(PoiWriter poiWriter, List<Map<String, Object>> resultList, List<String> headers, String columnValue) {
        for (Map<String, Object> rowMap : resultList) {
            List<Object> rowList=new ArrayList<Object>();
            for (String header : headers) {
                for (Entry<String, Object> entry : rowMap.entrySet()) {
                    String key=entry.getKey();
                    Object value=entry.getValue();
                    if (null == value || "".equals(String.valueOf(value)) || "\\0".equals(String.valueOf(value))) {
                        value="--";
                    }
                    if (key.equals(header)) {
                        rowList.add(value);
                    }
                }
            }
            if (columnValue != null) {
                rowList.add(columnValue);
            }
            poiWriter.add2007Row(rowList);
        }
        poiWriter.export2007();
    }

}

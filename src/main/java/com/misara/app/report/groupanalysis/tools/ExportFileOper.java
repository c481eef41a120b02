/*
 * Prepares report data for an .xls export through PoiWriter: it picks an unused file name in the
 * report directory, rewrites headers whose bracketed unit is b/s, kb/s, b or kb into Mb/s or Mb,
 * rescales and rounds the matching cell values, and writes the rows. The expected order is
 * getPoiWriter, then convertHeader to fill two caller-supplied maps, then switchDataMap and
 * switchHeaderMap with those same maps, then exportExcel with the switched headers. Both maps are
 * keyed by the original header. exportExcel matches cells to headers by exact key, so the rows and
 * the header list it gets must come from the same switch step.
 */
package com.misara.app.report.groupanalysis.tools;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

public class ExportFileOper {
    
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ExportFileOper.class);
    
    private static final String BANDWIDTH_DEFINE = "Mb/s";
    
    private static final String BANDWIDTH_BITS_DEFINE = "Mb/s";
    
    private static final String BYTES_DEFINE = "Mb";
    private static final String BITS_DEFINE = "Mb";

    
    /**
     * Counts the entries in the report directory whose names contain orgFileName and appends that
     * count, so "report" with report.xls and report1.xls already present becomes "report2". If the
     * directory is missing or nothing matches, the name is kept. Names over 128 characters are cut
     * to their first 127.
     */
    public String getFileName(String orgFileName)
    {
        String fileName = "";
        File filepath = new File(getFilePath());
        String[] fs = filepath.list((dir, name) -> name.contains(orgFileName));
        
        if (fs != null && fs.length > 0){
            fileName = orgFileName + fs.length;
        } else {
            fileName = orgFileName;
        }
        
        //文件名限制最大长度128
        if (fileName.length()>128){
            fileName= fileName.substring(0, 127);
        }
        return fileName;
    }
    
    /**
     * Replaces either service name in the var path with MisaraReportWebsite, so files land under
     * the website's var/puer_data/report. The trailing "/" is dropped when PoiWriter takes the
     * canonical path.
     */
    public String getFilePath() {
        return SysEnvironment.getVarPath()
            .replace("MisaraBasicService", "MisaraReportWebsite")
            .replace("MisaraReportService", "MisaraReportWebsite") 
            + File.separator + "var" + File.separator + "puer_data" + File.separator + "report/";
    }
    
    /**
     * Only the PoiWriter constructor throws IOException here, so a failure returns null and
     * callers have to check for it before writing.
     */
    public PoiWriter getPoiWriter(List<String> headers, String fileName) {
        PoiWriter poiWriter = null;
        try {
            poiWriter = new PoiWriter(fileName, new File(getFilePath()));
            //设置表头
            poiWriter.setHeaders(headers);
            return poiWriter;
        } catch (IOException e) {
            return poiWriter;
        }
    }
    
    /**
     * Fills convertedHeader and convertedTimes only for headers whose last bracketed text is a
     * known unit, compared case-insensitively. For example, "Traffic(KB/s)" gives unit "kb/s", new
     * header "Traffic(Mb/s)" and divisor 1000. Headers with no brackets or another unit get no
     * entry.
     */
    public void convertHeader(List<String> headers, Map<String, String> convertedHeader, Map<String, BigDecimal> convertedTimes) {
        //如果列头为空或者为空list,直接返回
        if (CollectionUtils.isEmpty(headers)) {
            LOGGER.warn("[NULL], convertHeader.headers is null or is empty");
            return;
        }
        //单位换算系数：b/s 转 Mb/s 为1000000，kb/s 转 Mb/s 为1000；b 转 Mb 为1048576，kb 转 Mb 为1024
        Map<String, BigDecimal> bandWidth = getUnitMap("b/s", 1000000, "kb/s", 1000);

        Map<String, BigDecimal> bytes = getUnitMap("b", 1048576, "kb", 1024);
        
        for (String header : headers) {
            //带括号单位的列头，将b/s, kb/s, b, kb 转换为 Mb/s, Mb
            if (-1 != header.lastIndexOf('(') && -1 != header.lastIndexOf(')')) {
                //获取括号内的内容
                String unit = header.substring(header.lastIndexOf('(') + 1, header.lastIndexOf(')'));
                //去除括号
                String title = header.substring(0, header.lastIndexOf('('));
                String definedUnit = null; 
                BigDecimal times = null; 
                //避免大小写的问题， 统一转化为小写
                unit = unit.toLowerCase(Locale.US);
                // Bandwidth units are tried before byte units, and lookups use the exact key, so
                // "b/s" is never mistaken for "b".
                if (null != bandWidth.get(unit)) {
                    definedUnit = BANDWIDTH_DEFINE;
                    times = bandWidth.get(unit);
                } else if (null != bandWidth.get(unit)) {
                    definedUnit = BANDWIDTH_BITS_DEFINE;
                    times = bandWidth.get(unit);
                } else if (null != bytes.get(unit)) {
                    definedUnit = BYTES_DEFINE;
                    times = bytes.get(unit);                
                } else if (null != bytes.get(unit)) { 
                    definedUnit = BITS_DEFINE;
                    times = bytes.get(unit);                
                }
                
                if (null != definedUnit) {
                    String tempHeader = title + '(' + definedUnit + ')';
                    convertedHeader.put(header, tempHeader);
                    convertedTimes.put(header, times);
                } 
            }
        }
    }
    
    /**
     * Returns a new two-entry map from each unit name to its divisor into Mb or Mb/s.
     */
    private Map<String, BigDecimal> getUnitMap(String unit, int baseFactor, String largerUnit, int largerFactor) {
        Map<String, BigDecimal> bytes = new HashMap<String, BigDecimal>();
        bytes.put(unit, new BigDecimal(baseFactor));
        bytes.put(largerUnit, new BigDecimal(largerFactor));
        return bytes;
    }
    
    //根据Excel字段，重新构建数据的Map
    public List<Map<String, Object>> switchDataMap(List<Map<String, Object>> hisDataMap, Map<String, String> convertedHeader, Map<String, BigDecimal> convertedTimes) {
        // Returns new rows keyed by the converted header where one exists. A converted value is
        // divided by its factor and rounded half up to two decimals, so 2500000 under "Rate(b/s)"
        // becomes "2.50" under "Rate(Mb/s)". The plain divide cannot hit a non-terminating result
        // because every factor is a product of powers of two and five.
        List<Map<String, Object>> tempHisDataMap = new ArrayList<Map<String, Object>>(hisDataMap.size());
        //遍历原始hisDataMap
        for (Map<String, Object> rowMap : hisDataMap) {
            Map<String, Object> tempRowMap = new HashMap<String, Object>();
            //遍历原始MAP的每个KEY
            for (Map.Entry<String, Object> entry : rowMap.entrySet()) {
                String header = entry.getKey();
                Object value = entry.getValue();
                if (null != convertedHeader.get(header) && null != convertedTimes.get(header)) {
                    String newHeader = convertedHeader.get(header);
                    // Blank and dash placeholders are copied as they are, because new BigDecimal
                    // would throw on them.
                    if (null == value || "".equals(value) || "-".equals(value) || "--".equals(value)) {
                        tempRowMap.put(newHeader, value);
                    } else {
                        BigDecimal tempValue = new BigDecimal(value.toString());
                        BigDecimal time = convertedTimes.get(header);
                        tempValue = tempValue.divide(time);
                        //四舍五入，保留两位小数点
                        tempRowMap.put(newHeader,tempValue.setScale(2, 4).toPlainString());
                    }
                } else {
                    //处理值情况是时间的，不处理
                    if (null == value || "".equals(value) || "-".equals(value) || "--".equals(value)) {
                        tempRowMap.put(header, value);
                    } else {
                        // Values with two or more hyphens, such as dashed timestamps, are kept as
                        // text.
                        if (value.toString().split("-").length > 2) {
                            tempRowMap.put(header, value);
                        } else {
                            // Only strings of plain digits are reformatted, so "12" becomes
                            // "12.00"; signed or decimal numbers pass through unchanged.
                            if (!isNumeric(String.valueOf(value))) {
                                tempRowMap.put(header, value);
                            } else {
                                BigDecimal tempValue = new BigDecimal(value.toString());
                                //四舍五入，保留两位小数点
                                tempRowMap.put(header, tempValue.setScale(2, 4).toPlainString());
                            }   
                        }
                    }
                }
                
            }
            
            tempHisDataMap.add(tempRowMap);
        }
        
        return tempHisDataMap;
    }
    
    private boolean isNumeric(String str) { 
        Pattern pattern = Pattern.compile("[0-9]*"); 
        Matcher matcher = pattern.matcher(str);   
        
        return matcher.matches();      
    } 
    
    /**
     * Keeps the order and size of the headers and swaps in converted names, so the result matches
     * the keys produced by switchDataMap.
     */
    public List<String> switchHeaderMap(List<String> headers, Map<String, String> convertedHeader) {
        List<String> newHeaders = new ArrayList<String>(headers.size());
        for (String header : headers) {
            if (null == convertedHeader.get(header)) {
                newHeaders.add(header);
            } else {
                String newString = convertedHeader.get(header);
                newHeaders.add(newString);
            }
        }
        return newHeaders;
    }
    
    /**
     * Writes cells in header order. A header with no key in a row adds no cell, so later cells in
     * that row shift left. Write failures are logged and rethrown as an IllegalStateException.
     */
    public void exportExcel(PoiWriter poiWriter, List<Map<String, Object>> hisDataMap, List<String> headers) {        
        try {  
            for (Map<String, Object> rowMap : hisDataMap) {
                List<Object> rowList = new ArrayList<Object>();
                for (String header : headers) {
                    for (Map.Entry<String, Object> entry : rowMap.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        // A null value is written as an empty cell.
                        value = null == value ? "" : translate(String.valueOf(value));
                        if (key.equals(header)) {
                            rowList.add(value);
                        }            
                    }
                }
                
                poiWriter.addRow(rowList);
                
            }
            // The workbook reaches disk only here, after all rows have been added.
            poiWriter.export();
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: poiWriter error {}", e.getMessage());
            throw new IllegalStateException("poiWriter error", e);
        }
    }
    
    //处理excel公式注入；前缀增加\t
    private String translate(String value) {
        // Adds a tab prefix when the NFKC-normalised value starts with a character that is neither
        // CJK nor a word character, so "=1+1" is written as "\t=1+1". "--" and values starting
        // with "[" are returned as they are. The original text is returned, not the normalised
        // one.
        if (null == value || value.equals("--") || value.startsWith("[")) {
            return value;
        } else {
            Pattern patten = Pattern.compile("^[^\\u4E00-\\u9FA5\\w]+");
            String inputValue=Normalizer.normalize(value, Normalizer.Form.NFKC);
            if (patten.matcher(inputValue).find()) {
                return "\t" + value;
            }
            return value;
        }
    }
}

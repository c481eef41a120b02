/*
 * Writes report rows to a UTF-8 CSV file, keeping only rows whose province and city cells equal
 * the given ones. exportCsv checks the "city,province" text with checkCity and writes the headers.
 * It then builds each matching row in header order with addRow and tidies its cells with
 * addCellValue before writing it. Which column keys are read depends on the system language.
 */
package com.misara.app.report.util;

import com.huawei.baize.base.math.DigitFloatUtils;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.opencsv.CSVWriter;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class CSVUtils {
    private static final Logger LOGGER = OssLogFactory.getLogger(CSVUtils.class);

    private static final String ZH_CN = "zh_CN";

    /**
     * Read once at class load, so later language changes do not affect exports.
     */
    private static final String ENV_LAN = SysEnvironment.getLanguage();

    private static final int CITY_PROVINCE_INFO_LENGTH_MIN = 2;


    private CSVUtils() {
    }

    /**
     * 将与指定地市、省份匹配的行导出到CSV文件
     *
     * @param cityAndProvinceInfoSet 以逗号分隔的地市和省份
     * @param file                   导出文件路径
     * @param hisDataMap             行数据
     * @param headers                表头
     */
    public static void exportCsv(String cityAndProvinceInfoSet, String file, List<Map<String, Object>> hisDataMap,
        List<String> headers) {

        // Null or empty data returns before the file is opened, so no file is created.
        if (CollectionUtils.isEmpty(hisDataMap)) {
            LOGGER.error("get rsp data is null.");
            return;
        }
        // Element 0 is the city and element 1 the province; extra parts are ignored. Example:
        // "CityA,ProvA" keeps rows with city CityA and province ProvA.
        String[] cityAndProvinceInfo = cityAndProvinceInfoSet == null ? new String[0]
            : cityAndProvinceInfoSet.split(",");

        if (!checkCity(cityAndProvinceInfoSet, cityAndProvinceInfo)) {
            return;
        }

        // An IOException is logged, not rethrown; rows already written stay in the file.
        try (CSVWriter write = new CSVWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(file)), "UTF-8"))) {
            if (!headers.isEmpty()) {
                write.writeNext(headers.toArray(new String[0]));
            }

            String cityName = cityAndProvinceInfo[0];
            String provinceName = cityAndProvinceInfo[1];

            for (Map<String, Object> rowMap : hisDataMap) {
                LOGGER.error("rowMap is {}", JsonUtil.toJson(rowMap));
                Object curRowProvinceName;
                Object curRowCityName;
                // Under zh_CN the keys are the escaped literals below; otherwise the English names
                // Province and City.
                if (ZH_CN.equals(ENV_LAN)) {
                    curRowProvinceName = rowMap.get("\u7701\u4efd");
                    curRowCityName = rowMap.get("\u5730\u5e02");
                } else {
                    curRowProvinceName = rowMap.get("Province");
                    curRowCityName = rowMap.get("City");
                }

                //当前行是相关行时，才需要进行行添加到文件中

                if (provinceName.equals(curRowProvinceName) && cityName.equals(curRowCityName)) {
                    List<Object> rowList = new ArrayList<>(headers.size());
                    addRow(headers, rowMap, rowList);

                    List<String> tempList = new ArrayList<>();
                    addCellValue(rowList, tempList);
                    LOGGER.error("CSVUtils tempList   is {}", JsonUtil.toJson(tempList));
                    write.writeNext(tempList.toArray(new String[0]));
                    // Each matching row is flushed as soon as it is written.
                    write.flush();
                }

            }


        } catch (IOException e) {
            LOGGER.error("CSVUtils exportCsv writeRecord error");
        }
    }

    private static boolean checkCity(String cityAndProvinceInfoSet, String[] cityAndProvinceInfo) {
        if (cityAndProvinceInfoSet == null) {
            return false;
        }
        // Fewer than two parts, or the text "null" in either position, is rejected.
        if (cityAndProvinceInfo.length < CITY_PROVINCE_INFO_LENGTH_MIN || "null".equals(cityAndProvinceInfo[0])
            || "null".equals(cityAndProvinceInfo[1])) {
            LOGGER.error("least one value in the city and province is empty ");
            return false;
        }

        return true;
    }

    private static void addCellValue(List<Object> rowList, List<String> tempList) {
        for (Object temp : rowList) {
            String cellValue = temp.toString();

            // Example: "80GE" becomes "80" if isReal accepts "80", and "12%" becomes "12" if it
            // accepts "12"; otherwise the text is kept as is before translate.
            if (StringUtils.isNoneEmpty(cellValue) && (cellValue.endsWith("GE") || cellValue.endsWith("%"))) {
                if (DigitFloatUtils.isReal(cellValue.split("GE")[0])) {
                    cellValue = cellValue.split("GE")[0];
                }
                if (DigitFloatUtils.isReal(cellValue.split("%")[0])) {
                    cellValue = cellValue.split("%")[0];
                }
            }

            tempList.add(ExportReportFileUtils.translate(cellValue));
        }
    }

    /**
     * 将查询出来的关键指标记录集融如指定报表模板的列
     *
     * @param headers 标题
     * @param rowMap  行
     * @param rowList 行记录
     */
    private static void addRow(List<String> headers, Map<String, Object> rowMap, List<Object> rowList) {
        // Cells follow header order, not map order. A header missing from the row adds a two-space
        // cell, so later cells keep their columns. Null, empty or backslash-zero values become two spaces.
        for (String header : headers) {
            if (!rowMap.containsKey(header)) {
                rowList.add("  ");
            }
            // Every entry is scanned for each header, and a header listed twice yields two cells.
            for (Map.Entry<String, Object> entry : rowMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if ((null == value) || ("".equals(String.valueOf(value))) || ("\\0".equals(String.valueOf(value)))) {
                    value = "  ";
                }
                if (key.equals(header)) {
                    rowList.add(value);
                }
            }
        }
    }

}

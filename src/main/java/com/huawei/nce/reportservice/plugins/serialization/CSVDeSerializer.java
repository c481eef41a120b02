/*
 * Turns batches of report rows into pipe-delimited CSV files and zips the export directory when
 * done. Each row's province and city decide which file it goes to. init must run first to set the
 * directory, headers and column keys. write may then be called many times: each call looks up
 * province and city codes, groups formatted rows by file name and writes them to their files.
 * close zips the directory. csvWriterMap persists across write calls and records which files
 * already have their header row.
 */
package com.huawei.nce.reportservice.plugins.serialization;

import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.plugins.util.GroupReportI18nUtil;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.ZipUtils;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.impl.NodePropertiesService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CSVDeSerializer implements DeSerializer {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(CSVDeSerializer.class);

    private static final char CVS_DATA_SPLIT = '|';

    /**
     * A value equal to one of these doubles is written as "--". List.contains compares with
     * equals, so only Double values can match.
     */
    private static final List<Double> INVALID_VALUE =
            Arrays.asList(-1879048191D, -1879048190D, -1879048189D, -1879048188D, -1879048187D, -1879048192D);

    private static final String SHOW_INVALID_VALUE = "--";

    private static final String ZIP_FILE_SUFFIX = ".zip";

    /**
     * Alias entries 0 and 1 are the province and city name keys, so metric columns start at this
     * index.
     */
    private static final int ALIA_START_INDEX = 2;

    /**
     * Directory that receives the CSV files; close zips it to the same path with ".zip" appended.
     */
    private String zipDirName;

    private List<String> headers;

    private List<String> alias;

    /**
     * Supplies the start time for the date column and the inputs for each file name.
     */
    private ExportBO exportParam;

    //<文件名, csvWriter>
    private Map<String, CSVPrinter> csvWriterMap = new HashMap<>();

    public CSVDeSerializer(ExportBO exportParam) {
        this.exportParam = exportParam;
    }

    /**
     * 初始化导出目录、表头以及数据别名
     **/
    @Override
    public void init(String fileName, List<String> headerList, List<String> aliaList) {
        this.zipDirName = fileName;
        // Headers pass through the i18n formatter; only the first printer created for each file
        // writes them, as its header row.
        this.headers = GroupReportI18nUtil.formatCVSExportHeaders(headerList);
        this.alias = aliaList;
    }

    /**
     * 将数据按导出文件分组写至csv文件中
     */
    @Override
    public void write(List<Map<String, Object>> list) {
        // The result is null only when list is null; an empty list gives an empty map, so nothing
        // is written.
        Map<String, List<List<Object>>> csvFileData = getCVSExportData(list);
        if (csvFileData == null) {
            LOGGER.error("[ERROR]: Group export csv data format filed");
            return;
        }
        for (Map.Entry<String, List<List<Object>>> entry : csvFileData.entrySet()) {
            // Keys are file names relative to zipDirName, so every file lands inside the directory
            // that close zips.
            String fileName = zipDirName + File.separator + entry.getKey();
            List<List<Object>> cityData = entry.getValue();
            CSVPrinter write = csvWriterMap.get(fileName);
            // A new writer is opened on every call. Without options, Files.newBufferedWriter
            // creates or truncates the file, so the first batch for a path starts it fresh, while
            // later batches use APPEND to keep earlier rows. Closing the writer at the end of the
            // try flushes the batch.
            try (BufferedWriter out = write == null
                    ? Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8)
                    : Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                // The header row is written only when a path is first seen in csvWriterMap; later
                // batches append to the same file.
                if (write == null) {
                    CSVFormat format = CSVFormat.DEFAULT.withHeader(headers.toArray(new String[] {}))
                            .withDelimiter(CVS_DATA_SPLIT);
                    write = new CSVPrinter(out, format);
                    csvWriterMap.put(fileName, write);
                } else {
                    // Later batches use a format without a header, so each file gets its header
                    // row only once.
                    write = new CSVPrinter(out, CSVFormat.DEFAULT.withDelimiter(CVS_DATA_SPLIT));
                }
                for (List<Object> row : cityData) {
                    // Each cell is turned into a string first, so a null cell becomes "null"
                    // before translation.
                    write.printRecord(
                            row.stream().map(item -> ExportReportFileUtils.translate(String.valueOf(item))).toArray());
                }
            } catch (IOException e) {
                LOGGER.error("[ERROR]: Group export csv file filed, file is: {}", fileName);
                // The unchecked exception ends the loop, so groups after the failing file are not
                // written in this call.
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * 数据导出完毕 清空csvWriterMap 所有文件进行压缩存放
     **/
    @Override
    public void close() {
        csvWriterMap.clear();
        // Meant to run after the last write; the zip holds whatever files the directory contains
        // at that point.
        ZipUtils.zip(zipDirName, zipDirName + ZIP_FILE_SUFFIX);
    }

    /**
     * 格式化数据并按导出文件名分组
     */
    private Map<String, List<List<Object>>> getCVSExportData(List<Map<String, Object>> dataList) {
        if (dataList == null) {
            return null;
        }
        // The start time is treated as epoch milliseconds and formatted as an eight-digit
        // year-month-day string in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String time = format.format(Long.valueOf(exportParam.getStartTime()));
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        //map: <导出文件名, 数据list>
        Map<String, List<List<Object>>> cvsExportData = new HashMap<>();
        // These caches live for a single call and spare repeated code lookups for rows of the same
        // province or city.
        Map<String, ProvinceCode> provinceCash = new HashMap<>();
        // Cities are cached by province name and city name together.
        Map<String, CityCode> cityCash = new HashMap<>();

        for (Map<String, Object> row : dataList) {
            String provinceName = String.valueOf(row.get(alias.get(0)));
            String cityName = String.valueOf(row.get(alias.get(1)));
            ProvinceCode province = provinceCash.get(provinceName);
            if (province == null) {
                province = ProvinceCityNodeMgr.getProvinceCode(provinceName, provincesCitiesCode);
                provinceCash.put(provinceName, province);
            }
            // Province "A" and city "B" give the key "A|B", so equal city names in different
            // provinces stay apart.
            String cityKey = provinceName + CVS_DATA_SPLIT + cityName;
            CityCode city = cityCash.get(cityKey);
            if (city == null) {
                city = ProvinceCityNodeMgr.getCityCode(provinceName, cityName, provincesCitiesCode);
                cityCash.put(cityKey, city);
            }
            // Rows whose province or city cannot be resolved are dropped without logging.
            if (province == null || city == null) {
                continue;
            }
            //获取导出文件名
            String fileName = GroupReportI18nUtil.getCSVExportFileName(exportParam, province, city, time);
            //创建导出文件信息
            List<List<Object>> cityFileData = cvsExportData.get(fileName);
            // Rows keep their input order within each file.
            if (cityFileData == null) {
                cityFileData = new ArrayList<>();
                cvsExportData.put(fileName, cityFileData);
            }

            //初始化行数据: [time, provinceName, provinceCode, cityName, cityCode, a, b, c, d, e...]
            List<Object> rowData = formatRowData(row, province, city, time);
            //本行数据写入
            cityFileData.add(rowData);
        }
        return cvsExportData;
    }

    /**
     * Builds the five fixed leading columns, then one string for each remaining alias. A Double or
     * Float is formatted with two decimals, so 12.3 becomes "12.30". Any other value goes through
     * String.valueOf.
     */
    private List<Object> formatRowData(Map<String, Object> row, ProvinceCode province, CityCode city, String time) {
        List<Object> rowData = new ArrayList<>();
        //获取省份信息
        rowData.add(time);
        rowData.add(row.get(alias.get(0)));
        rowData.add(province.getProvinceCode());
        //获取城市信息
        rowData.add(row.get(alias.get(1)));
        rowData.add(city.getCityCode());
        DecimalFormat df = new DecimalFormat("0.00");
        //获取其余数据
        for (int i = ALIA_START_INDEX; i < alias.size(); i++) {
            Object value = row.get(alias.get(i));
            // The replacement is a String, so the float check below leaves "--" as it is.
            if (value == null || "".equals(value) || INVALID_VALUE.contains(value)) {
                value = SHOW_INVALID_VALUE;
            }
            //如果是浮点类型，保留小数点后2位
            if (value instanceof Double || value instanceof Float) {
                value = df.format(value);
            }
            rowData.add(String.valueOf(value));
        }
        return rowData;
    }
}

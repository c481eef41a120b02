/*
 * Splits exported report query results into pipe-separated CSV files, one for each province and
 * city pair found in the data. A caller first fills the handler through its setters (template,
 * query condition, data list, download service, zip subdirectory, name map). createCsvFiles then
 * validates these fields and collects distinct province and city names from each object's
 * properties. It also inserts code columns into nameMap, and for each accepted pair it builds a
 * file name, filters the records and appends them to that file. Province and city codes come from
 * substring matches against NodePropertiesService's node code lists. Two static helpers write an
 * empty zip archive when the export directory holds no files.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.inf.IExportReportHandler;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.model.group.GroupReportModel;
import com.misara.app.report.util.GroupReportCsvHeader;
import com.misara.app.report.util.GroupReportUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.util.Assert;

/**
 * 集团网管导出
 */
public class ExportCommonGroupReportHandler implements IExportReportHandler {
    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(ExportCommonGroupReportHandler.class);

    /**
     * Daily file name pattern for MessageFormat: {0} period code, {1} province code, {2} city
     * code, {3} formatted start time, {4} report dimension; the {5} city suffix argument is passed
     * but has no slot here.
     */
    private static final String GROUPREPORT_BATCH_EXPORT_FILE_NAME_FORMAT =
            "PTN_NRTM_{4}_{1}_{2}_HW_{0}_{3}_P01_END";

    /**
     * Hourly file name pattern; it adds {5}, which is the part of the city code after '_', or "1"
     * when the code has no '_'.
     */
    private static final String GROUPREPORTHOUR_BATCH_EXPORT_FILE_NAME_FORMAT =
            "PTN_NRTM_{4}_{1}_{2}_HW_{5}_{0}_{3}_P01_END";

    /**
     * Source of the report id, period label, export file type, and the first export content's
     * query condition and column name map.
     */
    private ExportReportTemplate exportReportTemplate;

    /**
     * Full query results that are filtered once per province and city pair. The filtered results
     * reuse the same ObjectInfo instances, so addField's property writes also land in these
     * objects.
     */
    private List<QueryResultDto> allDataList = new ArrayList<>();

    /**
     * Distinct city names in first-seen order, filled by getCityNames; an object with no city
     * property adds the string "null".
     */
    private List<String> cityNames = new ArrayList<>();

    /**
     * Distinct province names in first-seen order, filled by getProvinceNames; an absent property
     * becomes the string "null".
     */
    private List<String> provinceNames = new ArrayList<>();

    /**
     * init inserts province and city code columns at indexes 2 and 4. getRecordString builds its
     * columns from the template's own name map, not from this list.
     */
    private List<Map<String, String>> nameMap = new ArrayList<>();

    private ExportReportDownLoadService exportReportDownLoadService;

    private QueryConditionDto queryConditionDto;

    /**
     * Subdirectory under the download service's export root where every CSV file of this export is
     * written.
     */
    private String zipDir;

    @Override
    public boolean createCsvFiles() {
        try {
            if (!checkParam()) {
                LOGGER.error("[Error Info] create csv file failed due to export param error");
                return false;
            }

            // Must run before the loops, because provinceNames and cityNames are empty until init
            // collects them from allDataList.
            init();
            // 通过省份名和城市名得到导出的数据
            for (String provinceName : provinceNames) {
                for (String cityName : cityNames) {
                    // 如果当前数据其省份不包含该城市，则排除掉
                    if (!NodePropertiesService.isContainCity(true, provinceName, cityName)) {
                        LOGGER.error(
                                "[Error Info] provinceName or cityName is empty or province:{} not contain city:{}",
                                provinceName,
                                cityName);
                        // A rejected pair produces no file and no error result; the loop simply
                        // moves on.
                        continue;
                    }
                    LOGGER.info("begin create csv file, province name:{}, city name:{}",
                            provinceName,
                            cityName);
                    // The name depends only on the pair and the template, so all of a pair's
                    // records go into one file.
                    String csvFileName = getFormatFileName(provinceName, cityName);
                    List<QueryResultDto> filteredDataList =
                            filterResultByProvinceNameAndCityName(provinceName, cityName);
                    createCsvFile(csvFileName, filteredDataList);
                    LOGGER.info("end create csv file");
                }
            }
        } catch (IOException e) {
            LOGGER.error("[Error Info] create group report csv file failed");
            return false;
        }

        return true;
    }

    /**
     * Opens the file in append mode, so an existing file keeps its content and gains only new
     * rows, with no second BOM or header. addField runs before writing and stores TIME, CITY_CODE
     * and PROVINCE_CODE into each object's properties.
     */
    public void createCsvFile(String fileName, List<QueryResultDto> dataList) throws IOException {
        // 创建导出文件
        File file = new File(fileName);
        // 用于标识是否创建了新文件
        boolean isNewFile = file.createNewFile();
        // 添加省份代码、城市代码、时间字段
        addField(dataList);

        // 创建执行io流
        try {
            // The append flag keeps earlier rows when createNewFile found the file already
            // present.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                    OutputStreamWriter os = new OutputStreamWriter(fileOutputStream, "UTF-8");
                    BufferedWriter fileWriter = new BufferedWriter(os)) {
                if (isNewFile) {
                    // The UTF-8 byte order mark goes straight to the raw stream. This is safe
                    // because nothing has been written to the buffered writer yet, so the mark
                    // comes first in the file, ahead of the header.
                    byte[] uft8bom = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
                    fileOutputStream.write(uft8bom);
                    writeCsvHeader(fileWriter);
                }
                // Each row is written with a line separator in front of it, so the header line
                // needs no trailing newline.
                writeCsvData(fileWriter, dataList);
            }
        } catch (IOException e) {
            // Write failures are logged and passed on, so createCsvFiles returns false. An
            // IOException from createNewFile above is not caught here and also makes it return false.
            LOGGER.error("[Error Info] create csv file failed due to IOException");
            throw e;
        } catch (ServiceException e) {
            LOGGER.error("[Error Info] create csv file failed due to ServiceException");
            throw new IOException(e);
        }
    }

    /**
     * Joins the report's header cells with '|' and no trailing separator or newline; for example,
     * cells A, B, C become "A|B|C". Each cell is passed through ExportReportFileUtils.translate
     * first.
     */
    public void writeCsvHeader(BufferedWriter fileWriter) throws IOException {
        List<String> header = GroupReportCsvHeader.getGroupReportCsvHeader(exportReportTemplate
                .getReportID());
        LOGGER.info("csv header size:{}", header.size());

        int index = 0;
        int length = header.size();

        for (String headerString : header) {
            headerString = ExportReportFileUtils.translate(headerString);
            // Only the last cell goes without a '|' after it.
            if (index < length - 1) {
                fileWriter.write(headerString + "|");
            } else {
                fileWriter.write(headerString);
            }
            index++;
        }

        fileWriter.flush();
    }

    /**
     * Writes one line per ObjectInfo in each result and flushes after every row. Results with no
     * objects, and records whose text comes back empty, add nothing to the file.
     */
    public void writeCsvData(BufferedWriter fileWriter, List<QueryResultDto> resultList)
            throws IOException, ServiceException {

        if (CollectionUtils.isEmpty(resultList)) {
            return;
        }

        for (QueryResultDto result : resultList) {
            // 获取当前结果的全部对象数据
            List<ObjectInfo> dataList = result.getData();
            if (CollectionUtils.isEmpty(dataList)) {
                continue;
            }
            for (ObjectInfo data : dataList) {
                // 生成每一行的数据
                String recordString = getRecordString(data, result);
                if (!StringUtils.isEmpty(recordString)) {
                    fileWriter.write(System.lineSeparator());
                    fileWriter.write(ExportReportFileUtils.translate(recordString));
                    fileWriter.flush();
                }
            }
        }
    }

    /**
     * Builds one row from the first export content's name map. An entry with only i_id reads an
     * indicator, and an entry with only p_id reads a property. An entry with both ids adds no
     * column, because neither branch applies. Missing values become the string "null", which
     * toString later blanks. An empty name map or an entry with neither id discards the whole row
     * by returning "".
     */
    private String getRecordString(ObjectInfo objectInfo, QueryResultDto result)
            throws ServiceException {
        SingleReportTemplate template =
                exportReportTemplate.getExportReportContents().get(0).getSingleReportTemplate();
        List<Map<String, String>> nameMapList = template.getNameMap();
        if (CollectionUtils.isEmpty(nameMapList)) {
            LOGGER.error("[Error Info]nameMap is empty");
            return "";
        }

        List<String> recordString = new LinkedList<String>();
        for (Map<String, String> nameMap : nameMapList) {
            // 获取当前name key值对应的p_id
            String pId = nameMap.get("p_id");
            // 获取当前name值对应的i_id
            String iId = nameMap.get("i_id");
            // An empty string here makes writeCsvData skip the row entirely.
            boolean noIdFlag = StringUtils.isEmpty(pId) && StringUtils.isEmpty(iId);
            if (noIdFlag) {
                LOGGER.error("[Error Info]p_id and i_id are empty");
                return "";
            }

            if (StringUtils.isEmpty(pId)) {
                Object iData = objectInfo.getIndicators()
                        .get(iId);
                recordString.add(String.valueOf(iData));
                continue;
            }

            if (StringUtils.isEmpty(iId)) {
                Object pData = objectInfo.getProperties()
                        .get(pId);
                recordString.add(String.valueOf(pData));
            }

        }
        // 补充时间、省份代码、地市代码后，将当前记录元素集以'|'连接为一行数据
        addFiled(result, recordString);
        return toString(recordString);
    }

    /**
     * Inserts the time at index 0, then derives codes from the shifted list. The province name,
     * now at index 1, gets its code inserted at 2, and the city name, now at 3, gets its code at
     * 4. For example, [P, C, v] becomes [T, P, pc, C, cc, v]. This requires the first two name map
     * columns to be province name and city name, and at least two columns overall, or get(3)
     * throws IndexOutOfBoundsException.
     */
    private void addFiled(QueryResultDto result, List<String> recordString) {
        long time = result.getTime();
        Date date = new Date(time);
        SimpleDateFormat sdf;
        // The row time follows the query condition's period: "d" gives a day stamp, and any other
        // value gives a day-and-hour stamp. The file name takes its format from the template's
        // period label instead.
        if ("d".equals(queryConditionDto.getPeriod())) {
            sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        } else {
            sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        }

        recordString.add(0, sdf.format(date));
        recordString.add(2, getCodeOfProvince(recordString.get(1)));
        recordString.add(4, getCodeOfCity(recordString.get(3)));
    }

    /**
     * Normalises each cell and joins the cells with '|'. The literal "null" in any letter case
     * becomes empty. Cells that are not pure digits go through Java unescaping, so an escaped tab
     * sequence becomes a real tab. Values such as "1.5" or "-3" fail isNumeric but pass through
     * unescaping unchanged.
     */
    private String toString(List<String> strings) {
        if (CollectionUtils.isEmpty(strings)) {
            return "";
        }

        int index = 0;
        int length = strings.size();
        StringBuffer sb = new StringBuffer();
        for (String s : strings) {
            // 头模板中的指标，不存在值的直接置为空字符串
            if ("null".equalsIgnoreCase(s)) {
                s = "";
            }
            // 非数字内容做Java转义字符的反转义
            if (!StringUtils.isEmpty(s) && !StringUtils.isNumeric(s)) {
                s = StringEscapeUtils.unescapeJava(s);
            }
            // 预防单条数据中出现换行，与行分隔符冲突
            if (s.indexOf(System.lineSeparator()) != -1) {
                // Only the platform separator is replaced, by the four characters backslash, r,
                // backslash, n. On a platform whose separator is "\r\n", a lone "\n" is left in
                // place.
                s = s.replaceAll(System.lineSeparator(), "\\\\r\\\\n");
            }
            if (index < length - 1) {
                sb.append(s).append('|');
            } else {
                sb.append(s);
            }
            index++;
        }
        return sb.toString();
    }

    /**
     * Looks up the province and city property keys for the query's resource type and stores the
     * derived codes and the slice time in each object's properties. A resource type missing from
     * ProvinceCityCodeFactory yields null, and the first object then throws NullPointerException,
     * which createCsvFiles does not catch.
     */
    private void addField(List<QueryResultDto> dataList) {
        QueryConditionDto queryConditionDto = exportReportTemplate.getExportReportContents()
                .get(0)
                .getSingleReportTemplate()
                .getQueryCondition();
        String resTypeId = queryConditionDto.getResTypeId();
        ProvinceCityCode provinceCityCode =
                ProvinceCityCodeFactory.getProvincesCitiesCode(resTypeId);

        for (QueryResultDto queryResultDto : dataList) {
            List<ObjectInfo> objectInfos = queryResultDto.getData();
            if (CollectionUtils.isEmpty(objectInfos)) {
                continue;
            }
            for (ObjectInfo obj : objectInfos) {
                String provinceName = String.valueOf(obj.getProperties()
                        .get(provinceCityCode.getProvinceCode()));
                String cityName =
                        String.valueOf(obj.getProperties().get(provinceCityCode.getCityCode()));
                String cityCode = getCodeOfCity(cityName);
                String provinceCode = getCodeOfProvince(provinceName);

                obj.getProperties()
                        .put("TIME", queryResultDto.getTime());
                obj.getProperties()
                        .put("CITY_CODE", cityCode);
                obj.getProperties()
                        .put("PROVINCE_CODE", provinceCode);
            }
        }
    }

    /**
     * Returns the code of the first listed province whose name occurs inside the given name, so
     * list order decides overlapping matches. Returns "" when the list is null or nothing matches;
     * a null provinceName throws.
     */
    public String getCodeOfProvince(String provinceName) {
        List<ProvinceCode> provinceCodes = NodePropertiesService.getNodeCode()
                .getProvinces();
        if (provinceCodes == null) {
            return "";
        }

        for (ProvinceCode provinceCode : provinceCodes) {
            boolean isEqual = provinceName.contains(provinceCode.getProvinceName());
            if (isEqual) {
                return provinceCode.getProvinceCode();
            }
        }
        return "";
    }

    /**
     * Same substring matching for cities. A returned code may carry a '_' suffix, which
     * getFormatFileName splits off.
     */
    public String getCodeOfCity(String cityName) {
        List<CityCode> cityCodes = NodePropertiesService.getNodeCode()
                .getCities();
        if (cityCodes == null) {
            return "";
        }
        for (CityCode cityCode : cityCodes) {
            boolean isEqual = cityName.contains(cityCode.getCityName());
            if (isEqual) {
                return cityCode.getCityCode();
            }
        }
        return "";
    }

    /**
     * Builds the full path exportRoot/zipDir/name.exportFileType. The period code chooses the
     * pattern, and getPeriodCode yields only H or D.
     */
    private String getFormatFileName(String provinceName, String cityName) {
        String format = "";
        String periodCode = getPeriodCode();
        String time = getFormatTimeString();
        if ("H".equals(periodCode)) {
            format = GROUPREPORTHOUR_BATCH_EXPORT_FILE_NAME_FORMAT;
        } else if ("D".equals(periodCode)) {
            format = GROUPREPORT_BATCH_EXPORT_FILE_NAME_FORMAT;
        } else {
            LOGGER.error("[Error Info] periodCode not support");
        }

        String reportName = "";
        String cCode = getCodeOfCity(cityName);
        String pCode = getCodeOfProvince(provinceName);
        GroupReportModel reportModel = GroupReportUtils.getGroupReportModel(exportReportTemplate
                .getReportID());
        // A code such as "AB_2" gives city code "AB" and suffix "2". Any part after a second '_'
        // is dropped, and the daily pattern ignores the suffix altogether.
        if (cCode != null && cCode.contains("_")) {
            String citySuffix = cCode.split("_")[1];
            cCode = cCode.split("_")[0];
            reportName = MessageFormat.format(format,
                    periodCode,
                    pCode,
                    cCode,
                    time,
                    reportModel.getDimension(),
                    citySuffix);
        } else {
            reportName = MessageFormat.format(format,
                    periodCode,
                    pCode,
                    cCode,
                    time,
                    reportModel.getDimension(),
                    "1");
        }

        LOGGER.info("csv filename is {}", reportName);
        // The root directory comes from the download service, which therefore must be set before
        // createCsvFiles runs.
        String rootDir = exportReportDownLoadService.getExportDir();
        return rootDir + File.separator + zipDir + File.separator + reportName + "."
                + exportReportTemplate.getExportFileType();
    }

    /**
     * Formats the query's start time, dateFrom in epoch milliseconds, with the pattern chosen by
     * the template's period label.
     */
    private String getFormatTimeString() {
        return getDataFormat().format(new Date(queryConditionDto.getDateFrom()));
    }

    private DateFormat getDataFormat() {
        String formatPattern = getDataFormatPattern();
        return new SimpleDateFormat(formatPattern, Locale.US);

    }

    /**
     * Uses the same label rules as getPeriodCode, so an unknown label gets the hourly pattern and
     * the hourly file name pattern together.
     */
    private String getDataFormatPattern() {
        String periodLabel = exportReportTemplate.getPeriodLabel();
        if ("每小时".equals(periodLabel) || "Hour".equals(periodLabel)) {
            return "yyyyMMddHH";
        }
        if ("每天".equals(periodLabel) || "Daily".equals(periodLabel)) {
            return "yyyyMMdd";
        }
        return "yyyyMMddHH";
    }

    private String getPeriodCode() {
        String periodLabel = exportReportTemplate.getPeriodLabel();
        // Both Chinese and English labels are recognised; an unknown label gives H.
        if ("每小时".equals(periodLabel) || "Hour".equals(periodLabel)) {
            return "H";
        }
        if ("每天".equals(periodLabel) || "Daily".equals(periodLabel)) {
            return "D";
        }
        return "H";
    }

    /**
     * Collects the province and city names into the fields, then extends nameMap; both name lists
     * must be filled before the pair loop in createCsvFiles.
     */
    private void init() {
        // 获取导出的数据中全部省份名集合
        getProvinceNames();
        // 获取导出的数据中全部城市名集合
        getCityNames();
        addNameMap();
    }

    private void addNameMap() {
        addProvinceCodeMap();
        addCityCodeMap();
    }

    /**
     * Inserting at index 2 requires nameMap to hold at least two entries beforehand, which the
     * default empty list does not. Otherwise List.add throws IndexOutOfBoundsException, and
     * createCsvFiles does not catch it.
     */
    private void addProvinceCodeMap() {
        Map<String, String> provinceCodeMap = new LinkedHashMap<>();
        provinceCodeMap.put("restypid", queryConditionDto.getResTypeId());
        provinceCodeMap.put("p_id", "province_code");
        provinceCodeMap.put("name", "省份代码");
        provinceCodeMap.put("index", "");
        nameMap.add(2, provinceCodeMap);
    }

    private void addCityCodeMap() {
        Map<String, String> cityCodeMap = new LinkedHashMap<>();
        cityCodeMap.put("restypid", queryConditionDto.getResTypeId());
        cityCodeMap.put("p_id", "city_code");
        cityCodeMap.put("name", "地市代码");
        cityCodeMap.put("index", "");
        // At this point index 4 requires at least four entries, that is, three before init ran.
        // This matches the position of the city code that addFiled puts into each row.
        nameMap.add(4, cityCodeMap);
    }

    /**
     * Spring's Assert.notNull throws IllegalArgumentException carrying the given message, and the
     * message is logged. The download service, zipDir and nameMap are not checked here.
     */
    private boolean checkParam() {
        try {
            Assert.notNull(exportReportTemplate, "[Error Info] param error: exportReportTemplate is null");
            Assert.notNull(queryConditionDto, "[Error Info] param error: queryConditionDto is null");
            Assert.notNull(allDataList, "[Error Info] param error: allDataList is null");
            // 没有异常说明参数均不为空
            return true;
        } catch (IllegalArgumentException e) {
            LOGGER.error(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean checkParams(Object params) {
        return false;
    }

    @Override
    public List<String> getProvinceNames() {
        if (allDataList == null) {
            return Collections.<String>emptyList();
        }
        // 获取查询条件信息，主要是用于后面查询对象的省份属性和对应的地市属性
        QueryConditionDto queryConditionDto = exportReportTemplate.getExportReportContents()
                .get(0)
                .getSingleReportTemplate()
                .getQueryCondition();
        String resTypeId = queryConditionDto.getResTypeId();
        ProvinceCityCode provinceCityCode =
                ProvinceCityCodeFactory.getProvincesCitiesCode(resTypeId);
        String provinceName = null;
        for (QueryResultDto result : allDataList) {
            List<ObjectInfo> objectInfos = result.getData();
            if (CollectionUtils.isEmpty(objectInfos)) {
                continue;
            }
            for (ObjectInfo objInfo : objectInfos) {
                // 从对象中获取省份名
                provinceName = String.valueOf(objInfo.getProperties()
                        .get(provinceCityCode.getProvinceCode()));
                if (!provinceNames.contains(provinceName)) {
                    provinceNames.add(provinceName);
                }
            }
        }
        LOGGER.info("province name list size:{}", provinceNames.size());
        return provinceNames;
    }

    /**
     * 获取导出数据对象的属性信息的全部地市名
     *
     * @return list
     * @see IExportReportHandler#getCityNames()
     */
    @Override
    public List<String> getCityNames() {
        // Collects city names across all provinces, which is why createCsvFiles must check each
        // pairing with NodePropertiesService.
        if (allDataList == null) {
            return Collections.<String>emptyList();
        }
        // 获取查询条件信息，主要是用于后面查询对象的省份属性和对应的地市属性
        QueryConditionDto queryConditionDto = exportReportTemplate.getExportReportContents()
                .get(0)
                .getSingleReportTemplate()
                .getQueryCondition();
        String resTypeId = queryConditionDto.getResTypeId();
        ProvinceCityCode provinceCityCode =
                ProvinceCityCodeFactory.getProvincesCitiesCode(resTypeId);
        String cityName = null;
        for (QueryResultDto result : allDataList) {
            List<ObjectInfo> objectInfos = result.getData();
            if (CollectionUtils.isEmpty(objectInfos)) {
                continue;
            }

            for (ObjectInfo objInfo : objectInfos) {
                // 从对象中获取地市名
                cityName =
                        String.valueOf(objInfo.getProperties().get(provinceCityCode.getCityCode()));
                if (!cityNames.contains(cityName)) {
                    cityNames.add(cityName);
                }
            }
        }
        LOGGER.info("city name list size:{}", cityNames.size());
        return cityNames;
    }

    /**
     * @param params params
     * @return null
     * @see IExportReportHandler#generateFileName(Object)
     */
    @Override
    public String generateFileName(Object params) {
        return null;
    }

    /**
     * 按省份名和地市名过滤导出数据
     *
     * @param provinceName provinceName
     * @param cityName cityName
     * @return 过滤后的数据
     * @see IExportReportHandler#filterResultByProvinceNameAndCityName(String, String)
     */
    @Override
    public List<QueryResultDto> filterResultByProvinceNameAndCityName(String provinceName,
            String cityName) {
        // Keeps the time-slice structure: each slice with matching objects becomes a new
        // QueryResultDto, and slices with no matches are dropped. The objects themselves are not
        // duplicated.
        if (CollectionUtils.isEmpty(allDataList)) {
            LOGGER.info("no data");
            return Collections.<QueryResultDto>emptyList();
        }
        int size = 0;
        List<QueryResultDto> newDataList = new ArrayList<>();
        // 依赖查询对象类型
        ProvinceCityCode provinceCityCode =
                ProvinceCityCodeFactory.getProvincesCitiesCode(exportReportTemplate);
        for (QueryResultDto queryResultDto : allDataList) {
            List<ObjectInfo> objectInfoList = queryResultDto.getData();
            if (CollectionUtils.isEmpty(objectInfoList)) {
                continue;
            }
            List<ObjectInfo> newObjectInfoList = getObjectInfoList(objectInfoList,
                    provinceCityCode,
                    provinceName,
                    cityName);
            size += newObjectInfoList.size();
            if (CollectionUtils.isEmpty(newObjectInfoList)) {
                continue;
            }
            newDataList.add(createQueryResultDto(newObjectInfoList, queryResultDto));
        }
        LOGGER.info("province({}), city({}) data size:{}",
                provinceName,
                cityName,
                newDataList.size());
        return newDataList;
    }

    /**
     * Keeps matching objects in their original order.
     */
    private List<ObjectInfo> getObjectInfoList(List<ObjectInfo> objectInfoList,
            ProvinceCityCode provinceCityCode, String provinceName, String cityName) {
        List<ObjectInfo> newObjectInfoList = new ArrayList<>();
        for (ObjectInfo obj : objectInfoList) {
            String recordProvinceName = String.valueOf(obj.getProperties()
                    .get(provinceCityCode.getProvinceCode()));
            // Matching is by equality. A filter city "A" does not select records whose city is
            // "AB", so each record appears in one file only.
            if (!recordProvinceName.equals(provinceName)) {
                continue;
            }
            String recordCityName =
                    String.valueOf(obj.getProperties().get(provinceCityCode.getCityCode()));
            if (!recordCityName.equals(cityName)) {
                continue;
            }
            newObjectInfoList.add(obj);
        }
        return newObjectInfoList;
    }

    /**
     * Copies the slice's time, latest date and period, and sets total to the filtered count rather
     * than the source total.
     */
    private QueryResultDto createQueryResultDto(List<ObjectInfo> newObjectInfoList,
            QueryResultDto queryResultDto) {
        QueryResultDto newQueryResultDto = new QueryResultDto();
        newQueryResultDto.setData(newObjectInfoList);
        newQueryResultDto.setTime(queryResultDto.getTime());
        newQueryResultDto.setLatestDate(queryResultDto.getLatestDate());
        newQueryResultDto.setPeriod(queryResultDto.getPeriod());
        newQueryResultDto.setTotal(newObjectInfoList.size());
        return newQueryResultDto;
    }

    /**
     * 空实现
     *
     * @param fileNames fileNames
     * @param params params
     * @see IExportReportHandler#exportReportData(String, Object)
     */
    @Override
    public void exportReportData(String fileNames, Object params) {

    }

    /**
     * <p>Description: 源目录为空时创建空的压缩包</p>
     *
     * @param filePath filePath
     * @param zipFilePath zipFilePath
     * @param exportReportTemplate exportReportTemplate
     * @return 是否处理了空目录
     */
    public static boolean emptyReportCsvZip(String filePath, String zipFilePath,
            ExportReportTemplate exportReportTemplate) {
        //仅针对csv格式的集团报表
        if ("csv".equals(exportReportTemplate.getExportFileType()) &&
                GroupReportUtils.isGroupReport(exportReportTemplate.getReportID())) {
            // Runs only for CSV exports of group reports, and only when the source path exists.
            // Any old zip is deleted first, even when the directory later proves non-empty.
            // Returns true only when the source is a directory with no files; this holds even when
            // writing the empty archive failed.
            File source = new File(filePath);
            if (source.exists()) {
                File target = new File(zipFilePath);
                if (target.exists()) {
                    boolean deleteFlag = target.delete();
                    if (!deleteFlag) {
                        LOGGER.error("[GroupReport][emptyReportFileZip] delete file is failure.");
                    }
                }
                File[] files = source.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read.
                if (files == null) {
                    LOGGER.error("[GroupReport][emptyReportFileZip] source list is invalid.");
                    return false;
                }
                if (source.isDirectory() && files.length == 0) {
                    //创建空压缩包
                    try (OutputStream fos = Files.newOutputStream(Paths.get(zipFilePath));
                         ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {
                        LOGGER.warn("[GroupReport][emptyReportFileZip] zos:{} create empty file zip",
                                zos.toString());
                    } catch (IOException e) {
                        LOGGER.error("[GroupReport][emptyReportFileZip] IOException");
                    }
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Same empty-archive handling without the report-type check or a result. A missing source is
     * only logged.
     */
    public static void packageEmptyCsvFile(String filePath, String zipFilePath) {
        File source = new File(filePath);
        if (source.exists()) {
            File target = new File(zipFilePath);
            if (target.exists()) {
                boolean deleteFlag = target.delete();
                if (!deleteFlag) {
                    LOGGER.error("[GroupReport][emptyReportFileZip] delete file is failure.");
                }
            }
            File[] files = source.listFiles();
            if (files == null) {
                LOGGER.error("[GroupReport][emptyReportFileZip] source list is invalid.");
                return;
            }
            if (source.isDirectory() && files.length == 0) {
                //创建空压缩包
                try (OutputStream fos = Files.newOutputStream(Paths.get(zipFilePath));
                     ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {
                    LOGGER.warn("[GroupReport][emptyReportFileZip] zos:{} create empty file zip",
                            zos.toString());
                } catch (IOException e) {
                    LOGGER.error("[GroupReport][emptyReportFileZip] IOException");
                }
            }
        } else {
            LOGGER.error("[GroupReport][emptyReportFileZip] File: {} not exist", filePath);
        }
    }


    /**
     * 资源类型与省市属性ID的对应关系
     */
    private final static class ProvinceCityCodeFactory {
        /**
         * One city property key shared by all four mapped resource types.
         */
        private final static String CITY_NODE_ID = "1101";

        /**
         * Maps a resource type id to the property keys under which an object's province and city
         * names are stored.
         */
        private final Map<String, ProvinceCityCode> provinceCityCodeMap = new HashMap<>();

        private ProvinceCityCodeFactory() {
            provinceCityCodeMap.put("2030", new ProvinceCityCode(CITY_NODE_ID, "1213"));
            provinceCityCodeMap.put("1050", new ProvinceCityCode(CITY_NODE_ID, "1100"));
            provinceCityCodeMap.put("2020", new ProvinceCityCode(CITY_NODE_ID, "1100"));
            provinceCityCodeMap.put("5005", new ProvinceCityCode(CITY_NODE_ID, "1100"));
        }

        /**
         * Each lookup builds a fresh factory, so no state is shared between calls.
         */
        private static ProvinceCityCodeFactory getInstatnce() {
            return new ProvinceCityCodeFactory();
        }

        /**
         * Returns null for a resource type missing from the map.
         */
        public static ProvinceCityCode getProvincesCitiesCode(ExportReportTemplate exportReportTemplate) {
            QueryConditionDto queryConditionDto = exportReportTemplate.getExportReportContents()
                    .get(0)
                    .getSingleReportTemplate()
                    .getQueryCondition();
            String resTypeId = queryConditionDto.getResTypeId();
            return getInstatnce().provinceCityCodeMap.get(resTypeId);
        }

        public static ProvinceCityCode getProvincesCitiesCode(String resType) {
            return getInstatnce().provinceCityCodeMap.get(resType);
        }
    }

    /**
     * Despite the field names, both values are property keys for reading names from ObjectInfo
     * properties, not province or city codes.
     */
    private static class ProvinceCityCode {
        private String cityCode;
        private String provinceCode;

        ProvinceCityCode(String cityCode, String provinceCode) {
            this.cityCode = cityCode;
            this.provinceCode = provinceCode;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getProvinceCode() {

            return provinceCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public void setProvinceCode(String provinceCode) {
            this.provinceCode = provinceCode;
        }
    }

    public void setExportReportTemplate(ExportReportTemplate exportReportTemplate) {
        this.exportReportTemplate = exportReportTemplate;
    }

    /**
     * The list is stored as given, and addField writes into the property maps of its objects.
     */
    public void setAllDataList(List<QueryResultDto> allDataList) {
        this.allDataList = allDataList;
    }

    public void setCityNames(List<String> cityNames) {
        this.cityNames = cityNames;
    }

    /**
     * A pre-filled list is kept, and getProvinceNames appends any new names to it.
     */
    public void setProvinceNames(List<String> provinceNames) {
        this.provinceNames = provinceNames;
    }

    /**
     * Must supply at least three entries, with province name and city name first, for init and
     * addFiled to work.
     */
    public void setNameMap(List<Map<String, String>> nameMap) {
        this.nameMap = nameMap;
    }

    public void setExportReportDownLoadService(ExportReportDownLoadService exportReportDownLoadService) {
        this.exportReportDownLoadService = exportReportDownLoadService;
    }

    public void setQueryConditionDto(QueryConditionDto queryConditionDto) {
        this.queryConditionDto = queryConditionDto;
    }

    public void setZipDir(String zipDir) {
        this.zipDir = zipDir;
    }

    public ExportReportTemplate getExportReportTemplate() {
        return exportReportTemplate;
    }

    public List<Map<String, String>> getNameMap() {
        return nameMap;
    }

    public ExportReportDownLoadService getExportReportDownLoadService() {
        return exportReportDownLoadService;
    }

    public QueryConditionDto getQueryConditionDto() {
        return queryConditionDto;
    }

    public String getZipDir() {
        return zipDir;
    }
}

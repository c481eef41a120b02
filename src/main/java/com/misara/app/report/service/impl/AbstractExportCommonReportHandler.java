/*
 * Validates a report-export request, builds a download file name from the template's report name,
 * period label and dates, and then writes one file per report content into an export directory,
 * zipping them when needed. The expected order is checkParams, then generateFileName, then
 * exportReportData with the same name. generateFileName records status 0 for the name, and
 * exportReportData later sets it to 1 on completion or -1 on failure. exportReportDownLoadService
 * must be injected first, and data sources, time adapters and data units are registered into
 * dataSourceService through the setters. Subclasses supply processCommonData and may override
 * getTotalRecords.
 */
package com.misara.app.report.service.impl;

import com.huawei.nce.reportservice.model.CommonDataDto;
import com.huawei.nce.reportservice.model.Data2FileDto;
import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.ExportReportConfigManager;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.Builder;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.ExportFileOpHandler;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.ExportReportUintService;
import com.ralledor.framework.report.service.inf.IExportReportHandler;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.ExportReportParamCheckUtils;
import com.ralledor.framework.report.util.ZipUtils;
import com.misara.app.report.handler.mail.process.DynamicDataProcessor;
import com.misara.app.report.handler.mail.reader.DynamicDataReader;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Base handler for the COMMON, USERDEFINE and USERDEFINEAGG template types. Because the base
 * getTotalRecords returns NO_RECORD, every content takes the empty-file path unless a subclass
 * overrides that method.
 */
public abstract class AbstractExportCommonReportHandler implements IExportReportHandler {
    /**
     * Name-map key holding an indicator id. removeOLAPQuerySpecialCharacter rewrites it, and
     * filterNameMapp reads the same literal to pick the icondition list.
     */
    public static final String INDICATOR_ID_KEY = "i_id";
    public static final String START_ROW = "startRow";
    public static final String LENGTH = "length";

    /**
     * A record count of zero. It is also passed as the page number for empty files, so an empty
     * xls or xlsx file inside a zip directory gets page 0 merged into its name.
     */
    protected static final int NO_RECORD = 0;
    protected static final String DOT = ".";
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AbstractExportCommonReportHandler.class);
    /**
     * Accepted export file types. checkParamTypeInvalid tests membership with List.contains, so
     * the match is case-sensitive and "PDF" is rejected.
     */
    private static final List<String> EXPORT_REPORT_FILE_TYPE = new ArrayList<String>();

    static {
        EXPORT_REPORT_FILE_TYPE.add("csv");
        EXPORT_REPORT_FILE_TYPE.add("pdf");
        EXPORT_REPORT_FILE_TYPE.add("xls");
        EXPORT_REPORT_FILE_TYPE.add("xlsx");
        EXPORT_REPORT_FILE_TYPE.add("html");
    }

    /**
     * Supplies the export root directory and the per-file status map. It must be set before
     * generateFileName or exportReportData runs, or those calls throw NullPointerException.
     */
    protected ExportReportDownLoadService exportReportDownLoadService;
    protected ExportReportConfigManager exportConfigManager = ExportReportConfigManager.getInstance();
    /**
     * Registry of data sources, time adapters and data units, filled by the three setters below.
     * exportReportData later reads data unit configs from it by data source name.
     */
    protected DataSourceService dataSourceService = new DataSourceService();

    public void setDatasourceList(ArrayList<DataSource> dslist) {
        dataSourceService.registDataSource(dslist);
    }

    public void setTimeAdapterList(ArrayList<TimeAdapter> timeAdapterList) {
        dataSourceService.registTimeAdapter(timeAdapterList);
    }

    public void setDataUnitConfig(ArrayList<DataUnitConfig> dataUnitConfig) {
        dataSourceService.registDataUnit(dataUnitConfig);
    }

    /**
     * Returns null when params is not an ExportReportTemplate or when the built name fails
     * isInvalidFileName. A null name from getReportNameByType, caused by an unknown type, counts
     * as blank and is rejected. Only the first content's date range is used.
     */
    public String generateFileName(Object params) {
        ExportReportTemplate exportReportTemplate = null;
        if (params instanceof ExportReportTemplate) {
            exportReportTemplate = (ExportReportTemplate) params;
            String exportTimeStr = ExportReportFileUtils.getReportNameTime();
            // get(0) needs a non-empty content list, which checkParams guarantees. Calling this
            // without that check on an empty list throws.
            String startTimeStr = ExportReportFileUtils
                    .formatDate(exportReportTemplate.getExportReportContents().get(0).getSingleReportTemplate()
                            .getQueryCondition().getDateFrom());
            String endTimeStr = ExportReportFileUtils
                    .formatDate(exportReportTemplate.getExportReportContents().get(0).getSingleReportTemplate()
                            .getQueryCondition().getDateTo());
            String reportsName = exportReportTemplate.getReportsName();
            String periodLabel = exportReportTemplate.getPeriodLabel();

            boolean zipFlag = isZipFile(exportReportTemplate);
            String fileType = exportReportTemplate.getExportFileType();
            // Worked example: pdf gives ".pdf" whatever the zip flag is. csv with the zip flag
            // true gives ".zip". csv with the zip flag false is overwritten below to ".csv".
            String suffix = fileType.equals("pdf") ? (DOT + fileType) : ".zip";

            if (!zipFlag) {
                suffix = DOT + fileType;
            }

            String fileName = getReportNameByType(exportReportTemplate.getType(),
                    startTimeStr,
                    endTimeStr,
                    exportTimeStr,
                    reportsName,
                    periodLabel);

            if (isInvalidFileName(fileName)) {
                return null;
            } else {
                fileName += suffix;
            }
            // Registers the name with status 0. exportReportData later moves it to 1 on completion
            // or -1 on failure, keyed by this exact string.
            exportReportDownLoadService.setFileStatus(fileName, 0);
            return fileName;
        } else {
            LOGGER.error("[Commonerror]: export repost data failed,exportReporParams is not ExportReportTemplate class");
            return null;
        }
    }

    /**
     * Runs the checks in a fixed order: null, name fields, file type and template type, non-empty
     * contents, content names, and finally the pdf query limit. It stops at the first failure with
     * a logged reason. Contents must be non-empty before generateFileName can safely call get(0).
     */
    public boolean checkParams(Object params) {
        LOGGER.warn("[Begin], start check params");
        if (params == null) {
            LOGGER.error("[NULL], params is null ,check failed");
            return false;
        }
        ExportReportTemplate template = null;
        if (params instanceof ExportReportTemplate) {
            template = (ExportReportTemplate) params;
            if (checkParamInvalid(template)) {
                return false;
            }
            if (checkParamTypeInvalid(template)) {
                return false;
            }
            if (template.getExportReportContents() == null || template.getExportReportContents().isEmpty()) {
                LOGGER.warn("[NULL], ExportReportContents is null or empty,check failed");
                return false;
            }
            if (checkContentNameInvalid(template)) {
                return false;
            }
            // The query-count limit applies to pdf exports only. Other types skip it.
            if (template.getExportFileType().equals("pdf")
                    && !ExportReportParamCheckUtils.checkPdfMaxQueryNum(template)) {
                LOGGER.error("[Commonerror]: pdf max query num is invalid,check failed");
                return false;
            }
            LOGGER.warn("[End], end check params");
            return true;
        } else {
            LOGGER.error("[Commonerror]: params is not the ExportReportTemplate,check failed");
            return false;
        }
    }

    /**
     * Returns true when the request is invalid. The three accepted types are exactly the ones
     * getReportNameByType can name, so a passing template always yields a non-null file name.
     */
    private boolean checkParamTypeInvalid(ExportReportTemplate template) {
        if (!EXPORT_REPORT_FILE_TYPE.contains(template.getExportFileType())) {
            LOGGER.error("[Commonerror]: fileType is Invalid,check failed");
            return true;
        }
        if (!"COMMON".equals(template.getType())
                && !"USERDEFINEAGG".equals(template.getType())
                && !"USERDEFINE".equals(template.getType())) {
            LOGGER.error(
                    "[Commonerror]: this handler can't support this type table,check failed,pls update handler:{}",
                    template.getType());

            return true;
        }
        return false;
    }

    /**
     * Returns true if any of the four name-like fields fails the file-name check. The report id is
     * checked after getReportId has trimmed it.
     */
    private boolean checkParamInvalid(ExportReportTemplate template) {
        if (ExportReportFileUtils.isInvalidFileName(template.getReportsName())) {
            LOGGER.error("[Commonerror]: reportsName is Invalid,check failed");
            return true;
        }
        if (ExportReportFileUtils.isInvalidFileName(template.getDsName())) {
            LOGGER.error("[Commonerror]: dsName is Invalid,check failed");
            return true;
        }
        if (ExportReportFileUtils.isInvalidFileName(getReportId(template))) {
            LOGGER.error("[Commonerror]: reportID is invalid,check failed");
            return true;
        }
        if (ExportReportFileUtils.isInvalidFileName(template.getPeriodLabel())) {
            LOGGER.error("[Commonerror]: period label is invalid ,check failed");
            return true;
        }
        return false;
    }

    /**
     * Null contents, null single templates and empty names are skipped, so only names that are
     * actually present must be valid file names.
     */
    private boolean checkContentNameInvalid(ExportReportTemplate template) {
        for (ExportReportContent content : template.getExportReportContents()) {
            SingleReportTemplate single = (content == null) ? null : content.getSingleReportTemplate();
            String name = (single == null) ? null : single.getName();
            if (StringUtils.isNotEmpty(name) && ExportReportFileUtils.isInvalidFileName(name)) {
                LOGGER.error("[Commonerror]: report name is invalid,check failed");
                return true;
            }
        }
        return false;
    }

    /**
     * For dsName "iweb" (any case) with an id containing a colon, only the second segment is kept,
     * so "a:b:c" becomes "b". With that dsName the report id must not be null.
     */
    private String getReportId(ExportReportTemplate template) {
        String reportId = template.getReportID();
        if ("iweb".equalsIgnoreCase(template.getDsName()) && reportId.contains(":")) {
            reportId = reportId.split(":")[1];
        }
        return reportId;
    }

    /**
     * Returns true for null or blank input, for any "..", or for a forbidden character found after
     * NFKC normalization. Normalizing first folds compatibility forms such as the fullwidth
     * solidus into "/", so they are caught too.
     */
    protected boolean isInvalidFileName(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return true;
        }
        if (("".equals(fileName)) || (fileName.contains(".."))) {
            return true;
        }
        String fn = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        // Forbidden characters are / ; * ? " ' < > | and backslash.
        final String forbidenChar = "[/;\\*\\?\"'<>|\\\\]";

        Pattern p = Pattern.compile(forbidenChar);
        Matcher m = p.matcher(fn);
        return m.find();
    }

    /**
     * Field layout by type: COMMON uses name, period, start and export time; USERDEFINE also adds
     * the end time; USERDEFINEAGG drops the period label but keeps both dates. Any other type
     * returns null.
     */
    protected String getReportNameByType(String type, String startTimeStr, String endTimeStr, String exportTimeStr,
            String reportName, String periodLabel) {
        String fileName = null;
        if ("COMMON".equals(type)) {
            fileName = ExportReportFileUtils.mergeStrByUnderline(
                    new String[]{reportName, periodLabel, startTimeStr, exportTimeStr});
        } else if ("USERDEFINE".equals(type)) {
            fileName = ExportReportFileUtils.mergeStrByUnderline(new String[]{reportName,
                    periodLabel, startTimeStr, endTimeStr, exportTimeStr});
        } else if ("USERDEFINEAGG".equals(type)) {
            fileName = ExportReportFileUtils.mergeStrByUnderline(
                    new String[]{reportName, startTimeStr, endTimeStr, exportTimeStr});
        }
        return fileName;
    }

    /**
     * The params are cast without a check, so they must be the checked ExportReportTemplate, and
     * fileName must come from generateFileName. Each content is filtered, measured and then
     * written as an empty file or handed to processCommonData. A content failing processCommonData
     * aborts the whole export.
     */
    public void exportReportData(String fileName, Object exportReporParams) {
        LOGGER.warn("[Begin], begin to exportReportData");
        ExportReportTemplate exportReportTemplate = (ExportReportTemplate) exportReporParams;
        String fileType = exportReportTemplate.getExportFileType();
        boolean zipFlag = isZipFile(exportReportTemplate);
        String zipDir = null;
        // Only non-pdf zip exports use a working directory, named by the file name's prefix. If it
        // cannot be created, the status is already -1 and the export stops.
        if (!fileType.equals("pdf") && zipFlag) {
            zipDir = ExportReportFileUtils.getPreffix(fileName);
            if (checkExists(fileName, zipDir)) {
                return;
            }
        }
        String periodLabel = exportReportTemplate.getPeriodLabel();
        // One unit service is built from the data source's unit configs and shared by all
        // contents.
        ExportReportUintService exportReportUintService = new ExportReportUintService(dataSourceService
                .getDataUnitConfigs(exportReportTemplate.getDsName()));

        for (ExportReportContent oneReportTemplate : exportReportTemplate.getExportReportContents()) {
            SingleReportTemplate oneTemplate = oneReportTemplate.getSingleReportTemplate();
            QueryConditionDto conditionDto = oneTemplate.getQueryCondition();
            // The template is rewritten in place before the name map is built, so filtering and
            // file writing see the sanitized names.
            if (isOLAPRequest(conditionDto)) {
                removeOLAPQuerySpecialCharacter(oneTemplate);
            }

            List<Map<String, String>> nameMap = getNameMap(exportReportUintService, oneTemplate, conditionDto);

            String imageStr = oneReportTemplate.getImageStr();
            // Each content gets its own name from its dates and name, with the export time
            // recovered from fileName.
            String reportName = getReportName(exportReportTemplate, oneTemplate, fileName);
            LOGGER.warn("getTotalRecords");
            int totalRecords = getTotalRecords(exportReportTemplate.getDsName(), conditionDto);
            Data2FileDto data2FileDto = generateData2FileDto(fileType, periodLabel, nameMap, imageStr, reportName);
            // In the empty-record path, pdf replaces the name with fileName cut at its first dot,
            // so "R_x.pdf" becomes "R_x". The single pdf then matches the downloaded name.
            if (NO_RECORD == totalRecords) {
                if ("pdf".equals(fileType)) {
                    reportName = fileName.substring(0, fileName.indexOf(DOT));
                    data2FileDto.setReportName(reportName);
                }
                if (null == reportName) {
                    continue;
                }
                // A failure here is only logged. The loop goes on, and the status can still end at
                // 1.
                if (!generateExportFile(data2FileDto, exportReportDownLoadService.getExportDir(), zipDir,
                        DOT + fileType, NO_RECORD)) {
                    LOGGER.error("[errorinfo]: genrerate file with no record failed {}", fileName);
                }
                continue;
            }

            LOGGER.warn("processCommonData");
            // On failure the status becomes -1 and the method returns without zipping. Files
            // already written for earlier contents stay on disk.
            if (!processCommonData(new CommonDataDto(oneTemplate.getChartType(), totalRecords,
                    imageStr, fileType, exportReportTemplate.getDsName(), conditionDto, exportReportUintService,
                    nameMap, fileName, reportName, periodLabel, zipDir))) {
                LOGGER.error("[foreachinfo]: processCommonData failed: {}", fileName);
                exportReportDownLoadService.setFileStatus(fileName, -1);
                return;
            }
            LOGGER.warn("[End], finish process export report");
        }
        // Reached only when no content failed. zipFile sets status 1.
        zipFile(fileName, fileType, zipFlag, zipDir);
    }

    /**
     * Returns true, after setting status -1, when checkPath fails for exportDir/zipDir. The caller
     * aborts the export on true.
     */
    private boolean checkExists(String fileName, String zipDir) {
        if (!ExportReportFileUtils
                .checkPath((exportReportDownLoadService.getExportDir() + File.separator + zipDir))) {
            LOGGER.error("[Commonerror]: dir can't be made {}", zipDir);
            exportReportDownLoadService.setFileStatus(fileName, -1);
            return true;
        }
        return false;
    }

    /**
     * Zips exportDir/zipDir into exportDir/fileName, which already ends in ".zip" for this case.
     * Status 1 is set whether or not zipping happened.
     */
    private void zipFile(String fileName, String fileType,
            boolean zipFlag, String zipDir) {
        if (!fileType.equals("pdf") && zipFlag) {
            LOGGER.warn("[Begin], begin to zip the file!");
            ZipUtils.zip((exportReportDownLoadService.getExportDir() + File.separator + zipDir),
                    (exportReportDownLoadService.getExportDir() + File.separator + fileName));
            LOGGER.warn("[End], end to zip the file!");
        }
        exportReportDownLoadService.setFileStatus(fileName, 1);
        LOGGER.warn("end to exportReportData");
    }

    /**
     * Drops entries hidden by the query conditions, then attaches units. A precision setting of
     * "-1" passes false to getNameMapWithUnit, and any other value, including an absent one,
     * passes true.
     */
    private List<Map<String, String>> getNameMap(ExportReportUintService exportReportUintService,
            SingleReportTemplate oneTemplate, QueryConditionDto conditionDto) {
        LOGGER.info("process nameMap");
        List<Map<String, String>> nameMap = filterNameMapp(oneTemplate.getNameMap(),
                conditionDto);
        String exportCfg =
                exportConfigManager.getProperty("Report_Export_Data_Precision");
        if ("-1".equals(exportCfg)) {
            nameMap = exportReportUintService.getNameMapWithUnit(nameMap,
                    conditionDto,
                    false);
        } else {
            nameMap = exportReportUintService.getNameMapWithUnit(nameMap, conditionDto, true);
        }
        return nameMap;
    }

    /**
     * The data list starts empty, and the empty-record path writes it as-is. The report name is
     * stored both as the name and as the name without time.
     */
    protected Data2FileDto generateData2FileDto(String fileType, String periodLabel,
            List<Map<String, String>> nameMap, String imageStr, String reportName) {
        Data2FileDto data2FileDto = new Data2FileDto();
        data2FileDto.setImageStr(imageStr);
        data2FileDto.setData(new ArrayList<>());
        data2FileDto.setNameMap(nameMap);
        data2FileDto.setPeriodLabel(periodLabel);
        data2FileDto.setFileType(fileType);
        data2FileDto.setReportName(reportName);
        data2FileDto.setExtraTimeLineFlag(true);
        data2FileDto.setReportNameWithoutTime(reportName);
        return data2FileDto;
    }

    protected abstract boolean processCommonData(CommonDataDto commonDataDto);

    /**
     * Default record count. Subclasses override this to query the data source named by dsName.
     */
    protected int getTotalRecords(String dsName, QueryConditionDto queryConditionDto) {
        return NO_RECORD;
    }

    /**
     * Output paths: pdf always goes to root/name.pdf, ignoring zipDir. csv and html go to
     * root[/zipDir]/name.ext. Inside a zip directory, xls and xlsx merge the page number into the
     * name, so page 3 of "R" becomes the merged "R" and "3" plus the suffix. checkParams limits
     * types to these branches. Returns the result of data2file.
     */
    protected boolean generateExportFile(Data2FileDto data2FileDto, String rootDir, String zipDir, String suffix,
            int queryPageNum) {
        String tempFile = "";
        if (data2FileDto.getFileType().equals("pdf")) {
            tempFile = rootDir + File.separator + data2FileDto.getReportName() + suffix;
        } else if (data2FileDto.getFileType().equals("csv") || "html".equals(data2FileDto.getFileType())) {
            if (null == zipDir) {
                tempFile = rootDir + File.separator + data2FileDto.getReportName() + suffix;
            } else {
                tempFile = rootDir + File.separator + zipDir + File.separator + data2FileDto.getReportName() + suffix;
            }
        } else if (data2FileDto.getFileType().equals("xls")
                || "xlsx".equals(data2FileDto.getFileType())) {
            if (null == zipDir) {
                tempFile = rootDir + File.separator + data2FileDto.getReportName() + suffix;
            } else {
                tempFile = rootDir + File.separator + zipDir + File.separator
                        + ExportReportFileUtils.mergeStrByUnderline(new String[]{data2FileDto.getReportName(),
                                Integer.toString(queryPageNum)})
                        + suffix;
            }
        }
        // Copies the fields into a fresh DTO carrying the computed path as its file name. The
        // caller's DTO never has a file name set.
        Data2FileDto newDto = generateNewDto(data2FileDto, tempFile);
        if (!data2file(newDto)) {
            LOGGER.error("[Commonerror]: export failed:{}{}", data2FileDto.getReportName(), suffix);
            return false;
        }
        return true;
    }

    private Data2FileDto generateNewDto(Data2FileDto data2FileDto, String tempFile) {
        Data2FileDto newDto = new Data2FileDto();
        newDto.setImageStr(data2FileDto.getImageStr());
        newDto.setData(data2FileDto.getData());
        newDto.setNameMap(data2FileDto.getNameMap());
        newDto.setPeriodLabel(data2FileDto.getPeriodLabel());
        newDto.setFileType(data2FileDto.getFileType());
        newDto.setFileName(tempFile);
        newDto.setReportName(data2FileDto.getReportName());
        newDto.setExtraTimeLineFlag(true);
        newDto.setReportNameWithoutTime(data2FileDto.getReportName());
        return newDto;
    }

    /**
     * html is written through DynamicDataReader and DynamicDataProcessor, and every other type
     * through a Builder chosen by file type. Returns true after the writer finishes, and any
     * exception from a writer propagates to the caller.
     */
    public Boolean data2file(Data2FileDto data2FileDto) {
        if ("html".equals(data2FileDto.getFileType())) {
            LOGGER.warn("--- [Commoninfo]:  html wirte start ---");
            DynamicDataReader dataReader = new DynamicDataReader(data2FileDto.getData(), data2FileDto.getNameMap(),
                    data2FileDto.getPeriodLabel(), data2FileDto.isExtraTimeLineFlag(), false);
            DynamicDataProcessor dynamicDataProcessor = new DynamicDataProcessor(dataReader);
            dynamicDataProcessor.processExportHtml(data2FileDto.getFileName(), data2FileDto.getReportNameWithoutTime(),
                    data2FileDto.isExtraTimeLineFlag());
            LOGGER.warn("--- [Commoninfo]:  html wirte end ---");
        } else {
            // The image is decoded from imageStr. A null image is logged and still handed to the
            // builder.
            BufferedImage image = ExportReportFileUtils.getBufferedImage(data2FileDto.getImageStr());
            LOGGER.warn("[Commoninfo]: image:{}", (null == image) ? "null" : image.toString());
            LOGGER.warn("[Commoninfo]:  start export {} ......", data2FileDto.getFileType());
            Builder builder = new Builder(data2FileDto.getPeriodLabel(), data2FileDto.getFileName(),
                    data2FileDto.isExtraTimeLineFlag(), data2FileDto.getReportName());
            ExportFileOpHandler exportFile = builder.buildBufferedImage(image)
                    .buildAllNameMap(data2FileDto.getNameMap()).buildDataList(data2FileDto.getData())
                    .build(data2FileDto.getFileType());
            exportFile.exportFileOut();
            LOGGER.warn("[Commoninfo]:  write file end ......");
        }
        return true;
    }

    /**
     * True only when the icondition list is non-empty and every condition has a non-empty formula.
     * A single condition without a formula makes the result false.
     */
    protected boolean isOLAPRequest(QueryConditionDto conditionDto) {
        List<XCondition> xConditions = conditionDto.getIcondition();
        if (null == xConditions) {
            return false;
        }
        if (xConditions.isEmpty()) {
            return false;
        }
        for (XCondition condition : xConditions) {
            if (null == condition.getFormula()) {
                return false;
            }
            if (condition.getFormula().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lowercases with Locale.ENGLISH so the result does not depend on the default locale, then
     * replaces % / ; * ? " ' < > : | backslash and ~ with "_". For example, "CPU:Load%" becomes
     * "cpu_load_". Entries without i_id are skipped, and condition names must not be null.
     */
    protected void removeOLAPQuerySpecialCharacter(SingleReportTemplate oneTemplate) {
        final String forbidenChar = "[%/;\\*\\?\"'<>:|\\\\~]";
        for (Map<String, String> nameMap : oneTemplate.getNameMap()) {
            if (nameMap.get(INDICATOR_ID_KEY) == null) {
                continue;
            }
            nameMap.put(INDICATOR_ID_KEY,
                    nameMap.get(INDICATOR_ID_KEY).toLowerCase(Locale.ENGLISH).replaceAll(forbidenChar, "_"));
        }
        for (XCondition condition : oneTemplate.getQueryCondition().getIcondition()) {
            condition.setName(condition.getName().toLowerCase(Locale.ENGLISH).replaceAll(forbidenChar, "_"));
        }
    }

    /**
     * Keeps an entry unless its matching condition says it is hidden. i_id entries are matched
     * against icondition and p_id entries against pcondition, and all others by o_id against
     * ocondition names. Null or empty input is returned unchanged. Any entry with neither i_id nor
     * p_id must carry o_id, and the condition list it is matched against must be non-null.
     */
    protected List<Map<String, String>> filterNameMapp(List<Map<String, String>> exportNameMap,
            QueryConditionDto conditionDto) {
        if (null == exportNameMap || exportNameMap.isEmpty()) {
            return exportNameMap;
        }
        List<Map<String, String>> filterNameMap = new ArrayList<>();
        List<XCondition> iConditions = conditionDto.getIcondition();
        List<XCondition> pConditions = conditionDto.getPcondition();
        List<OCondition> oConditions = conditionDto.getOcondition();
        String id = null;
        for (Map<String, String> map : exportNameMap) {
            if (map.get("i_id") != null) {
                id = map.get("i_id");
                if (isNameShowByXConditon(id, iConditions)) {
                    filterNameMap.add(map);
                }
            } else if (map.get("p_id") != null) {
                id = map.get("p_id");
                if (isNameShowByXConditon(id, pConditions)) {
                    filterNameMap.add(map);
                }
            } else {
                id = map.get("o_id");
                if (isNameShowByOConditon(id, oConditions)) {
                    filterNameMap.add(map);
                }
            }
        }
        return filterNameMap;
    }

    /**
     * The first condition whose id matches decides visibility. An id with no matching condition
     * stays visible.
     */
    private boolean isNameShowByXConditon(String id, List<XCondition> xConditions) {
        for (XCondition con : xConditions) {
            if (id.equals(con.getId())) {
                return con.isVisible();
            }
        }
        return true;
    }

    /**
     * Matches OCondition by name rather than id. An unmatched entry stays visible.
     */
    private boolean isNameShowByOConditon(String id, List<OCondition> condition) {
        for (OCondition con : condition) {
            if (id.equals(con.getName())) {
                return con.isVisible();
            }
        }
        return true;
    }

    /**
     * Uses this content's own date range, not the first content's. An unknown type gives ""
     * instead of null.
     */
    protected String getReportName(ExportReportTemplate exportReportTemplate,
            SingleReportTemplate singleReportTemplate, String fileName) {
        LOGGER.warn("getReportNameByType");
        String type = exportReportTemplate.getType();
        String startTimeStr = ExportReportFileUtils
                .formatDate(singleReportTemplate.getQueryCondition()
                        .getDateFrom());
        String endTimeStr = ExportReportFileUtils
                .formatDate(singleReportTemplate.getQueryCondition()
                        .getDateTo());
        String exportTimeStr = ExportReportFileUtils.getExportTimeStr(fileName);
        String reportName = singleReportTemplate.getName();
        String periodLabel = exportReportTemplate.getPeriodLabel();
        String reortName = getReportNameByType(type, startTimeStr, endTimeStr,
                exportTimeStr, reportName, periodLabel);
        return (reortName != null) ? reortName : "";
    }

    /**
     * Zipping is on by default. Only a custom JSON whose "zipFlag" value is the string "false"
     * turns it off, so {"zipFlag":"false"} gives false while {"zipFlag":"no"} or a missing key
     * gives true.
     */
    protected boolean isZipFile(ExportReportTemplate exportReportTemplate) {
        String custom = exportReportTemplate.getCustom();
        if (custom != null) {
            Map<String, String> customJson = JsonUtil.fromJson(custom, Map.class);
            String zipString = customJson.get("zipFlag");
            boolean result = !("false".equals(zipString));
            LOGGER.warn("get zip flag from custom : {}", result);
            return result;
        }
        return true;
    }

    public ExportReportDownLoadService getExportReportDownLoadService() {
        return exportReportDownLoadService;
    }

    public void setExportReportDownLoadService(ExportReportDownLoadService exportReportDownLoadService) {
        this.exportReportDownLoadService = exportReportDownLoadService;
    }

}

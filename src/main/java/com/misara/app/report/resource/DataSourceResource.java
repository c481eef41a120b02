/*
 * Abstract REST resource for report data sources: it serves metadata lookups, validates and caches
 * query conditions, runs queries and analyses through one shared DataSourceService, and starts
 * report exports whose progress is tracked by file name. Most endpoints bind the request's
 * HttpContext to the current thread with ThrdHttpContext around the service call and remove it
 * afterwards. Query conditions pass through checkQueryCondition or checkNewModelQueryCondition,
 * which reject names and operands holding forbidden characters and return a negative number at the
 * first failure. Each export records its file name with status 0 in the shared fileStatus map,
 * which is also handed to the export worker. A Timer created by start() deletes aged export files
 * every 30 minutes and drops their names from the map, and stop() cancels that timer and
 * unregisters the resource.
 */
package com.misara.app.report.resource;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.redis.oper.MapOper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.ROA;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.exception.IllegalServiceException;
import com.huawei.bsp.roa.exception.NotExistServiceException;
import com.ralledor.framework.report.datasource.DataSource;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.AnalyzeReportExtendTemplate;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.FileStatus;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.QueryThresholdConditionDto;
import com.ralledor.framework.report.dto.QueryThresholdDto;
import com.ralledor.framework.report.dto.Resource;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.ExportReportDataService;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.ExportThread;
import com.ralledor.framework.report.util.CheckRequestUtil;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.ralledor.framework.report.util.ThrdHttpContext;
import com.misara.app.report.handler.autoexporttask.db.AutoExportTaskMapper;
import com.misara.app.report.handler.autoexporttask.util.MapperProxy;
import com.misara.app.report.handler.autoexporttask.util.ResourceFactory;
import com.misara.app.report.resource.adapter.DataAdapterUtil;
import com.misara.app.report.resource.adapter.QueryConditionAdapter;
import com.misara.app.report.resource.pojo.NewModelQueryConditionDTO;
import com.misara.app.report.resource.pojo.QueryConditionExDto;
import com.misara.app.report.service.impl.ReportServiceAnalyzeExportHandler;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.common.util.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * Holds the state that every endpoint shares: the export status map, the data source service and
 * the cleanup timer. Only getCacheProxy is left to subclasses, and start, stop and the
 * registration setters are final, so subclasses cannot change the lifecycle.
 */
public abstract class DataSourceResource {
    
    protected static final Logger LOGGER = LoggerFactory.getLogger(DataSourceResource.class);
    
    /**
     * HTTP status attached to the exceptions thrown when validation fails.
     */
    protected static final int HTTP_CODE_400 = 400;
    
    /**
     * One Jackson mapper is used for every parse in this class, and readValue on an ObjectMapper
     * that is already configured can run from many request threads at once.
     */
    protected static final ObjectMapper MAPPER = new ObjectMapper();
    
    //三天
    public static final long DEFAULT_TIME = 3 * 24 * 3600 * 1000L;
    
    /**
     * Default row limit for getExportData when the page description has no usable length.
     */
    public static final int MAX_LENGTH = 20000;
    
    /**
     * This value has three roles: the status stored for a new export file name, the id passed to
     * the local-path query in getLocalExportPaths, and the left-operand direction in checkObj.
     */
    public static final int START_FLAG = 0;
    
    /**
     * Maximum length, in characters, of a data unit string in the condition verifiers, so a unit
     * of 31 characters is rejected.
     */
    private static final int MAX_FILE_SIZE = 30;
    
    /**
     * Length limit shared by the period check and the operator check. A period longer than 4
     * characters is rejected, so "1440" passes and "10080" fails.
     */
    private static final int OP_LENGTH = 4;
    
    private static final int P_TYPE = 2;
    
    private static final int BUFF_SIZE = 256;
    
    private static final int CHECK_TYPE = 2;
    
    // 禁止输入的特殊字符
    // xss跨域信息泄露\r\n;.sh上传文件分隔符\||;外部应用调用执行\^|&:隔离应用命令注入<>:应用导入orm的注入[]:执行系统命令\`
    private static final String INPUTFORBIDDENSTR = "^[^\\r\\n\"';\\^\\|\\&><\\[\\]\\`]*$";
    
    // 匹配字母、数字、下划线
    private static final String GROUPREGEX = "\\w+";
    
    /**
     * Passed to the cache's expire call after each condition is stored, so every cached key gets
     * this same lifetime.
     */
    private static final int KEY_EXPIRE_TIME = 1800;
    
    /**
     * Data source name for which getResByID takes the model-type lookup.
     */
    private static final String DATASOURCE_IWEB = "iweb";
    
    /**
     * 模板服务名称
     */
    public static final String REPORT_APP_NAME = "MisaraReportWebsite";

    /**
     * A raw JSON body or condition string containing this substring anywhere is parsed as a
     * NewModelQueryConditionDTO instead of the default type.
     */
    public static final String NEW_MODEL_KEY_WORD = "newmodel";

    /**
     * Map key read by checkObj when an operand is itself a nested condition object; RIGHT_OP_OBJ
     * below plays the same role for the right side.
     */
    public static final String LEFT_OP_OBJ = "left_op_obj";
    public static final String RIGHT_OP_OBJ = "right_op_obj";
    /**
     * 查询错误消息
     */
    public static final String QUERY_ERROR_MSG = "Query error...";
    
    /**
    * 错误码
    */
    public static final String ERROR_CODE = "3000030";
    
    /**
    * 错误消息
    */
    public static final String ERROR_MSG = "Query condition invalid...";
    
    /**
     * Sentinel returned in place of a cache key when a condition fails to parse or validate.
     * createQueryCondition and queryData turn it into a 400 error.
     */
    private static final String ERROR = "error"; 
    
    /**
     * 文件最长保留时间
     */
    private static final long MAX_STAY_TIME = 1800000;

    /**
     * 参数错误码
     */
    protected static final String ERRORCODE_PARA_ERR = "1032004";
    
    /**
     * Supplies the byte-valued cache that stores query and threshold conditions. It is fetched
     * again on every cache call rather than held in a field.
     */
    protected abstract MapOper<byte[]> getCacheProxy();

    /**
     * Recomputed on every call from the system var path. start, the cleanup task and getExportData
     * all resolve the export directory through this method.
     */
    protected String getExportPath() {
        String varPath = SysEnvironment.getVarPath();
        // varPath must contain a separator, or substring(0, -1) throws. With "/opt/app/var" the
        // share path is "/opt/app" and the result is
        // "/opt/app/MisaraReportWebsite/var/puer_data/report".
        int lastIndex = varPath.lastIndexOf(File.separator);
        String sharePath = varPath.substring(0, lastIndex);
        // 共享目录下的UtrafficReportWebsite/var/puer_data/report
        return sharePath + File.separator + REPORT_APP_NAME + File.separator + "var" + File.separator
                + "puer_data" + File.separator + "report";
    }

    /**
     * Export status keyed by file name, for example "abc.xls". It is a ConcurrentHashMap because
     * request threads write entries, export workers receive this same map, and the cleanup timer
     * thread removes names. getFileStatus reads a name with no entry as -1.
     */
    protected Map<String, Integer> fileStatus = new ConcurrentHashMap<String, Integer>();

    /**
     * Created per resource instance rather than injected. The registration setters fill it, every
     * endpoint queries through it, and export workers are handed this same instance.
     */
    protected final DataSourceService service = new DataSourceService();

    /**
     * Creates the export directory before the cleanup is scheduled, so the first run finds it.
     * Call stop before calling start again: each call creates a new Timer and keeps only the
     * latest one in cleanupTimer.
     */
    public final void start() {
        checkExportpath();
        agingDownloadedFile();
    }

    /**
     * Schedules a recurring cleanup. Each run removes shared export entries older than 30 minutes
     * and files under configured local export paths older than three days.
     */
    private void agingDownloadedFile() {
        // new Timer() starts a non-daemon thread. stop() cancels it, and a later start() schedules
        // a new cleanup task.
        cleanupTimer = new Timer();
        Timer timer = cleanupTimer;
        // Runs on the Timer's single thread. An unchecked exception escaping run ends that thread,
        // and nothing more runs until stop and start create a new timer.
        TimerTask task = new TimerTask() {


            @Override
            public void run() {
                // 半小时清理一次导出路径
                File tmp = new File(getExportPath());
                // Only the top-level entries of the export directory are examined here;
                // deleteExportPathFile decides for each entry by its age.
                if (tmp.exists()) {
                    File[] files = tmp.listFiles();
                    // listFiles returns null when the path is not a readable directory, so a null
                    // or empty listing skips this part.
                    if (null != files && files.length > 0) {
                        deleteExportPathFile(files);
                    }
                }

                // The local paths are read from the auto-export task table on every run, so a
                // newly configured path is cleaned without a restart. An empty list skips this
                // part.
                List<String> localPathList = getLocalExportPaths();
                LOGGER.warn("delete the local path files: {}", localPathList);
                for (String localPath : localPathList) {
                    File localTmp = new File(localPath);
                    try {
                        if (localTmp.exists()) {
                            LOGGER.warn("Start to process files in the temporary directory .");
                            // The canonical path resolves links and relative parts before
                            // recursion. If it throws IOException, the error is logged and only
                            // that path is skipped.
                            deleteFile(localTmp.getCanonicalPath());
                        }
                    } catch (IOException e) {
                        LOGGER.error("delete file failed because of {}", e.getMessage());
                    }
                }

            }
        };
        // The first run comes after MAX_STAY_TIME, which is 1,800,000 ms or 30 minutes. This is
        // fixed-delay scheduling, so each later run starts 30 minutes after the previous run
        // actually started.
        timer.schedule(task, MAX_STAY_TIME, MAX_STAY_TIME);
    }

    /**
     * Set by start and cleared by stop; null means no cleanup is scheduled.
     */
    private Timer cleanupTimer;

    // 获取当前使用的临时路径
    private List<String> getLocalExportPaths() {
        // Returns the distinct localPath values of auto-export tasks. A missing mapper proxy or
        // mapper yields an empty list, so the cleanup still runs for the shared export path.
        MapperProxy mapperProxy  = ResourceFactory.getMapperProxy();
        if (mapperProxy == null) {
            LOGGER.error("[getLocalExportPaths] get mapper proxy error");
            return new ArrayList<>();
        }
        AutoExportTaskMapper mapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
        if (mapper == null) {
            LOGGER.error("[getLocalExportPaths] get mapper proxy error");
            return new ArrayList<>();
        }
        // START_FLAG (0) is passed as the id argument, and each returned row is a map with
        // propertyName and propertyValue entries.
        List<Map<String, Object>> datas = mapper.selectSendReportInfoById(DataSourceResource.START_FLAG);

        // A set drops duplicate paths, so a directory configured by several tasks is scanned once
        // per run. The order of the returned list is not defined.
        Set<String> result = new HashSet<>();
        for (Map<String, Object> data : datas) {
            Object propertyNameObj = data.get("propertyName");
            Object propertyValueObj = data.get("propertyValue");
            // Rows missing either column are skipped instead of failing the run.
            if (propertyNameObj == null || propertyValueObj == null) {
                continue;
            }
            String propertyName = propertyNameObj.toString();
            String propertyValue = propertyValueObj.toString();
            // Only the property named localPath, in any letter case, contributes. For example, a
            // row with propertyName LOCALPATH and propertyValue /data/out adds /data/out.
            if ("localPath".equalsIgnoreCase(propertyName)) {
                result.add(propertyValue);
            }
        }
        return new ArrayList<>(result);
    }
    
    /**
     * Deletes each top-level export entry whose last-modified time is at least MAX_STAY_TIME old.
     * A file modified at 10:00 is removed by any run at 10:30 or later.
     */
    private void deleteExportPathFile(File[] files) {
        for (File f : files) {
            String fn = f.getName();
            long lm = f.lastModified();
            // The current time is read again for each entry, so later entries in a long pass are
            // judged against a later clock.
            Date cd = new Date();
            long current = cd.getTime();
            long stayTime = current - lm;
            if (stayTime >= MAX_STAY_TIME) {
                // Directories go to deletePuerFile, which clears only their aged children.
                // Directory names are not removed from the status maps.
                if (f.isDirectory()) {
                    if (!deletePuerFile(f)) {
                        LOGGER.error("Delete file failed.");
                    }
                } else {
                    if (!f.delete()) {
                        LOGGER.error("Delete file failed.");
                    } else {
                        // After a successful delete the name is removed from this resource's
                        // map and from the download service's map.
                        fileStatus.remove(fn);
                        Map<String, Integer> downloadStatus = exportReportDownLoadService.getFileStatus();
                        if (downloadStatus != null && !downloadStatus.isEmpty()) {
                            downloadStatus.remove(fn);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Clears one directory level. An empty directory is deleted itself. Otherwise each child at
     * least MAX_STAY_TIME old is deleted, and the directory stays until a later run finds it empty
     * and aged. Returns false at the first child that cannot be deleted, leaving the remaining
     * children for the next run.
     */
    private boolean deletePuerFile(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            // list returns null when the directory cannot be read, and this is treated as a
            // failure.
            if (children == null) {
                LOGGER.error("failed to delete");
                return false;
            }
            else if (children.length == 0) {
                return file.delete();
            } else {
                for (String tempChild : children) {
                    File tempFile = new File(file, tempChild);
                    long lastModified = tempFile.lastModified();
                    Date cd = new Date();
                    long currentTime = cd.getTime();
                    long stayTime = currentTime - lastModified;
                    if (stayTime >= MAX_STAY_TIME) {
                        // File.delete removes only files and empty directories, so a non-empty
                        // child directory fails here and ends the loop.
                        boolean success = tempFile.delete();
                        if (!success) {
                            LOGGER.warn("delete failed");
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Walks the tree under a local export path and deletes files older than DEFAULT_TIME, which is
     * 259,200,000 ms or three days. Directories, including emptied ones, are left in place. A file
     * modified exactly three days ago is kept, because the test is strictly greater.
     */
    private void deleteFile(String folderPath) throws IOException {
        File folderFile = new File(folderPath);
        File[] files = folderFile.listFiles();
        // listFiles gives null for an unreadable path or for a file that is not a directory, which
        // ends that branch.
        if (files == null || files.length == 0){
            return;
        }
        for (File file : files) {
            if (file.isDirectory()){
                deleteFile(file.getCanonicalPath());
            } else {
                if (System.currentTimeMillis() - file.lastModified() > DEFAULT_TIME) {
                    ExportReportFileUtils.deleteFile(file);
                }
            }
        }
    }

    /**
     * Injected by Spring. The cleanup task reads this service's status map to drop the names of
     * deleted files.
     */
    @Autowired
    private ExportReportDownLoadService exportReportDownLoadService;

    /**
     * Creates the export directory and any missing parents. A failure is only logged, and start
     * goes on to schedule the cleanup anyway.
     */
    private void checkExportpath() {
        LOGGER.debug("ROA AddWebApp SVC.");
        File f = new File(getExportPath());
        if (!f.exists()) {
            boolean result = f.mkdirs();
            if (!result) {
                LOGGER.error("ROA AddWebApp SVC ERR: Can't make file for the export path");
            }
        }
    }

    /**
     * Cancels the cleanup first, then unregisters this instance from ROA. Either registry error is
     * logged and does not stop the shutdown. Timer.cancel does not interrupt a run that is already
     * in progress.
     */
    public final void stop() {
        if (cleanupTimer != null) {
            cleanupTimer.cancel();
            cleanupTimer = null;
        }
        try {
            ROA.removeRestfulService(this);
        } catch (IllegalServiceException e) {
            LOGGER.error("Unregist ROA SVC ERR: IllegalService", e.getMessage());
        } catch (NotExistServiceException e) {
            LOGGER.error("Unregist ROA SVC ERR: NotExistService", e.getMessage());
        }
    }

    /**
     * The three setters register their lists with the shared service, whose registries every
     * endpoint reads.
     */
    public final void setDatasourceList(List<DataSource> dslist) {
        service.registDataSource(dslist);
    }

    public final void setTimeAdapterList(List<TimeAdapter> list) {
        service.registTimeAdapter(list);
    }

    public final void setDataUnitConfig(List<DataUnitConfig> list) {
        service.registDataUnit(list);
    }

    /**
     * The request context is bound to this thread only around the service call, so the service can
     * read it, and it is removed before the method returns.
     */
    @GET
    @Path("ds/{dsname}/meta/resources")
    @Produces("application/json")
    public final List<KVPair> getResDescList(@PathParam("dsname") String dsname, HttpContext context) {
        ThrdHttpContext.setHttpContext(context);
        List<KVPair> list = service.getResDescList(dsname);
        ThrdHttpContext.removeHttpContext();
        return list;
    }

    /**
     * Returns the service's data unit configuration for dsname as maps nested two levels deep.
     */
    @GET
    @Path("ds/{dsname}/meta/dataunit")
    @Produces("application/json")
    public final Map<String, Map<String, DataUnit>> getDataUnite(@PathParam("dsname") String dsname,
            HttpContext context) {
        ThrdHttpContext.setHttpContext(context);
        Map<String, Map<String, DataUnit>> map = service.getDataUnitConfigs(dsname);
        ThrdHttpContext.removeHttpContext();
        return map;
    }

    /**
     * For the iweb data source, the lookup uses the modelType query parameter and runs without
     * binding the request context. Every other source uses the two-argument lookup under the bound
     * context.
     */
    @GET
    @Path("ds/{dsname}/meta/resources/{resourceID}")
    @Produces("application/json")
    public final Resource getResByID(@PathParam("dsname") String dsname, @PathParam("resourceID") String resourceID,
            @QueryParam("modelType") String modelType, HttpContext context) {
        // 如果是iweb数据，就是走模型维度
        if (DATASOURCE_IWEB.equals(dsname)) {
            return service.getResByID(dsname, resourceID, modelType);
        }
        ThrdHttpContext.setHttpContext(context);
        Resource res = service.getResByID(dsname, resourceID);
        ThrdHttpContext.removeHttpContext();
        return res;
    }

    /**
     * Lists the resources related to the resource type given by restypeid within the named data
     * source.
     */
    @GET
    @Path("ds/{dsname}/meta/relative")
    @Produces("application/json")
    public final List<String> getResRelative(@QueryParam("restypeid") String resTypeID,
            @PathParam("dsname") String dsname, HttpContext context) {
        ThrdHttpContext.setHttpContext(context);
        List<String> list = service.getRelativeRes(dsname, resTypeID);
        ThrdHttpContext.removeHttpContext();
        return list;
    }

    /**
     * Lists the data periods the named source offers.
     */
    @GET
    @Path("ds/{dsname}/meta/period")
    @Produces("application/json")
    public final List<DataPeriod> getPeriod(@PathParam("dsname") String dsname, HttpContext context) {
        ThrdHttpContext.setHttpContext(context);
        List<DataPeriod> list = service.getPeriod(dsname);
        ThrdHttpContext.removeHttpContext();
        return list;
    }
    
    /**
     * Stores the raw threshold body and returns its cache key. An unparseable body returns the
     * literal key error instead of throwing, unlike createQueryCondition.
     */
    @POST
    @Path("ds/{dsname}/threshold/condition")
    @Consumes("application/json")
    @Produces("application/json")
    public String createQueryThresholdCondition(@PathParam("dsname") String dsname, HttpContext context, String content) {
        ThrdHttpContext.setHttpContext(context);
        String s = cacheQueryThresholdCondition(content);
        ThrdHttpContext.removeHttpContext();
        return s;
    }
    
    /**
     * Parses the conditionid path segment itself as a JSON list of threshold conditions, so a
     * malformed segment fails with 400 in getQueryObject before the service is called.
     */
    @GET
    @Path("ds/{dsname}/threshold/value/{conditionid}")
    @Produces("application/json")
    public List<QueryThresholdDto> queryThresholdData(@PathParam("conditionid") String conditionid,
            @PathParam("dsname") String dsname, HttpContext context) throws ServiceException {
        ThrdHttpContext.setHttpContext(context);
        // ResultReference keeps the element type, so Jackson builds QueryThresholdConditionDto
        // items rather than plain maps.
        TypeReference<List<QueryThresholdConditionDto>> type = new ResultReference();
        List<QueryThresholdDto> list = service.queryThresholdData(dsname, getQueryObject(conditionid.getBytes(StandardCharsets.UTF_8), type));
        ThrdHttpContext.removeHttpContext();
        return list;
    }
    
    /**
     * Validates and caches the body, then returns a relative query path built from the key. For
     * example, dsname perf and key k1 give ds/perf/data/k1. A failed parse or check becomes a 400
     * error with ERROR_CODE.
     */
    @POST
    @Path("ds/{dsname}/data")
    @Consumes("application/json")
    @Produces("application/json")
    public String createQueryCondition(@PathParam("dsname") String dsname, String content) throws ServiceException {
        String keyStr = cacheQueryCondition(content);
        if (ERROR.equals(keyStr)) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        return "ds/" + dsname + "/data/" + keyStr;
    }
    
    /**
     * Parses the condition path segment itself as JSON, with getQueryCondition choosing the DTO
     * type by keywords. It then validates the condition, queries, and runs
     * DataAdapterUtil.dataProcess on the rows. A null or empty result is returned as an empty
     * list.
     */
    @GET
    @Path("ds/{dsname}/data/{condition}")
    @Produces("application/json")
    public List<QueryResultDto> queryData(@PathParam("condition") String queryCondition,
            @PathParam("dsname") String dsname, HttpContext context) throws ServiceException {
        // The literal error key from a failed createQueryCondition is rejected before any parsing.
        if (ERROR.equals(queryCondition)) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        QueryConditionDto queryConditionObj = getQueryCondition(queryCondition, QueryConditionDto.class);
        int ret = checkQueryCondition(queryConditionObj);
        if (ret < 0) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        List<QueryResultDto> list = service.queryData(dsname, queryConditionObj);
        ThrdHttpContext.removeHttpContext();
        // Adaptation runs before the empty check, so dataProcess also receives a null or empty
        // list.
        DataAdapterUtil.dataProcess(list, true);
        if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList<QueryResultDto>();
        }
        return list;
    }
    
    /**
     * Same validation as queryData, but it calls queryDataNotAdaptive and skips
     * DataAdapterUtil.dataProcess. Only a null result is replaced with an empty list; an empty one
     * is returned as it is.
     */
    @GET
    @Path("ds/{dsname}/data/{condition}/notAdaptive")
    @Produces("application/json")
    public List<QueryResultDto> queryDataNotAdaptive(@PathParam("condition") String queryCondition,
            @PathParam("dsname") String dsname, HttpContext context) throws ServiceException {
        if (ERROR.equals(queryCondition)) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        QueryConditionDto queryConditionObj = getQueryCondition(queryCondition, QueryConditionDto.class);
        int ret = checkQueryCondition(queryConditionObj);
        if (ret < 0) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        List<QueryResultDto> list = service.queryDataNotAdaptive(dsname, queryConditionObj);
        ThrdHttpContext.removeHttpContext();
        if (null == list) {
            list = new ArrayList<QueryResultDto>();
        }
        return list;
    }
    
    /**
     * Parses the body, using the new-model DTO when the body contains newmodel, validates it, and
     * stores the bytes produced by QueryConditionAdapter under a fresh Base64 UUID key. On any
     * parse or validation failure the key becomes error, and the bytes are still stored and expire
     * under that key.
     */
    private String cacheQueryCondition(String content) {
        MapOper<byte[]> cProxy = getCacheProxy();
        String keyFlag = UUIDUtils.createBase64Uuid();
        QueryConditionDto queryCondition = null;
        int ret = 0;
        try {
            // The choice is a plain substring test on the raw text, so newmodel appearing inside
            // any value, not only as a key, selects the new-model type.
            if (content.contains(NEW_MODEL_KEY_WORD)) {
                queryCondition = MAPPER.readValue(content, NewModelQueryConditionDTO.class);
                ret = checkNewModelQueryCondition(queryCondition);
            } else {
                queryCondition = MAPPER.readValue(content, QueryConditionDto.class);
                ret = checkQueryCondition(queryCondition);
            }
            if (ret < 0) {
                keyFlag = ERROR;
            }
        } catch (IOException e) {
            keyFlag = ERROR;
            LOGGER.error("Get Body error, IOException.");
        } catch (ServiceException e) {
            keyFlag = ERROR;
            LOGGER.error("json parse error, ServiceException.");
        }
        byte[] conditionByte = QueryConditionAdapter.handleQueryCondition(queryCondition, content);
        // The key is used as both arguments of put, and the entry is then given its expiry.
        cProxy.put(keyFlag, keyFlag, conditionByte);
        cProxy.expire(keyFlag, KEY_EXPIRE_TIME);
        return keyFlag;
    }
    
    /**
     * Stores the body's UTF-8 bytes unchanged; JsonUtil.jsonToList serves only as a format check
     * and for the log line. An IllegalArgumentException from it switches the key to error, and the
     * bytes already encoded are stored under that key.
     */
    private String cacheQueryThresholdCondition(String content) {
        MapOper<byte[]> cProxy = getCacheProxy();
        String keyFlag = UUIDUtils.createBase64Uuid();

        byte[] b = new byte[0];
        try {
            b = content.getBytes(StandardCharsets.UTF_8);
            List<QueryThresholdConditionDto> queryThresholdDto = JsonUtil.jsonToList(
                content, QueryThresholdConditionDto.class);
            LOGGER.info("queryThresholdDto:{}", JsonUtil.toJson(queryThresholdDto));
        } catch (IllegalArgumentException e) {
            keyFlag = ERROR;
            LOGGER.error("Get Body error, IOException.");
        }
        cProxy.put(keyFlag, keyFlag, b);
        cProxy.expire(keyFlag, KEY_EXPIRE_TIME);
        return keyFlag;
    }

    /**
     * Returns -1 at the first invalid element; otherwise it returns the sum of the P-side and
     * I-side verifier results. Each verifier returns 0 or -1, so callers treat any negative value
     * as invalid. Names of I, P, O and G conditions are screened first, which also guarantees
     * non-null names for the verifiers below. queryCondition must not be null.
     */
    protected int checkQueryCondition(QueryConditionDto queryCondition) throws ServiceException {
        List<XCondition> iCondition = queryCondition.getIcondition();
        if (iCondition != null) {
            for (XCondition icondition : iCondition) {
                String queryName = icondition.getName();
                if (isInvalidQueryName(queryName)) {
                    return -1;
                }
            }
        }
        List<XCondition> pCondition = queryCondition.getPcondition();
        if (pCondition != null) {
            for (XCondition pcondition : pCondition) {
                String queryName = pcondition.getName();
                if (isInvalidQueryName(queryName)) {
                    return -1;
                }
            }
        }
        List<OCondition> oCondition = queryCondition.getOcondition();
        List<OCondition> pConditionListInOCondition = new ArrayList<OCondition>();
        List<OCondition> iConditionListInOCondition = new ArrayList<OCondition>();
        if (oCondition != null) {
            for (OCondition ocondition : oCondition) {
                String queryName = ocondition.getName();
                if (isInvalidQueryName(queryName)) {
                    return -1;
                }
                // 对原始指标名进行判断，若是I类，添加到I类指标名list中，若是P类
                // 则添加到P类指标名list中
                if (queryName.indexOf("P") != -1) {
                    pConditionListInOCondition.add(ocondition);
                }
                if (queryName.indexOf("I") != -1) {
                    iConditionListInOCondition.add(ocondition);
                }
            }
        }
        List<GCondition> gCondition = queryCondition.getGcondition();
        List<GCondition> numberConditionListInGCondition = new ArrayList<GCondition>();
        List<GCondition> stringConditionListInGCondition = new ArrayList<GCondition>();
        if (gCondition != null) {
            for (GCondition gcondition : gCondition) {
                String queryName = gcondition.getName();
                if (isInvalidQueryName(queryName)) {
                    return -1;
                }
                String dataType = gcondition.getDatatype();
                // Datatype -1 is checked as text (type 2), and 103, 104 and 105 as numbers (type
                // 1). Any other datatype gets only the name check above.
                if (dataType != null && dataType.equals("-1")) {
                    stringConditionListInGCondition.add(gcondition);
                }
                if ("103".equals(dataType) || "104".equals(dataType) || "105".equals(dataType)) {
                    numberConditionListInGCondition.add(gcondition);
                }
            }
        }
        String period = queryCondition.getPeriod();
        // A period longer than OP_LENGTH (4) characters is rejected; a null period passes.
        if (period != null && period.length() > OP_LENGTH) {
            return -1;
        }
        long dateform = queryCondition.getDateFrom();
        if (!String.valueOf(dateform).matches(INPUTFORBIDDENSTR)) {
            return -1;
        }
        long dateto = queryCondition.getDateTo();
        if (!String.valueOf(dateto).matches(INPUTFORBIDDENSTR)) {
            return -1;
        }
        List<XCondition> pconditionList = queryCondition.getPcondition();
        // P-side conditions use the text checks (P_TYPE, 2), and I-side conditions use the numeric
        // checks (1).
        int pret = verifyXCondition(P_TYPE, pconditionList);
        List<XCondition> iconditionList = queryCondition.getIcondition();
        int iret = verifyXCondition(CHECK_TYPE - 1, iconditionList);
        // Only the O and G conditions sorted above are verified, so the type used for each list
        // follows from its name or datatype.
        if (oCondition != null) {
            pret = pret + verifyOCondition(P_TYPE, pConditionListInOCondition);
            iret = iret + verifyOCondition(CHECK_TYPE - 1, iConditionListInOCondition);
        }
        if (gCondition != null) {
            pret = pret + verifyGCondition(P_TYPE, stringConditionListInGCondition);
            iret = iret + verifyGCondition(CHECK_TYPE - 1, numberConditionListInGCondition);
        }
        return iret + pret;
    }
    
    /**
     * 校验新模型的请求条件
     *
     * @param queryCondition 请求条件
     * @return 验证结果
     * @throws ServiceException 异常
     */
    protected int checkNewModelQueryCondition(QueryConditionDto queryCondition) throws ServiceException {
        // Unlike checkQueryCondition, this method checks only the names of O conditions, does not
        // examine G conditions, and uses verifiers that skip the id and resTypeID checks. The name
        // helper returns 1 or -1, and only -1 stops here.
        List<XCondition> iCondition = queryCondition.getIcondition();
        if (checkCondition(queryCondition, iCondition) == -1) {
            return -1;
        }
        String period = queryCondition.getPeriod();
        if (period != null && period.length() > OP_LENGTH) {
            return -1;
        }
        long dateform = queryCondition.getDateFrom();
        if (!String.valueOf(dateform).matches(INPUTFORBIDDENSTR)) {
            return -1;
        }
        long dateto = queryCondition.getDateTo();
        if (!String.valueOf(dateto).matches(INPUTFORBIDDENSTR)) {
            return -1;
        }
        List<XCondition> iconditionList = queryCondition.getIcondition();
        // Both verifiers return 0 or -1, so the sum is 0 only when both sides pass.
        int iret = verifyNewModelXCondition(CHECK_TYPE - 1, iconditionList);
        List<XCondition> pconditionList = queryCondition.getPcondition();
        int pret = verifyNewModelXCondition(P_TYPE, pconditionList);
        return iret + pret;
    }

    /**
     * Rejects null, empty, and any name holding a character excluded by INPUTFORBIDDENSTR, such as
     * a quote, semicolon, pipe, angle bracket or line break. The null test must come first,
     * because matches would throw on null.
     */
    private boolean isInvalidQueryName(String queryName) {
        if (null == queryName) {
            return true;
        }
        if ("".equals(queryName)) {
            return true;
        }
        return !queryName.matches(INPUTFORBIDDENSTR);
    }
    
    /**
     * Reports the stored status for filename, or -1 when the map is empty or the name is null or
     * unknown. The null test matters because ConcurrentHashMap.get throws on a null key.
     */
    @GET
    @Path("ds/{dsname}/export/filestatus")
    @Produces("application/json")
    public FileStatus getFileStatus(@PathParam("dsname") String dsname, @QueryParam("filename") String filename,
            HttpContext context) {
        FileStatus result = new FileStatus();
        try {
            ThrdHttpContext.setHttpContext(context);
            int status = -1;
            if (!fileStatus.isEmpty() && filename != null) {
                Integer intObj = fileStatus.get(filename);
                if (intObj != null) {
                    status = intObj.intValue();
                }
            }
            LOGGER.warn("fileStatusGetFilenameStatus,{}", status);
            result.setFileStatus(status);
            ThrdHttpContext.removeHttpContext();
        } catch (SecurityException e) {
            LOGGER.error("getFileStatus error");
        }
        return result;
    }
    
    /**
     * Parses the body into a SingleReportTemplate. Null content raises a ServiceException,
     * malformed JSON becomes a 400 error from getQueryObject, and the encoding branch returns
     * null.
     */
    public SingleReportTemplate getTemplate(String content) throws ServiceException{
        if (content != null){
            try {
                return getQueryObject(content.getBytes("UTF-8"), SingleReportTemplate.class);
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("UnsupportedEncodingException error", e);
                return null;
            }
        }else{
            throw new ServiceException("content is null!");
        }
    }
    
    /**
     * Parses the body as a template and delegates to the overload that takes the template.
     */
    public String getExportData(@PathParam("dsname") String dsname, @PathParam("type") String type, 
            HttpContext context, String content) throws ServiceException{
        SingleReportTemplate template = getTemplate(content);
        return getExportData(dsname, type, template, context);
    }
    
    /**
     * Checks the template name and its query condition, then starts an ExportThread that writes to
     * getExportPath()/<generated name>.xls, and returns that name URL-encoded. Status 0 is
     * recorded under the unencoded name before the thread starts, so an immediate status query
     * finds the entry.
     */
    public String getExportData(@PathParam("dsname") String dsname, @PathParam("type") String type, 
            SingleReportTemplate template, HttpContext context) throws ServiceException{
        String fileName = template.getName();
        if (isInvalidFileName(fileName)) {
            throw generateSvcException("Invalid template name", ERRORCODE_PARA_ERR, HTTP_CODE_400);
        }
        QueryConditionDto querycondition = template.getQueryCondition();
        int ret = checkQueryCondition(querycondition);
        // The template's query condition must be present, because checkQueryCondition reads it
        // directly.
        if (ret < 0) {
            throw generateSvcException("Invalid template name", ERRORCODE_PARA_ERR, HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        // Maps the chart type to the template's period label for the worker.
        Map<String, String> typePeriod = new HashMap<String, String>();
        typePeriod.put(type, template.getPeriodLabel());
        // Defaults to MAX_LENGTH (20000) rows. A pageDesc "length" entry holding a whole number,
        // or its text, replaces it.
        int exportLen = MAX_LENGTH;
        if (querycondition.getPageDesc() != null && !querycondition.getPageDesc().isEmpty()) {
            try {
                // When pageDesc has no length key, String.valueOf(null) gives "null", which fails
                // to parse and keeps 20000; a value of 500 or "500" sets the limit to 500.
                exportLen = Integer.parseInt(String.valueOf(querycondition.getPageDesc().get("length")));
            } catch (NumberFormatException e) {
                LOGGER.error("Wrong Export Num.");
            }
        }
        ExportReportDataService export = new ExportReportDataService(fileName);
        // 开始组成导出文件
        String filePathName = getExportPath() + "/" + export.getFn() + ".xls";
        // typeFlag is true only for the table and line types.
        boolean typeFlag = "table".equals(type) || "line".equals(type); 
        ExportThread exportThread = new ExportThread(export, template, filePathName);
        exportThread.setExportLen(exportLen);
        exportThread.setDsname(dsname);
        exportThread.setTypePeriod(typePeriod);
        exportThread.setService(service);
        exportThread.setTypeFlag(typeFlag);
        String fn = export.getFn() + ".xls";
        fileStatus.put(fn, START_FLAG);
        exportThread.setFileStatus(fileStatus);
        exportThread.start();
        ThrdHttpContext.removeHttpContext();
        // URLEncoder turns a space into + and other reserved bytes into %XX sequences, so my
        // report.xls is returned as my+report.xls.
        fn  = encodeFileName(fn);
        return fn;
    }
    
    /**
     * Chooses the DTO type by substrings of the raw text. newmodel selects
     * NewModelQueryConditionDTO, the three words olap, calculate and mergePolicy together select
     * QueryConditionExDto, and anything else uses cls. The first two casts are unchecked.
     */
    protected <T> T getQueryCondition(String conditionID, Class<T> cls) throws ServiceException {
        if (conditionID.contains(NEW_MODEL_KEY_WORD)) {
            return (T) getQueryObject(conditionID.getBytes(StandardCharsets.UTF_8), NewModelQueryConditionDTO.class);
        } else if (conditionID.contains("olap") && conditionID.contains("calculate") && conditionID.contains("mergePolicy")) {
            return (T) getQueryObject(conditionID.getBytes(StandardCharsets.UTF_8), QueryConditionExDto.class);
        }
        return getQueryObject(conditionID.getBytes(StandardCharsets.UTF_8), cls);
    }
    
    /**
     * JsonProcessingException extends IOException, so its catch must come first. Malformed JSON
     * maps to 400 and other read failures to 500.
     */
    private <T> T getQueryObject(byte[] in, TypeReference<T> type) throws ServiceException {
        try {
            return MAPPER.readValue(in, type);
        } catch (JsonProcessingException e) {
            LOGGER.error("JsonProcessingException:{}", e.getMessage());
            throw new ServiceException("JsonProcessingException", HTTP_CODE_400);
        } catch (IOException e) {
            LOGGER.error("IOException {}", e.getMessage());
            throw new ServiceException("IOException", HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Same error mapping as the TypeReference overload, for a plain class. The input bytes are
     * logged at info level as an array of decimal values.
     */
    protected <T> T getQueryObject(byte[] in, Class<T> cls) throws ServiceException {
        try {
            LOGGER.info("getQueryObject in {} cls {}", Arrays.toString(in), cls.toString());
            return MAPPER.readValue(in, cls);
        } catch (JsonProcessingException e) {
            LOGGER.error("JsonProcessingException, {}", e.getMessage());
            throw new ServiceException("JsonProcessingException", HTTP_CODE_400);
        } catch (IOException e) {
            LOGGER.error("IOException {}", e.getMessage());
            throw new ServiceException("IOException", HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }
    
    /**
     * A name is invalid when it is blank, contains .., or its NFKC form contains / ; * ? " ' < > |
     * or a backslash. NFKC maps full-width forms such as ／ to their ASCII characters before the
     * test, so those are caught too. report.xls passes, while a/b.xls and ../x fail.
     */
    protected boolean isInvalidFileName(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return true;
        }
        if ("".equals(fileName) || fileName.contains("..")) {
            return true;
        }
        
        String fn = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        String forbidenChar = "[/;\\*\\?\"'<>|\\\\]";
        Pattern p = Pattern.compile(forbidenChar);
        Matcher m = p.matcher(fn);
        return m.find();
    }
    
    /**
     * Builds, without throwing, a ServiceException carrying the error id and HTTP status; callers
     * throw the result.
     */
    protected ServiceException generateSvcException(String msg, String errorCode, int HttpCode){
        ServiceException e = new ServiceException(msg);
        e.setId(errorCode);
        e.setHttpCode(HttpCode);
        return e;
    }
    
    /**
     * Returns the name unchanged if the encoder throws.
     */
    protected String encodeFileName(String fileName) {
        try {
            return URLEncoder.encode(fileName, "UTF8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("write Response error.", e.getMessage());
        }
        return fileName;
    }
    
    /**
     * Checks each X condition in order and returns -1 at the first failure; otherwise it returns
     * 0, including for a null or empty list. Group entries need an id of letters, digits or
     * underscores, and other entries need a numeric id. All entries need a numeric resTypeID and a
     * name free of forbidden characters. StringUtils.isNumeric is false for null and empty, so a
     * missing resTypeID fails.
     */
    private int verifyXCondition(int type, List<XCondition> xConditions) throws ServiceException {
        int ret = 0;
        if (xConditions != null) {
            for (XCondition xcondition : xConditions) {
                String id = xcondition.getId();
                String resTypeId = xcondition.getResTypeID();
                String name = xcondition.getName();
                if (xcondition.isIsgroup()) {
                    if (!id.matches(GROUPREGEX) || !StringUtils.isNumeric(resTypeId)
                            || !name.matches(INPUTFORBIDDENSTR)) {
                        return -1;
                    }
                } else {
                    if (!StringUtils.isNumeric(id) || !StringUtils.isNumeric(resTypeId)
                            || !name.matches(INPUTFORBIDDENSTR)) {
                        return -1;
                    }
                }
                // Data units longer than 30 characters are rejected before the character test.
                String dataunit = xcondition.getDataunit();
                if (dataunit != null && dataunit.length() > MAX_FILE_SIZE) {
                    return -1;
                }
                String visible = String.valueOf(xcondition.isVisible());
                if (!visible.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                if (dataunit != null && !dataunit.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                String formula = xcondition.getFormula();
                if (formula != null && !formula.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                ConditionDto conditionDto = xcondition.getCondition();
                // The type decides how operands are judged: 1 requires numbers and 2 forbids
                // special characters.
                ret = checkCondition(type, conditionDto);
                if (ret == -1) {
                    return -1;
                }
            }
        }
        return ret;
    }
    
    /**
     * 校验新模型请求关键字
     *
     * @param type        类型
     * @param xConditions x条件
     * @return 校验结果
     * @throws ServiceException 异常
     */
    private int verifyNewModelXCondition(int type, List<XCondition> xConditions) throws ServiceException {
        // Same checks as verifyXCondition, minus the id, resTypeID and group checks. Names must be
        // non-null, which the name screening in checkNewModelQueryCondition ensures beforehand.
        int ret = 0;
        if (xConditions != null) {
            for (XCondition xcondition : xConditions) {
                String name = xcondition.getName();
                if (!name.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                String dataunit = xcondition.getDataunit();
                if (dataunit != null && dataunit.length() > MAX_FILE_SIZE) {
                    return -1;
                }
                String visible = String.valueOf(xcondition.isVisible());
                if (!visible.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                if (dataunit != null && !dataunit.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                String formula = xcondition.getFormula();
                if (formula != null && !formula.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                ConditionDto conditionDto = xcondition.getCondition();
                ret = checkCondition(type, conditionDto);
                if (ret == -1) {
                    return -1;
                }
            }
        }
        return ret;
    }
    
    /**
     * Checks only the name and the operand tree of each O condition; checkQueryCondition has
     * already screened the names for null.
     */
    private int verifyOCondition(int type, List<OCondition> oConditions) throws ServiceException {
        int ret = 0;
        if (oConditions != null) {
            for (OCondition ocondition : oConditions) {
                String name = ocondition.getName();
                if (!name.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                ConditionDto conditionDto = ocondition.getCondition();
                ret = checkCondition(type, conditionDto);
                if (ret == -1) {
                    return -1;
                }
            }
        }
        return ret;
    }
    
    /**
     * Checks the data unit length and characters, the formula and the operands, but not the name,
     * which checkQueryCondition screens earlier.
     */
    private int verifyGCondition(int type, List<GCondition> gConditions) throws ServiceException {
        int ret = 0;
        if (gConditions != null) {
            for (GCondition gcondition : gConditions) {
                String dataunit = gcondition.getDataunit();
                if (dataunit != null && dataunit.length() > MAX_FILE_SIZE) {
                    return -1;
                }
                String visible = String.valueOf(gcondition.isVisible());
                if (!visible.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                if (dataunit != null && !dataunit.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                String formula = gcondition.getFormula();
                if (formula != null && !formula.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                ConditionDto conditionDto = gcondition.getCondition();
                ret = checkCondition(type, conditionDto);
                if (ret == -1) {
                    return -1;
                }
            }
        }
        return ret;
    }
    
    /**
     * Checks the left operand, then the right; a null condition counts as valid. The operator test
     * rejects only an operator that is both longer than OP_LENGTH and holds a forbidden character,
     * so "<=" passes and "abcde;" is rejected.
     */
    private int checkCondition(int type, ConditionDto conditionDto) throws ServiceException {
        if (conditionDto == null) {
            return 0;
        }
        String op = conditionDto.getOperator();
        if (op != null && op.length() > OP_LENGTH && !op.matches(INPUTFORBIDDENSTR)) {
            return -1;
        }
        int ret = checkObj(conditionDto, op, type, START_FLAG);
        if (ret < 0) {
            return -1;
        }
        // CHECK_TYPE - 1 is 1, which selects the right operand in checkObj.
        ret = checkObj(conditionDto, op, type, CHECK_TYPE - 1);
        return ret;
    }
    
    private int checkCondition(QueryConditionDto queryCondition, List<XCondition> iCondition) {
        if (null != iCondition) {
            for (XCondition icondition : iCondition) {
                String queryName = icondition.getName();
                if (isInvalidQueryName(queryName)) {
                    return -1;
                }
            }
        }
        List<XCondition> pCondition = queryCondition.getPcondition();
        if (null != pCondition) {
            for (XCondition pcondition : pCondition) {
                String queryName = pcondition.getName();
                if (isInvalidQueryName(queryName)) {
                    return -1;
                }
            }
        }
        List<OCondition> oCondition = queryCondition.getOcondition();
        if (null != oCondition) {
            for (OCondition ocondition : oCondition) {
                String queryName = ocondition.getName();
                if (isInvalidQueryName(queryName)) {
                    return -1;
                }
            }
        }
        return 1;
    }
    
    /**
     * dir 0 reads the left operand and dir 1 the right; any other value returns -1. A text operand
     * under type 1 must be numeric unless the operator is null or is. Under type 2 it must avoid
     * forbidden characters. A JSON object operand, which Jackson delivers as a LinkedHashMap, is
     * rebuilt from its op, left_op_obj and right_op_obj entries and checked recursively. Other
     * operand types, such as numbers, pass.
     */
    private int checkObj(ConditionDto conditionDto, String op, int type, int dir) throws ServiceException {
        String edge;
        Object obj;
        if (dir == START_FLAG) {
            edge = "left";
            obj = conditionDto.getLeftOpObject();
        } else if (dir == CHECK_TYPE - 1) {
            edge = "right";
            obj = conditionDto.getRightOpObject();
        } else {
            return -1;
        }
        int ret = START_FLAG;
        if (obj != null) {
            if (obj instanceof String) {
                // Example with type 1: operator > with "12.5" passes, while > with "abc" returns
                // -1. Operator is with "abc" passes.
                if (type == CHECK_TYPE - 1 && op != null && !"is".equals(op) && !isNumeric(obj.toString())) {
                    LOGGER.warn("{}obj {}", edge, obj.toString());
                    return -1;
                }
                if (type == CHECK_TYPE && !obj.toString().matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
            } else if (obj instanceof LinkedHashMap) {
                // Nesting depth follows the request body, and each level adds one recursion
                // through checkCondition.
                LinkedHashMap<?, ?> lkMap = (LinkedHashMap<?, ?>) obj;
                ConditionDto leftConDto = new ConditionDto();
                leftConDto.setOperator(lkMap.get("op")!=null ? lkMap.get("op").toString() : null);
                leftConDto.setLeftOpObject(lkMap.get(LEFT_OP_OBJ));
                leftConDto.setRightOpObject(lkMap.get(RIGHT_OP_OBJ));
                ret = checkCondition(type, leftConDto);
                if (ret < 0) {
                    return -1;
                }
            }
        }
        return ret;
    }
    
    /**
     * Accepts an optional sign, optional digits and an optional dot, then at least one digit,
     * after NFKC has turned full-width digits into ASCII. So -3, +0.5, .5 and １２ pass, while 5.,
     * 1e3 and an empty string fail. The pattern is compiled on each call.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*[\\.]?[0-9]+$");
        Matcher num = pattern.matcher(Normalizer.normalize(str,  Normalizer.Form.NFKC));
        return num.matches();
    }
    
    /**
     * Each analyze endpoint follows one pattern. It parses the body into its request DTO and
     * validates it with a CheckRequestUtil rule, giving a 400 error with ERROR_CODE on a negative
     * result. It then calls the service under the bound context and turns a null result into a
     * ServiceException with QUERY_ERROR_MSG.
     */
    @POST
    @Path("ds/{dsname}/analyze/indicator/ringcompare")
    @Consumes("application/json")
    @Produces("application/json")
    public RingCompareRespDto analyzeRingCompare(@PathParam("dsname") String dsname, HttpContext context,
            String content) throws ServiceException {
        // A malformed body fails in getRequestDtoFromContext before validation.
        AnalyzeDataReqDto analyzeDataReqDto = getRequestDtoFromContext(content, AnalyzeDataReqDto.class);
        int ret = CheckRequestUtil.checkRingCompareReqDto(analyzeDataReqDto);
        if (ret < 0) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        RingCompareRespDto result = service.analyzeRingCompare(dsname, analyzeDataReqDto);
        ThrdHttpContext.removeHttpContext();
        if (null == result) {
            throw new ServiceException(QUERY_ERROR_MSG);
        }
        return result;
    }
    
    /**
     * Each analyze export endpoint configures a new ReportServiceAnalyzeExportHandler with the
     * shared service, the parsed template, a method type string and the status map.
     * service.exportFile then produces a file name, which is checked with isInvalidFileName and
     * recorded with status 0.
     */
    @POST
    @Path("ds/{dsname}/analyze/indicator/ringcompare/export")
    @Consumes("application/json")
    @Produces("application/json")
    public String exportAnalyzeRingCompare(@PathParam("dsname") String dsname, HttpContext context, String content)
            throws ServiceException {
        AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
                AnalyzeReportExtendTemplate.class);
        // getRequestDtoFromContext throws on bad JSON rather than returning null, so this branch
        // covers a body that is the literal null.
        if (analyzeExtendTemplate == null) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ReportServiceAnalyzeExportHandler analyzeExportHandler = new ReportServiceAnalyzeExportHandler();
        analyzeExportHandler.setService(service);
        analyzeExportHandler.setAnalyzeExtendTemplate(analyzeExtendTemplate);
        analyzeExportHandler.setMethodType("INDI_RINGCOMP");
        analyzeExportHandler.setFileStatus(fileStatus);
        String fileName = service.exportFile(dsname, analyzeExportHandler);
        if (isInvalidFileName(fileName)) {
            throw new ServiceException(QUERY_ERROR_MSG,HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
        // put replaces any earlier entry for the same name, so the map holds 0 for this file when
        // the response is sent.
        fileStatus.put(fileName, START_FLAG);
        return fileName;
    }
    
    /**
     * Same flow as analyzeRingCompare, with the body parsed into SameCompareReqDto and validated
     * by checkSameCompareReqDto.
     */
    @POST
    @Path("ds/{dsname}/analyze/indicator/samecompare")
    @Consumes("application/json")
    @Produces("application/json")
    public SameCompareRespDto analyzeSameCompare(@PathParam("dsname") String dsname, HttpContext context,
            String content) throws ServiceException {
        SameCompareReqDto sameCompareReqDto = getRequestDtoFromContext(content, SameCompareReqDto.class);
        int ret = CheckRequestUtil.checkSameCompareReqDto(sameCompareReqDto);
        if (ret < 0) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        SameCompareRespDto result = service.analyzeSameCompare(dsname, sameCompareReqDto);
        ThrdHttpContext.removeHttpContext();
        if (null == result) {
            throw new ServiceException(QUERY_ERROR_MSG);
        }
        return result;
    }
    
    /**
     * Same flow as exportAnalyzeRingCompare, with method type INDI_SAMECOMP.
     */
    @POST
    @Path("ds/{dsname}/analyze/indicator/samecompare/export")
    @Consumes("application/json")
    @Produces("application/json")
    public String exportAnalyzeSameCompare(@PathParam("dsname") String dsname, HttpContext context, String content)
            throws ServiceException {
        AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
                AnalyzeReportExtendTemplate.class);
        if (analyzeExtendTemplate == null) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ReportServiceAnalyzeExportHandler analyzeExportHandler = new ReportServiceAnalyzeExportHandler();
        analyzeExportHandler.setService(service);
        analyzeExportHandler.setAnalyzeExtendTemplate(analyzeExtendTemplate);
        analyzeExportHandler.setMethodType("INDI_SAMECOMP");
        analyzeExportHandler.setFileStatus(fileStatus);
        String fileName = service.exportFile(dsname, analyzeExportHandler);
        if (isInvalidFileName(fileName)) {
            throw new ServiceException(QUERY_ERROR_MSG, HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
        fileStatus.put(fileName, START_FLAG);
        return fileName;
    }
    
    /**
     * Same flow as analyzeRingCompare, with the request validated by checkIndicatorCompareReqDto.
     */
    @POST
    @Path("ds/{dsname}/analyze/indicator/compare")
    @Consumes("application/json")
    @Produces("application/json")
    public IndicatorCompRespDto analyzeIndicatorCompare(@PathParam("dsname") String dsname, HttpContext context,
            String content) throws ServiceException {
        AnalyzeDataReqDto ringCompareReqDto = getRequestDtoFromContext(content, AnalyzeDataReqDto.class);
        int ret = CheckRequestUtil.checkIndicatorCompareReqDto(ringCompareReqDto);
        if (ret < 0) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        IndicatorCompRespDto result = service.analyzeIndicatorCompare(dsname, ringCompareReqDto);
        ThrdHttpContext.removeHttpContext();
        if (null == result) {
            throw new ServiceException(QUERY_ERROR_MSG);
        }
        return result;
    }
    
    /**
     * Same flow as exportAnalyzeRingCompare, with method type INDI_COMPARE; it also logs the
     * configured handler as JSON at warn level.
     */
    @POST
    @Path("ds/{dsname}/analyze/indicator/compare/export")
    @Consumes("application/json")
    @Produces("application/json")
    public String exportAnalyzeIndiCompare(@PathParam("dsname") String dsname, HttpContext context, String content)
            throws ServiceException {
        LOGGER.warn("Enter DataSourceResource, exportAnalyzeIndiCompare");
        AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
                AnalyzeReportExtendTemplate.class);
        if (analyzeExtendTemplate == null) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ReportServiceAnalyzeExportHandler analyzeExportHandler = new ReportServiceAnalyzeExportHandler();
        analyzeExportHandler.setService(service);
        analyzeExportHandler.setAnalyzeExtendTemplate(analyzeExtendTemplate);
        analyzeExportHandler.setMethodType("INDI_COMPARE");
        analyzeExportHandler.setFileStatus(fileStatus);
        LOGGER.warn("dsname:{}, ReportServiceAnalyzeExportHandler : {}", dsname, JsonUtil.toJson(analyzeExportHandler));
        String fileName = service.exportFile(dsname, analyzeExportHandler);
        if (isInvalidFileName(fileName)) {
            throw new ServiceException(QUERY_ERROR_MSG, HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
        fileStatus.put(fileName, START_FLAG);
        return fileName;
    }
    
    /**
     * Same flow as analyzeRingCompare, with the request validated by checkAnalyzeGroupReqDto.
     */
    @POST
    @Path("ds/{dsname}/analyze/group")
    @Consumes("application/json")
    @Produces("application/json")
    public GroupAnalyzeRespDto queryAnalyzeGroup(@PathParam("dsname") String dsname, HttpContext context,
            String content) throws ServiceException {
        AnalyzeDataReqDto analyzeDataReqDto = getRequestDtoFromContext(content, AnalyzeDataReqDto.class);
        int ret = CheckRequestUtil.checkAnalyzeGroupReqDto(analyzeDataReqDto);
        if (ret < 0) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        GroupAnalyzeRespDto result = service.queryAnalyzeGroup(dsname, analyzeDataReqDto);
        ThrdHttpContext.removeHttpContext();
        if (null == result) {
            throw new ServiceException(QUERY_ERROR_MSG);
        }
        return result;
    }
    
    /**
     * Same flow as exportAnalyzeRingCompare, with method type GROUP.
     */
    @POST
    @Path("ds/{dsname}/analyze/group/export")
    @Consumes("application/json")
    @Produces("application/json")
    public String exportAnalyzeGroup(@PathParam("dsname") String dsname, HttpContext context, String content)
            throws ServiceException {
        AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
                AnalyzeReportExtendTemplate.class);
        if (analyzeExtendTemplate == null) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ReportServiceAnalyzeExportHandler analyzeExportHandler = new ReportServiceAnalyzeExportHandler();
        analyzeExportHandler.setService(service);
        analyzeExportHandler.setAnalyzeExtendTemplate(analyzeExtendTemplate);
        analyzeExportHandler.setMethodType("GROUP");
        analyzeExportHandler.setFileStatus(fileStatus);
        String fileName = service.exportFile(dsname, analyzeExportHandler);
        if (isInvalidFileName(fileName)) {
            throw new ServiceException(QUERY_ERROR_MSG, HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
        fileStatus.put(fileName, START_FLAG);
        return fileName;
    }
    
    /**
     * Validated by MobileCheckRequestUtil.checkAnalyzeTopNReqDto rather than CheckRequestUtil;
     * otherwise the same flow as the other analyze endpoints.
     */
    @POST
    @Path("ds/{dsname}/analyze/topn")
    @Consumes("application/json")
    @Produces("application/json")
    public TopNAnalyzeRespDto queryAnalyzeTopN(@PathParam("dsname") String dsname, HttpContext context, String content)
            throws ServiceException {
        AnalyzeDataReqDto analyzeDataReqDto = getRequestDtoFromContext(content, AnalyzeDataReqDto.class);
        int ret = MobileCheckRequestUtil.checkAnalyzeTopNReqDto(analyzeDataReqDto);
        if (ret < 0) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        TopNAnalyzeRespDto result = service.queryAnalyzeTopN(dsname, analyzeDataReqDto);
        ThrdHttpContext.removeHttpContext();
        if (null == result) {
            throw new ServiceException(QUERY_ERROR_MSG);
        }
        return result;
    }
    
    /**
     * Unlike the other export endpoints, this one checks the returned name only for null, not with
     * isInvalidFileName.
     */
    @POST
    @Path("ds/{dsname}/analyze/topn/export")
    @Consumes("application/json")
    @Produces("application/json")
    public String exportAnalyzeTopN(@PathParam("dsname") String dsname, HttpContext context, String content)
            throws ServiceException {
        AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
                AnalyzeReportExtendTemplate.class);
        if (analyzeExtendTemplate == null) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ReportServiceAnalyzeExportHandler analyzeExportHandler = new ReportServiceAnalyzeExportHandler();
        analyzeExportHandler.setService(service);
        analyzeExportHandler.setAnalyzeExtendTemplate(analyzeExtendTemplate);
        analyzeExportHandler.setMethodType("TOPN");
        analyzeExportHandler.setFileStatus(fileStatus);
        String fileName = service.exportFile(dsname, analyzeExportHandler);
        if (fileName == null) {
            throw new ServiceException(QUERY_ERROR_MSG, HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
        fileStatus.put(fileName, START_FLAG);
        return fileName;
    }
    
    /**
     * Same flow as analyzeRingCompare, with the request validated by checkAnalyzeCompareReqDto.
     */
    @POST
    @Path("ds/{dsname}/analyze/compare")
    @Consumes("application/json")
    @Produces("application/json")
    public CompAnalyzeRespDto queryAnalyzeCompare(@PathParam("dsname") String dsname, HttpContext context, String content)
            throws ServiceException {
        AnalyzeDataReqDto analyzeDataReqDto = getRequestDtoFromContext(content, AnalyzeDataReqDto.class);
        int ret = CheckRequestUtil.checkAnalyzeCompareReqDto(analyzeDataReqDto);
        if (ret < 0) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ThrdHttpContext.setHttpContext(context);
        CompAnalyzeRespDto result = service.queryAnalyzeCompare(dsname, analyzeDataReqDto);
        ThrdHttpContext.removeHttpContext();
        if (null == result) {
            throw new ServiceException(QUERY_ERROR_MSG);
        }
        return result;
    }
    
    /**
     * Same flow as exportAnalyzeRingCompare, with method type COMPARE.
     */
    @POST
    @Path("ds/{dsname}/analyze/compare/export")
    @Consumes("application/json")
    @Produces("application/json")
    public String exportAnalyzeCompare(@PathParam("dsname") String dsname, HttpContext context, String content)
            throws ServiceException {
        AnalyzeReportExtendTemplate analyzeExtendTemplate = getRequestDtoFromContext(content,
                AnalyzeReportExtendTemplate.class);
        if (analyzeExtendTemplate == null) {
            throw generateSvcException(ERROR_MSG,ERROR_CODE,HTTP_CODE_400);
        }
        ReportServiceAnalyzeExportHandler analyzeExportHandler = new ReportServiceAnalyzeExportHandler();
        analyzeExportHandler.setService(service);
        analyzeExportHandler.setAnalyzeExtendTemplate(analyzeExtendTemplate);
        analyzeExportHandler.setMethodType("COMPARE");
        analyzeExportHandler.setFileStatus(fileStatus);
        String fileName = service.exportFile(dsname, analyzeExportHandler);
        if (isInvalidFileName(fileName)) {
            throw new ServiceException(QUERY_ERROR_MSG, HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
        fileStatus.put(fileName, START_FLAG);
        return fileName;
    }
    
    /**
     * Any read failure, Jackson parse errors included, becomes a ServiceException with no explicit
     * HTTP code. A body that is the literal null yields null.
     */
    protected <T> T getRequestDtoFromContext(String content, Class<T> cls) throws ServiceException {
        try {
            return MAPPER.readValue(content, cls);
        } catch (IOException e) {
            LOGGER.error("[IOException]: Get Body error, IOException.");
            throw new ServiceException("Convert content failed!");
        }
    }

    /**
     * A named subclass of TypeReference fixes the generic argument in the class signature, which
     * Jackson reads to build a list of QueryThresholdConditionDto.
     */
    private static class ResultReference extends TypeReference<List<QueryThresholdConditionDto>> {}
}

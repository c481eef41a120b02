/*
 * Validates report export-task and send-task requests that arrive as JSON strings, passes them to
 * AutoExportTaskService, and turns the service's answers into ExportResultInfo objects, lists or a
 * JSON string. Each create or update method starts from a success ExportResultInfo and runs check
 * methods that write an error code into it. It returns early on a non-zero code; otherwise it
 * calls the service and reads the answer back through JSON, using error code 1 with finished set
 * to false when that read or the call fails. A static synchronized map from task id to task name
 * is filled by createExportReportTask and showTaskList, and it supplies the task name in send-task
 * and delete-export replies. For the iweb data source, report framework ids are stored with the
 * caller's userId header as a prefix, and the prefix is removed again when tasks are listed.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.handler.autoexporttask.service.impl.AutoExportTaskService;
import com.misara.app.report.handler.autoexporttask.util.ConnectionBean;
import com.misara.app.report.util.Const;
import com.misara.app.report.util.ExportResultInfo;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class QueryTaskInfo {

    /**
     * 日志记录
     */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(QueryTaskInfo.class);
    /**
     * 正则表达式
     */
    private static final String REGEX_SFTP_IP = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";

    /**
     * Directory pattern made of optional segments of a slash followed by CJK ideographs (matched
     * possessively), then segments of a slash followed by word characters or hyphens. Both callers
     * apply it with find() to the NFKC-normalized path, and only when the path is non-empty.
     */
    private static final String REGEX_SFTP_PATH = "([\\/][\\u4e00-\\u9fa5]+)*+([\\/][\\w-]+)*";

    /**
     * The whole task name must be 4 to 128 characters, each an ASCII letter, digit or underscore,
     * or an ideograph in U+4E00 to U+9FA5. For example "ab" fails on length and "report_01"
     * passes. isInvalidTaskName applies this pattern after NFKC normalization, so the full-width
     * "ＲＥＰＯＲＴ" becomes "REPORT" and passes.
     */
    private static final String REGEX_TASK_NAME = "^[\\w\\u4e00-\\u9fa5]{4,128}$";

    /**
     * Allowed export-task period codes, filled in the static block with h, d, w and m.
     * periodTimeCheck compares them case-sensitively, so "D" is rejected with 10000.
     */
    private static final List<String> PERIOD = new ArrayList<String>(3);

    /**
     * Allowed export file types, filled with xls, xlsx, csv, pdf and html. exportInfoCheck matches
     * exactly, so "XLS" or ".csv" fail with 10000.
     */
    private static final List<String> EXPORT_TYPE = new ArrayList<String>(3);

    /**
     * Key in the fallback reply map built by testConnectInfo. It stays "false" in every reply
     * built here, because a positive reply only comes straight from the service.
     */
    private static final String RESULT_STATUS = "resultStatus";

    /**
     * Key for the error code in that same fallback map; the value stored under it is always
     * PARAM_ERROR.
     */
    private static final String RESULT_ERRORCODE = "resultErrorCode";

    private static final String PARAM_ERROR = "0";

    /**
     * 登录用户名密码最大长度
     */
    private static final int SFTP_LENGTH = 255;

    /**
     * SftpIp长度
     */
    private static final int SFTP_IP_LENGTH = 4;

    /**
     * Cache from task id to task name. Because it is static and synchronized, all instances and
     * threads share one view of it. Writes come from createExportReportTask and showTaskList.
     * Reads fill taskName in send-task create and update replies and in delete-export replies,
     * where an id that was never cached yields a null name.
     */
    private static final Map<Long, String> TASKID_NAMEMAP = Collections.synchronizedMap(new HashMap<>());

    /**
     * Created per instance in the constructor; every service call in this class goes through it.
     */
    private AutoExportTaskService autoExportTaskService;

    static {
        // Runs once when the class loads, so both lists are complete before any instance checks a
        // task.
        PERIOD.add("h");
        PERIOD.add("d");
        PERIOD.add("w");
        PERIOD.add("m");
        EXPORT_TYPE.add("xls");
        EXPORT_TYPE.add("xlsx");
        EXPORT_TYPE.add("csv");
        EXPORT_TYPE.add("pdf");
        EXPORT_TYPE.add("html");
    }

    public QueryTaskInfo() {
        // Each instance gets its own service object; only TASKID_NAMEMAP is shared between
        // instances.
        autoExportTaskService = new AutoExportTaskService();
        LOGGER.warn("[Commoninfo]: QueryTaskInfo init");
    }

    /**
     * Returns the send configurations for the single task id taskIdList. It returns null for a
     * null id, a null service answer after conversion, a null parse, or a ServiceException.
     */
    public List<SendReportInfo> querySendReportInfoById(Long taskIdList) {
        LOGGER.warn("[Begin]querySendReportInfoById start");
        if (null == taskIdList) {
            LOGGER.warn("[NULL], MisaraDataSource querySendReportInfoBy taskIdList failed beacuse taskIdList is null");
            return null;
        }
        try {
            LOGGER.warn("[Commoninfo]: AutoExportTaskResource getSendReportInfoById request is {}", taskIdList);
            // The service answer is serialized to JSON and read back as a list of SendReportInfo,
            // which converts whatever the service returns into this list type.
            String jsonObj = JsonUtil.toJson(autoExportTaskService.getSendReportInfoById(taskIdList));
            if (null == jsonObj) {
                LOGGER.warn("[NULl], querySendReportInfoById, response is null");
                return null;
            }
            List<SendReportInfo> result = JsonUtil.jsonToList(jsonObj, SendReportInfo.class);
            if (null != result) {
                for (SendReportInfo tmp : result) {
                    // A catalog that arrives as the literal text "null" is set to an empty string,
                    // so callers never receive that text as a directory.
                    if ("null".equals(tmp.getSftpcatlg())) {
                        tmp.setSftpcatlg("");
                    }
                }
                LOGGER.warn("[End], querySendReportInfoById end");
                return result;
            }
            LOGGER.warn("[Commoninfo]: querySendReportInfoById result is null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: MisaraDataSource querySendReportInfoById failed beacuse {}", e.getMessage());
        }
        LOGGER.warn("[End], querySendReportInfoById end");
        return null;
    }

    /**
     * Returns the export configurations of one task id, calling the service with null data-source
     * and period filters. Unlike the send query, the service list is returned as is, with no JSON
     * round trip.
     */
    public List<ExportReportInfo> queryExportReportInfoById(Long taskIdList) {
        LOGGER.warn("[Begin], queryExportReportInfoById start");
        if (null == taskIdList) {
            LOGGER.warn("[NULL], MisaraDataSource queryExportReportInfoById failed beacuse taskIdList is null");
            return null;
        }
        try {
            LOGGER.warn("[Commoninfo]: AutoExportTaskResource getSendReportInfoById request is {}", taskIdList);
            List<ExportReportInfo> result = autoExportTaskService.getExportReportInfoById(taskIdList, null, null);
            LOGGER.warn("[Commoninfo]:complete to getSendReportInfoById");
            if (result != null) {
                LOGGER.warn("[End], queryExportReportInfoById end");
                return result;
            }
            LOGGER.warn("[Commoninfo]:queryExportReportInfoById result is null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]:MisaraDataSource queryExportReportInfoById failed beacuse {}", e.getMessage());
        }
        LOGGER.warn("[End], queryExportReportInfoById end");
        return null;
    }

    /**
     * Fetches export tasks by export time and period and passes both to the service unchanged. A
     * time of 0 is only logged as an export-all request; this method does nothing else special for
     * it.
     */
    public List<ExportReportInfo> queryExportReportInfoByTime(Long exportTime, String period) {
        LOGGER.warn("[Begin], queryExportReportInfoByTime start");
        if (0 == exportTime) {
            LOGGER.warn("[Commoninfo]: MisaraDataSource queryExportReportInfoByTime will export all exports");
        }
        try {
            LOGGER.warn("[Commoninfo]: AutoExportTaskResource getExportReportInfoByTime request is {}", exportTime);
            List<ExportReportInfo> result = autoExportTaskService.getExportReportInfoByTime(exportTime, period);
            if (null != result) {
                // Every successful call writes the whole result list, serialized, into the log at
                // warn level.
                LOGGER.warn("[Commoninfo]: queryExportReportInfoByTime result is {}", JsonUtil.toJson(result));
                LOGGER.warn("[End], queryExportReportInfoByTime end");
                return result;
            }
            LOGGER.warn("[Commoninfo]: queryExportReportInfoByTime result is null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: MisaraDataSource queryExportReportInfoByTime failed beacuse {}", e.getMessage());
        }
        LOGGER.warn("[End], queryExportReportInfoByTime end");
        return null;
    }

    /**
     * Validates and creates a send task. The request is parsed here to get the task id and parsed
     * again inside checkSendMethod. A null request or a failed parse gives 10000.
     */
    public ExportResultInfo createSendResportTask(String viewConfInfo, HttpContext httpContext) {
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");
        if (null == viewConfInfo) {
            LOGGER.warn("[NULL], update SendresportTask viewConfInfo is null ");
            exportResultInfo.setErrorCode(10000);
            return exportResultInfo;
        }

        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewConfInfo, SendReportInfo.class);
        if (null == sendReportInfo) {
            LOGGER.warn("[NULL], update SendresportTask viewConfInfo is null");
            exportResultInfo.setErrorCode(10000);
            return exportResultInfo;
        }
        // The task id is copied before validation, so every error reply built after this point
        // still names the task.
        exportResultInfo.setTaskId(sendReportInfo.getTaskid());
        exportResultInfo.setTaskName("");

        // checkSendMethod writes its error code into exportResultInfo instead of returning it, so
        // the code must be read right after the call.
        checkSendMethod(viewConfInfo, exportResultInfo);
        if (exportResultInfo.getErrorCode() != 0) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo createSendREportTask checkSendMethod is failed");
            return exportResultInfo;
        }

        try {
            // The service answer is turned into JSON and back into ExportResultInfo. A null JSON
            // string gives 10003; a null parse falls through to the generic failure below.
            String result = JsonUtil.toJson(autoExportTaskService.createSendReportTask(sendReportInfo));
            LOGGER.warn("[Commoninfo]: complete to createSendReportTask");
            if (null == result) {
                LOGGER.warn("[NULL], createExportReportTask, response is null");
                exportResultInfo.setErrorCode(10003);
                return exportResultInfo;
            }
            ExportResultInfo repExportResultInfo = JsonUtil.fromJson(result, ExportResultInfo.class);
            if (null != repExportResultInfo) {
                // The task name comes from TASKID_NAMEMAP, which holds it only if an earlier
                // createExportReportTask or showTaskList cached this id; otherwise the name is
                // null.
                repExportResultInfo.setTaskName(TASKID_NAMEMAP.get(repExportResultInfo.getTaskId()));
                LOGGER.warn("[NULL], createSendReportTask end");
                return repExportResultInfo;
            }
            LOGGER.warn("[Commoninfo]: createSendResportTask result is null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: QueryTaskInfo createExportReportInfo is failed!, beacuse {}", e.getMessage());
        }

        // Reached on a null parsed reply or a ServiceException. It sets error code 1 and finished
        // to false, replacing the success defaults set at the top.
        exportResultInfo.setErrorCode(1);
        exportResultInfo.setFinished(false);
        exportResultInfo.setSessionId("");
        LOGGER.warn("[NULL], createSendReportTask end");
        return exportResultInfo;
    }

    /**
     * Validates, completes and creates an export task, then caches its name under the id the
     * service returned.
     */
    public ExportResultInfo createExportReportTask(String viewConfInfo, HttpContext httpContext) {
        LOGGER.warn("[Begin]m createExportReportTask start");
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");
        // checkCreateTask also runs the duplicate-name search, which calls showTaskList and so
        // refreshes TASKID_NAMEMAP before the create.
        checkCreateTask(viewConfInfo, exportResultInfo);
        if (exportResultInfo.getErrorCode() != 0) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo createExportReportTask checkCreateTask is failed");
            return exportResultInfo;
        }

        try {
            // A failed parse here gives 10003, while the send-task methods use 10000 for the same
            // case.
            ExportReportInfo exportReportSendInfo = JsonUtil.fromJson(viewConfInfo, ExportReportInfo.class);
            if (null == exportReportSendInfo) {
                LOGGER.warn("[NULL], AutoExportTaskResource createExportResportTask request is null");
                LOGGER.warn("[NULL], createExportReportTask, response is null");
                exportResultInfo.setErrorCode(10003);
                return exportResultInfo;
            }
            // 未指定数据源时使用默认数据源
            setDefaultDataSource(exportReportSendInfo);
            // iweb数据源处理
            setIwebSendInfo(httpContext, exportReportSendInfo);
            // The order of the two steps above matters: the default data source is set before the
            // iweb step reads it. The iweb prefixing changes reportFrameworkId on this object
            // before the object is sent to the service.
            String result = JsonUtil.toJson(autoExportTaskService.createExportReportTask(exportReportSendInfo));
            LOGGER.warn("[Commoninfo]: complete to createExportResportTask");
            if (null == result) {
                LOGGER.warn("[NULL], createExportReportTask, response is null");
                exportResultInfo.setErrorCode(10003);
                return exportResultInfo;
            }

            ExportResultInfo repExportResultInfo = JsonUtil.fromJson(result, ExportResultInfo.class);
            if (null != repExportResultInfo) {
                // The name is read from a fresh parse of the raw request, not from the object that
                // was sent to the service.
                ExportReportInfo exportReportInfo = JsonUtil.fromJson(viewConfInfo, ExportReportInfo.class);
                if (null != exportReportInfo) {
                    // Caches the name under the id in the service reply, so later send-task and
                    // delete replies for that id can report it.
                    TASKID_NAMEMAP.put(repExportResultInfo.getTaskId(), exportReportInfo.getTaskName());
                }
                LOGGER.warn("[End], createExportReportTask end");
                return repExportResultInfo;
            }
            LOGGER.warn("[Commoninfo]: createExportReportTask result is null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: QueryTaskInfo createExportReportInfo is failed!, beacuse {}", e.getMessage());
        }

        exportResultInfo.setErrorCode(1);
        exportResultInfo.setFinished(false);
        exportResultInfo.setSessionId("");
        LOGGER.warn("[End], createExportReportTask end");
        return exportResultInfo;
    }

    /**
     * Fills a missing data source with "Misara". exportInfoCheck lets a null data source pass, and
     * this step then gives it that value before the service call.
     */
    private void setDefaultDataSource(ExportReportInfo exportReportSendInfo) {
        if (null == exportReportSendInfo.getDataSource()) {
            exportReportSendInfo.setDataSource("Misara");
            LOGGER.warn("[NULL], createExportReportTask param dataSource is null,set default value:Misara");
        }
    }

    /**
     * 处理iweb数据源传入的报表框架id
     *
     * @param httpContext
     * @param exportReportSendInfo
     */
    private void setIwebSendInfo(HttpContext httpContext, ExportReportInfo exportReportSendInfo) {
        // Applies only to the iweb data source, compared ignoring case. Each comma-separated
        // report framework id gets the caller's userId request header and a colon in front. With
        // header u1 and ids "a,b", the builder holds "u1:a,u1:b," and the substring drops the
        // trailing comma.
        if ("iweb".equalsIgnoreCase(exportReportSendInfo.getDataSource())) {
            String userId = httpContext.getHttpServletRequest().getHeader("userId");
            StringBuilder stringBuilder = new StringBuilder();
            for (String str : exportReportSendInfo.getReportFrameworkId().split(",")) {
                stringBuilder.append(userId).append(':').append(str).append(',');
            }
            exportReportSendInfo.setReportFrameworkId(stringBuilder.substring(0, stringBuilder.length() - 1));
        }
    }

    /**
     * Validates with checkUpdateTask, which checks fewer rules than the create path, then sends
     * the update. This path does no name caching and no iweb prefixing.
     */
    public ExportResultInfo updateExportReportTask(String viewConfInfo) {
        LOGGER.warn("[Begin],updateExportReportTask start");
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");
        checkUpdateTask(viewConfInfo, exportResultInfo);
        if (exportResultInfo.getErrorCode() != 0) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo updateExportReportTask checkCreateTask is failed");
            return exportResultInfo;
        }

        try {
            // Parses the same string that checkUpdateTask already parsed; a null result gives
            // 10003.
            ExportReportInfo exportReportSendInfo = JsonUtil.fromJson(viewConfInfo, ExportReportInfo.class);
            if (null == exportReportSendInfo) {
                LOGGER.warn("[NULL], createExportReportTask, response is null");
                exportResultInfo.setErrorCode(10003);
                return exportResultInfo;
            }
            // Same JSON round trip as the create path: a null JSON string gives 10003, and a null
            // parse ends in error code 1 below.
            String result = JsonUtil.toJson(autoExportTaskService.updateExportReportTask(exportReportSendInfo));
            LOGGER.info("complete to updateExportReportTask");
            if (null == result) {
                LOGGER.warn("[NULL], createExportReportTask, response is null");
                exportResultInfo.setErrorCode(10003);
                return exportResultInfo;
            }

            ExportResultInfo repExportResultInfo = JsonUtil.fromJson(result, ExportResultInfo.class);
            if (null != repExportResultInfo) {
                LOGGER.warn("[Commoninfo]: updateExportReportTask end");
                return repExportResultInfo;
            }
            LOGGER.warn("[Commoninfo]: updateExportReportTask result is null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: QueryTaskInfo updateExportReportTask is failed!, beacuse {}", e.getMessage());
        }

        exportResultInfo.setErrorCode(1);
        exportResultInfo.setFinished(false);
        exportResultInfo.setSessionId("");
        LOGGER.warn("[End], updateExportReportTask end");
        return exportResultInfo;
    }

    /**
     * Same flow as createSendResportTask, but it calls the service's update instead. The reply's
     * error code is only logged, and the reply is returned either way.
     */
    public ExportResultInfo updateSendResportTask(String viewConfInfo, HttpContext httpContext) {
        LOGGER.warn("[Begin], updateSendReportTask start");
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");
        if (null == viewConfInfo) {
            LOGGER.warn("[NULL], update SendresportTask viewConfInfo is null");
            exportResultInfo.setErrorCode(10000);
            return exportResultInfo;
        }
        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewConfInfo, SendReportInfo.class);
        if (null == sendReportInfo) {
            LOGGER.warn("[NULL], update SendresportTask viewConfInfo is null");
            exportResultInfo.setErrorCode(10000);
            return exportResultInfo;
        }
        exportResultInfo.setTaskId(sendReportInfo.getTaskid());
        exportResultInfo.setTaskName("");

        checkSendMethod(viewConfInfo, exportResultInfo);
        if (exportResultInfo.getErrorCode() != 0) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo updateSendREportTask checkSendMethod is failed");
            return exportResultInfo;
        }

        try {
            String result = JsonUtil.toJson(autoExportTaskService.updateSendReportTask(sendReportInfo));
            LOGGER.info("complete to updateSendReportTask");
            if (null == result) {
                LOGGER.warn("[NULL], updateExportReportTask, response is null");
                exportResultInfo.setErrorCode(10003);
                return exportResultInfo;
            }
            ExportResultInfo repExportResultInfo = JsonUtil.fromJson(result, ExportResultInfo.class);
            if (null != repExportResultInfo) {
                // The name is filled from the cache and is null when this id was never cached.
                repExportResultInfo.setTaskName(TASKID_NAMEMAP.get(repExportResultInfo.getTaskId()));
                if (repExportResultInfo.getErrorCode() != 0) {
                    LOGGER.error("update failuar");
                } else {
                    LOGGER.warn("update success");
                }
                LOGGER.warn("[Commoninfo]: updateSendReportTask end");
                return repExportResultInfo;
            }
            LOGGER.warn("[Commoninfo]: updateSendReportTask result is null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: QueryTaskInfo updateExportReportInfo is failed!, beacuse {}", e.getMessage());
        }

        exportResultInfo.setErrorCode(1);
        exportResultInfo.setFinished(false);
        exportResultInfo.setSessionId("");
        LOGGER.warn("[End], updateSendReportTask end");
        return exportResultInfo;
    }

    /**
     * Deletes an export task by id. A null id gives 10000 without calling the service.
     */
    public ExportResultInfo deleteExportTask(Long exportTaskId, HttpContext httpContext) {
        LOGGER.warn("[Begin], deleteExportTask start");
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");

        if (null == exportTaskId) {
            LOGGER.warn("[NULL], QueryTaskInfo deleteExportTask exportTaskId is null");
            exportResultInfo.setErrorCode(10000);
            return exportResultInfo;
        }
        LOGGER.warn("[Commoninfo]: AutoExportTaskResource deleteExportTask request is {}", exportTaskId);
        // The reply goes through JSON into ExportResultInfo, and its taskName is then taken from
        // the cache.
        String result = JsonUtil.toJson(autoExportTaskService.deleteExportTask(exportTaskId));
        LOGGER.warn("[Commoninfo]: complete to deleteExportTask");
        if (null == result) {
            LOGGER.warn("[NULL], deleteExportTaskUrl, response is null");
            exportResultInfo.setErrorCode(10003);
            return exportResultInfo;
        }
        ExportResultInfo repExportResultInfo = JsonUtil.fromJson(result, ExportResultInfo.class);
        if (null != repExportResultInfo) {
            repExportResultInfo.setTaskName(TASKID_NAMEMAP.get(repExportResultInfo.getTaskId()));
            LOGGER.warn("[End], deleteExportTask end");
            return repExportResultInfo;
        }
        LOGGER.warn("[Commoninfo]: deleteExportTask result is null");

        exportResultInfo.setErrorCode(1);
        exportResultInfo.setFinished(false);
        exportResultInfo.setSessionId("");
        LOGGER.warn("[End], deleteExportTask end");
        return exportResultInfo;
    }

    /**
     * Same as deleteExportTask but for send tasks, except that the reply's task name is left as
     * the service set it.
     */
    public ExportResultInfo deleteSendTask(Long sendTaskId, HttpContext httpContext) {
        LOGGER.warn("[Begin], deleteSendTask start");
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");

        if (null == sendTaskId) {
            LOGGER.warn("[NULL], QueryTaskInfo deleteSendTask sendTaskId is null");
            exportResultInfo.setErrorCode(10000);
            return exportResultInfo;
        }
        LOGGER.warn("[Commoninfo]: AutoExportTaskResource deleteSendTask request is {}", sendTaskId);
        String result = JsonUtil.toJson(autoExportTaskService.deleteSendTask(sendTaskId));
        LOGGER.warn("[Commoninfo]: complete to deleteSendTask");
        if (null == result) {
            LOGGER.warn("[NULL], deleteSendTaskUrl, response is null");
            exportResultInfo.setErrorCode(10003);
            return exportResultInfo;
        }
        // A null parse here falls through to error code 1 with finished set to false.
        ExportResultInfo repExportResultInfo = JsonUtil.fromJson(result, ExportResultInfo.class);
        if (null != repExportResultInfo) {
            LOGGER.warn("[Commoninfo]: deleteSendTask end");
            return repExportResultInfo;
        }
        LOGGER.warn("[Commoninfo]: deleteSendTask result is null");

        exportResultInfo.setErrorCode(1);
        exportResultInfo.setFinished(false);
        exportResultInfo.setSessionId("");
        LOGGER.info("deleteSendTask end");
        return exportResultInfo;
    }


    /**
     * 获取任务列表
     *
     * @return 任务列表
     */
    public List<ExportReportInfo> showTaskList(String dataSource, String period) {
        // Lists export tasks by passing id 0 together with the data-source and period filters. The
        // repeatTaskName check calls it with both filters null.
        LOGGER.warn("[Begin], showTaskList start");
        try {
            LOGGER.warn("AutoExportTaskResource showTaskList");
            // The JSON round trip converts the service answer into ExportReportInfo items.
            String response = JsonUtil.toJson(autoExportTaskService.getExportReportInfoById(0L, dataSource, period));
            if (response == null) {
                LOGGER.warn("[NULL], queryExportReportInfoById, response is null");
                return null;
            }
            List<ExportReportInfo> result = JsonUtil.jsonToList(response, ExportReportInfo.class);
            if (result != null) {
                // For iweb, the stored userId prefixes are removed before the names are cached and
                // the list is returned.
                processIwebReportFrameworkId(dataSource, result);
                for (ExportReportInfo exportReportInfo : result) {
                    // Every listed task's name is put into TASKID_NAMEMAP, replacing any older
                    // name for the same id.
                    TASKID_NAMEMAP.put(exportReportInfo.getTaskId(), exportReportInfo.getTaskName());
                }
                LOGGER.warn("[End], showTaskList end");
                return result;
            }
            LOGGER.warn("[Commoninfo]: showTaskList result is null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: MisaraDataSource queryExportReportInfoById failed beacuse {}", e.getMessage());
        }
        LOGGER.warn("[End], showTaskList end");
        return null;
    }

    /**
     * 处理iweb的报表框架id
     *
     * @param dataSource
     * @param result
     */
    private void processIwebReportFrameworkId(String dataSource, List<ExportReportInfo> result) {
        // Reverses setIwebSendInfo's prefixing, for iweb only. Each comma-separated entry is
        // replaced by the text between its first and second colon, or after its only colon. For
        // example "u1:a,u1:b" becomes "a,b". Values that are empty or contain no colon are left
        // unchanged.
        if (!"iweb".equalsIgnoreCase(dataSource)) {
            return;
        }
        result.stream().forEach(exportReportInfo -> {
            String reportFrameworkId = exportReportInfo.getReportFrameworkId();
            if (StringUtils.isEmpty(reportFrameworkId) || !reportFrameworkId.contains(":")) {
                return;
            }
            List<String> reportIds = Arrays.asList(reportFrameworkId.split(","));
            List<String> ids = reportIds.stream().map(reportId -> reportId.split(":")[1]).collect(Collectors.toList());
            exportReportInfo.setReportFrameworkId(StringUtils.join(ids, ","));
        });
    }

    /**
     * 修改任务
     *
     * @param exportConfInfo 导出任务json
     * @param sendConfInfo   发送任务json
     * @return 错误码
     */
    public ExportResultInfo updateExportSendTask(String exportConfInfo, String sendConfInfo, HttpContext httpContext) {
        // Updates an export task and its send task together. Both payloads are checked for null,
        // against the create rules and against the send rules before any service call. A bad send
        // payload therefore stops the export update from being sent at all.
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");

        if (null == exportConfInfo) {
            exportResultInfo.setErrorCode(10000);
            LOGGER.warn("[NULL], QueryTaskInfo exportConfInfo viewConfInfo is null");
            return exportResultInfo;
        }

        if (null == sendConfInfo) {
            exportResultInfo.setErrorCode(10000);
            LOGGER.warn("[NULl], QueryTaskInfo sendConfInfo viewConfInfo is null");
            return exportResultInfo;
        }

        // Uses the create rules, including the duplicate-name search. That search ignores this
        // task's own id, so keeping the current name is allowed.
        checkCreateTask(exportConfInfo, exportResultInfo);
        if (exportResultInfo.getErrorCode() != 0) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkCreateTask is failed");
            return exportResultInfo;
        }

        checkSendMethod(sendConfInfo, exportResultInfo);
        if (exportResultInfo.getErrorCode() != 0) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod is failed");
            return exportResultInfo;
        }

        // updateExportReportTask parses the payload again and validates it with checkUpdateTask.
        // If its reply has a non-zero code, that reply is returned and the send update is skipped.
        ExportResultInfo repExportResultInfo = updateExportReportTask(exportConfInfo);
        if (repExportResultInfo.getErrorCode() != 0) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo updateExportReportTask checkSendMethod is failed");
            return repExportResultInfo;
        }

        // The final reply is the send update's result; the success reply from the export update is
        // not returned.
        repExportResultInfo = updateSendResportTask(sendConfInfo, httpContext);
        if (null != repExportResultInfo) {
            LOGGER.warn("[Commoninfo]: updateExportSendTask end");
            return repExportResultInfo;
        }
        LOGGER.warn("[Commoninfo]: updateExportSendTask result is null");

        exportResultInfo.setErrorCode(1);
        exportResultInfo.setFinished(false);
        exportResultInfo.setSessionId("");
        LOGGER.warn("[Commoninfo]: updateExportSendTask end");
        return exportResultInfo;
    }

    /**
     * 对发送信息进行验证
     *
     * @param viewConfInfo     发送任务信息
     * @param exportResultInfo 导出结构
     */
    private void checkSendMethod(String viewConfInfo, ExportResultInfo exportResultInfo) {
        // A null or unparsable payload gives 10000.
        if (viewConfInfo == null) {
            exportResultInfo.setErrorCode(10000);
            LOGGER.warn("[NULL], QueryTaskInfo checkSendMethod viewConfInfo is null");
            return;
        }
        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewConfInfo, SendReportInfo.class);
        if (sendReportInfo == null) {
            exportResultInfo.setErrorCode(10000);
            LOGGER.warn("[NULL], QueryTaskInfo checkSendMethod sendReportInfo is null");
            return;
        }
        // Dispatches on the send method, with null treated as empty. "sftp" and "smtp" run their
        // parameter checks, "local" needs none, and anything else, including upper case or empty,
        // gives 10004.
        switch (Objects.toString(sendReportInfo.getSendmethod(), "")) {
            case "sftp":
                // The sub-checks set their own error code and return true on failure, so this
                // returns without resetting that code.
                if (checkSftpParam(exportResultInfo, sendReportInfo)) {
                    LOGGER.error("check sftp param is failed");
                    return;
                }
                break;
            case "smtp":
                if (checkEamilParam(exportResultInfo, sendReportInfo)) {
                    LOGGER.error("check email param is failed");
                    return;
                }
                break;
            case "local":
                LOGGER.warn("[Commoninfo]: sendReportInfo.getSendmethod() working");
                break;
            default:
                LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod unknown sendMethod");
                exportResultInfo.setErrorCode(10004);
                return;
        }
        // The code is reset to 0 only after the checks pass, replacing any value left on the
        // shared result object.
        exportResultInfo.setErrorCode(0);
    }

    /**
     * 检验email参数
     *
     * @param exportResultInfo 响应错误码
     * @param sendReportInfo   导出信息
     * @return true校验失败
     */
    private boolean checkEamilParam(ExportResultInfo exportResultInfo, SendReportInfo sendReportInfo) {
        // The email user field must be present and parse as a Java int. "12" passes; "", "abc" and
        // an out-of-range value such as "3000000000" give 10010. The method returns true on
        // failure.
        String emailUser = Objects.toString(sendReportInfo.getEmailuser(), "");
        if (emailUser.isEmpty()) {
            exportResultInfo.setErrorCode(10010);
            LOGGER.warn("[NULL], QueryTaskInfo checkSendMethod sendReportInfo emailuser is null");
            return true;
        }
        boolean flag = false;
        try {
            Integer.parseInt(emailUser);
            flag = true;
        } catch (NumberFormatException e) {
            exportResultInfo.setErrorCode(10010);
            LOGGER.error("[Commoninfo], emailGroupId is not Number");
        }

        return !flag;
    }

    /**
     * 校验sftp参数
     *
     * @param exportResultInfo 响应错误码
     * @param sendReportInfo   导出信息
     * @return true校验失败
     */
    private boolean checkSftpParam(ExportResultInfo exportResultInfo, SendReportInfo sendReportInfo) {
        // Checks run in a fixed order: the directory pattern if a directory is given, then
        // presence and length of ip, password and user, then ip syntax, then octet range. The
        // first failure sets its code and returns true.
        if ((sendReportInfo.getSftpcatlg() != null) && (!sendReportInfo.getSftpcatlg().isEmpty())) {
            Pattern sftpPathPattern = Pattern.compile(REGEX_SFTP_PATH);
            Matcher sftpPathMatcher = sftpPathPattern.matcher(Normalizer.normalize(
                    sendReportInfo.getSftpcatlg(), Normalizer.Form.NFKC));
            if (!sftpPathMatcher.find()) {
                exportResultInfo.setErrorCode(10016);
                LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftppath is invalid");
                return true;
            }
        }
        // Must run before the ip pattern: Normalizer.normalize throws NullPointerException for a
        // null ip, and checkSftpInfo rejects that case first with 10005.
        if (checkSftpInfo(exportResultInfo, sendReportInfo)) {
            LOGGER.error("checkSftpInfo is failed");
            return true;
        }
        Pattern sftpIpPattern = Pattern.compile(REGEX_SFTP_IP);
        Matcher sftpIpMatcher = sftpIpPattern.matcher(
                Normalizer.normalize(sendReportInfo.getSftpIp(), Normalizer.Form.NFKC));
        if (!sftpIpMatcher.matches()) {
            exportResultInfo.setErrorCode(10015);
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftpip is invalid");
            return true;
        }
        String sftpIp = sendReportInfo.getSftpIp();
        if (!isInvalidIp(sftpIp)) {
            exportResultInfo.setErrorCode(10015);
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftpip is invalid");
            return true;
        }
        return false;
    }

    /**
     * 判空和判长
     *
     * @param exportResultInfo 导出任务结果
     * @param sendReportInfo   发送任务信息
     * @return true校验失败
     */
    private boolean checkSftpInfo(ExportResultInfo exportResultInfo, SendReportInfo sendReportInfo) {
        // Null checks run in this order: ip (10005), password (10006), user (10009). Then user and
        // password are HTML-unescaped and must each be 1 to SFTP_LENGTH characters long, otherwise
        // 10013 or 10014.
        if (sendReportInfo.getSftpIp() == null) {
            exportResultInfo.setErrorCode(10005);
            LOGGER.warn("[NULL], QueryTaskInfo checkSendMethod sendReportInfo sftpip is null");
            return true;
        }
        if (sendReportInfo.getSftppwd() == null) {
            exportResultInfo.setErrorCode(10006);
            LOGGER.warn("[NULL], QueryTaskInfo checkSendMethod sendReportInfo sftppwd is null");
            return true;
        }
        if (sendReportInfo.getSftpuser() == null) {
            exportResultInfo.setErrorCode(10009);
            LOGGER.warn("[NULL], QueryTaskInfo checkSendMethod sendReportInfo sftpuser is null");
            return true;
        }
        // Length is measured after unescaping, so "a&amp;b" counts as 3 characters and an input of
        // only "&amp;" counts as 1.
        String sftpUser = unescapedCharacter(sendReportInfo.getSftpuser());
        if (sftpUser.length() < 1 || sftpUser.length() > SFTP_LENGTH) {
            exportResultInfo.setErrorCode(10013);
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftpuser is invalid");
            return true;
        }
        String sftpPwd = unescapedCharacter(sendReportInfo.getSftppwd());
        if (sftpPwd.length() < 1 || sftpPwd.length() > SFTP_LENGTH) {
            exportResultInfo.setErrorCode(10014);
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftppwd is invalid");
            return true;
        }
        return false;
    }

    /**
     * 还原HTML转义字符
     *
     * @param oldString 转义后的文本
     * @return 还原后的文本
     */
    private String unescapedCharacter(String oldString) {
        // Null stays null. Each entity is replaced in turn, and &amp; is decoded after &lt;, &gt;
        // and the quotes. So "&amp;lt;" becomes "&lt;" and is not decoded a second time to "<".
        if (oldString == null) {
            return null;
        }
        // The patterns contain no regex metacharacters, so replaceAll acts as a plain text replace
        // here.
        return oldString.replaceAll("&quot;", "\"")
                .replaceAll("&#39;", "'")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&")
                .replaceAll("&#40;", "(")
                .replaceAll("&#41;", ")");
    }

    /**
     * 校验创建任务信息
     *
     * @param viewConfInfo     导出信息
     * @param exportResultInfo 导出结果
     */
    private void checkCreateTask(String viewConfInfo, ExportResultInfo exportResultInfo) {
        if (viewConfInfo == null) {
            LOGGER.warn("[NULL], viewConfInfo Task is over, viewConfInfo is null");
            return;
        }
        // A failed parse gives 10003.
        ExportReportInfo exportReportInfo = JsonUtil.fromJson(viewConfInfo, ExportReportInfo.class);
        if (exportReportInfo == null) {
            exportResultInfo.setErrorCode(10003);
            LOGGER.warn("[NULL], checkCreate Task {}", 10003);
            return;
        }

        // Period and time checks run before the export-field checks. The code is reset to 0 only
        // when both groups pass.
        if (periodTimeCheck(exportResultInfo, exportReportInfo)) {
            return;
        }
        if (exportInfoCheck(exportResultInfo, exportReportInfo)) {
            return;
        }
        exportResultInfo.setErrorCode(0);
    }

    /**
     * Checks in this order: framework id present (10022), name syntax (10002), name not used by
     * another task (10023), export type in EXPORT_TYPE (10000), data source null or in
     * Const.DATA_SOURCE_LIST (10000). The first failure decides the code.
     */
    private boolean exportInfoCheck(ExportResultInfo exportResultInfo, ExportReportInfo exportReportInfo) {
        if (exportReportInfo.getReportFrameworkId() == null) {
            exportResultInfo.setErrorCode(10022);
            LOGGER.warn("[NULL], checkCreate Task {}", 10022);
            return true;
        }
        if (!isInvalidTaskName(exportReportInfo.getTaskName())) {
            exportResultInfo.setErrorCode(10002);
            LOGGER.warn("[Commoninfo]: checkCreate Task {}", 10002);
            return true;
        }
        // This check lists all tasks through the service, which also refreshes TASKID_NAMEMAP.
        if (repeatTaskName(exportReportInfo.getTaskName(), exportReportInfo.getTaskId())) {
            exportResultInfo.setErrorCode(10023);
            LOGGER.warn("[Commoninfo]: checkCreate Task {}", 10023);
            return true;
        }

        String exportType = exportReportInfo.getExportType();
        if (exportType == null || !EXPORT_TYPE.contains(exportType)) {
            exportResultInfo.setErrorCode(10000);
            LOGGER.warn("[Commoninfo]: exportType is null or  exportType not in (xls,xlsx,csv,pdf,html)");
            return true;
        }

        String dataSource = exportReportInfo.getDataSource();
        // A null data source passes here; createExportReportTask later fills it with the default
        // through setDefaultDataSource.
        if (dataSource != null && !Const.DATA_SOURCE_LIST.contains(dataSource)) {
            exportResultInfo.setErrorCode(10000);
            LOGGER.warn("[Commoninfo]: dataSource is not null and not in (iweb,Misara)");
            return true;
        }
        return false;
    }

    /**
     * 检查时间和周期
     *
     * @param exportResultInfo 响应信息
     * @param exportReportInfo 导出信息
     * @return true校验失败
     */
    private boolean periodTimeCheck(ExportResultInfo exportResultInfo, ExportReportInfo exportReportInfo) {
        // A start after the end gives 10001, for example start 2000 and end 1000; an equal start
        // and end pass.
        if (exportReportInfo.getStartTime() > exportReportInfo.getEndTime()) {
            exportResultInfo.setErrorCode(10001);
            LOGGER.warn("[Commoninfo]: checkCreate Task {} ", 10001);
            return true;
        }
        // An end time earlier than new Date().getTime() also gives 10001.
        if (exportReportInfo.getEndTime() < new Date().getTime()) {
            exportResultInfo.setErrorCode(10001);
            LOGGER.warn("[Commoninfo]:checkCreate Task {}", 10001);
            return true;
        }

        String period = exportReportInfo.getPeriod();
        // The period must equal one of the PERIOD entries exactly; null or any other value gives
        // 10000.
        if (period == null || !PERIOD.contains(period)) {
            exportResultInfo.setErrorCode(10000);
            LOGGER.warn("[Commoninfo]: period is null or period not in (m,d,w)");
            return true;
        }
        return false;
    }

    /**
     * 检查任务名称是否重复
     *
     * @param taskName 任务名称信息
     * @return 重复关系
     */
    private boolean repeatTaskName(String taskName) {
        List<ExportReportInfo> allTask = showTaskList(null, null);
        if (null == allTask) {
            return false;
        }
        for (ExportReportInfo exportReportInfo : allTask) {
            if (exportReportInfo.getTaskName().equals(taskName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查任务名称是否与其他任务重复
     *
     * @param taskName 任务名称信息
     * @param taskId   当前任务id
     * @return 重复关系
     */
    private boolean repeatTaskName(String taskName, Long taskId) {
        // A name counts as repeated only when a task with a different id has it. The same name
        // with the same id, as when a task is updated without renaming, passes. If the task list
        // comes back null, no duplicate is reported.
        List<ExportReportInfo> allTask = showTaskList(null, null);
        if (null == allTask) {
            return false;
        }
        for (ExportReportInfo exportReportInfo : allTask) {
            if (exportReportInfo.getTaskName().equals(taskName)
                    && !Objects.equals(exportReportInfo.getTaskId(), taskId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验修改任务信息
     *
     * @param viewConfInfo     校验对象
     * @param exportResultInfo 响应结构
     */
    private void checkUpdateTask(String viewConfInfo, ExportResultInfo exportResultInfo) {
        if (null == viewConfInfo) {
            return;
        }
        // A failed parse gives 10003.
        ExportReportInfo exportReportInfo = JsonUtil.fromJson(viewConfInfo, ExportReportInfo.class);
        if (null == exportReportInfo) {
            exportResultInfo.setErrorCode(10003);
            LOGGER.warn("[NULL], checkUpdateTask Task {}", 10003);
            return;
        }

        // A state other than 0 sets code 0 and skips every later check. Only state-0 tasks get the
        // framework-id, time-order, name and end-time checks, and this method never checks period,
        // export type or duplicate names.
        if (exportReportInfo.getState() != 0) {
            exportResultInfo.setErrorCode(0);
            LOGGER.warn("[Commoninfo]: checkUpdateTask state is not run");
            return;
        }
        if (null == exportReportInfo.getReportFrameworkId()) {
            exportResultInfo.setErrorCode(10022);
            LOGGER.warn("[NULL], checkUpdateTask Task {}", 10022);
            return;
        }

        // Start after end gives 10001, the same rule as periodTimeCheck.
        if (exportReportInfo.getStartTime() > exportReportInfo.getEndTime()) {
            exportResultInfo.setErrorCode(10001);
            LOGGER.warn("[Commoninfo]: checkCreate Task {}", 10001);
            return;
        }

        if (!isInvalidTaskName(exportReportInfo.getTaskName())) {
            exportResultInfo.setErrorCode(10002);
            LOGGER.warn("[Commoninfo]: checkUpdateTask Task {}", 10002);
            return;
        }

        if (exportReportInfo.getEndTime() < new Date().getTime()) {
            exportResultInfo.setErrorCode(10001);
            LOGGER.warn("[Commoninfo]: checkUpdateTask Task {}", 10001);
            return;
        }

        exportResultInfo.setErrorCode(0);
    }

    /**
     * 判断导出名称是否合法
     *
     * @param taskName 任务名称
     * @return true合法
     */
    private boolean isInvalidTaskName(String taskName) {
        // Returns true when the name is acceptable. A blank name (null, empty or whitespace) gives
        // false; otherwise the NFKC-normalized name must fully match REGEX_TASK_NAME.
        if (StringUtils.isBlank(taskName)) {
            return false;
        }
        Pattern pattern = Pattern.compile(REGEX_TASK_NAME);
        Matcher matcher = pattern.matcher(Normalizer.normalize(taskName, Normalizer.Form.NFKC));
        return matcher.matches();
    }

    /**
     * 判断ip是否合法
     *
     * @param sftpIp ip地址
     * @return true合法
     */
    private boolean isInvalidIp(String sftpIp) {
        if (!sftpIp.contains(".")) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftpIp without .");
            return false;
        }
        String[] sftpIps = sftpIp.split("\\.");
        if (sftpIps.length != SFTP_IP_LENGTH) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftpIp length less than 4");
            LOGGER.warn("[Commoninfo]: sftpIps {}", sftpIps.length);
            return false;
        }
        for (String sftpIP : sftpIps) {
            int curNum = Integer.parseInt(sftpIP);
            if (curNum < 0 || curNum > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests an SFTP connection from a field map. The fallback reply is JSON with resultStatus
     * "false" and resultErrorCode "0". It is returned on failed checks, a null conversion, a null
     * service answer or a ServiceException; a non-null service answer is returned unchanged.
     */
    public String testConnectInfo(Map<String, String> taskInfo, HttpContext httpContext) {
        Map<String, String> result = new HashMap<>();
        result.put(RESULT_STATUS, "false");
        result.put(RESULT_ERRORCODE, PARAM_ERROR);
        if (checkConnectTest(taskInfo)) {
            LOGGER.warn("[Commoninfo]: testConnectInfo failed");
            return JsonUtil.toJson(result);
        }
        LOGGER.warn("[Commoninfo]: testConnectInfo start");
        try {
            // The map is turned into JSON and read back as a ConnectionBean, so the map's keys
            // become the bean's JSON fields.
            ConnectionBean connection = JsonUtil.fromJson(JsonUtil.toJson(taskInfo), ConnectionBean.class);
            if (null == connection) {
                LOGGER.warn("[NULL], AutoExportTaskResource testConnectInfo request is null");
                LOGGER.warn("testConnectInfo, response is null");
                return JsonUtil.toJson(result);
            }
            // User and password are HTML-unescaped before the test, the same form whose lengths
            // checkConnectTest measured.
            connection.setSftpuser(unescapedCharacter(connection.getSftpuser()));
            connection.setSftppwd(unescapedCharacter(connection.getSftppwd()));

            String response = autoExportTaskService.testConnectInfo(connection);
            if (null != response) {
                return response;
            }
            LOGGER.warn("testConnectInfo, response is null");
            return JsonUtil.toJson(result);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: QueryTaskInfo testConnectInfo failed beacuse {}", e.getMessage());
        }

        LOGGER.warn("[End], testConnectInfo end");
        return JsonUtil.toJson(result);
    }

    /**
     * Returns true when the map is unfit. sendmethod must be exactly "SFTP" in upper case, unlike
     * checkSendMethod's "sftp". User and password must each be 1 to SFTP_LENGTH characters after
     * unescaping.
     */
    private boolean checkConnectTest(Map<String, String> taskInfo) {
        String sendmethod = taskInfo.get("sendmethod");
        if (!"SFTP".equals(sendmethod)) {
            LOGGER.error("[Commonerror]: testConnectInfo sendmethod is not SFTP");
            return true;
        }
        String sftpuser = taskInfo.get("sftpuser");
        // Objects.toString turns a missing user into "", which then fails the minimum length of 1.
        sftpuser = Objects.toString(this.unescapedCharacter(sftpuser), "");
        if (sftpuser.length() < 1 || sftpuser.length() > SFTP_LENGTH) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftpuser is invalid");
            return true;
        }
        String sftppwd = taskInfo.get("sftppwd");
        // A missing password likewise becomes "" and fails the minimum length of 1.
        sftppwd = Objects.toString(this.unescapedCharacter(sftppwd), "");
        if (sftppwd.length() < 1 || sftppwd.length() > SFTP_LENGTH) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftppwd is invalid");
            return true;
        }
        String sftppath = Objects.toString(taskInfo.get("sftppath"), "");
        sftppath = Normalizer.normalize(sftppath, Normalizer.Form.NFKC);
        Pattern sftpPathPattern = Pattern.compile(REGEX_SFTP_PATH);
        Matcher sftpPathMatcher = sftpPathPattern.matcher(sftppath);
        // The matcher is built for every path but only used when the normalized path is non-empty,
        // so a missing or empty path is accepted.
        if (StringUtils.isNotEmpty(sftppath)) {
            if (!sftpPathMatcher.find()) {
                LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftppath is invalid");
                return true;
            }
        }
        // The ip is read from the map, normalized with NFKC, and must then fully match
        // REGEX_SFTP_IP.
        String sftpip = taskInfo.get("sftpip");
        sftpip = Normalizer.normalize(sftpip, Normalizer.Form.NFKC);
        Pattern sftpIpPattern = Pattern.compile(REGEX_SFTP_IP);
        Matcher sftpIpMatcher = sftpIpPattern.matcher(sftpip);
        if (!sftpIpMatcher.matches()) {
            LOGGER.warn("[Commoninfo]: QueryTaskInfo checkSendMethod sendReportInfo sftpip is invalid");
            return true;
        }
        return false;
    }
}

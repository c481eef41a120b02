/*
 * Validates report auto-export and send task requests that arrive as JSON strings, and forwards
 * accepted ones to the report back end's autoexportsend REST endpoints through RestAdapter,
 * returning the back end's reply text unchanged. Create, update and connection-test requests pass
 * through checks in a fixed order. First come substring and JSON-shape checks that throw
 * ServiceException with HTTP 400, then a ParamCheck pass that answers with error code 10000, then
 * field rules built on regular expressions and lengths that answer with 10013. Most check methods
 * return true when input is rejected, while checkFtpMsg, checkPwdMsg and checkSftpValidate return
 * true when it is accepted. Several methods also record the outcome through OperationLogs, reading
 * the task name and error code from the back end's reply.
 */
package com.misara.website.app.report.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.reportservice.util.TimeFormatUtil;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.handler.autoexporttask.util.ConnectionBean;
import com.misara.app.report.handler.autoexporttask.util.SFTPValidate;
import com.misara.app.report.util.Const;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.common.ExportResultInfo;
import com.misara.website.app.report.service.common.FtpTestResultInfo;
import com.misara.website.app.report.service.common.OperationLogs;
import com.misara.website.app.report.service.common.ParamCheck;
import com.misara.website.app.report.service.inf.IAutoExportSendService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component under an explicit bean name; every back end call builds a new
 * RestAdapter over RestfulBackendProxy.getRestful() together with a new RestfulParametes.
 */
@Component("autoExportSendWebsiteService")
public class AutoExportSendService implements IAutoExportSendService {
    /**
     * 前端参数不合法时的返回码
     */
    public static final String EXCEPTION_CODE = "1000006";
    /**
     * http 错误返回码
     */
    public static final int HTTP_CODE_400 = 400;
    // 任务信息代替常量
    public static final String SEND_TASK_INFO = "sendTaskInfo";
    /**
     * Top-level keys of a create or update body: the exportTaskInfo value is read as
     * ExportReportInfo and the sendTaskInfo value as SendReportInfo, each by serializing the map
     * value and parsing it again.
     */
    public static final String EXPORT_TASK_INFO = "exportTaskInfo";
    public static final String TASK_ID = "taskId";

    int i;

    private static final Logger LOGGER = OssLogFactory.getLogger(AutoExportSendService.class);

    /**
     * SFTP测试连接参数
     */
    private static final int USER_NAME_MAX_LEN = 255;

    /**
     * Limits used by checkFtpMsg (user, 1 to 255) and checkPwdMsg (password, 1 to 32), measured
     * after unescapedCharacter has decoded HTML entities.
     */
    private static final int PWD_MAX_LEN = 32;

    // 用于校验任务名称,非导出控制参数过滤
    private static final String REGEX_TASK = "^[\\w\\u4e00-\\u9fa5]{4,128}$";

    // 用于校验用户名
    private static final String REGEX_NAME = "^[a-zA-Z]{1}([a-zA-Z0-9]|[_]){3,19}$";

    // 用于校验邮箱 数字+字母+下划线
    private static final String REGEX_STR = "^([a-zA-Z0-9]|[_]){0,128}$";

    //用于校验邮箱密码
    //密码由界面填写为空，特殊字符+_=!^@#$%*/?~{} 数字 字母
    private static final String REGEX_VALUE = "^[0-9|A-Z|a-z+_=!^@#$%*/?~{}]{6,20}$";

    // 用于校验IP地址规则
    private static final String REGEX_IP =  "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";

    // 用于校验目录, 正则表达式： 第一部分正则表达式：/ 后面为中文的路径 + 第二部分正则表达式：/ 后面为英文或数字的路径
    private static final String REGEX_PATH = "([\\/][\\u4e00-\\u9fa5]+)*+([\\/][\\w-]+)*";

    /**
     * 校验完成创建任务
     * @param context 上下文信息
     * @param taskInfo 任务信息
     * @return 是否成功
     * @throws ServiceException 异常信息
     */
    @Override
    public String createExportSendTask(HttpContext context, String taskInfo) throws ServiceException {
        // 校验URL参数
        checkTaskInfo(taskInfo);
        // By now checkTaskInfo has thrown ServiceException 1000006 with HTTP 400 for a null or
        // empty body, for a body lacking the text taskName, for one JsonUtil cannot parse into a
        // map, and for one whose exportTaskInfo serializes to null or empty text. From here every
        // rejection returns a serialized ExportResultInfo instead of throwing.
        ExportReportInfo exportReportInfo = null;

        // 校验参数是否合法
        if (ParamCheck.checkParaInvalid(StringUtils.remove(taskInfo, '"'))) {
            // ParamCheck sees the body with every double quote removed. On rejection the reply is
            // finished, carries an empty session id and code 10000, and a failed create is logged
            // with an empty task name.
            ExportResultInfo exportResultInfo = new ExportResultInfo();
            exportResultInfo.setFinished(true);
            exportResultInfo.setSessionId("");
            LOGGER.warn("[NULL]param is null ");
            OperationLogs.logCreate(context,"",LogResult.FAILURE);
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }

        // Parsed a second time, now through the TaskInfoMap type token so the result is typed as
        // Map<String, Object>; a parse failure again becomes ServiceException 1000006 with HTTP
        // 400.
        Map<String, Object> taskInfoMap= getTaskInfoMap(taskInfo);

        // The empty string is the pass signal from checkTaskInfoMap; any other value is already
        // the serialized error reply, and setLog has already written its failure log.
        String checkResult = checkTaskInfoMap(context, taskInfoMap);
        if (!"".equals(checkResult)) {
            return checkResult;
        }

        //taskInfoMap里是sendTaskInfo和exportTaskInfo
        exportReportInfo = JsonUtil.fromJson(JsonUtil.toJson(
                taskInfoMap.get(EXPORT_TASK_INFO)), ExportReportInfo.class);
        // dataSource here only decides whether a userId header is added; it plays no part in what
        // is sent as the body.
        String dataSource = exportReportInfo.getDataSource();
        LOGGER.warn("DataSource is {}", dataSource);

        RestfulParametes restfulParametes =new RestfulParametes();

        // 获取iweb的userId放到restfulParametes中
        setIwebUserId(context, dataSource, restfulParametes);

        restfulParametes.putHttpContextHeader("Content-Type","application/json;charset=UTF-8");
        // The body sent is the caller's raw taskInfo string, so nothing parsed or defaulted above
        // is written back into it.
        restfulParametes.setRawData(taskInfo);

        // get restful service
        RestfulResponse restfulResponse = (new RestAdapter(RestfulBackendProxy
                .getRestful())).post(("/rest/utrafficreportservice/"
                + "v1/autoexportsend/createexportsendtask"), restfulParametes);
        // With no response, a create failure with an empty name is logged and null is returned.
        // Otherwise the reply text is returned as-is even if it does not parse, and the log is
        // successful only when the parsed errorCode is 0.
        if (restfulResponse != null) {
            ExportResultInfo repExportResultInfo = JsonUtil.fromJson(restfulResponse.getResponseContent(),
                    ExportResultInfo.class);
            if (repExportResultInfo != null) {
                OperationLogs.logCreate(context, repExportResultInfo.getTaskName(),
                        repExportResultInfo.getErrorCode() == 0 ? LogResult.SUCCESSFUL : LogResult.FAILURE);
            } else {
                OperationLogs.logCreate(context, "", LogResult.FAILURE);
            }
            return restfulResponse.getResponseContent();
        }
        OperationLogs.logCreate(context,"",LogResult.FAILURE);
        return null;
    }

    /**
     * Runs the structural checks on exportTaskInfo, then on sendTaskInfo, then the field rules of
     * checkCreateTask, and stops at the first failure. A null map or a structural failure gives
     * code 10000, a field-rule failure gives 10013, each serialized by setLog; the empty string
     * means everything passed. checkSendTaskInfo can open an SFTP test connection, so for sftp
     * tasks the field rules run only after that test.
     */
    private String checkTaskInfoMap(HttpContext context, Map<String, Object> taskInfoMap) {
        if (taskInfoMap == null) {
            return setLog(context, 10000);
        }

        if (checkExportTaskInfo(taskInfoMap)) {
            return setLog(context, 10000);
        }

        if (checkSendTaskInfo(taskInfoMap)) {
            return setLog(context, 10000);
        }

        // 校验创建任务时用户输入的参数是否合法
        if (checkCreateTask(taskInfoMap)) {
            return setLog(context, 10013);
        }

        return "";
    }

    /**
     * Adds a userId header only when dataSource equals iweb, ignoring case. The id comes from the
     * session service through the bspsession cookie and falls back to "0" when no cookie value is
     * found or the lookup throws ServiceException. A null dataSource or any other value adds no
     * header.
     */
    private void setIwebUserId(HttpContext context, String dataSource, RestfulParametes restfulParametes) {
        if ("iweb".equalsIgnoreCase(dataSource)) {
            String bspsession = getBspSession(context);
            String userId = getUserID(bspsession);
            restfulParametes.putHttpContextHeader("userId", userId);
        }
    }

    /**
     * Unlike checkTaskInfo, which parses with the raw HashMap class, this uses a generic type
     * token. A null map is turned into code 10000 by checkTaskInfoMap.
     */
    private Map<String, Object> getTaskInfoMap(String taskInfo) throws ServiceException {
        Map<String, Object> taskInfoMap = null;
        try {
            taskInfoMap = JsonUtil.fromJson(taskInfo, new TaskInfoMap());
        } catch (IllegalArgumentException e) {
            LOGGER.warn("incorrect param ");
            throw new ServiceException(EXCEPTION_CODE, HTTP_CODE_400);
        }
        return taskInfoMap;
    }

    /**
     * A named subclass of TypeReference that captures Map<String, Object>, so the JSON library can
     * recover the generic type despite erasure; the private constructor limits creation to this
     * class.
     */
    private static class TaskInfoMap extends TypeReference<Map<String, Object>> {
        private TaskInfoMap() {
            // empty
        }
    }

    /**
     * Splits the raw Cookie header on semicolons and takes the text after the first '=' of the
     * first segment that contains bspsession. Example: "lang=en; bspsession=abc123" yields
     * "abc123". A segment with no '=' is returned whole, since indexOf gives -1 and the substring
     * starts at 0. A missing header is read as an empty string, and null is returned.
     */
    private String getBspSession(HttpContext context) {
        String cookie = context.getHttpServletRequest().getHeader("cookie");
        String[] split = StringUtils.defaultString(cookie).split(";");
        String bspsession = null;
        String temKey;
        for (String value : split) {
            temKey = value;
            if (temKey.contains("bspsession")) {
                bspsession = temKey.substring(temKey.indexOf('=') + 1);
                break;
            }
        }

        return bspsession;
    }

    /**
     * Returns "0" without a remote call when there is no session value. Otherwise it asks the
     * session service about the current session, passing the value in the X-Uni-Session-Id header,
     * and reads the userId entry. A ServiceException is logged and leaves "0", and a reply without
     * userId gives null.
     */
    private String getUserID(String bspsession) {
        // 没获取到userid时则默认用0作为userId
        String userId = "0";
        if (StringUtils.isEmpty(bspsession)) {
            return userId;
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("X-Uni-Session-Id", bspsession);

        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                    "/i/unisess/v1/sessions/self", restfulParametes);
            // 获取到 userid
            Map<String, String> userInfoMap = JsonUtil.fromJson(response.getResponseContent(), new ResultReference());
            userId = userInfoMap.get("userId");
        } catch (ServiceException e) {
            LOGGER.warn("GetUserId Fail,Please check!");
        }

        return userId;
    }

    /**
     * Type token so the session reply is read as Map<String, String>.
     */
    private static class ResultReference extends TypeReference<Map<String, String>> {
        private ResultReference() {
            // empty
        }
    }

    /**
     * Throws ServiceException 1000006 with HTTP 400 before any other work. The taskName test is a
     * plain substring search over the raw text, so the word may appear anywhere, even inside a
     * value. The parsed map is used only to confirm that exportTaskInfo serializes to non-empty
     * text, and is then discarded.
     */
    private void checkTaskInfo(String taskInfo) throws ServiceException {
        if (taskInfo == null || taskInfo.isEmpty() || !taskInfo.contains("taskName")) {
            LOGGER.warn("incorrect param ");
            throw new ServiceException(EXCEPTION_CODE, HTTP_CODE_400);
        }

        Map<String, Object> taskInfoMapTmp = new HashMap<String, Object>();
        try {
            // getClass() yields the raw HashMap class, so this parse carries no generic value
            // types.
            taskInfoMapTmp = JsonUtil.fromJson(taskInfo, taskInfoMapTmp.getClass());
        } catch (IllegalArgumentException e) {
            LOGGER.warn("incorrect param ");
            throw new ServiceException(EXCEPTION_CODE, HTTP_CODE_400);
        }

        String viewExportTaskInfo = JsonUtil.toJson(taskInfoMapTmp.get(EXPORT_TASK_INFO));
        if (viewExportTaskInfo == null || viewExportTaskInfo.isEmpty()) {
            throw new ServiceException(EXCEPTION_CODE, HTTP_CODE_400);
        }
    }

    /**
     * Field rules for a create request, returning true at the first rejection. The order is task
     * name and decoded SFTP credential lengths, then the SFTP IP, directory and send method
     * patterns, then the email fields, and last localpath against REGEX_PATH. An empty or missing
     * field skips its rule.
     */
    private boolean checkCreateTask(Map<String, Object> taskInfoMap) {
        // Both objects are rebuilt from the map by the same round trip that checkExportTaskInfo
        // and checkSendTaskInfo used, and both of those reject a null result, so the objects here
        // are expected to be non-null.
        ExportReportInfo exportReportInfo = JsonUtil.fromJson(JsonUtil.toJson(
                taskInfoMap.get(EXPORT_TASK_INFO)), ExportReportInfo.class);

        SendReportInfo sendReportInfo = JsonUtil.fromJson(JsonUtil.toJson(
                taskInfoMap.get(SEND_TASK_INFO)), SendReportInfo.class);
        if (checkSftpAcocunt(exportReportInfo, sendReportInfo)) {
            LOGGER.error("checkSftpAcocunt failed");
            return true;
        }

        if (checkSendInfo(sendReportInfo)) {
            LOGGER.error("sendReportInfo failed");
            return true;
        }

        if (checkEmailInfo(sendReportInfo)) {
            LOGGER.error("checkEmailInfo failed");
            return true;
        }

        // 校验sendReportInfo中 localpath是否合法
        String localpath = sendReportInfo.getLocalpath();
        return StringUtils.isNotEmpty(localpath) && !ParamCheck.checkInputValid(localpath, REGEX_PATH);
    }

    /**
     * checkSendInfo
     *
     * @param sendReportInfo sendReportInfo
     * @return boolean
     */
    private boolean checkSendInfo(SendReportInfo sendReportInfo) {
        String ipStr = sendReportInfo.getSftpIp();
        if (StringUtils.isNotEmpty(ipStr) && !ParamCheck.checkInputValid(ipStr, REGEX_IP)) {
            return true;
        }

        // REGEX_PATH describes a run of segments that each start with '/': first any segments of
        // CJK ideographs, then any of word characters and hyphens, such as "/data/report-1". The
        // pattern contains no dot or space.
        String pathStr = sendReportInfo.getSftpcatlg();
        if (StringUtils.isNotEmpty(pathStr) && !ParamCheck.checkInputValid(pathStr, REGEX_PATH)) {
            return true;
        }

        // REGEX_NAME is a letter followed by 3 to 19 letters, digits or underscores, so 4 to 20
        // characters in all; "sftp" and "local" fit, "ftp" is one character short.
        String sendMothod = sendReportInfo.getSendmethod();
        return StringUtils.isNotEmpty(sendMothod) && !ParamCheck.checkInputValid(sendMothod, REGEX_NAME);
    }

    /**
     * checkSendInfo
     *
     * @param taskInfo
     * @return
     */
    private boolean checkSendInfo(String taskInfo) {
        // Update-path counterpart of checkCreateTask, working from the raw body, which
        // updateExportSendTask has already parsed once. It checks decoded SFTP credential lengths,
        // then checkSendMode, then checkSendEmail, returning true at the first rejection. Unlike
        // the create path there is no task-name rule and no live SFTP test.
        Map<String, Object> taskInfoMap = new HashMap<String, Object>();
        taskInfoMap = JsonUtil.fromJson(taskInfo, taskInfoMap.getClass());

        String viewSendTaskInfo = JsonUtil.toJson(taskInfoMap.get(SEND_TASK_INFO));
        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewSendTaskInfo, SendReportInfo.class);

        if (checkSftpSendAccout(sendReportInfo)) {
            LOGGER.error("checkSftpSendAccout failed");
            return true;
        }

        String localpath = sendReportInfo.getLocalpath();
        if (checkSendMode(sendReportInfo, localpath)) {
            LOGGER.error("checkSendMode failed");
            return true;
        }

        return checkSendEmail(sendReportInfo, localpath);
    }

    /**
     * The user and recipient must fit REGEX_STR, which allows only letters, digits and
     * underscores, up to 128 characters, so "ops_team" fits and "a.b" does not. The password must
     * be 6 to 20 characters from digits, letters and the symbols listed in REGEX_VALUE. Empty
     * fields are skipped.
     */
    private boolean checkEmailInfo(SendReportInfo sendReportInfo) {
        String emailUser = sendReportInfo.getEmailuser();
        if (StringUtils.isNotEmpty(emailUser) && !ParamCheck.checkInputValid(emailUser, REGEX_STR)) {
            return true;
        }

        String emailpwd = sendReportInfo.getEmailpwd();
        if (StringUtils.isNotEmpty(emailpwd) && !ParamCheck.checkInputValid(emailpwd, REGEX_VALUE)) {
            return true;
        }

        String emailto = sendReportInfo.getEmailto();
        return StringUtils.isNotEmpty(emailto) && !ParamCheck.checkInputValid(emailto, REGEX_STR);
    }

    /**
     * 校验导出任务和FTP账户内容
     *
     * @param exportReportInfo 创建任务内容
     * @param sendReportInfo sendReportInfo
     * @return boolean
     */
    private boolean checkSftpAcocunt( ExportReportInfo exportReportInfo, SendReportInfo sendReportInfo) {
        // Task names must be 4 to 128 word characters or CJK ideographs, for example
        // "daily_report". SFTP user and password lengths are measured after unescaping. A password
        // made of 32 "&amp;" entities is 160 characters raw but 32 characters once decoded, so it
        // passes.
        String taskNameStr = exportReportInfo.getTaskName();
        if (StringUtils.isNotEmpty(taskNameStr) && !ParamCheck.checkInputValid(taskNameStr, REGEX_TASK)) {
            return true;
        }

        String userStr = sendReportInfo.getSftpuser();
        // 将传入的转义字符还原
        String sftpUser = unescapedCharacter(userStr);
        // Only a non-empty decoded user is length-checked, so a missing user passes. The negation
        // is there because checkFtpMsg returns true when the length is valid.
        if (StringUtils.isNotEmpty(sftpUser) && !checkFtpMsg(sftpUser)) {
            return true;
        }

        String passwdStr = sendReportInfo.getSftppwd();
        String pwdStr = unescapedCharacter(passwdStr);
        return StringUtils.isNotEmpty(pwdStr) && !checkPwdMsg(pwdStr);
    }

    /**
     * 校验导出任务内容
     * @param taskInfoMap Map<String, Object>
     * @return boolean
     */
    private boolean checkExportTaskInfo(Map<String, Object> taskInfoMap) {
        // Returns true when exportTaskInfo is unusable. A null dataSource is accepted and
        // defaulted to "Misara", but only on this locally parsed object. taskInfoMap and the raw
        // body forwarded later keep the original value. A non-null dataSource outside
        // Const.DATA_SOURCE_LIST is rejected.
        if (taskInfoMap.get(EXPORT_TASK_INFO) == null) {
            LOGGER.warn("checkExportTaskInfo, exportTaskInfo is null");
            return true;
        }

        // The untyped map value is serialized and parsed again to turn it into an
        // ExportReportInfo.
        String viewExportTaskInfo =  JsonUtil.toJson(taskInfoMap.get(EXPORT_TASK_INFO));
        if (viewExportTaskInfo == null) {
            LOGGER.warn("checkExportTaskInfo, exportTaskInfo is null");
            return true;
        }

        ExportReportInfo exportReportInfo = JsonUtil.fromJson(viewExportTaskInfo, ExportReportInfo.class);
        if (exportReportInfo == null) {
            LOGGER.warn("checkExportTaskInfo, exportReportInfo is null");
            return true;
        }
        if (!Const.DATA_SOURCE_LIST.contains(exportReportInfo.getDataSource())) {
            if (exportReportInfo.getDataSource() == null) {
                LOGGER.warn("checkExportTaskInfo, DataSource is null, set DataSource to default value : Misara");
                exportReportInfo.setDataSource("Misara");
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * checkSendTaskInfo, sftppath	具有..	true
     * @param taskInfoMap Map<String, Object>
     * @return boolean
     */
    private boolean checkSendTaskInfo(Map<String, Object> taskInfoMap) {
        // Returns true when sendTaskInfo is absent, cannot be turned into a SendReportInfo, or
        // breaks the path rules below. When sendmethod is sftp it also runs a live connection
        // test.
        if (taskInfoMap.get(SEND_TASK_INFO) == null) {
            return true;
        }

        String viewSendTaskInfo =  JsonUtil.toJson(taskInfoMap.get(SEND_TASK_INFO));
        if (viewSendTaskInfo == null) {
            return true;
        }

        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewSendTaskInfo, SendReportInfo.class);
        if (sendReportInfo == null) {
            return true;
        }

        // 校验localpath是否合法, 含有..&空格返回true，校验失败
        if ("local".equals(sendReportInfo.getSendmethod()) && (sendReportInfo.getLocalpath() == null
                || sendReportInfo.getLocalpath().contains("..") || sendReportInfo.getLocalpath().contains(" "))) {
            // Reached when sendmethod is exactly "local", matched case-sensitively, and localpath
            // is null or contains ".." or a space, for example "/data/../x".
            return true;
        }

        // For any casing of sftp this opens a test connection; other methods return at once. In
        // the final expression, exact "sftp" is rejected when sftpcatlg is null or contains ".."
        // or a space, or when the test fails. Because of the || order, the second test is skipped
        // when the directory already fails.
        checkSftpValidate(sendReportInfo);

        // 校验sftpcatlg是否合法, 含有..&空格返回true，校验失败
        return "sftp".equals(sendReportInfo.getSendmethod()) && (sendReportInfo.getSftpcatlg() == null
                || sendReportInfo.getSftpcatlg().contains("..") || sendReportInfo.getSftpcatlg().contains(" ")
                        || !checkSftpValidate(sendReportInfo));
    }

    /**
     * Returns true without testing when sendmethod is not "sftp" (any case). Otherwise it opens a
     * test connection. The credentials go into ConnectionBean after
     * unescapedCharacter. A missing or empty resultStatus counts as failure, and only the exact
     * string "true" counts as success.
     */
    private boolean checkSftpValidate(SendReportInfo sendReportInfo) {
        if (!"sftp".equalsIgnoreCase(sendReportInfo.getSendmethod())) {
            return true;
        }

        ConnectionBean connectionBean = new ConnectionBean();
        connectionBean.setSftpuser(unescapedCharacter(sendReportInfo.getSftpuser()));
        connectionBean.setSftppwd(unescapedCharacter(sendReportInfo.getSftppwd()));
        connectionBean.setSftpIp(sendReportInfo.getSftpIp());
        connectionBean.setSftpport(sendReportInfo.getSftpport());
        connectionBean.setSftpPath(sendReportInfo.getSftpcatlg());

        // 测试连接
        String checkSFTP = SFTPValidate.checkSFTP(connectionBean);
        // SFTPValidate.checkSFTP returns JSON text, read here as a String map; only the
        // resultStatus entry is consulted.
        Map<String, String> map = JsonUtil.fromJson(checkSFTP, new ResultStatusReference());

        String resultStatus = map.get("resultStatus");
        boolean flag = false;
        // FTP空的情况
        if (StringUtils.isEmpty(resultStatus)) {
            return flag;
        }

        if ("true".equals(resultStatus)) {
            flag = true;
        }

        return flag;
    }

    /**
     * Type token for reading the connection test's JSON reply as Map<String, String>.
     */
    private static class ResultStatusReference extends TypeReference<Map<String, String>> {
        private ResultStatusReference() {
            // empty
        }
    }

    /**
     * setLog
     * @param context context
     * @param errorCode errorCode
     */
    public String setLog(HttpContext context, int errorCode) {
        // Builds the standard rejection reply: finished, empty session id, the given code,
        // serialized to JSON. It also records a create failure with an empty task name, so every
        // error that checkTaskInfoMap returns has already been logged.
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");
        LOGGER.warn("[ERROR]param is null or invalid");
        OperationLogs.logCreate(context, "", LogResult.FAILURE);
        exportResultInfo.setErrorCode(errorCode);

        return JsonUtil.toJson(exportResultInfo);
    }

    /**
     * @param context
     * @param exportTask
     * @param sendTask
     * @return java.lang.String
     * @throws ServiceException
     */
    @Override
    public String createExportSendTaskByGet(HttpContext context, String exportTask, String sendTask)
            throws ServiceException {
        // Both strings are required and checked by ParamCheck. A rejection returns code 10000 and,
        // unlike createExportSendTask, writes no operation log. Accepted values are sent unchanged
        // as the query parameters exportTask and sendTask, with no field rules applied here.
        if (exportTask == null || ParamCheck.checkParaInvalid(exportTask) || sendTask == null
                || ParamCheck.checkParaInvalid(sendTask)) {
            ExportResultInfo exportResultInfo = new ExportResultInfo();
            exportResultInfo.setFinished(true);
            exportResultInfo.setSessionId("");
            LOGGER.warn("[NULL]param is null");
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("exportTask", exportTask);
        restfulParametes.put("sendTask", sendTask);
        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).get(
                "/rest/utrafficreportservice/v1/autoexportsend/createexportsendtaskget", restfulParametes);
        // With no response this returns null; otherwise it returns the back end's text unparsed.
        if (response != null) {
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * @param context 上下文
     * @param viewConfInfo 配置内容
     * @return java.lang.String 返回值
     * @throws ServiceException 异常
     */
    @Override
    public String createExportTaskByGet(HttpContext context, String viewConfInfo) throws ServiceException {
        // The reply object starts with code 0 but is returned only on rejection, after the code
        // has been set to 10000.
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");
        if (viewConfInfo == null || ParamCheck.checkParaInvalid(viewConfInfo)) {
            LOGGER.warn("[NULL], update SendresportTask viewConfInfo is null ");
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }
        // The parse into SendReportInfo serves only as a shape check. The object is not read
        // afterwards, and the original viewConfInfo string is what gets forwarded.
        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewConfInfo,
                SendReportInfo.class);
        if (sendReportInfo == null) {
            LOGGER.warn("[NULL], update SendresportTask viewConfInfo is null");
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("viewConfInfo", viewConfInfo);
        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).get(
                "/rest/utrafficreportservice/v1/autoexportsend/createexporttaskget", restfulParametes);
        if (response != null) {
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * 保存发送任务
     * @throws ServiceException 自定义异常
     */
    @Override
    public String createSendTaskByGet(HttpContext context, String viewConfInfo) throws ServiceException {
        // Same checks and forwarding as createExportTaskByGet, but each outcome is recorded with
        // OperationLogs.logCreate. Failures before the call are logged with an empty name; the
        // call's outcome is logged with the name from the reply and counts as successful only when
        // its errorCode is 0.
        ExportResultInfo exportResultInfo = new ExportResultInfo();
        exportResultInfo.setErrorCode(0);
        exportResultInfo.setFinished(true);
        exportResultInfo.setSessionId("");

        if (null == viewConfInfo || ParamCheck.checkParaInvalid(viewConfInfo)) {
            LOGGER.warn("[NULL], update SendresportTask viewConfInfo is null");
            OperationLogs.logCreate(context,"",LogResult.FAILURE);
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }
        SendReportInfo sendReportInfo = JsonUtil.fromJson(viewConfInfo,
                SendReportInfo.class);

        if (sendReportInfo == null) {
            LOGGER.warn("[NULL], update SendresportTask viewConfInfo is null");
            OperationLogs.logCreate(context,"",LogResult.FAILURE);
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("viewConfInfo", viewConfInfo);
        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).get(
                "/rest/utrafficreportservice/v1/autoexportsend/createsendtaskget", restfulParametes);
        if (response != null) {
            String jsonStrObjs = response.getResponseContent();
            ExportResultInfo repExportResultInfo = JsonUtil.fromJson(jsonStrObjs, ExportResultInfo.class);
            if (repExportResultInfo != null) {
                if (repExportResultInfo.getErrorCode() != 0) {
                    OperationLogs.logCreate(context, repExportResultInfo.getTaskName(), LogResult.FAILURE);
                } else {
                    OperationLogs.logCreate(context, repExportResultInfo.getTaskName(), LogResult.SUCCESSFUL);
                }
            } else {
                OperationLogs.logCreate(context,"",LogResult.FAILURE);
            }
            return response.getResponseContent();
        }
        OperationLogs.logCreate(context, "", LogResult.FAILURE);
        return null;
    }

    /**
     * @param context
     * @param taskId
     * @return java.lang.String
     * @throws ServiceException
     */
    @Override
    public String deleteTask(HttpContext context, long taskId) throws ServiceException {
        // Sends taskId as decimal text with no local check on its value. The delete is logged as
        // successful only when the reply parses and its errorCode is 0. An unparseable reply is
        // logged under the literal name "taskName is null", and a missing reply with an empty
        // name.
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("taskId", String.valueOf(taskId));
        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).get(
                "/rest/utrafficreportservice/v1/autoexportsend/deletetask", restfulParametes);
        if (response != null) {
            String jsonStrObjs = response.getResponseContent();
            ExportResultInfo repExportResultInfo = JsonUtil.fromJson(jsonStrObjs, ExportResultInfo.class);
            if (null != repExportResultInfo) {
                if (repExportResultInfo.getErrorCode() == 0) {
                    OperationLogs.logDelete(context, repExportResultInfo.getTaskName(), LogResult.SUCCESSFUL );
                } else {
                    OperationLogs.logDelete(context, repExportResultInfo.getTaskName(), LogResult.FAILURE);
                }
            } else {
                OperationLogs.logDelete(context,"taskName is null", LogResult.FAILURE);
            }
            return response.getResponseContent();
        }
        OperationLogs.logDelete(context, "", LogResult.FAILURE);
        return null;
    }

    /**
     * @param context
     * @param taskInfo
     * @return java.lang.String
     * @throws ServiceException
     */
    @Override
    public String updateExportSendTask(HttpContext context, String taskInfo) throws ServiceException {
        // 校验URL参数
        if (taskInfo == null || taskInfo.isEmpty() || !taskInfo.contains("sftpip")) {
            // Throws 1000006 with HTTP 400 unless the raw text contains sftpip. The test is a
            // case-sensitive substring search over the whole body, not a check on a parsed key.
            LOGGER.warn("incorrect param");
            throw new ServiceException(EXCEPTION_CODE, HTTP_CODE_400);
        }

        Map<String, Object> taskInfoMapTmp = new HashMap<String, Object>();
        try {
            // Parsed with the raw map class only to confirm that sendTaskInfo serializes to
            // non-empty text; a failure throws the same 400 ServiceException.
            taskInfoMapTmp = JsonUtil.fromJson(taskInfo, taskInfoMapTmp.getClass());
        } catch (IllegalArgumentException e) {
            LOGGER.warn("incorrect param");
            throw new ServiceException(EXCEPTION_CODE, HTTP_CODE_400);
        }

        String sendTaskInfo  = JsonUtil.toJson(taskInfoMapTmp.get(SEND_TASK_INFO));
        if (null == sendTaskInfo || sendTaskInfo.isEmpty()) {
            throw new ServiceException(EXCEPTION_CODE, HTTP_CODE_400);
        }

        // 校验参数是否合法
        if (ParamCheck.checkParaInvalid(StringUtils.remove(taskInfo, '"'))) {
            // ParamCheck runs after the structural checks, on the body with double quotes removed.
            // A rejection returns code 10000 and logs an update failure with an empty name.
            ExportResultInfo exportResultInfo = new ExportResultInfo();
            exportResultInfo.setFinished(true);
            exportResultInfo.setSessionId("");
            LOGGER.warn("[NULL]param is null");
            OperationLogs.logUpdate(context,"",LogResult.FAILURE);
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }

        // 校验前端发送数据是否合法
        if (checkSendInfo(taskInfo)) {
            // A field-rule failure returns code 10013 without writing an operation log.
            ExportResultInfo exportResultInfo = new ExportResultInfo();
            exportResultInfo.setFinished(true);
            exportResultInfo.setSessionId("");
            LOGGER.warn("[NULL]paramx is invalid");
            exportResultInfo.setErrorCode(10013);
            return JsonUtil.toJson(exportResultInfo);
        }

        // The raw taskInfo is posted unchanged. dealResponse logs the outcome, or an update
        // failure with an empty name is logged when no response arrives.
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type","application/json;charset=UTF-8");
        restfulParametes.setRawData(taskInfo);
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).post(
                "/rest/utrafficreportservice/v1/autoexportsend/modifyexporttask", restfulParametes);
        if (response != null) {
            dealResponse(context, response);
            return response.getResponseContent();
        }
        OperationLogs.logUpdate(context, "", LogResult.FAILURE);
        return null;
    }

    /**
     * Records the outcome of an update with logUpdate. The task name is taken from the parsed response. An unparseable body
     * is recorded as a failure with an empty name.
     */
    private void dealResponse(HttpContext context, RestfulResponse response) {
        ExportResultInfo repExportResultInfo;
        String jsonStrObjs = response.getResponseContent();
        repExportResultInfo = JsonUtil.fromJson(jsonStrObjs, ExportResultInfo.class);
        if (repExportResultInfo != null) {
            if (repExportResultInfo.getErrorCode() != 0) {
                OperationLogs.logUpdate(context, repExportResultInfo.getTaskName(), LogResult.FAILURE);
            } else {
                OperationLogs.logUpdate(context, repExportResultInfo.getTaskName(), LogResult.SUCCESSFUL);
            }
        } else {
            OperationLogs.logUpdate(context,"", LogResult.FAILURE);
        }
    }

    /**
     * checkSendEmail
     *
     * @param sendReportInfo sendReportInfo
     * @param localpath localpath
     * @return boolean
     */
    private boolean checkSendEmail(SendReportInfo sendReportInfo, String localpath) {
        // Applies the same email rules as checkEmailInfo, but logs which field failed, then checks
        // localpath against REGEX_PATH; an empty localpath passes.
        String emailuser = sendReportInfo.getEmailuser();
        if (StringUtils.isNotEmpty(emailuser) && !ParamCheck.checkInputValid(emailuser, REGEX_STR)) {
            LOGGER.error("emailuser is failed");
            return true;
        }

        String emailpwd = sendReportInfo.getEmailpwd();
        if (StringUtils.isNotEmpty(emailpwd) && !ParamCheck.checkInputValid(emailpwd, REGEX_VALUE)) {
            LOGGER.error("emailpwd is failed");
            return true;
        }

        String emailto = sendReportInfo.getEmailto();
        if (StringUtils.isNotEmpty(emailto) && !ParamCheck.checkInputValid(emailto, REGEX_STR)) {
            LOGGER.error("emailto is failed");
            return true;
        }

        boolean pathFlag = StringUtils.isNotEmpty(localpath) && !ParamCheck.checkInputValid(localpath, REGEX_PATH);
        LOGGER.error("the pathFlag of checkSendEmail is {}", pathFlag);
        return pathFlag;
    }

    /**
     *  checkSendMode
     *
     * @param sendReportInfo SendReportInfo
     * @param localpath String
     * @return boolean
     */
    private boolean checkSendMode(SendReportInfo sendReportInfo, String localpath) {
        // The directory pattern is applied to sftpcatlg for any method other than exact "local",
        // and to localpath for "local". The whole result is gated on a non-empty sftpcatlg. With
        // sendmethod "local" and an empty sftpcatlg, the method returns false without judging
        // either path, and localpath is checked later by checkSendEmail.
        String ipStr = sendReportInfo.getSftpIp();
        if (StringUtils.isNotEmpty(ipStr) && !ParamCheck.checkInputValid(ipStr, REGEX_IP)) {
            return true;
        }

        String sendmethod = sendReportInfo.getSendmethod();
        String pathStr = sendReportInfo.getSftpcatlg();
        boolean pathFlag = (!"local".equals(sendmethod) && !ParamCheck.checkInputValid(pathStr, REGEX_PATH))
                || ("local".equals(sendmethod) && !ParamCheck.checkInputValid(localpath, REGEX_PATH));
        LOGGER.error("the pathFlag of checkSendMode is {}", pathFlag);
        return StringUtils.isNotEmpty(pathStr) && pathFlag;
    }

    /**
     * Same decoded length rules as the credential part of checkSftpAcocunt, without the task-name
     * rule; an absent user or password passes.
     */
    private boolean checkSftpSendAccout(SendReportInfo sendReportInfo) {
        String userStr = sendReportInfo.getSftpuser();
        // 将传入的转义字符还原
        String sftpUser = unescapedCharacter(userStr);
        if (StringUtils.isNotEmpty(sftpUser) && !checkFtpMsg(sftpUser)) {
            return true;
        }

        String passwdStr = sendReportInfo.getSftppwd();
        String sftpPass = unescapedCharacter(passwdStr);
        return StringUtils.isNotEmpty(sftpPass) && !checkPwdMsg(sftpPass);
    }

    /**
     * @param context
     * @param taskId
     * @return java.lang.String
     * @throws ServiceException
     */
    @Override
    public String queryExportSendTask(HttpContext context, long taskId) throws ServiceException {
        // Pass-through GET with taskId as a query parameter. It returns the reply text unparsed,
        // or null when there is no response, and writes no operation log.
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("taskId", String.valueOf(taskId));
        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).get(
                "/rest/utrafficreportservice/v1/autoexportsend/queryexportsendtask", restfulParametes);
        if (response != null) {
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * @param context
     * @param taskId
     * @return java.lang.String
     * @throws ServiceException
     */
    @Override
    public String queryExportTask(HttpContext context, long taskId) throws ServiceException {
        // Same pass-through pattern as queryExportSendTask, against the queryexporttask endpoint.
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("taskId", String.valueOf(taskId));
        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).get(
                "/rest/utrafficreportservice/v1/autoexportsend/queryexporttask", restfulParametes);
        if (response != null) {
            return response.getResponseContent();
        }

        return null;
    }

    /**
     * @param context context
     * @param time time
     * @return java.lang.String
     * @throws ServiceException ServiceException
     */
    @Override
    public String queryExportTaskByTime(HttpContext context, long time) throws ServiceException{
        // Unlike the lookups by id, this sends a POST, with time as decimal text in the parameter
        // map instead of a raw JSON body.
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("time", String.valueOf(time));

        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).post(
                "/rest/utrafficreportservice/v1/autoexportsend/queryexporttaskbytime", restfulParametes);
        if (response != null) {
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * @param context
     * @param taskId
     * @return java.lang.String
     * @throws ServiceException
     */
    @Override
    public String querySendTask(HttpContext context, long taskId) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("taskId", String.valueOf(taskId));
        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful())).get(
                "/rest/utrafficreportservice/v1/autoexportsend/querysendtask", restfulParametes);
        if (response != null) {
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * @param context
     * @param dataSource
     * @return java.lang.String
     * @throws ServiceException
     */
    @Override
    public String showTaskList(HttpContext context, String dataSource) throws ServiceException {
        // A null dataSource, or one not in Const.DATA_SOURCE_LIST, is replaced by "Misara". This
        // means only whitelisted values are ever appended to the query string.
        TimeFormatUtil.setTimeFormat(context);
        // TimeFormatUtil.setTimeFormat receives the request context before the call. The data
        // source is appended to the URL by concatenation rather than put into restfulParametes,
        // which carries no entries.
        RestfulParametes restfulParametes = new RestfulParametes();
        String effectiveDataSource = dataSource;
        String url = "/rest/utrafficreportservice/v1/autoexportsend/showtasklist";
        if (null == dataSource || !Const.DATA_SOURCE_LIST.contains(dataSource)) {
            effectiveDataSource = "Misara";
        }
        // get restful service
        RestfulResponse response = (new RestAdapter(RestfulBackendProxy.getRestful()))
                .get(url + "?dataSource=" + effectiveDataSource, restfulParametes);
        if (response != null) {
            return response.getResponseContent();
        }
        return null;
    }

    /**
     * 测试连接前端接口
     * @param context 上下文
     * @param taskInfo 前端接受测试连接参数
     * @return java.lang.String
     * @exception ServiceException 异常
     */
    @Override
    public String testConnectInfo(HttpContext context, String taskInfo) throws ServiceException {
        // A null body, or one that ParamCheck rejects after double quotes are removed, returns
        // code 10000 without an operation log.
        if (taskInfo == null || ParamCheck.checkParaInvalid(StringUtils.remove(taskInfo, '"'))) {
            ExportResultInfo exportResultInfo = new ExportResultInfo();
            exportResultInfo.setFinished(true);
            exportResultInfo.setSessionId("");
            LOGGER.warn("[NULL]param is null");
            exportResultInfo.setErrorCode(10000);
            return JsonUtil.toJson(exportResultInfo);
        }

        // The body is read as a flat map with the keys sendmethod, sftpip, sftppath, sftpuser and
        // sftppwd; here the directory key is sftppath, while SendReportInfo exposes it through
        // getSftpcatlg. A JSON failure in either parse becomes ServiceException 1000006 with HTTP
        // 400.
        try {
            Map<String, String> taskInfoMap = new HashMap<String, String>();
            JsonUtil.fromJson(taskInfo, taskInfoMap.getClass());
            taskInfoMap = JsonUtil.fromJson(taskInfo, taskInfoMap.getClass());
            String sendMothod = taskInfoMap.get("sendmethod");
            String sftpip = taskInfoMap.get("sftpip");
            String sftppath = taskInfoMap.get("sftppath");

            // 将传入的转义字符还原
            String sftpUser = unescapedCharacter(taskInfoMap.get("sftpuser"));
            String sftpPwd = unescapedCharacter(taskInfoMap.get("sftppwd"));

            // 校验前端发送数据是否合法
            if (checkSFTPConfig(sftpUser, sftpPwd, sftpip, sendMothod, sftppath)) {
                // Any failed rule returns code 10013 without contacting the back end or writing a
                // log.
                ExportResultInfo exportResultInfo = new ExportResultInfo();
                exportResultInfo.setFinished(true);
                exportResultInfo.setSessionId("");
                LOGGER.warn("[NULL]paramx is invalid");
                exportResultInfo.setErrorCode(10013);
                return JsonUtil.toJson(exportResultInfo);
            }
        } catch (IllegalArgumentException e) {
            LOGGER.warn("incorrect param");
            throw new ServiceException(EXCEPTION_CODE, HTTP_CODE_400);
        }

        // Only checked bodies reach getResponse, which posts the original text and logs the test
        // outcome; a null from it is logged here as a failed test.
        String response = getResponse(context, taskInfo);
        if (response != null) {
            return response;
        }

        OperationLogs.logTest(context,"", LogResult.FAILURE);
        return null;
    }

    /**
     * Returns true when any rule fails. Unlike create and update, user, password, IP and send
     * method are all required here. An empty user or password fails the one-character minimum, and
     * the IP and method patterns run with no emptiness guard. Only sftppath may be empty. Example:
     * method "sftp" fits REGEX_NAME and "ftp" does not.
     */
    private boolean checkSFTPConfig(String sftpUser, String sftpPwd, String sftpip, String sendMothod, String sftppath) {
        boolean checkUser = !checkFtpMsg(sftpUser) || !checkPwdMsg(sftpPwd);
        boolean checkParam = !ParamCheck.checkInputValid(sftpip, REGEX_IP)
                || !ParamCheck.checkInputValid(sendMothod, REGEX_NAME);
        boolean checkPath = StringUtils.isNotEmpty(sftppath) && !ParamCheck.checkInputValid(sftppath, REGEX_PATH);

        return checkUser || checkParam || checkPath;
    }

    /**
     * Posts the raw body to the testconnect endpoint and logs a test result with an empty name,
     * successful only when the reply parses and its resultErrorCode is 0. Returns the reply text
     * unparsed, or null when no response came back.
     */
    private String getResponse(HttpContext context, String taskInfo) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type","application/json;charset=UTF-8");
        restfulParametes.setRawData(taskInfo);

        // get restful service
        RestfulResponse restfulResponse = (new RestAdapter(RestfulBackendProxy
                .getRestful())).post(("/rest/utrafficreportservice/"
                + "v1/autoexportsend/testconnect"), restfulParametes);
        if (restfulResponse != null) {
            FtpTestResultInfo ftpTestResultInfo;
            String jsonStrObjs = restfulResponse.getResponseContent();
            ftpTestResultInfo = JsonUtil.fromJson(jsonStrObjs, FtpTestResultInfo.class);
            if (null != ftpTestResultInfo) {
                if (ftpTestResultInfo.getResultErrorCode() != 0) {
                    OperationLogs.logTest(context,"",LogResult.FAILURE);
                } else {
                    OperationLogs.logTest(context,"",LogResult.SUCCESSFUL);
                }
            } else {
                OperationLogs.logTest(context,"",LogResult.FAILURE);
            }
            return restfulResponse.getResponseContent();
        }

        return null;
    }

    /**
     * Decodes the HTML entities the front end puts into SFTP credentials, so length checks see the
     * characters the user typed. Null in gives null out, and callers' isNotEmpty checks then skip
     * the field. "&amp;" is replaced after the quote, angle-bracket and apostrophe entities, so
     * "&amp;lt;" becomes "&lt;" and not "<". The parenthesis entities are replaced after "&amp;",
     * so "&amp;#40;" ends up as "(".
     */
    private String unescapedCharacter(String oldString) {
        if (oldString == null) {
            return null;
        }

        // replaceAll treats each entity as a regular expression, but none of them contains a regex
        // metacharacter, so each one matches literally.
        return oldString.replaceAll("&quot;", "\"").replaceAll("&#39;", "'")
                .replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&").replaceAll("&#40;", "(").replaceAll("&#41;", ")");
    }

    /**
     * 校验用户名长度是否在要求范围内
     *
     * @param ftpUserName String
     * @return boolean
     */
    private boolean checkFtpMsg(String ftpUserName) {
        // Returns true when the length is valid, the opposite polarity to the check methods that
        // return true on rejection. Length counts UTF-16 units, so a 255-character name passes and
        // 256 fails. The argument must be non-null.
        if (ftpUserName.length() < 1 || ftpUserName.length() > USER_NAME_MAX_LEN) {
            LOGGER.error("ftpUserName is error");
            return false;
        }

        return true;
    }

    /**
     * 校验密码是否在长度范围内
     *
     * @param ftpPwd String
     * @return boolean
     */
    private boolean checkPwdMsg(String ftpPwd) {
        // Password limit of 1 to 32 characters: "Passw0rd" (8) passes and a 33-character value
        // fails; true means valid.
        if (ftpPwd.length() < 1 || ftpPwd.length() > PWD_MAX_LEN) {
            LOGGER.error("ftpPwd is error");
            return false;
        }

        return true;
    }
}

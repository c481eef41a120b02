/*
 * Stores and reads scheduled report export tasks and their delivery settings through an
 * AutoExportTaskMapper, which each database method gets from ResourceFactory's MapperProxy on
 * every call. An export task is one record with a task ID. Its send settings are kept as property
 * name/value rows under the same ID, and the sendmethod row chooses which properties apply: sftp,
 * smtp or local. Creating an export task assigns its ID and first run time. Reading send settings
 * rebuilds a SendReportInfo from the rows and decrypts secrets with the same shared key used to
 * encrypt them on write. Most failures return null after logging, and each public database method
 * catches DataAccessException and records it in TrackerExt instead of propagating it.
 */
package com.misara.app.report.handler.autoexporttask.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.u2020.callchain.extinfo.OpsStatus;
import com.huawei.u2020.callchain.extinfo.TrackerExt;
import com.misara.app.report.handler.autoexportsendreport.SysCfgPara;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.ExportResultInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.handler.autoexporttask.db.AutoExportTaskMapper;
import com.misara.app.report.handler.autoexporttask.service.inf.IAutoExportTaskService;
import com.misara.app.report.handler.autoexporttask.util.ConnectionBean;
import com.misara.app.report.handler.autoexporttask.util.MapperProxy;
import com.misara.app.report.handler.autoexporttask.util.ResourceFactory;
import com.misara.app.report.handler.autoexporttask.util.SFTPValidate;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;

/**
 * 自动导出任务服务实现类
 */
public class AutoExportTaskService implements IAutoExportTaskService {
  private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AutoExportTaskService.class);

  /**
   * SQL查询参数，表字段名称
   */
  private static final String TASKID = "taskId";
  /**
   * PROPERTYNAME and PROPERTYVALUE are the map keys read from each row of
   * selectSendReportInfoById. A row missing either key yields the text "null" through
   * String.valueOf, not a null reference.
   */
  private static final String PROPERTYNAME = "propertyName";
  private static final String PROPERTYVALUE = "propertyValue";
  /**
   * Compared with the value returned by weeklyStartDay to decide which weekday the weekly schedule
   * anchors to. Matching is exact and case sensitive.
   */
  private static final String MONDAY = "Monday";
  private static final String SUNDAY = "Sunday";
  /**
   * Passed to TrackerExt as the error code whenever a database operation in this class fails,
   * whichever operation it was.
   */
  private static final String ERROER_CODE = "datacollect.progress.invalidParam";

  /**
   * Upper bound on report framework IDs per data source. Each comma-separated ID across existing
   * tasks counts, plus the IDs of the task being created. Checked in withinTotalReportExportLimit.
   */
  private static final int MAX_REPORT_COUNT = 48;

  /**
   * Task ID placed in the result when createExportReportTask refuses a task, so callers see 0
   * together with error code 10021.
   */
  private static final int TASK_ID_NULL = 0;

  /**
   * sftp服务默认端口号
   */
  private static final String PORT = "22";

  /**
   * 数据库初始化错误信息
   */
  private static final String DB_INIT_ERR_MSG = "[NULL], MapperManager is null, the database does not init, return.";

  /**
   * sftp密码解密
   * @param sftpPwd    密文
   * @return String 明文
   */
  public static String decryptPwd(String sftpPwd) {
    // A null argument returns null without calling the cipher. Callers treat null as failure, so
    // to them this looks the same as a failed decryption.
    if (null == sftpPwd) {
      LOGGER.warn("[NULL], decryptPwd sftpPwd is null");
      return null;
    }

    char[] decryptPwdTemp = null;
    try {
      // Decrypts with the shared key type and the key name "common_shared". encryptPwd uses the
      // same pair, so values it writes can be read back here.
      decryptPwdTemp = CipherManager.getInstance().decrypt(sftpPwd.toCharArray(),KeyType.SHARE,
          "common_shared");
    } catch (CipherException e) {
      LOGGER.error("[ServiceException]: Fail to decrypt sftp password.");
      // A CipherException is logged without its message and turned into null instead of being
      // propagated.
      return null;
    }
    return String.valueOf(decryptPwdTemp);
  }

  /**
   * sftp密码加密
   * @param sftpPwd 原文
   * @return String   密文
   */
  public static String encryptPwd(String sftpPwd) {
    // Mirrors decryptPwd: null in gives null out, and both the insert and update paths stop before
    // writing when they see null.
    if (null == sftpPwd) {
      LOGGER.warn("[NULL], encryptPwd sftpPwd is null");
      return null;
    }

    char[] encryptPwdTemp = null;
    try {
      encryptPwdTemp = CipherManager.getInstance().encrypt(sftpPwd.toCharArray(),KeyType.SHARE,
          "common_shared");
    } catch (CipherException e) {
        // Returning null here makes insertCreateSendTask and updareAutoExportTaskInfo stop before
        // any send property row is written or changed.
        LOGGER.error("[ServiceException]: Fail to encryptPwd sftp password.");
        return null;
    }
    return String.valueOf(encryptPwdTemp);
  }


  /**
   * 删除文件
   * @param file
   * @return  结果
   */
  public static boolean deleteFile(File file) {
    // Null and nonexistent paths both return false, the same result as a delete that fails.
    if (file == null) {
      return false;
    }
    if (!file.exists()) {
      return false;
    }
    if (file.isDirectory()) {
      // listFiles returns null when the directory cannot be read. In that case only the directory
      // itself is tried, and File.delete refuses it if it still has entries.
      if (null == file.listFiles()) {
        return file.delete();
      }
      // Children are deleted depth first and their results are not checked. The return value
      // reports only whether the top path was removed, which fails if any child is still there.
      for (File temp : file.listFiles()) {
        deleteFile(temp);
      }
      return file.delete();
    }
    return file.delete();
  }

  /**
   * 拼装报表信息
   * @return List<SendReportInfo>
     */
  private List<SendReportInfo> fillSendReportInfo(List<Map<String, Object>> datas, long taskId) {
    LOGGER.warn("[Commoninfo]: fillSendReportInfo taskId {}", taskId);
    // A null or empty row list gives null, which getSendReportInfoById passes on unchanged.
    if (CollectionUtils.isEmpty(datas)) {
      LOGGER.error("[Commonerror]: fillSendReportInfo datas is null");
      return null;
    }
    SendReportInfo sendReportInfo = new SendReportInfo();
    String curTaskId;
    String propertyName;
    String propertyValue;
    String sendMethod = null;
    // First pass over the rows. Each row must carry the requested task ID, compared as text, and
    // only the sendmethod row is used; the loop stops at the first one found. Example: taskId 1001
    // and a row whose taskId is the Long 1001 both become "1001" and match.
    for (Map<String, Object> data : datas) {
      curTaskId = String.valueOf(data.get(TASKID));
      if (!String.valueOf(taskId).equals(curTaskId)) {
        LOGGER.error("[Commonerror]: fillSendReportInfo  taskId is difference");
        return null;
      }
      propertyName = String.valueOf(data.get(PROPERTYNAME));
      propertyValue = String.valueOf(data.get(PROPERTYVALUE));
      // Property names are matched case sensitively, so "sendMethod" would not match here.
      if (!propertyName.equals("sendmethod")) {
        continue;
      }
      // A missing value has already become the string "null" through String.valueOf, so isEmpty
      // only catches a stored empty string.
      sendMethod = String.valueOf(propertyValue);
      if (StringUtils.isEmpty(sendMethod)) {
        LOGGER.warn("[NULL], fillSendReportInfo datas is not contains sendmethod");
        return null;
      }
      sendReportInfo.setSendmethod(sendMethod);
      break;
    }
    // sendMethod is still null here when no row is named sendmethod, even if every row belongs to
    // this task.
    if (StringUtils.isEmpty(sendMethod)) {
      LOGGER.warn("[NULL], fillSendReportInfo sendmethod is null");
      return null;
    }

    // constructSendInfo returns true to signal a task ID mismatch. True here therefore means
    // failure, and the whole result is discarded.
    if(constructSendInfo(datas, taskId, sendReportInfo, sendMethod)){
      LOGGER.warn("Task id is error");
      return null;
    }
    sendReportInfo.setTaskid(taskId);

    // On success the list holds exactly one SendReportInfo.
    List<SendReportInfo> result = new LinkedList<>();
    result.add(sendReportInfo);
    return result;
  }

  /**
   * Second pass over the same rows. It checks the task ID again and routes each property to the
   * setter group for the chosen method; the sendmethod row itself falls to that group's logging
   * branch. Returns true only on a task ID mismatch and false otherwise, even when some properties
   * were not recognised.
   */
  private boolean constructSendInfo(List<Map<String, Object>> datas,long taskId, SendReportInfo sendReportInfo, String sendMethod) {
    String curTaskId;
    String propertyName;
    String propertyValue;
    for (Map<String, Object> data : datas) {
      curTaskId = String.valueOf(data.get(TASKID));
      if (!String.valueOf(taskId).equals(curTaskId)) {
        LOGGER.error("[Commonerror]: fillSendReportInfo taskId is difference");
        return true;
      }
      propertyName = String.valueOf(data.get(PROPERTYNAME));
      propertyValue = String.valueOf(data.get(PROPERTYVALUE));

      // Method names are matched exactly: "sftp", "smtp" and "local". Any other value only logs
      // once per row and leaves the object with just its send method and task ID.
      if(sendMethod.equals("sftp")){  //sftp
        constructSftpInfo(sendReportInfo,propertyName,propertyValue);
      }else if(sendMethod.equals("smtp")){
        constructEamilInfo(sendReportInfo,propertyName,propertyValue);
      }else if(sendMethod.equals("local")){
        if (propertyName.equals("localpath")) {
          sendReportInfo.setLocalpath(propertyValue);
        }else{
          LOGGER.warn("[Commoninfo]: propertyName is {}",propertyName);
        }
      }else{
        LOGGER.warn("[Commoninfo]: AutoExportTaskService send method not support");
      }
    }
    return false;
  }

  /**
   * Fills mail settings from one property row. emailuser is stored encrypted by the insert and
   * update paths, so it is decrypted here, and a failed decryption leaves it null. emailpwd is
   * copied as stored.
   */
  private void constructEamilInfo(SendReportInfo sendReportInfo,String propertyName,String propertyValue) {
    if (propertyName.equals("emailto")) {
      sendReportInfo.setEmailto(propertyValue);
    } else if (propertyName.equals("emailuser")) {
      sendReportInfo.setEmailuser(decryptPwd(propertyValue));
    } else if (propertyName.equals("emailpwd")) {
      sendReportInfo.setEmailpwd(propertyValue);
    } else {
      LOGGER.error("paopertyName is {}", propertyName);
    }

  }


  /**
   * Fills SFTP settings from one property row. Only sftppwd is decrypted; the other values are
   * stored as plain text. sftpport is read back as stored, and the insert path always writes it as
   * 22.
   */
  private void constructSftpInfo(SendReportInfo sendReportInfo,String propertyName, String propertyValue) {
    if (propertyName.equals("sftpuser")) { //sftp用户名
      sendReportInfo.setSftpuser(propertyValue);
    } else if (propertyName.equals("sftppwd")) { //sftp用户密码
      String sftpPwd = decryptPwd(propertyValue);
      sendReportInfo.setSftppwd(sftpPwd);
    } else if (propertyName.equals("sftpip")) { //sftp ip地址
      sendReportInfo.setSftpIp(propertyValue);
    } else if (propertyName.equals("sftpport")) { //sftp 端口号
      sendReportInfo.setSftpport(propertyValue);
    } else if (propertyName.equals("sftpcatlg")) { //sftp 目录
      sendReportInfo.setSftpcatlg(propertyValue);
    } else {
      LOGGER.warn("[Commoninfo]: paopertyName is {}", propertyName);
    }
  }

  /**
   * 获取发送报表的信息
   *
   * @param sendTaskId 发送任务id
   * @return List<SendReportInfo> 发送报表的信息
   * @throws ServiceException ServiceException
   */
  @Override
  public List<SendReportInfo> getSendReportInfoById(long sendTaskId) throws ServiceException {
    LOGGER.warn("[Commoninfo]: AutoExportTaskService getSendReportInfoById sendTaskId : {}", sendTaskId);
    List<SendReportInfo> result = null;
    // Zero counts as no task ID and returns null without touching the database.
    if (sendTaskId == 0) {
      LOGGER.warn("[NULL], AutoExportTaskService getSendReportInfoById sendTaskId is null");
      return result;
    }

    /**
     * 获取MapperManager
     */
    MapperProxy proxy = ResourceFactory.getMapperProxy();
    // The proxy and mapper are fetched on every call. Either one being null means the database is
    // not ready and yields null.
    if (proxy == null) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    List<Map<String, Object>> datas = null;
    try {
      AutoExportTaskMapper sqlMapper = proxy.getMapper(AutoExportTaskMapper.class);
      if (sqlMapper == null) {
        LOGGER.warn("[NULL], AutoExportTaskService getSendReprotInfoById sqlMapper is null");
        return result;
      }

      // Rows come back as one map per property, and fillSendReportInfo checks them and folds them
      // into a single SendReportInfo.
      datas = sqlMapper.selectSendReportInfoById(sendTaskId);
      if (datas == null) {
          LOGGER.warn("[NULL], AutoExporeTaskService selectSendReportinfoById is null about taskId : {}", sendTaskId);
        return result;
      }
      result = fillSendReportInfo(datas, sendTaskId);
    } catch (DataAccessException e) {
      // The error is recorded and logged, then result is returned, which is still null because the
      // query threw before fillSendReportInfo ran.
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "getexportReportInfoById is failed");
      LOGGER.error("[ServiceException]: AutoExportTaskService getexportReportInfoById is failed beacuse {}",
        e.getMessage());
    }
    return result;
  }

  /**
   * 获取导出报表的信息
   *
   * @param exportTaskId 导出任务id,如果是0.表示获取所有的导出报表任务
   * @return ExportReportInfo 导出报表的信息
   * @throws ServiceException ServiceException
   */
  @Override
  public List<ExportReportInfo> getExportReportInfoById(long exportTaskId, String dataSource, String period) throws ServiceException {
    LOGGER.warn("[Commoninfo]: AutoExportTaskService getExportReportInfoById exportTaskId : {}", exportTaskId);
    List<ExportReportInfo> result = null;
    // Unlike the send lookup, zero is not rejected here: it is logged and passed on to the mapper.
    if (exportTaskId == 0) {
      LOGGER.warn("[NULL], AutoExportTaskService getExportReportInfoById exportTaskId is null, will show all task");
    }

    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (mapperProxy == null) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    try {
      AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
      if (sqlMapper == null) {
        LOGGER.warn("[NULL], AutoExportTaskService getSendReprotInfoById sqlMapper is null");
        return result;
      }

      // A non-null dataSource switches to the source-and-period query, and exportTaskId is then
      // ignored. period is used only on that branch.
      if (dataSource == null) {
        result = sqlMapper.selectExportReportInfoById(exportTaskId);
      }else{
        result = sqlMapper.selectExportReportInfoBySource(dataSource, period);
      }

      // A null result is only logged, and the method still returns that null.
      if (result == null) {
        if (exportTaskId != 0) {
          LOGGER.warn("[NULL], AutoExporeTaskService selectExportReportinfoById is null about taskId : {}", exportTaskId);
        } else if (dataSource != null) {
          LOGGER.warn("selectExportReportinfoById is null about show list dataSource {}", dataSource);
        } else {
          LOGGER.warn("[NULL], AutoExporeTaskService selectExportReportinfoById is null about show list");
        }
      }
    } catch (DataAccessException e) {
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "getexportReportInfoById is failed");
      LOGGER.error("[ServiceException]: AutoExportTaskService getexportReportInfoById is failed beacuse {}",
        e.getMessage());
      // A database error here returns null explicitly and skips the closing log line.
      return null;
    }
    LOGGER.warn("[End], complete to getExportReportInfoById");
    return result;
  }

  /**
   * 根据时间 获取导出报表的信息
   * exportTime  导出时间
   * period      =h d w m
   * @return ExportReportInfo 导出报表的信息
   * @throws ServiceException ServiceException
   */
  @Override
  public List<ExportReportInfo> getExportReportInfoByTime(long exportTime, String period) throws ServiceException {
    LOGGER.warn("[Commoninfo]: AutoExportTaskService getExportReportInfoByTime exportTaskTime : {}, period: {}",
            exportTime, period);
    List<ExportReportInfo> result = null;
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (mapperProxy == null) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    try {
      AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
      if (sqlMapper == null) {
        LOGGER.warn("[NULL], AutoExportTaskService getExportReportInfoByTime sqlMapper is null");
        return result;
      }

      // The time and period matching is left entirely to the mapper query. This method adds only
      // the null and error handling.
      result = sqlMapper.selectEsxportReportInfoByTime(exportTime, period);

      if (result == null) {
        LOGGER.warn("[NULL], AutoExporeTaskService selectExportReportinfoById is null about taskId : {}",
                exportTime);
        return result;
      }
    } catch (DataAccessException e) {
      // The error is logged, and the method falls through to return the still-null result.
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "getexportReportInfoById is failed");
      LOGGER.error("[ServiceException]: AutoExportTaskService getexportReportInfoById is failed beacuse {}",
              e.getMessage());
    }

    LOGGER.warn("[End], complete to getExportReportInfoByTime");
    return result;
  }

  /**
   * 创建导出报表任务
   *
   * @param exportReportInfo 导出报表信息
   * @return ExportResultInfo 创建的结果
   * @throws ServiceException ServiceException
   */
  @Override
  public ExportResultInfo createExportReportTask(ExportReportInfo exportReportInfo) throws ServiceException {
    ExportResultInfo result = null;

    if (null == exportReportInfo) {
      LOGGER.warn("[NULL], AutoExportTaskService createExportReportTask exportReportInfo is null");
      return result;
    }

    /**
     * 获取MapperManager
     */
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (null == mapperProxy) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    try {
      /**
       * 获取AutoExportTaskMapper
       */
      AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);


      if (sqlMapper == null) {
        LOGGER.warn("[NULL], AutoExportTaskService getExportReportInfoByTime sqlMapper is null");
        return result;
      }

      String dataSource = exportReportInfo.getDataSource();
      // A null or empty data source is stored as "misaRa", and the per-source task count uses
      // the same default.
      if (dataSource == null || dataSource.isEmpty()) {
        LOGGER.warn("[NULL], AutoExportTaskService dataSource is null or empty, be set as default value : misaRa");
        dataSource = "misaRa";
      }

      //新增任务：表中没有任务时taskid取初始值1001；否则在未超出任务数和报表数限制时取当前最大taskid加1，超出限制则任务无法创建。
      long totolTaskCount = sqlMapper.getTaskCount();
      long taskCountWithSource = sqlMapper.getTaskCountByDs(dataSource);

      long curTaskId;
      // With an empty table the ID is fixed at 1001, and neither the per-source limit nor the
      // report limit is checked.
      if (totolTaskCount == 0) {
        curTaskId = 1001L;
      } else if ((taskCountWithSource < 24L) && (withinTotalReportExportLimit(exportReportInfo))) {
        // The new ID is the first element of selectTopTaskId, cast to Long, plus one. For example,
        // a top value of 1005 gives 1006.
        List<?> taskIdList = sqlMapper.selectTopTaskId();
        curTaskId = (Long) taskIdList.get(0);
        curTaskId +=1;
      } else {
        // A refusal returns a result with error code 10021 and task ID 0 rather than null, so
        // callers can tell a limit hit from a database failure.
        result = new ExportResultInfo();
        result.setErrorCode(10021);
        result.setFinished(false);
        result.setSessionId("");
        result.setTaskId(TASK_ID_NULL);
        LOGGER.warn("[Commoninfo]: The number of scheduled tasks of the data source {} reaches 24 "
                + "or the total number of reports exceeds 48, create task failed", dataSource);
        return result;
      }
      // The chosen ID is written back into the caller's object, and that object then feeds the
      // insert and the result.
      exportReportInfo.setTaskId(curTaskId);

      //设置导出时间ExportTime
      long exportTime = calExportTime(exportReportInfo.getStartTime(), exportReportInfo.getPeriod());
      // calExportTime derives the first run time from the start time and period; worked examples
      // are given there.
      exportReportInfo.setExportTime(exportTime);

      //导出状态为0
      exportReportInfo.setState(0);

      // The insert uses the defaulted dataSource rather than the raw value from the bean, and it
      // also stores groups. The state passed is the 0 set just above.
      sqlMapper.insertExportTask(exportReportInfo.getTaskId(), exportReportInfo.getTaskName(), exportReportInfo.getStartTime(), exportReportInfo.getEndTime(),
                                 exportReportInfo.getPeriod(), exportReportInfo.getExportTime(), exportReportInfo.getLastExportTime(), exportReportInfo.getReportFrameworkId(),
                                 exportReportInfo.isReportNamePeriodFlag(), exportReportInfo.isReportNameExportTimeFlag(), exportReportInfo.getSendMethod(), exportReportInfo.getState(),exportReportInfo.getSetUpTime(),
                                 exportReportInfo.getExportType(),exportReportInfo.isReportNameFlag(),exportReportInfo.isNeedZip(), dataSource, exportReportInfo.getGroups());

      // Success is signalled by error code 0, finished false, an empty session ID and the task ID.
      // The other create, update and delete methods here return the same shape.
      result = new ExportResultInfo();
      result.setErrorCode(0);
      result.setFinished(false);
      result.setSessionId("");
      result.setTaskId(exportReportInfo.getTaskId());

    } catch (DataAccessException e) {
      // If the insert throws, the new ID has already been written into exportReportInfo, but the
      // method returns null.
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "createExportReportTask is failed , exportReportInfo is invalid");
      LOGGER.error("[ServiceException]: AutoExportTaskService createExportReportTask is failed beacuse {}", e.getMessage());
    }
    LOGGER.warn("[End], complete to createExportReportTask");
    return result;
  }

  /**
   * Returns false, which blocks creation, when the mapper cannot be reached. It counts report
   * framework IDs by splitting each stored comma-separated string. For example, stored "a,b" and
   * "c" plus a new "d,e" gives 5, which is within 48.
   */
  private boolean withinTotalReportExportLimit(ExportReportInfo exportReportInfo) {
    //获取MapperManager
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (mapperProxy == null) {
      LOGGER.warn("mapperProxy is null");
      return false;
    }

    AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
    if (sqlMapper == null) {
      LOGGER.warn("sqlMapper is null");
      return false;
    }

    String dataSource = exportReportInfo.getDataSource();
    // Applies the same "misaRa" default as createExportReportTask, so both checks count against
    // the same source.
    if (dataSource == null || dataSource.isEmpty()) {
      dataSource = "misaRa";
    }
    List<String> idList = sqlMapper.getAllReportFrameworkIdByDs(dataSource);
    int idCount = 0;
    if (idList != null) {
      for (String s : idList) {
        // String.split on an empty string yields one element, so an empty stored entry still
        // counts as one ID.
        idCount += s.split(",").length;
      }
    }
    idCount += exportReportInfo.getReportFrameworkId().split(",").length;

    return idCount <= MAX_REPORT_COUNT;
  }

  //获取系统设置的每周第一天
  private String weeklyStartDay() {
    // Asks the system configuration service for the Weekly_Mapped_Aggregation_Day parameter of the
    // Weekly_Aggregation function.
    RestfulParametes restfulParametes = new RestfulParametes();
    restfulParametes.put("fun", "Weekly_Aggregation");
    restfulParametes.put("name", "Weekly_Mapped_Aggregation_Day");

    List<SysCfgPara> sysCfgParas = null;
    String jsonresp;
    String value = null;
    try {
      // A blocking REST GET, made every time a weekly export time is computed.
      RestfulResponse restresp = new RestAdapter(RestfulBackendProxy.getRestful()).get("/rest/misara/svc-sysconfig/v1/paraconfig", restfulParametes);
      jsonresp = restresp.getResponseContent();
      sysCfgParas = JsonUtil.jsonToList(jsonresp, SysCfgPara.class);
      if (sysCfgParas != null && !sysCfgParas.isEmpty()) {
        // Only the first returned parameter is used. An empty or null list leaves the value null.
        value = sysCfgParas.get(0).getValue();
      }
    } catch (ServiceException e) {
      // A ServiceException leaves the value null, which calExportTime handles by logging a warning
      // and anchoring to Monday.
      LOGGER.error("[ServiceException]: get weekly start day failed {}", e.getMessage());
    }

    return value;
  }

  /**
   * Computes the first run time: take the later of now and startTime, truncate it to the hour,
   * then move it according to the period. Example for "h" at 10:23: truncated to 10:00, plus one
   * hour is 11:00, plus 50 minutes gives 11:50. An unrecognised period returns the truncated hour
   * itself.
   */
  private long calExportTime(long startTime, String period) {
    // 获取setuptime ， 为当前时间之后的第一个周期
    // 如果默认周期级别为按小时， 默认第一次的执行时间为 xx:50。
    Date curDate = new Date();
    Date startDate = new Date(startTime);
    // A start time already in the past is replaced by now, so the schedule counts from whichever
    // of the two is later.
    Date date = (curDate.getTime() > startDate.getTime()) ? curDate:startDate;

    // Calendar.getInstance uses the default time zone and locale, so these settle both the hour
    // boundaries and the week layout below.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.MINUTE, 0);  //分钟设为0
    calendar.set(Calendar.SECOND, 0);  //秒设为0
    calendar.set(Calendar.MILLISECOND, 0); //毫秒设为0;

    if("h".equals(period)) {
      calendar.add(Calendar.HOUR_OF_DAY, 1);   //1小时执行一次；
      calendar.add(Calendar.MINUTE, 50);  //比 xx:00 晚 50分钟 执行;
    } else if( "d".equals(period)) {
      // Example for "d" at 10:23 on the 5th: 00:00 on the 5th, then 00:00 on the 6th, then 05:00
      // on the 6th. The first run is always the next day, even just after midnight.
      calendar.set(Calendar.HOUR_OF_DAY, 0); //小时设为0;
      calendar.add(Calendar.DAY_OF_MONTH, 1);    //1天执行一次 第一次执行时必须是第二天。
      calendar.add(Calendar.HOUR_OF_DAY, 5); //比0点晚5小时 执行;
    } else if( "w".equals(period) ) {
      // The weekday is read before any field changes, so the decision to add a week reflects the
      // original date.
      int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
      String weeklyStartDay = weeklyStartDay();
      // Setting DAY_OF_WEEK moves within the calendar's current week, so the anchor day may fall
      // before or after the original date depending on the locale's first day of the week.
      if (MONDAY.equals(weeklyStartDay)) {
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); //设置每周第一天为 星期一;
      } else if (SUNDAY.equals(weeklyStartDay)) {
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); //设置每周第一天为 星期天;
      } else {
        LOGGER.warn("[Commoninfo]: unKnow weekly start day");
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
      }

      calendar.set(Calendar.HOUR_OF_DAY, 0); //小时设为0;
      // Calendar numbers Sunday as 1 and Monday through Saturday as 2 to 7, so this is true from
      // Monday to Saturday and false only on Sunday. Example with a Monday anchor on a Wednesday:
      // back to Monday of that week, plus 7 days, giving 09:00 on the following Monday.
      if (dayOfWeek >= Calendar.MONDAY) {
        // 当前时间为 星期一 -> 星期六， 第一次执行时间顺延到下周
        calendar.add(Calendar.DAY_OF_MONTH, 7);
      }

      calendar.add(Calendar.HOUR_OF_DAY, 9); //比0点晚9小时 执行;
    } else if( "m".equals(period) ) {
      // 对于月， 第一次执行时间，为下月1号
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      calendar.set(Calendar.HOUR_OF_DAY, 0); //小时设为0;

      // The day is already the 1st, so adding the month's length lands on the 1st of the next
      // month. Example: 15 March at 10:23 becomes 1 March 00:00, plus 31 days is 1 April 00:00,
      // plus 13 hours gives 1 April 13:00.
      int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      calendar.add(Calendar.DAY_OF_MONTH, dayOfMonth);  //增加当前月的天数
      calendar.add(Calendar.HOUR_OF_DAY, 13); //比0点晚13小时 执行;
    }

    return calendar.getTimeInMillis();
  }
  /**
   * 创建发送报表任务
   *
   * @param sendReportInfo 发送的信息
   * @return ExportResultInfo 创建结果
   * @throws ServiceException ServiceException
   */
  @Override
  public ExportResultInfo createSendReportTask(SendReportInfo sendReportInfo) throws ServiceException {
    ExportResultInfo result = null;

    // Null input returns null without touching the database.
    if (null == sendReportInfo) {
      LOGGER.warn("[NULL], AutoExportTaskService createSendReportTask exportReportInfo is null");
      return result;
    }

    /**
     * 获取MapperManager
     */
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (mapperProxy == null) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    try {
      // insertCreateSendTask returns true on failure, and then the still-null result is returned.
      // If the failure was a missing mapper or a failed encryption, no rows have been written.
      if(insertCreateSendTask(sendReportInfo,mapperProxy)){
        return result;
      }

      // The task ID is taken from the caller. Unlike export tasks, send tasks get no allocated ID
      // here.
      result = new ExportResultInfo();
      result.setErrorCode(0);
      result.setFinished(false);
      result.setSessionId("");
      result.setTaskId(sendReportInfo.getTaskid());

    } catch (DataAccessException e) {

      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "createSendReportTask is failed , sendReportInfo is invalid");
      LOGGER.error("[ServiceException]: AutoExportTaskService createExportReportTask is failed beacuse {}", e.getMessage());
    }
    LOGGER.warn("[End], complete to createExportReportTask");
    return result;
  }

  /**
   * Writes one property row per setting under the given task ID. The secret is encrypted first, so
   * a cipher failure stops before any row is written. Returns true on failure and false on
   * success.
   */
  private boolean insertCreateSendTask(SendReportInfo sendReportInfo,MapperProxy mapperProxy) {
    /**
     * 获取AutoExportTaskMapper
     */
    AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
    if (sqlMapper == null) {
      LOGGER.warn("[NULL], AutoExportTaskService createSendReportTask sqlMapper is null");
      return true;
    }
    long taskId = sendReportInfo.getTaskid();
    // The sendmethod row is written after the method-specific rows, once encryption has succeeded.
    String sftpPwd;
    String emailUser;
    // The three method names are matched exactly. Any other value stores only the sendmethod row.
    if (sendReportInfo.getSendmethod().equals("sftp")) {
      sftpPwd = sendReportInfo.getSftppwd();
      //加密
      sftpPwd = encryptPwd(sftpPwd);
      if (sftpPwd == null) {
        LOGGER.warn("[NULL], AutoExportTaskService encryptPwd is failed");
        return true;
      }

      sqlMapper.insertSendTask(taskId, "sftpip", sendReportInfo.getSftpIp());
      // The port row always gets the fixed value 22; any sftpport set on the bean is not read
      // here.
      sqlMapper.insertSendTask(taskId, "sftpport", PORT); //sftp端口号： 22
      sqlMapper.insertSendTask(taskId, "sftpuser", sendReportInfo.getSftpuser());
      // Only the encrypted form of the password reaches the database, and constructSftpInfo
      // decrypts it when the task is read.
      sqlMapper.insertSendTask(taskId, "sftppwd", sftpPwd);    //密文
      sqlMapper.insertSendTask(taskId, "sftpcatlg", sendReportInfo.getSftpcatlg());
    } else if (sendReportInfo.getSendmethod().equals("smtp")) {
      emailUser = sendReportInfo.getEmailuser();
      //加密
      emailUser = encryptPwd(emailUser);
      if (emailUser == null) {
        LOGGER.warn("[NULL], AutoExportTaskService encryptPwd emailUser is failed");
        return true;
      }
      // This path stores only the encrypted email user. emailto and emailpwd, which
      // constructEamilInfo can read, are not written here.
      sqlMapper.insertSendTask(taskId, "emailuser", emailUser);
    } else if (sendReportInfo.getSendmethod().equals("local")) {
      // A null local path writes no localpath row, which leaves only the sendmethod row for the
      // task.
      if (sendReportInfo.getLocalpath() != null) {
        sqlMapper.insertSendTask(taskId, "localpath", sendReportInfo.getLocalpath());
      }

    }
    sqlMapper.insertSendTask(taskId, "sendmethod", sendReportInfo.getSendmethod());

    return false;
  }

  /**
   * 删除导出报表任务
   *
   * @param exportTaskId 导出任务id
   * @return ExportResultInfo 删除的结果
   */
  @Override
  public ExportResultInfo deleteExportTask(long exportTaskId) {
    ExportResultInfo result = null;
    // Zero is rejected and, unlike the other zero checks in this class, is also recorded in
    // TrackerExt.
    if (exportTaskId == 0) {
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "exportTaskId is null");
      LOGGER.warn("[NULL], AutoExportTaskService deleteExportTask exportTaskId is null");
      return result;
    }
    LOGGER.warn("[Commoninfo]: AutoExportTaskService deleteExportTask exprotTaskId : {}", exportTaskId);

    /**
     * 获取MapperManager
     */
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (mapperProxy == null) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    try {
      /*
       获取AutoExportTaskMapper
        */
      AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
      if (null == sqlMapper) {
        LOGGER.warn("[NULL], AutoExportTaskService deleteExportTask sqlMapper is null");
        return result;
      }

      // Any return value from the mapper is ignored, so success is reported whenever no
      // DataAccessException is thrown.
      sqlMapper.deleteExportTask(exportTaskId);

      result = new ExportResultInfo();
      result.setErrorCode(0);
      result.setFinished(false);
      result.setSessionId("");
      result.setTaskId(exportTaskId);

    } catch (DataAccessException e) {
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "deleteExportTask is failed");
      LOGGER.error("[ServiceException]: AutoExportTaskService deleteExportTask is failed beacuse {}", e.getMessage());
    }

    LOGGER.warn("[End], complete to deleteExportTask");
    return result;
  }

  /**
   * 删除发送报表任务
   *
   * @param sendTaskId 发送任务id
   * @return ExportResultInfo 删除的结果
   */
  @Override
  public ExportResultInfo deleteSendTask(long sendTaskId) {
    ExportResultInfo result = null;
    // Zero returns null without recording a tracker error.
    if (sendTaskId == 0) {
      LOGGER.warn("[BULL], AutoExportTaskService deleteSendTask sendTaskId is null");
      return result;
    }
    LOGGER.warn("[Commoninfo]: AutoExportTaskService deleteSendTask sendTaskId : {}", sendTaskId);

    /**
     * 获取MapperManager
     */
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (mapperProxy == null) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    try {
      /*
       获取AutoExportTaskMapper
        */
      AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
      if (sqlMapper == null) {
        LOGGER.warn("[NULL], AutoExportTaskService deleteSendTask sqlMapper is null");
        return result;
      }

      // As with export tasks, success is reported whenever this call does not throw.
      sqlMapper.deleteSendTask(sendTaskId);

      result = new ExportResultInfo();
      result.setErrorCode(0);
      result.setFinished(false);
      result.setSessionId("");
      result.setTaskId(sendTaskId);

    } catch (DataAccessException e) {
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "deleteSendTask is failed ");
      LOGGER.error("[ServiceException]: AutoExportTaskService deleteSendTask is failed beacuse {}", e.getMessage());
    }


    LOGGER.warn("[NULL], complete to deleteSendTask");
    return result;
  }

  /**
   * 修改导出任务
   *
   * @param exportReportInfo exportReportInfo
   * @return ExportResultInfo 修改的结果
   * @throws ServiceException ServiceException
   */
  @Override
  public ExportResultInfo updateExportReportTask(ExportReportInfo exportReportInfo) throws ServiceException {
    ExportResultInfo result = null;
    if (exportReportInfo == null) {
      LOGGER.warn("[NULL], AutoExportTaskService updateExportReportTask exportReportInfo is null");
      return result;
    }

    /**
     * 获取MapperManager
     */
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (mapperProxy == null) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    try {
      /*
       获取AutoExportTaskMapper
        */
      AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
      if (null == sqlMapper) {
        LOGGER.warn("[NULL], AutoExportTaskService updateExportReportTask sqlMapper is null");
        return result;
      }

      // Every field is written as supplied, including state, exportTime and dataSource. Unlike
      // createExportReportTask, nothing is recomputed or defaulted, and groups is not passed.
      sqlMapper.updateExportTask(exportReportInfo.getTaskId(), exportReportInfo.getTaskName(), exportReportInfo.getStartTime(), exportReportInfo.getEndTime(),
                                 exportReportInfo.getPeriod(), exportReportInfo.getExportTime(), exportReportInfo.getLastExportTime(), exportReportInfo.getReportFrameworkId(),
                                 exportReportInfo.isReportNamePeriodFlag(), exportReportInfo.isReportNameExportTimeFlag(), exportReportInfo.getSendMethod(), exportReportInfo.getState(), exportReportInfo.getSetUpTime(),
                                 exportReportInfo.getExportType(), exportReportInfo.isReportNameFlag(), exportReportInfo.isNeedZip(), exportReportInfo.getDataSource());

      result = new ExportResultInfo();
      result.setErrorCode(0);
      result.setFinished(false);
      result.setSessionId("");
      result.setTaskId(exportReportInfo.getTaskId());

    } catch (DataAccessException e) {
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "updateExportReportTask is failed , exportReportInfo is invalid");
      LOGGER.error("[ServiceException]: AutoExportTaskService updateExportReportTask is failed beacuse {}", e.getMessage());

    }
    LOGGER.warn("[End], complete to updateExportReportTask");
    return result;
  }

  /**
   * 发送报表修改
   *
   * @param sendReportInfo sendReportInfo
   * @return ExportResultInfo 修改结果
   * @throws ServiceException ServiceException
   */
  @Override
  public ExportResultInfo updateSendReportTask(SendReportInfo sendReportInfo) throws ServiceException {
    ExportResultInfo result = null;
    if (sendReportInfo == null) {
      LOGGER.warn("[NULL], AutoExportTaskService updateSendReportTask exportReportInfo is null");
      return result;
    }

    /**
     * 获取MapperManager
     */
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    if (mapperProxy == null) {
      LOGGER.warn(DB_INIT_ERR_MSG);
      return result;
    }

    try {
      ExportResultInfo exportResultInfo = new ExportResultInfo();
      // updareAutoExportTaskInfo fills in the new result object, or returns null on failure, and
      // that null passes straight through.
      result = updareAutoExportTaskInfo(sendReportInfo,exportResultInfo,mapperProxy);

    } catch (DataAccessException e) {
      TrackerExt.getInstance().addErrorInfo2ExtInfo(OpsStatus.ERROR, ERROER_CODE, "updateSendReportTask is failed , exportReportInfo is invalid");
      LOGGER.error("[ServiceException]: AutoExportTaskService updateSendReportTask is failed beacuse {}", e.getMessage());
    }

    LOGGER.warn("[End], complete to updateSendReportTask");
    return result;
  }

  /**
   * Updates each stored property for the task's send method, then resets the export task with the
   * same task ID to state 0. Send and export tasks are linked here by sharing that ID.
   */
  private ExportResultInfo updareAutoExportTaskInfo(SendReportInfo sendReportInfo, ExportResultInfo result, MapperProxy mapperProxy) {
    String emailUser;
    /**
     * 获取AutoExportTaskMapper
     */
    AutoExportTaskMapper sqlMapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
    if (sqlMapper == null) {
      LOGGER.warn("[NULL], AutoExportTaskService updateSendReportTask sqlMapper is null");
      return null;
    }

    long taskId = sendReportInfo.getTaskid();
    String sftpPwd;
    // Same order as the insert path: encryption runs before any update, so a cipher failure leaves
    // the rows unchanged.
    if (sendReportInfo.getSendmethod().equals("sftp")) {
      sftpPwd = sendReportInfo.getSftppwd();
      //加密
      sftpPwd = encryptPwd(sftpPwd);
      if (null == sftpPwd) {
        LOGGER.warn("[NULL], AutoExportTaskService encryptPwd is failed");
        return null;
      }
      // sftpport is not updated, so the port stays whatever was inserted.
      sqlMapper.updateSendTask(taskId, "sftpip", sendReportInfo.getSftpIp());
      sqlMapper.updateSendTask(taskId, "sftpuser", sendReportInfo.getSftpuser());
      sqlMapper.updateSendTask(taskId, "sftppwd", sftpPwd);
      sqlMapper.updateSendTask(taskId, "sftpcatlg", sendReportInfo.getSftpcatlg());
    } else if (sendReportInfo.getSendmethod().equals("smtp")) {
      emailUser = sendReportInfo.getEmailuser();
      //加密
      emailUser = encryptPwd(emailUser);
      if (null == emailUser) {
        LOGGER.warn("[NULL], AutoExportTaskService encryptPwd emailUser is failed");
        return null;
      }
      sqlMapper.updateSendTask(taskId, "emailuser", emailUser);
    } else if (sendReportInfo.getSendmethod().equals("local")) {
      // Unlike the insert path, the localpath update runs even when the path is null.
      sqlMapper.updateSendTask(taskId, "localpath", sendReportInfo.getLocalpath());
    }
    sqlMapper.updateSendTask(taskId, "sendmethod", sendReportInfo.getSendmethod());

    //如果修改成功  设置
    List<ExportReportInfo> exportReportInfos = sqlMapper.selectExportReportInfoById(taskId);
    if (!exportReportInfos.isEmpty()) {
      ExportReportInfo exportReportInfo = exportReportInfos.get(0);
      exportReportInfo.setState(0);
      //设置导出状态为0
      sqlMapper.updateExportTask(taskId, exportReportInfo.getTaskName(), exportReportInfo.getStartTime(), exportReportInfo.getEndTime(),
        exportReportInfo.getPeriod(), exportReportInfo.getExportTime(), exportReportInfo.getLastExportTime(), exportReportInfo.getReportFrameworkId(),
        exportReportInfo.isReportNamePeriodFlag(), exportReportInfo.isReportNameExportTimeFlag(), exportReportInfo.getSendMethod(), exportReportInfo.getState(), exportReportInfo.getSetUpTime(),
        exportReportInfo.getExportType(), exportReportInfo.isReportNameFlag(), exportReportInfo.isNeedZip(), exportReportInfo.getDataSource());

    }

    // Success here means the writes ran without a DataAccessException. It does not depend on
    // whether an export task was found.
    result.setErrorCode(0);
    result.setFinished(false);
    result.setSessionId("");
    result.setTaskId(sendReportInfo.getTaskid());
    return result;
  }

  /**
   * Delegates entirely to SFTPValidate.checkSFTP and returns its string unchanged, with no
   * database access.
   */
  @Override
  public String testConnectInfo(ConnectionBean connection) throws ServiceException {
    return SFTPValidate.checkSFTP(connection);
  }
}

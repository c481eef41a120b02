/*
 * Loads report templates from lengthExceedTemplates.json and syncs them into the database through
 * ReportSeqMapper. init hands InitThread to a single background thread, which retries every five
 * seconds until the mapper is available and the file parses. Each template is inserted when absent
 * and skipped when the stored updateTime is as new or newer. Otherwise it is updated, with any
 * groupInfo from the stored content first carried into the new content.
 */
package com.huawei.clouddragon.reportframeworkservice.dao.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.clouddragon.reportframeworkservice.dao.mapper.ReportSeqMapper;
import com.huawei.clouddragon.reportframeworkservice.dto.ReportTemplateDTO;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.util.StringUtils;

public class ReportLongTemplateInitDAO extends AbstractDao {

  private static final MisaRaLogger LOGGER =
      MisaRaLoggerFactory.getLogger(ReportLongTemplateInitDAO.class);

  private static final String GROUP_INFO = "groupInfo";

  private static final String LENGTH_EXCEEDS_TEMPLATE_DIR =
      DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator
          + "misara_report" + File.separator + "com.misara.app.report" + File.separator
          + "config" + File.separator;

  public void init() {
    // One worker with an unbounded queue; shutdown right after execute lets the queued task finish
    // and then releases the thread, while init returns at once.
    ExecutorService executorService =
        new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    executorService.execute(new InitThread());
    executorService.shutdown();
  }

  public class InitThread implements Runnable {
    @Override
    public void run() {
      final int sleepTime = 5 * 1000;
      // A false result means the mapper or the file wasn't ready, so the loop sleeps five seconds
      // and tries again; an interrupt is logged and the loop keeps going.
      while (true) {
        try {
          if (initReportTemplate()) {
            break;
          }
          Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
          LOGGER.warn("time error : {}", e);
        }
      }
    }
  }

  private boolean initReportTemplate() {
    LOGGER.warn("init long report template starts.");
    // Calls the manager's single-argument getMapper directly, so dbName plays no part here.
    ReportSeqMapper mapper = mapperMgr.getMapper(ReportSeqMapper.class);
    if (mapper == null) {
      return false;
    }

    List<ReportTemplateDTO> templateDTOs = null;
    try {
      File file = new File(LENGTH_EXCEEDS_TEMPLATE_DIR + "lengthExceedTemplates.json");
      templateDTOs = JsonUtil.fromFile(file, new ResultReference());
    } catch (IllegalArgumentException e) {
      LOGGER.warn("initReportTemplate error. config file parse failed {}", e);
      return false;
    }
    // A failure for one template is logged and skipped, but the method still returns true, so such
    // templates are not retried.
    for (ReportTemplateDTO template : templateDTOs) {
      String templateId = template.getTemplateId();
      LOGGER.warn("initReportTemplate {}", templateId);
      try {
        ReportTemplateNew templateInDB = mapper.selectTemplateById(template.getTemplateId());
        // A stored row without a templateId counts as absent.
        if (null == templateInDB || StringUtils.isEmpty(templateInDB.getTemplateId())) {
          addTemplate(mapper, template);
          LOGGER.warn("add template: {}", templateId);
          continue;
        }
        // Equal times also skip, so a file template is written only when it is strictly newer.
        if (templateInDB.getUpdateTime() >= template.getUpdateTime()) {
          LOGGER.warn("skipped template: {}", templateId);
          continue;
        }
        // Example: stored content {"groupInfo": G, ...} and file content {"a": 1} become {"a": 1,
        // "groupInfo": G}. If the stored content has no groupInfo, or the file content parses to
        // null, the file content is written unchanged.
        String oldContent = templateInDB.getContent();
        JSONObject oldContentJson = JSON.parseObject(oldContent);
        // 有group信息，将group信息覆盖到新模板
        if (oldContentJson != null && oldContentJson.get(GROUP_INFO) != null) {
          LOGGER.warn("templateId: {}, groupInfo: {}", templateId, oldContentJson.get(GROUP_INFO));
          String newContent = template.getContent();
          JSONObject newContentJson = JSON.parseObject(newContent);
          if (newContentJson != null) {
            newContentJson.put(GROUP_INFO, oldContentJson.get(GROUP_INFO));
            template.setContent(newContentJson.toString());
          }
        }
        updateTemplate(mapper, template);
        LOGGER.warn("update template: {}", templateId);
      } catch (SQLException e) {
        LOGGER.warn("initReportTemplate error. sql execute failed, template {}", templateId);
      } catch (JSONException e) {
        LOGGER.error("parse report template error, template {}", templateId);
      }
    }
    LOGGER.warn("init long report template ends.");
    return true;
  }


  private void addTemplate(ReportSeqMapper mapper, ReportTemplateDTO template) throws SQLException {
    mapper.insertReportTemplate(buildReportTemplate(template));
  }

  private void updateTemplate(ReportSeqMapper mapper, ReportTemplateDTO template)
      throws SQLException {
    mapper.updateReportTemplateForInit(buildReportTemplate(template));
  }

  /**
   * Copies each field of the DTO into the model; insert and update both write this object, so a
   * field not copied here never reaches the database.
   */
  private ReportTemplateNew buildReportTemplate(ReportTemplateDTO template) {
    ReportTemplateNew reportTemplate = new ReportTemplateNew();
    reportTemplate.setAuthor(template.getAuthor());
    reportTemplate.setClientproperties(template.getClientproperties());
    reportTemplate.setContent(template.getContent());
    reportTemplate.setModelType(template.getModelType());
    reportTemplate.setUserdefineFlag(template.getUserdefineFlag());
    reportTemplate.setCreateTime(template.getCreateTime());
    reportTemplate.setDatasource(template.getDatasource());
    reportTemplate.setDsbasicurl(template.getDsbasicurl());
    reportTemplate.setName(template.getName());
    reportTemplate.setPathId(template.getPathId());
    reportTemplate.setRole(template.getRole());
    reportTemplate.setTemplateId(template.getTemplateId());
    reportTemplate.setType(template.getType());
    reportTemplate.setUpdateTime(template.getUpdateTime());
    reportTemplate.setUrl(template.getUrl());
    reportTemplate.setVisible(template.isVisible());
    return reportTemplate;
  }

  /**
   * Subclassing keeps the full generic type List<ReportTemplateDTO> available at runtime, so the
   * JSON array is read as DTOs.
   */
  static class ResultReference extends TypeReference<List<ReportTemplateDTO>> {

  }

}

/*
 * DAO for report model metadata that reaches ReportModelMapper through the inherited getMapper, so
 * it depends on dbName having been set. Reads pass straight through to the mapper, and saving
 * repeats the insert every five seconds until it succeeds.
 */
package com.huawei.clouddragon.reportframeworkservice.dao.impl;

import com.huawei.clouddragon.reportframeworkservice.dao.inf.IReportModelsDao;
import com.huawei.clouddragon.reportframeworkservice.dao.mapper.ReportModelMapper;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.List;

public class ReportModelsDao extends AbstractDao implements IReportModelsDao {

  private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportModelsDao.class);

  @Override
  public List<ReportModelInfo> getModelInfo(String dsName) {
    ReportModelMapper mapper = getMapper(ReportModelMapper.class);
    return mapper.selectModelInfo(dsName);
  }

  @Override
  public String getFieldInfo(String dsName, String modelName, String resTypeId) {
    ReportModelMapper mapper = getMapper(ReportModelMapper.class);
    return mapper.selectFieldInfo(dsName, modelName, resTypeId);
  }

  /**
   * 保存模型信息，失败时每隔五秒重试
   *
   * @param modelInfo 模型信息
   * @return 保存成功后返回1
   */
  @Override
  public int saveModelInfo(ReportModelInfo modelInfo) {
    // Blocks the caller with no attempt limit. Any exception from the insert leads to another
    // attempt; an interrupt ends the retries and gives 0.
    while (true) {
      if (!saveModelInfoImpl(modelInfo)) {
        try {
          Thread.sleep(5000);
          // Logged only after the wait has passed.
          LOGGER.warn("saveModelInfo error. Try again five seconds later.");
        } catch (InterruptedException e) {
          LOGGER.warn("sleep exception", e);
          // Restores the interrupt status cleared by the throw, so callers can still see it.
          Thread.currentThread().interrupt();
          return 0;
        }
        continue;
      }
      break;
    }
    return 1;
  }

  /**
   * Makes one insert attempt. It returns false for a missing mapper or any exception, which makes
   * saveModelInfo wait and retry, and true once the insert returns.
   */
  private boolean saveModelInfoImpl(ReportModelInfo modelInfo) {
    try {
      ReportModelMapper mapper = getMapper(ReportModelMapper.class);
      if (mapper == null) {
        return false;
      }
      mapper.insertReportModel(modelInfo);
      return true;
    } catch (Exception e) {
      LOGGER.warn("saveModelInfo error. exception {}", e);
    }
    return false;
  }

}

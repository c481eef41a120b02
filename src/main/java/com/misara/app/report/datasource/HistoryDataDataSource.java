/*
 * Loads the history export configuration from historyexportconfig.json in the application's report
 * config directory on first use, and returns the cached parsed map on later calls.
 */
package com.misara.app.report.datasource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.framework.report.dto.HistoryExportDto;
import com.misara.cbb.sdk.json.JSONParser;

import java.io.File;
import java.util.Map;

public class HistoryDataDataSource {

  private static final String CONF_DATA_DIR = DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator
      + "misara_report" + File.separator + "com.misara.app.report" + File.separator + "config" + File.separator;

  private Map<String, Map<String, HistoryExportDto>> keyIndMap = null;

  /**
   * Passes the full nested generic type to Jackson, which erased type arguments would otherwise
   * hide.
   */
  static class ResultReference extends TypeReference<Map<String, Map<String, HistoryExportDto>>> {
  }

  public Map<String, Map<String, HistoryExportDto>> getConfigs() {
    // Reads the file only while the cached map is still null.
    if (keyIndMap == null) {
      File file = new File(CONF_DATA_DIR + "historyexportconfig.json");
      keyIndMap = JSONParser.create().readValue(file, new ResultReference());
    }
    return keyIndMap;
  }
}

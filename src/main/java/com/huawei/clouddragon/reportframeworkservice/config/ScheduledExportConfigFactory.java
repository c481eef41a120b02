/*
 * Holds the scheduled-export settings parsed from ScheduledExportConfig.json in the application's
 * report config directory. The private constructor starts a Timer that parses the file at once and
 * then every minute, storing the result in a static field that getScheduledExportConfig returns.
 * Callers such as the aging task get null until a parse has succeeded.
 */
package com.huawei.clouddragon.reportframeworkservice.config;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.clouddragon.reportframeworkservice.dto.ScheduledExportConfig;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class ScheduledExportConfigFactory {

  private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ScheduledExportConfigFactory.class);

  private static final long ONE_MINUTES = 60000L;

  private static final String SCHEDULED_TASK_CONFIG_DIR =
      DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator
          + "misara_report" + File.separator + "com.misara.app.report" + File.separator
          + "config" + File.separator;

  private static class ExportConfigTimerTask extends TimerTask {
    @Override
    public void run() {

      LOGGER.warn(("get scheduled task config start"));
      try {
        File file = new File(SCHEDULED_TASK_CONFIG_DIR + "ScheduledExportConfig.json");
        // A parse failure leaves the previously loaded value in place.
        scheduledExportConfig = JsonUtil.fromFile(file, ScheduledExportConfig.class);
      } catch (IllegalArgumentException e) {
        LOGGER.warn("initScheduledExportConfig error. config file parse failed ", e);
      }
      LOGGER.warn("get scheduled task config end");
    }
  }

  /**
   * Written by the timer thread and read by any caller of the getter.
   */
  private static ScheduledExportConfig scheduledExportConfig = null;

  private ScheduledExportConfigFactory() {
    init();
  }

  public static ScheduledExportConfig getScheduledExportConfig() {
    return scheduledExportConfig;
  }

  private void init() {
    Timer timer = new Timer();
    timer.schedule(new ExportConfigTimerTask(), 0, ONE_MINUTES);
  }
}

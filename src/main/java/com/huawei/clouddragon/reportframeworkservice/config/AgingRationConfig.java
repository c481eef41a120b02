/*
 * Keeps local auto-export output from filling the disk that holds the OSS root. A timer started in
 * the private constructor runs AgingRationTimerTask at once and then every five minutes. Each run
 * reads the retention settings from ScheduledExportConfigFactory, picks the one for the current
 * scene, and loads the configured local export paths from the database. It then deletes the oldest
 * export entry again and again until the share computed by getRatio falls below that setting's
 * aging ratio. The task writes retentionConfigs before getRetentionConfigByScene reads it, so the
 * two must run in that order.
 */
package com.huawei.clouddragon.reportframeworkservice.config;

import com.huawei.baize.base.io.FileUtils;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.clouddragon.reportframeworkservice.dto.RetentionConfig;
import com.huawei.clouddragon.reportframeworkservice.dto.ScheduledExportConfig;
import com.misara.app.report.handler.autoexporttask.db.AutoExportTaskMapper;
import com.misara.app.report.handler.autoexporttask.util.MapperProxy;
import com.misara.app.report.handler.autoexporttask.util.ResourceFactory;
import com.misara.cbb.common.domain.util.DomainInfoUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

public final class AgingRationConfig {

  private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AgingRationConfig.class);

  /**
   * Dividing by this three times turns a byte count into GiB for the log lines.
   */
  private static final int FILE_NEXT_RATE = 1024;

  private static final long FIVE_MINUTE = 5 * 60 * 1000L;

  private static final int PERCENTAGE = 100;

  /**
   * Parent directory of the OSS root; getRatio measures its disk and the usage under it.
   */
  private static final String OPT_DIR = DefaultEnvUtil.getOssRoot() + "/../";

  /**
   * Refreshed at the start of each timer run; null until the first run that finds a config.
   */
  private List<RetentionConfig> retentionConfigs;

  /**
   * Sorts ascending by modification time, so index 0 of a sorted array is the oldest entry.
   */
  private static class ComparatorByLastModified implements Comparator<File>, Serializable {

    private static final long serialVersionUID = -5086192810594857173L;

    @Override
    public int compare(File o1, File o2) {
      return Long.compare(o1.lastModified(), o2.lastModified());
    }

  }

  private class AgingRationTimerTask extends TimerTask {
    @Override
    public void run() {
      try {
        // Null until the factory's own timer has parsed its file, so early runs do nothing.
        ScheduledExportConfig scheduledExportConfig = ScheduledExportConfigFactory.getScheduledExportConfig();
        if (scheduledExportConfig == null) {
          return;
        }
        retentionConfigs = scheduledExportConfig.getRetentionConfigs();
        if (retentionConfigs == null || retentionConfigs.isEmpty()) {
          return;
        }
        RetentionConfig retentionConfig = getRetentionConfigByScene();
        List<File> localExportFiles = getLocalExportPaths().stream().map(File::new).collect(
            Collectors.toList());
        // The ratio is recomputed after every deletion, and the loop stops once it drops below the
        // configured percentage.
        while (getRatio(localExportFiles, retentionConfig) >= retentionConfig.getAgingRatio()) {
          List<File> files = new ArrayList<>();
          // Directories are expanded only one level: their direct children compete with plain
          // files by age, and a child directory is deleted as a whole.
          localExportFiles.stream().forEach(file -> {
            if (file.isDirectory()) {
              files.addAll(Arrays.asList(Objects.requireNonNull(file.listFiles())));
            } else {
              files.add(file);
            }
          });
          File[] localFiles = files.toArray(new File[0]);
          Arrays.sort(localFiles, new ComparatorByLastModified());
          FileUtils.deleteRecursive(localFiles[0].toPath());
          LOGGER.warn("delete file {} success", localFiles[0]);
        }
      } catch (IOException | RuntimeException e) {
        LOGGER.error("get file size error ");
      }
    }
  }

  private AgingRationConfig() {
    Timer timer = new Timer();
    timer.schedule(new AgingRationTimerTask(), 0, FIVE_MINUTE);
  }

  private RetentionConfig getRetentionConfigByScene() {
    RetentionConfig retentionConfig = null;
    // With several configs, the first current scene that has a config wins, and with no match the
    // first config in the list is used. Duplicate scene keys keep the last config in the list.
    // Example: configs for scenes A and B with current scenes {B} give B's config, while current
    // scenes {C} give A's.
    if (retentionConfigs.size() != 1) {
      Map<String, RetentionConfig> retentionConfigMap = new HashMap<>();
      for (RetentionConfig config : retentionConfigs) {
        retentionConfigMap.put(config.getScene(), config);
      }
      Set<String> currentScenes = DomainInfoUtil.getCurrentScenes();
      LOGGER.warn("currentScenes = {}", currentScenes);
      for (String currentScene : currentScenes) {
        if (retentionConfigMap.get(currentScene) != null) {
          retentionConfig = retentionConfigMap.get(currentScene);
          break;
        }
      }
    } else {
      retentionConfig = retentionConfigs.get(0);
    }

    if (retentionConfig == null) {
      retentionConfig = retentionConfigs.get(0);
    }
    return retentionConfig;
  }

  /**
   * Returns the percentage of space available to exports that exports already use: export size
   * divided by the total disk space minus everything else stored under OPT_DIR. Example: a 100 GB
   * disk with 60 GB used under OPT_DIR, 20 GB of it exports, gives 20 / (100 - 40) * 100 = 33.3.
   */
  private double getRatio(List<File> localExportFiles, RetentionConfig retentionConfig)
      throws IOException {
    File optFile = new File(OPT_DIR);
    long totalSpace = optFile.getTotalSpace();
    Path optPath = optFile.toPath();
    long optFileSize = FileUtils.calcFileSize(optPath);
    // A path whose size can't be read counts as 0, and an empty list gives 0 through orElse.
    Optional<Long> agingFileSizeOpt = localExportFiles.stream().map(file -> {
      try {
        return FileUtils.calcFileSize(file.toPath());
      } catch (IOException e) {
        LOGGER.error("get file size error");
        return 0L;
      }
    }).reduce(Long::sum);
    long agingFileSize = agingFileSizeOpt.orElse(0L);
    long sizeExceptAgingFile = optFileSize - agingFileSize;
    LOGGER.error("oss root size {} GB",
        totalSpace / (double) FILE_NEXT_RATE / FILE_NEXT_RATE / FILE_NEXT_RATE);
    LOGGER.error("oss root usage size {} GB",
        optFileSize / (double) FILE_NEXT_RATE / FILE_NEXT_RATE / FILE_NEXT_RATE);
    LOGGER.error("export file usage size {} GB",
        agingFileSize / (double) FILE_NEXT_RATE / FILE_NEXT_RATE / FILE_NEXT_RATE);
    LOGGER.error("oss root usage size expect export file {} GB",
        sizeExceptAgingFile / (double) FILE_NEXT_RATE / FILE_NEXT_RATE / FILE_NEXT_RATE);
    double ratio = agingFileSize / (double) (totalSpace - sizeExceptAgingFile) * PERCENTAGE;
    LOGGER.error("ratio: {}, reach {} will start aging", ratio,
        retentionConfig.getAgingRatio());
    return ratio;
  }

  private List<String> getLocalExportPaths() {
    MapperProxy mapperProxy = ResourceFactory.getMapperProxy();
    // Without a proxy or mapper the list is empty, so getRatio sees no export files.
    if (mapperProxy == null) {
      LOGGER.error("[getLocalExportPaths] get mapper proxy error");
      return new ArrayList<>();
    }
    AutoExportTaskMapper mapper = mapperProxy.getMapper(AutoExportTaskMapper.class);
    if (mapper == null) {
      LOGGER.error("[getLocalExportPaths] get mapper proxy error");
      return new ArrayList<>();
    }
    // Rows are read with id 0, and only values whose propertyName is localPath, in any letter
    // case, are kept.
    List<Map<String, Object>> datas = mapper.selectSendReportInfoById(0L);
    // The set drops paths repeated across rows.
    Set<String> result = new HashSet<>();
    for (Map<String, Object> data : datas) {
      Object propertyNameObj = data.get("propertyName");
      Object propertyValueObj = data.get("propertyValue");
      if (propertyNameObj == null || propertyValueObj == null) {
        continue;
      }
      String propertyName = propertyNameObj.toString();
      String propertyValue = propertyValueObj.toString();

      if ("localPath".equalsIgnoreCase(propertyName)) {
        result.add(propertyValue);
      }
    }
    return new ArrayList<>(result);
  }
}

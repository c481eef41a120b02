/*
 * Stand-in for the report framework's ExportReportConfigManager: the export settings, read once
 * from config/reportCfg.properties under the app root (none when the file is missing).
 */
package com.ralledor.framework.report.dto;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExportReportConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportReportConfigManager.class);

    private static final ExportReportConfigManager INSTANCE = new ExportReportConfigManager();

    private final Properties properties = new Properties();

    private ExportReportConfigManager() {
        File file = new File(DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator
                + "misara_report" + File.separator + "com.misara.app.report" + File.separator + "config"
                + File.separator + "reportCfg.properties");
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        } catch (IOException e) {
            LOGGER.error("cannot read {}: {}", file, e.getMessage());
        }
    }

    public static ExportReportConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The value of the key, or null when it is not set.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}

/*
 * Reads key-value settings from a color control properties file under the application path and
 * hands them to callers, with a fallback default for each key. One instance is created lazily by
 * the holder class on the first getInstance call. Its constructor loads the file, and each
 * getConfigValue call loads the file again before the lookup, so edits to the file are seen
 * without a restart. A failed read is logged and leaves the previously held properties in place.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.huawei.baize.resource.properties.PropertiesUtils;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * 导出颜色控制参数配置工具类.
 *
 */
public final class ExportColorControlUtil {
    private static final Logger LOGGER = OssLogFactory.getLog(ExportColorControlUtil.class);

    /**
     * Built once at class load from the application path followed by
     * config/color_control_config.properties, using the platform separator.
     */
    private static final String COLOR_CONTROL_PATH = SysEnvironment
        .getAppPath("misara_report" + File.separator + "com.misara.app.report")
        + File.separator + "config" + File.separator + "color_control_config.properties";

    /**
     * Starts empty, so lookups return their defaults if the very first load fails.
     */
    private Properties cfgProp = new Properties();

    private ExportColorControlUtil() {
        loadProperties();
    }

    public static ExportColorControlUtil getInstance() {
        return InsHolder.MGR_INSTANCE;
    }

    /**
     * 加载颜色控制配置文件.
     */
    private void loadProperties() {
        // On IOException the assignment is skipped, so cfgProp keeps whatever it held before this
        // call.
        try {
            // 读取--> 加载到配置中
            cfgProp = PropertiesUtils.load(Paths.get(COLOR_CONTROL_PATH));
        } catch (IOException e) {
            LOGGER.error("failed to read color_control_config.propertiesm {}", e);
        }
    }

    /**
     * getConfigValue.
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return {@link String}
     */
    public String getConfigValue(String key, String defaultValue) {
        loadProperties();
        String cfgValue = cfgProp.getProperty(key);
        // A missing key (null) and an empty value are treated the same; a line such as "key=" in
        // the file also yields defaultValue.
        if (StringUtils.isEmpty(cfgValue)) {
            LOGGER.warn("{} is null or empty. maybe it is not configured.", key);
            return defaultValue;
        } else {
            return cfgValue;
        }
    }

    /**
     * 实例持久化.
     */
    private static class InsHolder {
        /**
         * manager instance.获取实例并持久化.
         */
        public static final ExportColorControlUtil MGR_INSTANCE = new ExportColorControlUtil();
    }

}

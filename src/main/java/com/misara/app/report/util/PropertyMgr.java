package com.misara.app.report.util;

import com.huawei.baize.resource.properties.PropertiesUtils;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * property manager
 *
 */
public final class PropertyMgr {
    private static final Logger LOGGER = OssLogFactory.getLog(PropertyMgr.class);

    /**
     * Loaded once by the singleton constructor. It stays null if loading fails, and every lookup
     * then returns its default.
     */
    private static Properties cfgProp;

    /**
     * Resolved once at class initialisation.
     */
    private static String strConfigPath = SysEnvironment.getAppPath("misara_report/com.misara.app.report") +
        File.separator + "config" + File.separator + "groupReport.properties";

    private static final Object lock = new Object();

    /**
     * Constructor is private
     */
    private PropertyMgr() {
        loadProperties(strConfigPath);
    }

    /**
     * get Instance of the PropertyMgr
     *
     * @return instance of PropertyMgr
     */
    public static PropertyMgr getInstance() {
        return InsHolder.MGR_INSTANCE;
    }

    /**
     * load properties from file
     *
     * @param filePath file path
     */
    private void loadProperties(String filePath) {
        // The same lock guards loading and every read of cfgProp.
        synchronized (lock) {
            if (null == cfgProp) {
                try {
                    cfgProp = PropertiesUtils.load(Paths.get(filePath));
                } catch (IOException f) {
                    LOGGER.error("failed to read {}", f.getMessage());
                }
            }
        }
    }

    /**
     * get config value by given key
     *
     * @param key name of the param
     * @param defaultValue if no value for key，default value needed
     *
     * @return if value exsits，value needed； if no value for key，default value needed
     */
    public String getConfigValue(String key, String defaultValue) {
        synchronized (lock) {
            // cfgProp stays null when the config file could not be loaded
            String cfgValue = null == cfgProp ? null : cfgProp.getProperty(key);
            // An empty value counts as unset.
            if (null == cfgValue || cfgValue.isEmpty()) {
                LOGGER.warn("{} is null or empty. maybe it is not configured.", key);
                return defaultValue;
            }
            return cfgValue;
        }
    }

    /**
     * Manager Instance
     */
    private static class InsHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and JVM class
         * initialisation makes that thread-safe.
         */
        public static final PropertyMgr MGR_INSTANCE = new PropertyMgr();
    }
}

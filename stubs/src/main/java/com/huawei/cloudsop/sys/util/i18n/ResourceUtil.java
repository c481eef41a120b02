/*
 * Stand-in for the platform's i18n messages: looks a key up in the application's i18n bundles,
 * every *.properties file (read as UTF-8) in <appRoot>/pub/i18n/<lang>/, the layout the project
 * itself reads (e.g. pub/i18n/en_US/com.misara.app.report_en_US.properties). The language is the
 * caller's Locale (as "en_US"), else DefaultEnvUtil.getOssLang(). A missing key answers the key.
 */
package com.huawei.cloudsop.sys.util.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

public final class ResourceUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceUtil.class);

    private static final Map<String, Properties> BUNDLES = new ConcurrentHashMap<>();

    private ResourceUtil() {
    }

    public static String getMessage(String key) {
        return getMessage(key, null);
    }

    public static String getMessage(String key, Locale locale) {
        if (key == null) {
            return null;
        }
        String lang = locale == null ? DefaultEnvUtil.getOssLang() : locale.toString();
        return BUNDLES.computeIfAbsent(lang, ResourceUtil::loadBundles).getProperty(key, key);
    }

    private static Properties loadBundles(String lang) {
        Properties messages = new Properties();
        File dir = new File(DefaultEnvUtil.getAppRoot(), "pub" + File.separator + "i18n" + File.separator + lang);
        File[] files = dir.listFiles((d, name) -> name.endsWith(".properties"));
        if (files == null) {
            LOGGER.warn("no i18n folder {}", dir);
            return messages;
        }
        Arrays.sort(files);
        for (File file : files) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                messages.load(reader);
            } catch (IOException e) {
                LOGGER.warn("cannot read i18n file {}", file, e);
            }
        }
        return messages;
    }
}

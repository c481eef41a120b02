/*
 * Stand-in for the platform's i18n file reader: the properties of one named i18n file of the
 * application in a language, <appRoot>/pub/i18n/<lang>/<name>_<lang>.properties (read as UTF-8),
 * e.g. report_res_description.properties in en_US gives
 * pub/i18n/en_US/report_res_description_en_US.properties. A missing file gives empty properties.
 */
package com.huawei.bsp.biz.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

public final class FileResourceUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileResourceUtil.class);

    private FileResourceUtil() {
    }

    public static Properties getAppI18nResourceLanguage(String fileName, String language) {
        String name = FilenameUtils.getBaseName(fileName) + "_" + language + "." + FilenameUtils.getExtension(fileName);
        File file = new File(DefaultEnvUtil.getAppRoot(),
                "pub" + File.separator + "i18n" + File.separator + language + File.separator + name);
        Properties props = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            LOGGER.warn("cannot read i18n file {}", file);
        }
        return props;
    }
}

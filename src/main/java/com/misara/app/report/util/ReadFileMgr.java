package com.misara.app.report.util;

import com.huawei.baize.resource.properties.PropertiesUtils;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Pro File Operation
 */
public final class ReadFileMgr {
    /**
     * default cfg path
     */
    public static final String CFG_PATH = DefaultEnvUtil.getAppRoot() +
            File.separator + "module" + File.separator + "misara_report" + File.separator + "com.misara.app.report" +
            File.separator + "config" + File.separator + "reportCfg.properties";

    /**
     * Pattern
     */
    public static final Pattern PATTERN =
            Pattern.compile("(.*([/\\\\]{1}[\\.\\.]{1,2}|[\\.\\.]{1,2}[/\\\\]{1}|\\.\\.).*|\\.)");

    /**
     * PATH_WHITE_LIST
     */
    public static final String PATH_WHITE_LIST = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890" +
            "-=[];\\',./ ~!@#$%^&*()_+\"{}|:<>?";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReadFileMgr.class);

    private ReadFileMgr() {
    }

    /**
     * read Pro File with default file path
     *
     * @return properties
     */
    public static Properties readProFile() {
        return readProFile(CFG_PATH);
    }

    /**
     * read Pro File from the given file path
     *
     * @param filePath file path
     *
     * @return properties
     */
    public static Properties readProFile(String filePath) {
        // On an IOException the empty Properties created here is returned.
        Properties prop = new Properties();
        try {
            prop = PropertiesUtils.load(FileUtils.getFile(filePath).toPath());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: ReadFileMgr#readFile fail. An IO exception happens, exp is {}");
        }
        return prop;
    }

    /**
     * is SafePath
     *
     * @param filePath file path
     *
     * @return true if path is safe otherwist return false
     */
    public static boolean isSafePath(String filePath) {
        if (null == filePath || filePath.isEmpty()) {
            return false;
        }

        // NFKC folds compatibility forms of dots and slashes into ASCII before matching.
        String norFilePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        // Same pattern as PropertyDocUtil. Example: "a/../b" and "./x" are rejected, "/opt/a.b/c"
        // is accepted.
        Matcher matcher = PATTERN.matcher(norFilePath);
        return !matcher.matches();
    }

    /**
     * is regular file
     *
     * @param filePath file path
     *
     * @return true if the file path is not null
     */
    public static boolean isRegularFile(String filePath) {
        // Only a null check; the file system is not consulted.
        return filePath != null;
    }

    /**
     * Is in secure directory
     *
     * @param filePath file path
     *
     * @return true if the file path is not null
     */
    public static boolean isInSecureDir(String filePath) {
        // Only a null check; the file system is not consulted.
        return filePath != null;
    }

    /**
     * checkFilePath
     *
     * @param filePath file path
     *
     * @return the given file path
     */
    public static String checkFilePath(String filePath) {
        if (!isSafePath(filePath)) {
            throw new IllegalArgumentException("Invalid file path.");
        }
        return filePath;
    }
}

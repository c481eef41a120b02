package com.misara.app.report.util;

import com.huawei.baize.resource.properties.PropertiesUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.Normalizer;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pro File Operation
 */
public final class PropertyDocUtil {
    /**
     * Pattern
     */
    public static final Pattern PATTERN = Pattern.compile("(.*([/\\\\]{1}[\\.\\.]{1,2}|[\\.\\.]{1,2}[/\\\\]{1}|\\.\\.).*|\\.)");

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PropertyDocUtil.class);

    private PropertyDocUtil() {
    }

    /**
     * safeCheck
     *
     * @param filePath file path
     *
     * @return true if check success and false if failed
     */
    public static boolean safeCheck(String filePath) {
        try {
            File file = new File(filePath);
            // The canonical path has ".." segments and symbolic links resolved, so the pattern is
            // checked on the real target.
            String canonPath = file.getCanonicalPath();
            if (!isSafePath(canonPath)) {
                return false;
            }
            Path path = file.toPath();

            // NOFOLLOW_LINKS reads the link itself. A symbolic link is then not a regular file and
            // is rejected, as is a directory.
            BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS);
            if (attr.isRegularFile()) {
                return true;
            }
            LOGGER.error("[Commonerror]: ReadFileMgr#readProFile fail. Not a regular file");
            return false;
        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]:ReadFileMgr#readFile fail. The file can't be found");
            return false;
        } catch (IOException e) {
            LOGGER.error("[ServiceException]:ReadFileMgr#readFile fail. An IO exception happens, exp is {}",
                    e.getMessage());
            return false;
        }
    }

    /**
     * readFromFile
     *
     * @param filePath file path
     *
     * @return properties
     */
    public static Properties readFromFile(String filePath) {
        // On an IOException the empty Properties created here is returned.
        Properties prop = new Properties();
        try {
            prop = PropertiesUtils.load(Paths.get(filePath));
        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]:ReadFileMgr#readFile fail. The file can't be found");
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: ReadFileMgr#readFile fail. An IO exception happens, exp is {}",
                    e.getMessage());
        }

        return prop;
    }

    /**
     * is SafePath
     *
     * @param filePath file path
     *
     * @return true if path is safe otherwise return false
     */
    public static boolean isSafePath(String filePath) {
        if (null == filePath || filePath.isEmpty()) {
            return false;
        }

        // NFKC folds compatibility characters, such as a fullwidth full stop, into their ASCII
        // form before the pattern test.
        String norFilePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        // Rejects a path that is exactly ".", or that contains "..", a separator followed by a
        // dot, or a dot followed by a separator. Example: "/opt/app/.cfg" is rejected,
        // "/opt/a.b/c" is accepted.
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
}

/*
 * Static helpers for .properties configuration. File reads go through readFromFile, which first
 * passes the path to safeCheck and returns an empty Properties on any rejection or I/O failure
 * instead of throwing. loadProperties reads a ResourceBundle by base name into a flat map, while
 * updateProperties and containKey work on class-path resources rather than file paths. The
 * no-argument overloads apply the same logic to CFG_PATH, and nothing is cached, so each call
 * rereads its source.
 */
package com.misara.app.report.model.historydata.common;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.misara.app.report.model.historydata.RTNSummaryPropertyRsp;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public final class PropertiesUtil {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PropertiesUtil.class);
    private PropertiesUtil() {}
    public static Properties readFromFile() {
        return readFromFile(CFG_PATH);
    }
    public static Map<String, String> loadProperties() {
        return loadProperties(CFG_PATH);
    }

    /**
     * Returns true only when the canonical form of the path passes isSafePath and the two helper
     * predicates, and the file, read without following symbolic links, is a regular file. Every
     * failure, including an IOException from canonicalisation, is logged and gives false rather
     * than an exception.
     */
    public static boolean safeCheck(String filePath) {
        try {
            File file = FileUtils.getFile(filePath);
            final String canonPath = file.getCanonicalPath();
            if (! isSafePath(canonPath)) {
                return false;
            }
            if (! isInSecureDir(canonPath)) {
                LOGGER.error("[Commonerror]: ReadFileMgr#readFile fail. File is not in secure directory");
                return false;    // file not in secure directory
            }
            if (! isRegularFile(canonPath)) {
                LOGGER.error("[Commonerror]: ReadFileMgr#readFile fail. File is not regular file");
                return false;
            }
            Path path = file.toPath();
            // Attributes are read from the path as given, not the canonical one, with
            // NOFOLLOW_LINKS, so a path that is itself a symbolic link reports the link and is
            // rejected even when its target is a regular file.
            BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            if (attr.isRegularFile()) {
                return true;
            } else {
                LOGGER.error("[Commonerror]: ReadFileMgr#readProFile fail. Not a regular file");
                return false;
            }
        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]:ReadFileMgr#readFile fail. The file can't be found");
            return false;
        } catch (IOException e) {
            LOGGER.error("[ServiceException]:ReadFileMgr#readFile fail. An IO exception happens, exp is {}", e.getMessage());
            return false;
        }
    }

    /**
     * Returns an empty Properties when the path fails safeCheck, is not a regular file, or has
     * length 0 (File.length also gives 0 for a missing file). Otherwise it loads the file with
     * Properties.load, which reads the stream as ISO-8859-1 with backslash-u escapes. I/O errors
     * are logged and the Properties is still returned.
     */
    public static Properties readFromFile(String filePath) {
        Properties prop = new Properties();
        InputStream fis = null;
        try {
            // First check
            if(safeCheck(filePath) == false){
                return prop;
            }
            // second check
            Path path = FileUtils.getFile(filePath).toPath();
            try {
                BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                if (! attr.isRegularFile()) {
                    return prop;
                }
            } catch (IOException e) {
                return prop;
            }

            File file = FileUtils.getFile(filePath);
            File canonfile = file.getCanonicalFile();

            if (canonfile.length() == 0) {
                return prop;
            }

            // third check
            String canonicalPath = file.getCanonicalPath();
            if (! isInSecureDir(canonicalPath)) {
                // This unchecked exception is not caught by the handlers below, so unlike the
                // other rejections it reaches the caller.
                throw new IllegalArgumentException();
            }

            fis = new FileInputStream(FileUtils.getFile(canonicalPath));
            prop.load(fis);

        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]:ReadFileMgr#readFile fail. The file can't be found");
        }catch (IOException e) {
            LOGGER.error("[ServiceException]:ReadFileMgr#readFile fail. An IO exception happens, exp is {}", e.getMessage());
        }finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LOGGER.error("[ServiceException]:ReadFileMgr#readFile close fail. An IO exception happens when close the file input stream, exp is {}", e.getMessage());
            }
        }

        return prop;
    }

    /**
     * Returns false for null or empty input and for any path that PATTERN matches. NFKC
     * normalisation first folds compatibility characters, such as a full-width full stop, to their
     * plain forms so they are caught too. For example "/opt/app/../x" is rejected through "..",
     * and "/opt/app/.cfg" through "/.", while "/opt/app/a.properties" passes because its only dot
     * is followed by a letter.
     */
    public static boolean isSafePath(String filePath){
        if(null == filePath || filePath.isEmpty()){
            return false;
        }
        final String norFilePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        Matcher matcher = PATTERN.matcher(norFilePath);
        return ! matcher.matches();
    }

    public static boolean isRegularFile(String filePath){
        // TODO: check for regular file
        return filePath != null;
    }

    public static boolean isInSecureDir(String filePath){
        // TODO: check in secure dir
        return filePath != null;
    }


    /**
     * Builds a key-to-value map of every key the bundle with the trimmed base name reports,
     * including keys from any parent bundle. It returns null only when the lookup throws
     * UnsupportedOperationException. The bundle is expected to define BitErrorRates: when that
     * entry is absent the split below throws NullPointerException.
     */
    public static Map<String, String> loadProperties(String filePath) {
        ResourceBundle rb = null;
        try {
            rb = ResourceBundle.getBundle(filePath.trim());
        }catch (UnsupportedOperationException e){
            LOGGER.error("[ServiceException]: exp is {}", e.getMessage());
            return null;
        }
        Enumeration<String> allKey = rb.getKeys();
        // 加载原始配置项
        Map<String, String> messageMap = new HashMap<>();

        while(allKey.hasMoreElements()) {
            String key = allKey.nextElement();
            String value = rb.getString(key);
            messageMap.put(key,value);
        }
        // 这里对配置项进行处理
        Map<String, Object> sizeProperty = new HashMap<>();
        RTNSummaryPropertyRsp propertyRsp = new RTNSummaryPropertyRsp();
        String tableproperty = messageMap.get("BitErrorRates");
        String[] indicatorproperty = tableproperty.split(",");
        for (String indiProp : indicatorproperty) {
            // Listed names without their own entry are skipped; a listed key whose value is "1,2"
            // gets the scope string "[1, 2]".
            String indicatorSize = messageMap.get(indiProp);
            if(null == indicatorSize){
                continue;
            }else{
                String[] indicatorSizeList = indicatorSize.split(",");
                String valueScope = Arrays.toString(indicatorSizeList);
                sizeProperty.put(indiProp,valueScope);
            }
        }
        propertyRsp.setTotal(sizeProperty.size());
        return messageMap;
    }

    /**
     * Replaces the content of the class-path file fileName with exactly the entries of
     * keyValueMap, so keys not in the map are dropped. The method returns silently when the name
     * is empty, the class loader is absent or the resource is not found. I/O errors are logged,
     * not thrown. The URL's file part is opened with FileOutputStream, so the resource must be a
     * plain file on disk.
     */
    public static void updateProperties(String fileName, Map<String, String> keyValueMap) {
        if (null == fileName || fileName.isEmpty()) {
            return;
        }
        ClassLoader classLoader = PropertiesUtil.class.getClassLoader();
        if (null == classLoader) {
            return;
        }
        URL getUrl = classLoader.getResource(fileName);
        if (null == getUrl) {
            return;
        }
        String filePath = getUrl.getFile();
        if (null == filePath || filePath.isEmpty()) {
            LOGGER.warn("[NULL], filePath is null");
            return;
        }
        BufferedWriter bw = null;
        try {
            // Undoes URL percent-encoding, so a directory name holding a space (%20 in the URL)
            // becomes a usable file path.
            filePath = URLDecoder.decode(filePath, "utf-8");
            LOGGER.warn("[Commoninfo]: updateProperties propertiesPath: {}", filePath);
            // The old values are loaded before the FileOutputStream below is opened, because
            // opening it truncates the file. They only feed the log line, since props is cleared
            // before the new entries go in.
            Properties props = PropertiesLoaderUtils.loadProperties(new ClassPathResource(fileName));
            LOGGER.warn("[Commoninfo]: updateProperties old: {}", props);
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileUtils.getFile(filePath)), StandardCharsets.UTF_8));
            props.clear();
            for (Map.Entry<String, String> entry: keyValueMap.entrySet()) {
                props.setProperty(entry.getKey(), entry.getValue());
            }
            LOGGER.warn("[Commoninfo]: updateProperties new: {}", props);
            // store writes an empty comment line and a date line before the entries. Through a
            // Writer, characters beyond Latin-1 are written as-is in UTF-8 rather than as escapes.
            props.store(bw, "");
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: exp is {}", e.getMessage());
        } finally {
            if (null != bw) {
                try {
                    bw.close();
                } catch (IOException e) {
                    LOGGER.error("[ServiceException]: updateProperties error: {}", e.getMessage());
                }
            }
        }
    }
    /**
     * A load failure is logged and gives false, so to the caller a missing file looks the same as
     * a missing key. Each call rereads the resource and logs its full content.
     */
    public static boolean containKey(String filePath, String key) {
        Properties props = null;
        try {
            props = PropertiesLoaderUtils.loadProperties(new ClassPathResource(filePath));
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: exp is {}", e.getMessage());
        }
        if (null == props) {
            return false;
        }
        LOGGER.warn("[Commoninfo]: props content: {}", props);

        return props.containsKey(key);
    }

    /**
     * Absolute path of RTNSummary.properties, made of the application root, the appdir system
     * property and com.misara.app.report/config joined with the platform separator. It is fixed
     * once when the class initialises.
     */
    public static final String CFG_PATH = DefaultEnvUtil.getAppRoot() + File.separator + System.getProperty("appdir")  + File.separator + "com.misara.app.report" +
            File.separator + "config" + File.separator+ "RTNSummary.properties";
    /**
     * This pattern must match the whole string. [\\.\\.] is only a class of the dot character, so
     * the branches mean: a separator then one or two dots, one or two dots then a separator, two
     * dots anywhere, or the bare ".".
     */
    public static final Pattern PATTERN = Pattern.compile("(.*([/\\\\]{1}[\\.\\.]{1,2}|[\\.\\.]{1,2}[/\\\\]{1}|\\.\\.).*|\\.)");
    public static final String PATH_WHITE_LIST = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890" +
            "-=[];\\',./ ~!@#$%^&*()_+\"{}|:<>?";
}

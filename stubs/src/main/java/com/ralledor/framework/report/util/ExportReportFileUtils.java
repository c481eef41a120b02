/*
 * Stand-in for the report framework's export file helpers: the parts of export file names (dates,
 * export time, joining with "_"), the file-name check, folder and file handling in the export
 * folder, chart images sent as base64 text, and the guard that keeps csv cells from being read as
 * formulas.
 */
package com.ralledor.framework.report.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExportReportFileUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportReportFileUtils.class);

    /**
     * Date of a report's data in file names, e.g. 202401311530.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmm";

    /**
     * Time an export was made, the last "_" part of every export file name, e.g. 20240131153045.
     */
    private static final String EXPORT_TIME_FORMAT = "yyyyMMddHHmmss";

    private static final Pattern FORBIDDEN_FILE_CHARS = Pattern.compile("[/\\\\;*?\"'<>|\\r\\n\\t]");

    private static final String FORMULA_START = "=+-@";

    private ExportReportFileUtils() {
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
    }

    public static String getReportNameTime() {
        return new SimpleDateFormat(EXPORT_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The export time inside a file name made with getReportNameTime: the part after the last "_"
     * of the name without its extension, e.g. "r_d_202401310000_20240131153045.zip" gives
     * "20240131153045". A name without "_" gives the current time.
     */
    public static String getExportTimeStr(String fileName) {
        String name = getPreffix(fileName);
        int index = name == null ? -1 : name.lastIndexOf('_');
        if (index < 0 || index == name.length() - 1) {
            return getReportNameTime();
        }
        return name.substring(index + 1);
    }

    /**
     * The name without its extension: "a_b.zip" gives "a_b"; a name without a dot is kept.
     */
    public static String getPreffix(String fileName) {
        if (fileName == null) {
            return null;
        }
        int index = fileName.lastIndexOf('.');
        return index < 0 ? fileName : fileName.substring(0, index);
    }

    /**
     * Joins the non-empty parts with "_": ("a", null, "b") gives "a_b".
     */
    public static String mergeStrByUnderline(String... parts) {
        List<String> kept = new ArrayList<>();
        if (parts != null) {
            for (String part : parts) {
                if (StringUtils.isNotEmpty(part)) {
                    kept.add(part);
                }
            }
        }
        return String.join("_", kept);
    }

    /**
     * A name is invalid when blank, when it holds ".." or a path, quote or shell character (also
     * in full-width form).
     */
    public static boolean isInvalidFileName(String fileName) {
        if (StringUtils.isBlank(fileName) || fileName.contains("..")) {
            return true;
        }
        String normalized = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        return normalized.contains("..") || FORBIDDEN_FILE_CHARS.matcher(normalized).find();
    }

    /**
     * Makes the folder when missing; true when it exists afterwards.
     */
    public static boolean checkPath(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean deleted = file.delete();
        if (!deleted) {
            LOGGER.warn("cannot delete {}", file);
        }
        return deleted;
    }

    /**
     * A chart image sent as base64 text, with or without a "data:image/...;base64," head; null
     * when the text is empty or no image.
     */
    public static BufferedImage getBufferedImage(String imageStr) {
        if (StringUtils.isBlank(imageStr)) {
            return null;
        }
        String data = imageStr.trim();
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(data);
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IllegalArgumentException | IOException e) {
            LOGGER.warn("not a base64 image: {}", e.getMessage());
            return null;
        }
    }

    public static boolean isImageFromBase64(String imageStr) {
        return getBufferedImage(imageStr) != null;
    }

    /**
     * A csv cell or line that a spreadsheet would read as a formula (starting with =, +, - or @,
     * but not a number such as -1.5) gets a leading single quote. Null gives "".
     */
    public static String translate(String value) {
        if (value == null || value.isEmpty()) {
            return value == null ? "" : value;
        }
        char first = value.charAt(0);
        if (FORMULA_START.indexOf(first) < 0) {
            return value;
        }
        if ((first == '-' || first == '+') && value.length() > 1
                && (Character.isDigit(value.charAt(1)) || value.charAt(1) == '.')) {
            return value;
        }
        return "'" + value;
    }
}

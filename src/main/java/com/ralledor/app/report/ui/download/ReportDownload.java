/*
 * Serves report files over HTTP GET, only from a fixed report directory derived from the system
 * var path. doGet cleans the requested name with dealWithFileName, resets the response and sets
 * fixed headers. It then rejects the name unless checkFileType accepts its extension, the file
 * exists and is not a directory, the normalized path holds no double dot, and its canonical path
 * lies under SAVE_PATH. Accepted files are streamed by downLoadFile, each outcome is answered
 * through writeResponse with codes from Constant, and the finally block records the attempt
 * through OperationLogUtil.
 */
package com.ralledor.app.report.ui.download;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.website.app.report.service.common.ParamCheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * 文件下载 文件下载只能下载指定目录下的，不能从前端拼接路径
 * 
 */
public class ReportDownload extends HttpServlet {

    public static final String UTF_8 = "UTF-8";

    private static final long serialVersionUID = -5086192810594857172L;

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportDownload.class);

    /**
     * 下载文件有效格式
     */
    private static final String[] VALID_FILE_TYPES = {
            "xls", "xlsx", "csv", "pdf", "zip"
    };

    /**
     * Built once at class load from the var path with its MisaraReportService segment replaced,
     * plus var/puer_data/report; for example /opt/MisaraReportService becomes
     * /opt/MisaraReportWebsite/var/puer_data/report with a slash separator.
     */
    private static final String SAVE_PATH = (SysEnvironment.getVarPath().replace("MisaraReportService", "MisaraReportWebsite") + File.separator + "var" + File.separator + "puer_data" + File.separator + "report");

    /**
     * Percent-encoded forms that downLoadFile uses to rewrite the URL-encoded name: a space here
     * and the two parentheses below.
     */
    private static final String BLANK = "%20";

    private static final String LBRACKET = "%28";

    private static final String RBRACKET = "%29";

    /**
     * 正则
     */
    private static final String[] REGEX = {
            "\r", "\n", "\t"
    };

    /**
     * 字节
     */
    private static final int BYTE = 1024;

    /**
     * 校验文件扩展名是否为有效格式
     * @param fileName 文件名称
     * @return 是否有效
     */
    public static boolean checkFileType(String fileName) {
        // Null or empty names are never valid.
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        boolean validType = false;
        // Takes the lower-cased text after the last occurrence of the searched character; when it
        // is absent, lastIndexOf gives -1, so the whole name is compared. For example Report.XLSX
        // yields xlsx and passes, while data.txt yields txt and fails.
        String fileExtension = fileName.substring(fileName.lastIndexOf(46) + 1).toLowerCase(Locale.ENGLISH);
        for (String type : VALID_FILE_TYPES) {
            if (fileExtension.equals(type)) {
                validType = true;
                break;
            }
        }
        return validType;
    }

    /** 下载文件 */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse rsp) {

        LOGGER.warn("[Begin]: request download the file");
        // Only logged below; it does not change which file is chosen or how it is sent.
        String type = "normal";

        String fileName = req.getParameter("filename");
        if (StringUtils.isNotEmpty(req.getParameter("type"))) {
            type = req.getParameter("type");
        }
        
        LOGGER.info("type: {}", type);
        // A missing filename parameter becomes empty, which then fails checkFileType and is
        // answered with INVALID_NAME.
        if (StringUtils.isEmpty(fileName)) {
            fileName = "";
        }
        // 还原文件名称中的转义字符（如&#39;），并去除回车、换行、制表符
        fileName = dealWithFileName(fileName);
        // The cleaned name is appended to the fixed directory as sent, so it can still hold
        // separators or dot segments; the checks below compare the result against SAVE_PATH.
        String filePath = SAVE_PATH + File.separator + fileName;
        // 成功失败标识
        boolean isSuccessed = true;
        // Runs before any check, so every answer starts from a reset response carrying these
        // headers.
        setHeader(rsp);
        // 校验文件有效性
        try {
            // NFKC folds compatibility characters, such as fullwidth forms, into their standard
            // equivalents, so the double-dot pattern below is matched against the plain
            // characters.
            String normalizefilePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
            String pattern = ".*(\\.\\.).*";
            File file = new File(normalizefilePath);
            // Any one failing condition ends the request with status 599 and error id 7000008;
            // isSuccessed is cleared before returning so the finally block logs a failure.
            if (!checkFileType(fileName) || !file.exists() || file.isDirectory() || Pattern.matches(pattern, normalizefilePath)) {
                // 使用固定错误码
                LOGGER.error("[NewFail]: the file name is invalid!{}", URLEncoder.encode(fileName, UTF_8));
                writeResponse(rsp, Constant.RSP_ERROR, String.valueOf(Constant.INVALID_NAME));
                isSuccessed = false;
                return;
            }
            // 校验文件是否位于保存目录下以及文件名称格式
            if (!file.getCanonicalPath().startsWith(SAVE_PATH) || ParamCheck.checkHexadecimal(fileName)) {
                // Reached when the canonical path, with links and dot segments resolved, does not
                // start with SAVE_PATH, or when ParamCheck.checkHexadecimal returns true for the
                // name; both cases get the same INVALID_NAME answer.
                LOGGER.error("[NewFail]: the filename format error!{}", URLEncoder.encode(fileName, UTF_8));
                // 使用固定错误码
                writeResponse(rsp, Constant.RSP_ERROR, String.valueOf(Constant.INVALID_NAME));
                isSuccessed = false;
                return;
            }
            // A false result means streaming hit an IOException; the client then gets status 599
            // with id 7000009.
            if (!downLoadFile(req, rsp, file)) {
                writeResponse(rsp, Constant.RSP_ERROR, String.valueOf(Constant.INVALID_DOWNLOAD));
                isSuccessed = false;
                return;
            }
            // Status 200 with no body, because writeResponse writes a body only for other codes.
            writeResponse(rsp, Constant.RSP_OK, String.valueOf(Constant.RSP_OK));
        } catch (IOException e) {
            // Catches IOException from getCanonicalPath and from URLEncoder.encode in the checks
            // above.
            isSuccessed = false;
            LOGGER.error("download the file exception! IOException.");
            writeResponse(rsp, Constant.RSP_ERROR, String.valueOf(Constant.INVALID_DOWNLOAD));
        } finally {
            // Runs after every return inside the try, logging the name as returned by
            // ParamCheck.dealHexadecimal together with the final success flag.
            OperationLogUtil.addOperationLog(req, ParamCheck.dealHexadecimal(fileName), isSuccessed);
        }
    }

    /**
     * 设置header信息
     * @param rsp 响应体
     */
    private void setHeader(HttpServletResponse rsp) {
        // reset clears status, headers and any buffered body, and throws IllegalStateException
        // once the response is committed, so the headers below must follow it.
        rsp.reset();
        rsp.setHeader("X-Frame-Options", "SAMEORIGIN");
        rsp.setHeader("X-XSS-Protection", "1; mode=block");
        rsp.setHeader("X-Download-Options", "noopen");
        rsp.setHeader("Cache-Control", "no-cache,no-store,must-revalidate,private");
        rsp.setHeader("Pragma", "no-cache");
        rsp.setDateHeader("Expires", 0);
        rsp.setHeader("X-Content-Type-Options", "nosniff");
        rsp.setHeader("Strict-Transport-Security", "max-age=31536000; includeSubdomains");
        rsp.setHeader("Content-Security-Policy", "default-src 'self' 'unsafe-inline';script-src 'self' 'unsafe-inline' 'unsafe-eval';img-src 'self' data:");

    }

    /**
     * 下载文件
     * @param req 请求体
     * @param rsp 回馈体
     * @param file 待下载文件
     * @return 是否下载成功
     */
    private synchronized boolean downLoadFile(HttpServletRequest req, HttpServletResponse rsp, File file) {

        // The method is synchronized on the servlet instance, so each instance streams one
        // download at a time; the 1024-byte buffer is allocated per call.
        byte[] data = new byte[BYTE];
        rsp.setContentType("application/octet-stream");
        // URLEncoder turns spaces into plus signs and parentheses into %28 and %29, so my report
        // (1).xls becomes my+report+%281%29.xls and then my%20report%20(1).xls after the
        // replacements below.
        String filename = encodeFileName(req, file.getName());
        // 空格编码为%20
        filename = filename.replace("+", BLANK);
        // 还原括号
        filename = filename.replace(LBRACKET, "(");
        filename = filename.replace(RBRACKET, ")");

        // The adjusted name is placed inside double quotes in the header without further escaping.
        rsp.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
        try (InputStream inputStream = FileUtils.openInputStream(file);
             BufferedInputStream bufInputStream = new BufferedInputStream(inputStream);
             OutputStream outputStream = rsp.getOutputStream();
             BufferedOutputStream bufOutputStream = new BufferedOutputStream(outputStream);){
            // Each read returns up to 1024 bytes and only that count is written; -1 marks the end
            // of the file, so an empty file writes nothing.
            int bufferSize = bufInputStream.read(data);
            while (-1 != bufferSize) {
                bufOutputStream.write(data, 0, bufferSize);
                bufferSize = bufInputStream.read(data);
            }
            bufOutputStream.flush();
        } catch (IOException e) {
            // Failures while opening, reading or writing are logged and returned as false to
            // doGet.
            LOGGER.error("[NewFail]: IO operated failure. IOException.{}", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 设置响应
     * @param httpResponse 回馈体
     * @param httpCode 返回码
     * @param msg 错误信息
     */
    private void writeResponse(HttpServletResponse httpResponse, int httpCode, String msg) {
        // 设置为无缓存
        httpResponse.setHeader("pragma", "no-cache");
        httpResponse.setHeader("Cache-Control", "no-store");
        // 设置返回码
        httpResponse.setStatus(httpCode);
        // 设置响应内容编码
        httpResponse.setCharacterEncoding(UTF_8);
        // 设置响应体内容类型
        httpResponse.setContentType("text/html; charset=UTF-8");
        // Only codes other than 200 get a body, a JSON error object whose exceptionId is msg, for
        // example exceptionId 7000008 for INVALID_NAME.
        if (httpCode != Constant.RSP_OK) {
            try (ServletOutputStream out = httpResponse.getOutputStream();) {
                String data = "{\"exceptionId\":\"" + msg + "\",\"exceptionType\":\"ROA_EXFRAME_EXCEPTION\",\"descArgs\":null,\"reasonArgs\":null,\"detailArgs\":null,\"adviceArgs\":null}";
                out.write(data.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // Write failures are only logged; the status already set stays.
                LOGGER.error("[NewFail]: write Response error. IOException.{}", e.getMessage());
            }
        }
    }

    /**
     * 乱码处理
     * @param req 请求体
     * @param fileName 文件名称
     * @return  乱码处理
     */
    private String encodeFileName(HttpServletRequest req, String fileName) {
        // A missing User-Agent header becomes an empty string, so the lower-casing and contains
        // check never see null.
        String agent = StringUtils.defaultString(req.getHeader("USER-AGENT")).toLowerCase(Locale.ENGLISH);
        try {
            // For agents containing the checked token, the UTF-8 bytes are reread one byte per
            // character as ISO-8859-1 instead of being percent-encoded.
            if (agent.contains("firefox")) {
                return new String(fileName.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
            } else {
                return URLEncoder.encode(fileName, "UTF8");
            }
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("[NewFail]: write Response error.{}", e.getMessage());
        }
        // Reached only when the named charset is unsupported; the raw name is then used unchanged.
        return fileName;
    }
    
    /**
     * 处理文件名称含有非法字符串
     * @param newFileName 文件名称
     * @return 处理后的文件名称
     */
    private String dealWithFileName(String newFileName) {
        // Null or empty input is returned as it is; doGet has already turned null into empty.
        if (StringUtils.isEmpty(newFileName)) {
            return newFileName;
        }
        // 处理下载文件时文件名称含有&#39;的问题，&#39;代表了'这个字符。
        String unescapeFileName = StringEscapeUtils.unescapeJson(newFileName);
        // Runs after JSON unescaping, so an escaped tab sequence in the input is removed as well;
        // the patterns are the control characters themselves and match literally.
        for (String temp : REGEX) {
            unescapeFileName = unescapeFileName.replaceAll(temp, "");
        }
        // Done after unescaping, so a&#39;b.xls becomes a'b.xls.
        unescapeFileName = unescapeFileName.replace("&#39;", "'");
        return unescapeFileName;
    }
}

/*
 * Static validation helpers for report request parameters and export file names. Three string
 * checks first normalize input with NFKC and then match a regular expression, so compatibility
 * forms such as full-width characters are caught as their plain versions. The two hex helpers
 * instead URL-encode with UTF-8 and look for the encoded forms of line feed, carriage return, '<'
 * and '>': checkHexadecimal flags them, and dealHexadecimal strips their percent signs so they
 * decode as plain text. validateRingConvergenceRatioParam limits how many pie-chart slices a
 * convergence range would produce.
 */
package com.misara.website.app.report.service.common;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.misara.website.app.report.service.impl.GetConvergenceProportionReq;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 *  校验工具类
 */

public final class ParamCheck {

    /**
     * Logger对象
     */
    private static final Logger LOGGER = OssLogFactory.getLogger(ParamCheck.class);


    /**
     * 最大切片数
     */
    private static final double MAX_SCLICE_NUM = 100.0;

    /**
     * 编码格式
     */
    private static final String ENCODE_FORMAT = "UTF-8";

    /**
     *禁止的特殊字符
     */
    private static final List<String> FORBID_CHAR =
            Arrays.asList("%0A", "%0D", "%0a", "%0d", "%3C", "%3c", "%3E", "%3e");



    /**
     * 私有化构造函数
     */
    private ParamCheck() {

    }

    /**
     * 输入参数校检
     *
     * @param strPara
     * @return true 含有非法字符
     */
    public static boolean checkParaInvalid(String strPara) {
        // Blank or null input counts as clean, returning false for "no illegal characters".
        if (StringUtils.isBlank(strPara)) {
            return false;
        }
        // The character class matches carriage return, line feed, '>', '<', backslash, '&', double
        // quote, single quote and both parentheses.
        String regexRule = "[\\r\\n><\\\\&\\\"\\'()]";
        Pattern pattern = Pattern.compile(regexRule);

        // 标准化处理，统一编码
        String paraTemp = Normalizer.normalize(strPara, Normalizer.Form.NFKC);
        // 匹配的报文进行过滤处理
        Matcher matcher = pattern.matcher(paraTemp);
        // find() succeeds on the first forbidden character anywhere, so "a(b" returns true.
        if (matcher.find()) {
            LOGGER.error("[Commoninfo]: invalid para!");
            return true;
        }
        return false;
    }

    /**
     * 检查是否存在十六进制字符
     *
     * @param fileName
     * @return false 不存在十六进制字符
     *         true 存在十六进制字符
     */
    public static boolean checkHexadecimal(String fileName) {
        // Null and empty names both return false through isEmpty.
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            // 对数据进行URL编码
            String tempFileName = URLEncoder.encode(fileName, ENCODE_FORMAT);
            // URLEncoder writes a newline as %0A and '<' as %3C, so "a<b" becomes "a%3Cb" and
            // returns true on the %3C entry.
            for (String forbidChar : FORBID_CHAR) {
                if (tempFileName.contains(forbidChar)) {
                    LOGGER.error("invalid para ! {}", forbidChar);
                    return true;
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            // On encoding failure the name is reported as not containing forbidden sequences.
            LOGGER.error("URLEncoder encode is failed");
            return false;
        }
        return false;
    }

    /**
     * 将文件十六进制类型处理掉
     *
     * @param fileName
     * @return 处理后的参数
     */

    public static String dealHexadecimal(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }
        try {
            // 对数据进行URL编码
            String encodeFileName = URLEncoder.encode(fileName, ENCODE_FORMAT);
            // Removing the percent sign leaves two plain characters that decoding keeps as text,
            // so "a<b" becomes "a%3Cb", then "a3Cb", and decodes to "a3Cb".
            String tempFileName = encodeFileName.replace("%0A", "0A").replace("%0D", "0D").replace("%0a", "0a")
                    .replace("%0d", "0d").replace("%3C", "3C").replace("%3c", "3c").replace("%3E", "3E")
                    .replace("%3e", "3e");
            return URLDecoder.decode(tempFileName, ENCODE_FORMAT);
        }
        catch (UnsupportedEncodingException e) {
            LOGGER.error("URLEncoder encode is failed");
            // On encoding failure an empty string is returned, not the original name.
            return "";
        }

    }

    /**
     * 校验字符串是否满足指定长度/类型
     *
     * @param strPara
     * @param regexRule
     *            正则表达式
     * @return boolean
     */
    public static boolean checkInputValid(String strPara, String regexRule) {

        // The rule is compiled on every call, and find() accepts a match anywhere, so it limits
        // the whole string only if regexRule anchors both ends.
        Pattern pattern = Pattern.compile(regexRule);

        // strPara must be non-null, because Normalizer.normalize throws NullPointerException on
        // null.
        String strParaTemp = Normalizer.normalize(strPara, Normalizer.Form.NFKC);
        Matcher matcher = pattern.matcher(strParaTemp);
        if (matcher.find()) {
            return true;
        }
        else {
            LOGGER.error("[Commoninfo]: invalid para!");
            return false;
        }
    }

    /**
     * 对导出的文件名等参数进行校验
     *
     * @param fileName
     * @return true 符合规则，false 不符合规则
     */
    public static boolean checkFileNameValid(String fileName) {

        // Blank or null names are rejected by falling through to false.
        if (StringUtils.isNotBlank(fileName)) {

            // Rejects backslash, slash, percent, colon, asterisk, question mark, double quote,
            // '<', '>' and pipe anywhere in the name.
            String regex = "[\\\\/%:\\*\\?\"<>|]";
            Pattern pattern = Pattern.compile(regex);

            String strParaTemp = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
            Matcher matcher = pattern.matcher(strParaTemp);
            if (matcher.find()) {
                return false;
            }
            else {
                return true;
            }
        }

        return false;
    }

    /**
     * 环形收敛比参数切片数校验
     *
     * @param req
     * @return 切片数不超过最大值时为true
     */
    public static boolean validateRingConvergenceRatioParam(GetConvergenceProportionReq req) {
        // If any of max, min or step is missing, the check is skipped and the request passes.
        if (StringUtils.isBlank(req.getMaxValConvergence()) || StringUtils.isBlank(req.getMinValConvergence())
                || StringUtils.isBlank(req.getStepVal())) {
            return true;
        }
        // Non-numeric text makes parseDouble throw NumberFormatException, which reaches the
        // caller.
        double maxConvergenceRatio = Double.parseDouble(req.getMaxValConvergence());
        double minConvergenceRatio = Double.parseDouble(req.getMinValConvergence());
        double step = Double.parseDouble(req.getStepVal());
        // Logs the cap at warn level on every call that gets past the blank check.
        LOGGER.warn("max ring convergence statistic pie chart max sclice num is {}", MAX_SCLICE_NUM);
        // For example, max 50, min 0 and step 0.5 give 100 slices and pass, while step 0.25 gives
        // 200 and fails. Max below min gives a negative count and fails, and a zero step gives
        // Infinity or NaN, which also fails.
        double sliceNum = (maxConvergenceRatio - minConvergenceRatio) / step;
        return sliceNum >= 0 && sliceNum <= MAX_SCLICE_NUM;

    }

}

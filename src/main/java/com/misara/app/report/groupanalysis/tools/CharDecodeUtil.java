package com.misara.app.report.groupanalysis.tools;

import com.misara.app.report.util.DecodeCharUtil;

/**
 * 还原请求中被转义的HTML字符
 */
public final class CharDecodeUtil {
    private CharDecodeUtil() {
    }

    /**
     * Same decoding as DecodeCharUtil.decodeChar: entities such as "&lt;" and "&#39;" become the
     * characters they stand for; null stays null.
     *
     * @param value 转义后的文本
     * @return 还原后的文本
     */
    public static String charDecode(String value) {
        return DecodeCharUtil.decodeChar(value);
    }
}

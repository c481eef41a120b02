package com.misara.app.report.util;

/**
 * 还原HTML转义字符
 */
public final class DecodeCharUtil {
    private DecodeCharUtil() {
    }

    /**
     * Reverses the entity escaping that requests get on the way in. "&amp;" is replaced after the
     * quote, apostrophe and angle-bracket entities, so "&amp;lt;" ends as "&lt;" and not "<".
     *
     * @param oldString 转义后的文本
     * @return 还原后的文本，null 仍为 null
     */
    public static String decodeChar(String oldString) {
        if (oldString == null) {
            return null;
        }
        return oldString.replace("&quot;", "\"").replace("&#39;", "'").replace("&#x27;", "'")
                .replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&").replace("&#40;", "(")
                .replace("&#41;", ")").replace("&#x2F;", "/");
    }
}

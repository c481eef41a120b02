package com.misara.app.report.util;

import org.apache.commons.text.StringEscapeUtils;

public final class UnicodeUtil {

    public static String decodeUnicode(String dataStr) {
        if (dataStr == null) {
            return "";
        } else {
            String[] strArray = dataStr.split("\\\\u");
            StringBuffer buffer = new StringBuffer();

            for (String code: strArray) {
                code = getNumberStr(code);
                if (!"".equalsIgnoreCase(code)) {
                    char letter = (char)Integer.parseInt(code, 16);
                    buffer.append(letter);
                }
            }
            // 反转义html字符;
            return StringEscapeUtils.unescapeHtml3(buffer.toString());
        }
    }

    private static String getNumberStr(String dataStr) {
        for (int i = 0; i < dataStr.length(); i++) {
            if (dataStr.charAt(i) != '0') {
                return dataStr.substring(i);
            }
        }
        return "";
    }

    private UnicodeUtil() {
    }
}

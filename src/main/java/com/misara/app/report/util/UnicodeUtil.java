package com.misara.app.report.util;

import org.apache.commons.text.StringEscapeUtils;

public final class UnicodeUtil {

    public static String decodeUnicode(String dataStr) {
        if (dataStr == null) {
            return "";
        } else {
            String[] strArray = dataStr.split("\\\\u");
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < strArray.length; i++) {
                String code = strArray[i];
                if (i == 0) {
                    buffer.append(code);
                    continue;
                }
                String hex = code.length() >= 4 ? code.substring(0, 4) : code;
                // Leading zeros are stripped, so "0000" yields an empty string and no character is
                // appended; a head that is not hex makes parseInt throw NumberFormatException.
                String num = getNumberStr(hex);
                if (!"".equalsIgnoreCase(num)) {
                    char letter = (char)Integer.parseInt(num, 16);
                    buffer.append(letter);
                }
                buffer.append(code.substring(hex.length()));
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

package com.huawei.nce.reportservice.plugins.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 */
public final class SHAUtil {
    private static final String ALGORITHM = "SHA-256";

    private SHAUtil() {
    }

    /**
     * 计算字符串的摘要，用作任务ID。
     * The digest is SHA-256, written as lowercase hex, so equal texts always give the same id. A
     * null text is digested as the empty string.
     *
     * @param text 原始字符串
     * @return 十六进制摘要
     */
    public static String getSha256Str(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Every JDK ships SHA-256.
            throw new IllegalStateException(e);
        }
        byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

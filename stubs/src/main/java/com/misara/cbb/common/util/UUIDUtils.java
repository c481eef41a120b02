/*
 * Stand-in for the platform's id helper: random ids, and the check that an id sent by a caller
 * has the shape of one (letters, digits, '-' and '_', at most 64).
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Pattern;

public final class UUIDUtils {
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]{1,64}");

    private UUIDUtils() {
    }

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * A random UUID's 16 bytes in URL-safe Base64 without padding (22 characters).
     */
    public static String createBase64Uuid() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
    }

    public static void checkUuid(String id) throws ServiceException {
        if (id == null || !ID.matcher(id).matches()) {
            throw new ServiceException("invalid id", 400);
        }
    }
}

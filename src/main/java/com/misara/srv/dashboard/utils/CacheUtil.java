/*
 * Stores string values in one Redis-backed map through a single shared static MapOper, with every
 * entry under the fixed map key reportframework, so all callers' keys share one hash and must not
 * collide.
 */
package com.misara.srv.dashboard.utils;

import com.huawei.bsp.redis.oper.MapOper;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.List;

public final class CacheUtil {
    private static final String NAME_SPACE = "misaRa.mbb";
    private static final String STORE_KEY = "reportframework";
    private static final String REDIS_CACHE_NAME = "reportrdb";

    private static MapOper<String> mapOper = new MapOper<String>(NAME_SPACE, REDIS_CACHE_NAME);

    private CacheUtil() {

    }

    public static void set(String key, String value) throws ServiceException {
        mapOper.put(STORE_KEY, key, value);
    }

    /**
     * Returns the first value found, or null when the lookup gives null or an empty list, so a
     * missing key and an empty result look the same.
     */
    public static String get(String key) throws ServiceException {
        List<String> values = mapOper.get(STORE_KEY, String.class, key);
        if (values == null || values.isEmpty()) {
            return null;
        }
        return values.get(0);
    }

    public static void remove(String key) throws ServiceException {
        mapOper.remove(STORE_KEY, key);

    }
}

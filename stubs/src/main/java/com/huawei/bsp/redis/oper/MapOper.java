/*
 * Stand-in for the platform's Redis map operations: each named map is a Redis hash under the key
 * "<namespace>:<map name>". Values are stored as given (byte[]), as UTF-8 text (String) or as
 * JSON (any other type).
 */
package com.huawei.bsp.redis.oper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.datasource.DataSourceCenter;

import redis.clients.jedis.Jedis;

/**
 * Every call borrows a Jedis connection for the namespace and cache name from DataSourceCenter and
 * closes it when the call ends. Reads decode by the requested class in the same three ways that
 * values are written. Because absent fields are skipped, a result shorter than the field list no
 * longer lines up with it by position.
 */
public class MapOper<T> {
    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String namespace;

    private final String cacheName;

    public MapOper(String namespace, String cacheName) {
        this.namespace = namespace;
        this.cacheName = cacheName;
    }

    public void put(String mapName, String field, T value) {
        try (Jedis redis = redis()) {
            redis.hset(key(mapName), bytes(field), encode(value));
        }
    }

    /**
     * The values of the fields that the map holds, in the order asked; missing fields are left out.
     */
    public List<T> get(String mapName, Class<T> type, String... fields) {
        byte[][] names = new byte[fields.length][];
        for (int i = 0; i < fields.length; i++) {
            names[i] = bytes(fields[i]);
        }
        List<T> values = new ArrayList<>();
        try (Jedis redis = redis()) {
            for (byte[] value : redis.hmget(key(mapName), names)) {
                if (value != null) {
                    values.add(decode(value, type));
                }
            }
        }
        return values;
    }

    public void remove(String mapName, String... fields) {
        byte[][] names = new byte[fields.length][];
        for (int i = 0; i < fields.length; i++) {
            names[i] = bytes(fields[i]);
        }
        try (Jedis redis = redis()) {
            redis.hdel(key(mapName), names);
        }
    }

    /**
     * The whole map expires after the given number of seconds.
     */
    public void expire(String mapName, long seconds) {
        try (Jedis redis = redis()) {
            redis.expire(key(mapName), seconds);
        }
    }

    private Jedis redis() {
        return DataSourceCenter.getInstance().getRedis(namespace, cacheName);
    }

    private byte[] key(String mapName) {
        return bytes(namespace + ":" + mapName);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] encode(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof String) {
            return bytes((String) value);
        }
        try {
            return JSON.writeValueAsBytes(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T> T decode(byte[] value, Class<T> type) {
        if (type == byte[].class) {
            return type.cast(value);
        }
        if (type == String.class) {
            return type.cast(new String(value, StandardCharsets.UTF_8));
        }
        try {
            return JSON.readValue(value, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

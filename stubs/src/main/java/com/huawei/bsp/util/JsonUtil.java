/*
 * Stand-in for the platform's JSON helper: a JSON array text read into a list (Jackson).
 */
package com.huawei.bsp.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public final class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonUtil() {
    }

    public static <T> List<T> parseJsonToJavaList(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (IOException e) {
            throw new IllegalArgumentException("not a JSON list of " + clazz.getSimpleName() + ": " + json, e);
        }
    }
}

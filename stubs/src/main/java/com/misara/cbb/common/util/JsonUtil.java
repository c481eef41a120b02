/*
 * Stand-in for the platform's JSON helper: Jackson with one shared mapper that ignores unknown
 * properties and writes objects without properties as {}. Text that cannot be read or written
 * gives an IllegalArgumentException; null or empty text reads as null (as an empty list for
 * jsonToList).
 */
package com.misara.cbb.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JsonUtil() {
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("cannot write JSON: " + e.getMessage(), e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return read(json, MAPPER.constructType(type));
    }

    public static <T> T fromJson(String json, TypeReference<T> type) {
        return read(json, MAPPER.constructType(type));
    }

    public static <T> List<T> jsonToList(String json, Class<T> elementType) {
        List<T> list = read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, elementType));
        return list == null ? new ArrayList<>() : list;
    }

    public static <T> T fromReader(Reader reader, Class<T> type) throws IOException {
        return MAPPER.readValue(reader, type);
    }

    /**
     * Reads a JSON file; an empty file reads as null.
     */
    public static <T> T fromFile(File file, Class<T> type) {
        return read(readFile(file), MAPPER.constructType(type));
    }

    public static <T> T fromFile(File file, TypeReference<T> type) {
        return read(readFile(file), MAPPER.constructType(type));
    }

    public static void toJsonFile(File file, Object value) throws IOException {
        MAPPER.writeValue(file, value);
    }

    private static String readFile(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    private static <T> T read(String json, JavaType type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("cannot read JSON as " + type + ": " + e.getOriginalMessage(), e);
        }
    }
}

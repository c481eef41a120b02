/*
 * Stand-in for the platform SDK's JSON parser: Jackson reads that ignore unknown properties and
 * give null (logged) when the text or file cannot be read, and JSON text of objects for logs.
 */
package com.misara.cbb.sdk.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JSONParser {
    private static final Logger LOG = LoggerFactory.getLogger(JSONParser.class);

    private final ObjectMapper mapper = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JSONParser() {
    }

    public static JSONParser create() {
        return new JSONParser();
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    public <T> T readValue(String json, Class<T> type) {
        try {
            return json == null ? null : mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            LOG.error("cannot read JSON as {}: {}", type.getName(), e.getOriginalMessage());
            return null;
        }
    }

    public <T> T readValue(String json, TypeReference<T> type) {
        try {
            return json == null ? null : mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            LOG.error("cannot read JSON as {}: {}", type.getType(), e.getOriginalMessage());
            return null;
        }
    }

    public <T> T readValue(File file, TypeReference<T> type) {
        try {
            return mapper.readValue(file, type);
        } catch (IOException e) {
            LOG.error("cannot read {} as {}: {}", file, type.getType(), e.getMessage());
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return create().readValue(json, type);
    }

    /**
     * The object as JSON text (its toString when it cannot be written).
     */
    public static String log(Object value) {
        try {
            return create().mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Writes the title and the object as JSON text to the debug log.
     */
    public static void log(String title, Object value) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("{} {}", title, log(value));
        }
    }
}

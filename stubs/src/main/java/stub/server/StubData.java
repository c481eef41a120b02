/*
 * Stand-in support for the stand-in servers: the files of their data folder (the setting
 * stub.data.dir), read on every call so that an edited file counts at once: JSON files as trees and
 * CSV files (with a header line) as rows of column name to text; and the JSON request bodies.
 */
package stub.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import stub.StubSettings;

public final class StubData {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private StubData() {
    }

    public static Path file(String name) {
        return Paths.get(StubSettings.get("stub.data.dir"), name);
    }

    public static JsonNode json(String name) {
        try {
            return MAPPER.readTree(file(name).toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file(name), e);
        }
    }

    /**
     * A request body as JSON: null when there is none (null or blank); text that is not JSON is
     * refused (400).
     */
    public static JsonNode body(String json) throws ServiceException {
        try {
            return json == null || json.isBlank() ? null : MAPPER.readTree(json);
        } catch (JsonProcessingException e) {
            throw new ServiceException("unreadable request: " + e.getOriginalMessage(), 400);
        }
    }

    /**
     * The rows of a CSV file, or none when the file does not exist.
     */
    public static List<Map<String, String>> csv(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!Files.exists(file(name))) {
            return rows;
        }
        try (Reader in = Files.newBufferedReader(file(name), StandardCharsets.UTF_8);
            CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build().parse(in)) {
            for (CSVRecord record : parser) {
                rows.add(record.toMap());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file(name), e);
        }
        return rows;
    }
}

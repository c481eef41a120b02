/*
 * Stand-in for the platform's properties reader: loads a .properties file (read as UTF-8).
 */
package com.huawei.baize.resource.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

public final class PropertiesUtils {
    private PropertiesUtils() {
    }

    /**
     * The properties of the file; a missing file throws FileNotFoundException.
     */
    public static Properties load(Path path) throws IOException {
        Properties props = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        return props;
    }
}

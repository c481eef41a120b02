/*
 * Stand-in support: reads the settings of the stand-ins (stubs.properties on the class path),
 * where a system property of the same name wins and ${name} refers to another setting.
 */
package stub;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StubSettings {
    private static final Properties PROPS = new Properties();

    static {
        try (InputStream in = StubSettings.class.getClassLoader().getResourceAsStream("stubs.properties")) {
            if (in != null) {
                PROPS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubs.properties", e);
        }
    }

    private StubSettings() {
    }

    public static String get(String name) {
        String value = System.getProperty(name, PROPS.getProperty(name, ""));
        int start;
        while ((start = value.indexOf("${")) >= 0) {
            int end = value.indexOf('}', start);
            value = value.substring(0, start) + get(value.substring(start + 2, end)) + value.substring(end + 1);
        }
        return value;
    }
}

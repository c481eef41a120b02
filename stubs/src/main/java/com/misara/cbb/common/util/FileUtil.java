/*
 * Stand-in for the platform's file helper: opening an output file (its folders made when missing)
 * and closing a stream without an exception.
 */
package com.misara.cbb.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Opens the file for writing, appending or truncating, with any further options.
     */
    public static OutputStream getSafeOutputStream(String path, boolean append, OpenOption... options)
        throws IOException {
        Path file = Paths.get(path).toAbsolutePath().normalize();
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        List<OpenOption> all = new ArrayList<>(Arrays.asList(options));
        all.add(StandardOpenOption.CREATE);
        all.add(StandardOpenOption.WRITE);
        all.add(append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        return Files.newOutputStream(file, all.toArray(new OpenOption[0]));
    }

    public static void closeFileStreamNotThrow(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // nothing to do: the caller asked for a quiet close
        }
    }
}

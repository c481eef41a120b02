/*
 * Stand-in for the platform's file helpers: the size of a file or folder tree and removal of a
 * folder with its contents.
 */
package com.huawei.baize.base.io;

import java.io.IOException;
import java.nio.file.Path;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Bytes held by a file, or by every file under a folder.
     */
    public static long calcFileSize(Path path) throws IOException {
        return org.apache.commons.io.FileUtils.sizeOf(path.toFile());
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static void deleteRecursive(Path path) throws IOException {
        org.apache.commons.io.FileUtils.forceDelete(path.toFile());
    }
}

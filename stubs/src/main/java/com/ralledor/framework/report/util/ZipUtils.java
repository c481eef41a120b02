/*
 * Stand-in for the report framework's zip helper: packs the files under a folder (paths relative
 * to it) into one zip file with zip4j. The folder is left in place.
 */
package com.ralledor.framework.report.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZipUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZipUtils.class);

    private ZipUtils() {
    }

    /**
     * Returns false when the folder is missing or the zip cannot be written; an existing zip file
     * is replaced.
     */
    public static boolean zip(String srcDir, String zipPath) {
        File dir = new File(srcDir);
        File[] children = dir.listFiles();
        if (children == null) {
            LOGGER.error("cannot zip {}: not a folder", srcDir);
            return false;
        }
        File target = new File(zipPath);
        if (target.exists() && !target.delete()) {
            LOGGER.error("cannot replace {}", zipPath);
            return false;
        }
        if (children.length == 0) {
            // zip4j writes no file for no entries, so an empty archive is written directly.
            try {
                new ZipOutputStream(new FileOutputStream(target)).close();
                return true;
            } catch (IOException e) {
                LOGGER.error("cannot write {}", zipPath, e);
                return false;
            }
        }
        try (ZipFile zipFile = new ZipFile(target)) {
            ZipParameters parameters = new ZipParameters();
            for (File child : children) {
                if (child.isDirectory()) {
                    zipFile.addFolder(child, parameters);
                } else {
                    zipFile.addFile(child, parameters);
                }
            }
            return true;
        } catch (IOException e) {
            LOGGER.error("cannot zip {} into {}", srcDir, zipPath, e);
            return false;
        }
    }
}

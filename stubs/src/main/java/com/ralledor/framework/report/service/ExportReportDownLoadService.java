/*
 * Stand-in for the report framework's download service: the export folder that every export
 * writes into and the download servlet reads from (<share dir>/../MisaraReportWebsite/var/
 * puer_data/report, as the project's own constants build it on DefaultEnvUtil.getAppShareDir()),
 * and the status of each export file by name: 0 running, 1 done, -1 failed (or unknown).
 * A Spring bean, "exportReportDownLoadService" in the Spring XML.
 */
package com.ralledor.framework.report.service;

import java.io.File;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportReportDownLoadService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportReportDownLoadService.class);

    private static final int UNKNOWN = -1;

    private final Map<String, Integer> fileStatus = new ConcurrentHashMap<>();

    /**
     * The export folder, made when missing.
     */
    public String getExportDir() {
        String dir = Paths.get(DefaultEnvUtil.getAppShareDir(), "..", "MisaraReportWebsite", "var", "puer_data",
                "report").normalize().toString();
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            LOGGER.error("cannot make the export folder {}", dir);
        }
        return dir;
    }

    public Map<String, Integer> getFileStatus() {
        return fileStatus;
    }

    public int getFileStatus(String fileName) {
        Integer status = fileName == null ? null : fileStatus.get(fileName);
        return status == null ? UNKNOWN : status;
    }

    public void setFileStatus(String fileName, int status) {
        if (fileName != null) {
            fileStatus.put(fileName, status);
        }
    }
}

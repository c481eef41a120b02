/*
 * Copies a report file from filePath into a local directory under dstfileName, then writes an
 * operation-log entry through OperationLogs.createLog that records success or failure for
 * taskName. First the directory is rewritten from the R18_LOCALPATH root to the R19_LOCALPATH
 * root, and it is created if it does not exist. The file is then streamed in 8192-byte chunks. The
 * boolean result of the copy decides both the log entry and the return value.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LocalAutoSendReport {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(SMTPAutoSendReport.class);

    private static final String R18_LOCALPATH = "/var/share/oss";

    private static final String R19_LOCALPATH = "/opt/oss/share";

    /**
     * Returns true only when both streams opened and the copy finished without an IOException. An
     * empty or null localPath, or a failed mkdirs, returns false before any operation log is
     * written.
     */
    public boolean saveToLocal(String filePath, String dstfileName, String localPath, String taskName) {
        boolean result = false;

        if (localPath == null || localPath.length() <= 0) {
            LOGGER.error("[Commonerror]: localPath is null.");
            return false;
        }
        String tempLocalPath = localPath;
        // Map the old share location to the new one.
        if (localPath.contains(R18_LOCALPATH)) {
            // replaceFirst rewrites the first match anywhere in the path, not only at its start.
            // For example, "/var/share/oss/reports" becomes "/opt/oss/share/reports".
            tempLocalPath = localPath.replaceFirst(R18_LOCALPATH, R19_LOCALPATH);
        }
        File file = new File(tempLocalPath);
        if (!file.exists()) {
            boolean isMk = file.mkdirs();
            if (!isMk) {
                LOGGER.error("[Commonerror]: file is mkdirs error.");
                return false;
            }
        }
        try (InputStream fileInputStream = Files.newInputStream(Paths.get(filePath));
             OutputStream fileOutputStream = Files.newOutputStream(Paths.get(tempLocalPath + File.separator + dstfileName))) {
            byte[] buf = new byte[8192];
            int length = fileInputStream.read(buf);
            // An empty source only logs this error. The loop is skipped, and the empty destination
            // file still counts as success.
            if (length == -1) {
                LOGGER.error("[Commonerror]: read file length = -1.");
            }
            while (length != -1) {
                fileOutputStream.write(buf, 0, length);
                length = fileInputStream.read(buf);
            }
            result = true;
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: io exception {}", e.getMessage());
        }

        if (result) {
            OperationLogs.createLog(null, LogResult.SUCCESSFUL,
                    "com.misara.report.autoexportsend.autoexportsend",
                    "com.misara.report.autoexportsend.autoexportsendManage",
                    "com.misara.report.autoexportsend.LOCAL",
                    "com.misara.report.autoexportsend.LOCAL.success",
                    taskName);
        } else {
            OperationLogs.createLog(null, LogResult.FAILURE,
                    "com.misara.report.autoexportsend.autoexportsend",
                    "com.misara.report.autoexportsend.autoexportsendManage",
                    "com.misara.report.autoexportsend.LOCAL",
                    "com.misara.report.autoexportsend.LOCAL.failure",
                    taskName);
        }

        return result;
    }
}

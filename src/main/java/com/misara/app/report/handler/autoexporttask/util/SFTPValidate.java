/*
 * Tests the SFTP settings in a ConnectionBean. It logs in on port 22 with a password, with strict
 * host-key checking against a fixed known_hosts file. It then changes into the target path,
 * creating it if needed, and makes a test entry there. checkSFTP returns, serialised with
 * JsonUtil, resultStatus "true" or "false" and resultErrorCode. The code records the stage reached
 * when the check failed: "0" parameters, "1" session or channel connection, "2" path work. It is
 * empty on success. The finally block removes the test entry and disconnects the channel and the
 * session.
 */
package com.misara.app.report.handler.autoexporttask.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Test the SFTP connect function class.
 */
public final class SFTPValidate {

    /**
     * Constant resultStatus
     */
    public static final String RESULTSTATUS = "resultStatus";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(SFTPValidate.class);

    private static final String RESULTERRORCODE = "resultErrorCode";

    private static final String PARAMERROR = "0";

    private static final String USER_OR_PD_ERROR = "1";

    private static final String PATHERROR = "2";

    private static ChannelSftp sftp;

    private static String fileName = "test.txt";

    private static int port = 22;

    private static int connectTime = 10 * 1000;

    private static int connectOutTime = 30 * 1000;

    private SFTPValidate() {

    }

    /**
     * Only JSch and SFTP exceptions are caught. Others, such as the NullPointerException thrown
     * for a null connectInfo, reach the caller after finally runs.
     */
    public static String checkSFTP(ConnectionBean connectInfo) {

        Map<String, String> result = new HashMap<>();
        String errorCode = PARAMERROR;
        boolean flag = false;
        String path = "";
        Session sshSession = null;
        ChannelSftp sftp = null;
        try {

            JSch jsch = new JSch();
            jsch.setKnownHosts("/home/ossuser/.ssh/known_hosts");
            // These are pre-filled so the early return below reports status "false" with code "0".
            result.put(RESULTSTATUS, String.valueOf(flag));
            result.put(RESULTERRORCODE, errorCode);

            // Objects.toString turns null into "", so a null or empty user, ip or password both
            // take the early return. That return still passes through finally, which has nothing
            // to close.
            String userName = Objects.toString(connectInfo.getSftpuser(), "");
            String ip = Objects.toString(connectInfo.getSftpIp(), "");
            String password = Objects.toString(connectInfo.getSftppwd(), "");
            if (userName.isEmpty() || ip.isEmpty() || password.isEmpty()) {
                LOGGER.error("checkSFTP userName, ip or password is null.");
                return JsonUtil.toJson(result);
            }

            // This is set before connecting, so any JSchException from getSession, connect or
            // openChannel reports code "1". With StrictHostKeyChecking "yes", a host missing from
            // known_hosts fails here too.
            errorCode = USER_OR_PD_ERROR;
            sshSession = jsch.getSession(userName, ip, port);
            sshSession.setPassword(password);
            Properties sshConfig = new Properties();
            sshConfig.put("StrictHostKeyChecking", "yes");
            sshSession.setConfig(sshConfig);
            sshSession.connect(connectOutTime);
            Channel channel = sshSession.openChannel("sftp");
            channel.connect(connectTime);
            // From here on a failure reports code "2". For example, a path that cannot be created
            // gives status "false", code "2".
            errorCode = PATHERROR;
            //判断文件路径及在目标目录下生成测试对象
            sftp = (ChannelSftp) channel;
            path = Objects.toString(connectInfo.getSftpPath(), "");
            createDir(path, sftp);
            flag = true;

        } catch (JSchException e) {
            LOGGER.error("[ServiceException]:checkSFTP is JSchException {}", e.getMessage());
        } catch (SftpException e) {
            LOGGER.error("[ServiceException]:checkSFTP is SftpException {}", e.getMessage());
        } finally {
            if (sftp != null) {
                // Cleanup runs whenever the channel opened, even if createDir failed or never made
                // the entry. A failed removal is only logged.
                deleteFile(sftp);
                if (sftp.isConnected()) {
                    sftp.disconnect();
                }
            }
            if (sshSession != null && sshSession.isConnected()) {
                sshSession.disconnect();
            }
        }

        result.put(RESULTSTATUS, String.valueOf(flag));
        // On success the code is "" rather than the last stage reached, which by then is "2".
        result.put(RESULTERRORCODE, flag ? "" : errorCode);
        return JsonUtil.toJson(result);
    }

    /**
     * An empty path leaves the channel in its login directory. Otherwise a failed cd triggers a
     * single-level mkdir and a retry of cd, and errors from those two calls propagate to checkSFTP
     * as code "2".
     */
    private static void createDir(String path, ChannelSftp sftp) throws SftpException {

        try {
            if (path != null && !path.isEmpty()) {
                sftp.cd(path);
            }
        } catch (SftpException e) {
            sftp.mkdir(path);
            sftp.cd(path);
        }
        // The test entry is made with mkdir, so it is a directory named after fileName, which is
        // why deleteFile removes it with rmdir. If an entry of that name already exists, mkdir
        // throws and the check reports code "2".
        sftp.mkdir(fileName);
    }

    private static void deleteFile() {
        deleteFile(sftp);
    }

    /**
     * Errors are swallowed after logging, so cleanup never changes the check's result.
     */
    private static void deleteFile(ChannelSftp sftp) {
        try {
            sftp.rmdir(fileName);
        } catch (SftpException e) {
            LOGGER.error("[ServiceException]:SFTPValidate delete test file is SftpException, exp:{}",
                    e.getMessage());
        }
    }

}

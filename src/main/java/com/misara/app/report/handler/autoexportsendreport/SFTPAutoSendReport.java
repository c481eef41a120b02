/*
 * Uploads one exported report file to an SFTP server described by a SendReportInfo. login must
 * succeed first because it creates the shared session that upload opens its channel on. upload
 * then builds the remote path, puts the file with up to five attempts and records a success or
 * failure operation log for the task. The finally step disconnects the session, so each upload
 * needs a new login call before it. Host keys are checked strictly against a known_hosts file.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.misara.app.report.groupanalysis.tools.CharDecodeUtil;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * SFTP发送
 */
public class SFTPAutoSendReport {

    private static final MisaRaLogger LOGGER =
                    MisaRaLoggerFactory.getLogger(SFTPAutoSendReport.class);

    /**
     * Milliseconds used as the connect timeout for both the SSH session and the SFTP channel.
     */
    private static final int MINUTE = 60000;
    /**
     * Maximum put attempts per upload; the loop stops at the first success.
     */
    private static final int RETRY_TIMES = 5;
    private final SendReportInfo sendReportInfo;
    /**
     * Set by login and used by getChannelSftp; closeChannelSftp disconnects it after each upload.
     */
    private Session session;

    /**
     * Returns false without connecting if the info, IP, user or password is null or blank, checked
     * in that order; returns true only after the session connects.
     */
    public boolean login() {
        LOGGER.info("SFTPAutoSendReport login start");
        try {
            if (sendReportInfo == null) {
                LOGGER.warn("[NULL], SFTPAutoSendReport sendReportInfo is null");
                return false;
            }

            if (StringUtils.isBlank(sendReportInfo.getSftpIp())) {
                LOGGER.warn("[NULL], SFTPAutoSendReport sendReportInfo getSFTPIp is null or "
                                + "empty");
                return false;
            }

            if (StringUtils.isBlank(sendReportInfo.getSftpuser())) {
                LOGGER.warn("[NULL], SFTPAutoSendReport sendReportInfo getSFTPUser is null or "
                                + "empty");
                return false;

            }
            if (StringUtils.isBlank(sendReportInfo.getSftppwd())) {
                LOGGER.warn("[NULL], SFTPAutoSendReport sendReportInfo getSFTPPwd is null or "
                                + "empty");
                return false;
            }

            // 配置known_hosts
            final JSch jsch = new JSch();
            jsch.setKnownHosts("/home/ossuser/.ssh/known_hosts");

            // The stored user and password go through CharDecodeUtil.charDecode before they reach
            // JSch.
            String userName = CharDecodeUtil.charDecode(sendReportInfo.getSftpuser());

            session = jsch.getSession(userName, sendReportInfo.getSftpIp());
            session.setPassword(CharDecodeUtil.charDecode(sendReportInfo.getSftppwd()));
            session.setConfig(getConfig());
            // With strict host key checking, an unknown or changed host key makes this throw
            // JSchException, which is caught below and turns into false.
            session.connect(MINUTE);
            return true;
        } catch (JSchException e) {
            LOGGER.error("[ServiceException]:  Fail to login because {}", e.getMessage());
        }
        LOGGER.warn("[End], SFTPAutoSendReport login end");
        return false;
    }

    /**
     * 上传文件
     *
     * @param localPath 路径
     * @param fileName  文件名
     * @param taskName  任务名
     * @return 是否上传成功
     */
    public boolean upload(String localPath, String fileName, String taskName) {
        LOGGER.warn("[Begin], SFTPAutoSendReport upload start");
        boolean flag = false;
        ChannelSftp channelSftp = null;
        // The local path is NFKC-normalized before the file is opened; a missing file raises an
        // IOException that ends as a failure.
        String filePath = Normalizer.normalize(localPath, Normalizer.Form.NFKC);
        InputStream sftpLocal = null;


        try {
            sftpLocal = new FileInputStream(FileUtils.getFile(filePath));
            String remotePath = generateRemotePath(fileName);
            // The early return still runs the finally block, but it skips the operation log below,
            // so no success or failure entry is recorded for a blank file name or a null info.
            if ("".equals(remotePath)) {

                LOGGER.warn("[NULL], Fail to upload file , beacuse sftpPath is empty");
                return false;
            }
            channelSftp = getChannelSftp();
            LOGGER.warn("normalizefilePath : {}", filePath);
            LOGGER.warn("remotePath : {}", remotePath);
            // getChannelSftp turns a channel failure into InterruptedException, which the catch
            // below handles as a failed upload.
            flag = uploadFile(channelSftp, sftpLocal, remotePath);
            LOGGER.warn("[End], SFTPAutoSendReport upload end");
        } catch (IOException | InterruptedException e) {
            LOGGER.error("[ServiceException]: Fail to upload");
        } finally {

            closeChannelSftp(channelSftp, sftpLocal);
        }

        // Each upload that reaches this point records exactly one operation log entry, either
        // SUCCESSFUL or FAILURE, tagged with the task name.
        if (flag) {
            OperationLogs.createLog(null,
                            LogResult.SUCCESSFUL,
                            "com.misara.report.autoexportsend.autoexportsend",
                            "com.misara.report.autoexportsend.autoexportsendManage",
                            "com.misara.report.autoexportsend.SFTPSend",
                            "com.misara.report.autoexportsend.SFTPSend.success",
                            taskName);
        } else {
            OperationLogs.createLog(null,
                            LogResult.FAILURE,
                            "com.misara.report.autoexportsend.autoexportsend",
                            "com.misara.report.autoexportsend.autoexportsendManage",
                            "com.misara.report.autoexportsend.SFTPSend",
                            "com.misara.report.autoexportsend.SFTPSend.failure",
                            taskName);
        }
        return flag;

    }

    /**
     * @param sendReportInfo 发送信息报告
     */
    public SFTPAutoSendReport(SendReportInfo sendReportInfo) {
        this.sendReportInfo = sendReportInfo;
    }

    /**
     * Uses the one channel and stream for every attempt; status becomes true only when put returns
     * without exception.
     */
    private boolean uploadFile(ChannelSftp channelSftp, InputStream sftpLocal,
                    String remotePath) {
        boolean status = false;
        // 重试流程
        for (int count = 0; count < RETRY_TIMES && !status; count++) {
            try {
                // Rewinds the file to its start so that a retry after a partial transfer sends the
                // whole file again.
                if (sftpLocal instanceof FileInputStream) {
                    ((FileInputStream) sftpLocal).getChannel().position(0);
                }
                // Mode 0 is ChannelSftp.OVERWRITE, so an existing remote file with the same path
                // is replaced.
                channelSftp.put(sftpLocal, remotePath, 0);
                status = true;
            } catch (SftpException | IOException e) {
                LOGGER.error("UploadFile Occur Exception {}", e);
            }
        }
        return status;
    }

    /**
     * Closes the channel, the session and the local stream; each step checks for null or a live
     * connection first, so it can run after a failure at any stage.
     */
    private void closeChannelSftp(ChannelSftp channelSftp, InputStream sftpLocal) {
        //关闭
        if (channelSftp != null && channelSftp.isConnected()) {
            channelSftp.quit();
            channelSftp.disconnect();
        }
        if (session != null && session.isConnected()) {
            session.disconnect();
        }
        if (sftpLocal != null) {
            try {
                sftpLocal.close();
            } catch (IOException e) {
                LOGGER.error("[ServiceException]: upload is IOException,{}", e.getMessage());
            }
        }
        if (null != session && session.isConnected()) {
            session.disconnect();
        }
    }

    /**
     * Opens an sftp channel on the session created by login; if opening or connecting fails, it
     * disconnects any partly opened channel before throwing.
     */
    private ChannelSftp getChannelSftp() throws InterruptedException {
        LOGGER.warn("[Begin], SFTPAutoSendReport getChannelSftp start");
        ChannelSftp channelSftp = null;
        try {
            channelSftp = (ChannelSftp) session.openChannel("sftp");
            channelSftp.connect(MINUTE);
            LOGGER.warn("[End], SFTPAutoSendReport getChannelSftp end");
            return channelSftp;
        } catch (JSchException e) {

            LOGGER.error("[ServiceException]: Fail to get a sftp channel because {}.",
                            e.getMessage());
            if (channelSftp != null) {
                channelSftp.disconnect();
            }
            throw new InterruptedException();
        }
    }

    /**
     * Returns "" for a blank file name or a null info, the file name alone when the catalog is
     * empty, and otherwise the catalog joined to the file name. For example, catalog /data/out and
     * report.xlsx give /data/out/report.xlsx on a platform whose local File.separatorChar is '/'.
     */
    private String generateRemotePath(String fileName) {
        LOGGER.warn("[Begin], SFTPAutoSendReport generateSFTPPath start");
        if (StringUtils.isBlank(fileName)) {
            LOGGER.warn("[NULL], SFTPAutoSendReport upload fileName is null or empty");
            return "";
        }

        if (sendReportInfo == null) {
            LOGGER.warn("[NULL], SFTPAutoSendReport sendReportInfo is null");
            return "";
        }

        if (StringUtils.isEmpty(sendReportInfo.getSftpcatlg())) {
            LOGGER.warn("[NULL], SFTPAutoSendReport sendReportInfo getSFTPCatlg is null or empty");
            // Without a catalog, the bare name is resolved by the server relative to the channel's
            // current remote directory.
            return fileName;
        }

        String remotePath = sendReportInfo.getSftpcatlg() + File.separatorChar + fileName;
        LOGGER.warn("[End], SFTPAutoSendReport generateSFTPPath end");
        return remotePath;
    }

    private Properties getConfig() {
        Properties properties = new Properties();
        // With "yes", JSch refuses any host whose key is not already in the known_hosts file set
        // in login.
        properties.put("StrictHostKeyChecking", "yes");

        return properties;
    }

}

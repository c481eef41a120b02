/*
 * Stages generated report files in a per-task temp folder and delivers them by SFTP, SMTP or local
 * copy, as chosen by the send method in SendReportInfo. A caller fills the instance (constructor
 * plus setTaskDir, setIfNeedZip and setTaskName), calls saveReport to copy or unzip each source
 * into TEMP_FILE_PATH/taskDir, then calls sendReport or sendCommonReport. Those dispatch on the
 * method string to private helpers that either pack the task folder through generateZipFile or
 * send each staged file one by one. generateZipFile also rewrites localPath, and the helpers strip
 * extensions from fileName in place, so both fields change across calls. The private helpers
 * return true on failure, which the dispatchers turn into a false result.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.ralledor.framework.report.util.ZipUtils;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.handler.mail.process.XlsProcessor;
import com.misara.app.report.util.IOUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

/**
 * AutoSendThread class processing the send action.
 *
 */
public class AutoSendThread {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AutoSendThread.class);

    private static final String ZIP = ".zip";

    private static final String PDF = ".pdf";

    /**
     * buffer size for the io
     */
    private static final int BUFFER_SIZE = 8 * 1024 * 1024;

    /**
     * length size for the io
     */
    private static final int LENGTH_SIZE = -1;

    /**
     * Computed once when the class loads, so the AutoExportReport folder is created at that point
     * and every instance shares it as the parent of each task folder.
     */
    private static final String TEMP_FILE_PATH = AutoSendThread.getTempFilePath();

    /**
     * temp html file path
     */
    private final String tempHtmlFilePath = AutoSendThread.getTempHmtlFilePath();

    /**
     * Stays null after the no-arg constructor or a null constructor argument; both send methods
     * then return false at once.
     */
    private SendReportInfo sendReportInfo;

    /**
     * Name of the subfolder under TEMP_FILE_PATH that holds this task's files; it must be set with
     * setTaskDir before saveReport(String) or any send, since every staging and zip path is built
     * from it.
     */
    private String taskDir;

    /**
     * Path of the file to deliver; generateZipFile overwrites it with the archive path, so after a
     * zipped send it no longer holds the constructor value.
     */
    private String localPath;

    /**
     * Base name for the archive and the mail attachment; the smtp and common helpers strip a
     * trailing '.zip' (and '.pdf' for common mail) from it in place.
     */
    private String fileName;

    /**
     * For the sftp and local methods, chooses between sending one archive of the task folder and
     * sending each staged file separately; the smtp paths always zip.
     */
    private boolean ifNeedZip;

    private String taskName;

    /**
     * Leaves every field unset; sendReport and sendCommonReport return false until
     * setSendReportInfo is called.
     */
    public AutoSendThread() {
        LOGGER.warn("[Commoninfo]: AutoSendThread init without param");
    }

    /**
     * On a null sendReportInfo it returns before storing filePathName and fileName too, so all
     * three stay null.
     */
    public AutoSendThread(SendReportInfo sendReportInfo, String filePathName, String fileName) {
        if (null == sendReportInfo) {
            LOGGER.warn("[NULL], AutoSendThread init sendReportInfo is null");
            return;
        }
        this.sendReportInfo = sendReportInfo;
        this.fileName = fileName;
        this.localPath = filePathName;
    }

    /**
     * get the temp file path for the hour cycle
     *
     * @return savePath
     */
    public static String getHourTempFilePath() {
        String varPath = SysEnvironment.getVarPath();
        // Drops the last segment of the var path and builds beside it. A var path of
        // "/opt/app/var" gives "/opt/app/MisaraReportService/var/hour/temp/AutoExportReport".
        // The folder is created on every call.
        int lastIndex = varPath.lastIndexOf(File.separator);
        // Requires the var path to contain a separator: with none, lastIndexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        String sharePath = varPath.substring(0, lastIndex);
        String savePath = sharePath + File.separator + "MisaraReportService"
                + File.separator + "var" + File.separator + "hour" + File.separator + "temp" + File.separator
                + "AutoExportReport";
        checkExportpath(savePath);
        return savePath;
    }

    /**
     * get the temp file path
     *
     * @return savePath
     */
    public static String getTempFilePath() {
        String varPath = SysEnvironment.getVarPath();
        int lastIndex = varPath.lastIndexOf(File.separator);
        String sharePath = varPath.substring(0, lastIndex);
        // Same derivation as the hour path minus the 'hour' segment: '/opt/app/var' gives
        // '/opt/app/MisaraReportService/var/temp/AutoExportReport'.
        String savePath = sharePath + File.separator + "MisaraReportService"
                + File.separator + "var" + File.separator + "temp" + File.separator
                + "AutoExportReport";
        checkExportpath(savePath);
        return savePath;
    }

    /**
     * check the export path, if not exists, then mkdirs
     *
     * @param savePath
     */
    private static void checkExportpath(String savePath) {
        // A failed mkdirs is only logged; callers still return the path, so the failure surfaces
        // later when files are written under it.
        File f = new File(savePath);
        if (!f.exists()) {
            boolean result = f.mkdirs();
            if (!result) {
                LOGGER.error("ERR: Can't make file for the auto export temp file path");
            }
        }
    }

    /**
     * Sibling of the temp path ending in AutoExportReportHtml; it is called for each new instance
     * through tempHtmlFilePath, so every construction checks or creates the folder.
     */
    public static String getTempHmtlFilePath() {
        String varPath = SysEnvironment.getVarPath();
        int lastIndex = varPath.lastIndexOf(File.separator);
        String sharePath = varPath.substring(0, lastIndex);
        String savePath = sharePath + File.separator + "MisaraReportService"
                + File.separator + "var" + File.separator + "temp" + File.separator
                + "AutoExportReportHtml";
        checkExportpath(savePath);
        return savePath;
    }

    /**
     * save the fileName to temp folder cache.
     *
     * @param srcFilePathName filePathName
     */
    public boolean saveReport(String srcFilePathName) throws IOException {
        // Null or empty input returns false before any folder is made.
        if (null == srcFilePathName || srcFilePathName.isEmpty()) {
            LOGGER.error("[Commoninfo]:AutoSendThread saveReport filePathName is empty");
            return false;
        }

        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Output goes to TEMP_FILE_PATH/taskDir, created here with its parents if missing; a
            // failed mkdirs returns false.
            File destFileDir = new File(TEMP_FILE_PATH, taskDir);
            if (!destFileDir.exists() && !destFileDir.mkdirs()) {
                LOGGER.error("[Commonerror]: file is mkdirs error.");
                return false;
            }
            // Non-zip sources are copied byte for byte under their own name; '.zip' sources are
            // extracted into the same folder instead, so the archive itself is not kept.
            if (!checkZipFile(srcFilePathName)) {
                File srcFile = FileUtils.getFile(srcFilePathName);

                in = Files.newInputStream(Paths.get(srcFile.getCanonicalPath()));
                // Files.newOutputStream with no options creates or truncates, so a file of the
                // same name from an earlier save is replaced.
                out = Files.newOutputStream(Paths.get(destFileDir.getCanonicalPath(), srcFile.getName()));
                // 8 * 1024 * 1024 = 8388608 bytes, allocated anew on each call.
                byte[] buffer = new byte[BUFFER_SIZE];
                int length = in.read(buffer);
                // An empty source is only logged; the loop is skipped and the method still leaves
                // an empty copy and returns true.
                if (length == -1) {
                    LOGGER.error("[Commonerror]: read file length = -1.");
                }
                while (length != -1) {
                    out.write(buffer, 0, length);
                    length = in.read(buffer);
                }
                result = true;
            } else {
                if (unZipFile(srcFilePathName, TEMP_FILE_PATH + File.separator + taskDir)) {
                    result = true;
                } else {
                    result = false;
                    LOGGER.error("[Commonerror]: unzip file failed.");
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]: file not found exception ");
        } catch (IOException e) {
            // IO failures are logged and reported as false, since result is set true only after a
            // full copy or extraction.
            LOGGER.error("[ServiceException]: io exception {}", e.getMessage());
        } finally {
            // Runs on every path; in and out stay null on the zip branch.
            IOUtil.closeResource(in);
            IOUtil.closeResource(out);
        }
        return result;
    }

    /**
     * save the fileName to temp folder cache.
     *
     * @param srcFilePathName filePathName
     * @param tempFilePath save path
     */
    public boolean saveReport(String srcFilePathName, String tempFilePath) {
        if (null == srcFilePathName || srcFilePathName.isEmpty()) {
            LOGGER.error("[Commoninfo]:AutoSendThread saveReport filePathName is empty");
            return false;
        }

        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Unlike saveReport(String), the target folder is the given tempFilePath rather than
            // one derived from taskDir, and the source is opened by its given path without
            // canonicalizing.
            File destFileDir = new File(tempFilePath);
            if (!destFileDir.exists() && !destFileDir.mkdirs()) {
                LOGGER.error("[Commonerror]: file is mkdirs error.");
                return false;
            }
            if (!checkZipFile(srcFilePathName)) {
                File srcFile = FileUtils.getFile(srcFilePathName);

                in = Files.newInputStream(Paths.get(srcFilePathName));
                out = Files.newOutputStream(Paths.get(destFileDir.getCanonicalPath(), srcFile.getName()));
                byte[] buffer = new byte[BUFFER_SIZE];
                int length = in.read(buffer);
                if (length == -1) {
                    LOGGER.error("[Commonerror]: read file length = -1.");
                }
                while (length != -1) {
                    out.write(buffer, 0, length);
                    length = in.read(buffer);
                }
                result = true;
            } else {
                if (unZipFile(srcFilePathName, tempFilePath)) {
                    result = true;
                } else {
                    result = false;
                    LOGGER.error("[Commonerror]: unzip file failed.");
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]: file not found exception ");
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: io exception {}", e.getMessage());
        } finally {
            IOUtil.closeResource(in);
            IOUtil.closeResource(out);
        }
        return result;
    }

    /**
     * unzip report file
     *
     * @param zipFile report file
     * @param outputFolder temp save folder
     * @return success or not
     */
    private boolean unZipFile(String zipFile, String outputFolder) {
        // Returns true once every entry has been walked, even if some were skipped or a mkdir
        // failed; only an IOException or an output folder that cannot be created gives false.
        boolean result = false;
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream fis = null;
        ZipInputStream zis = null;
        BufferedInputStream bis = null;
        OutputStream fos = null;
        boolean folderCheck = true;
        int len = LENGTH_SIZE;
        try {
            File folder = FileUtils.getFile(outputFolder);
            if (!folder.exists()) {
                // mkdir creates only the last level, so the output folder's parent must already
                // exist or nothing is extracted.
                folderCheck = folder.mkdir();
            }
            if (folderCheck) {
                fis = Files.newInputStream(Paths.get(zipFile));
                bis = new BufferedInputStream(fis, BUFFER_SIZE);
                zis = new ZipInputStream(bis);
                ZipEntry zipEntry = zis.getNextEntry();
                while (null != zipEntry) {
                    String tempFileName = zipEntry.getName();
                    // skip entries that would be written outside the output folder
                    File entryFile = FileUtils.getFile(outputFolder + File.separator + tempFileName);
                    // Canonical paths resolve '..', so an entry named '../x.xls' resolves outside
                    // the folder and is skipped; the separator suffix keeps a sibling such as
                    // 'out2' from passing as inside 'out'.
                    if (!entryFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                        LOGGER.error("Skip zip entry outside the output folder");
                        zipEntry = zis.getNextEntry();
                        continue;
                    }
                    if (!zipEntry.isDirectory()) {
                        File parentDir = entryFile.getParentFile();
                        // Parents are made for file entries too, since an archive may list
                        // 'a/b.xls' with no 'a/' entry first; a failure is only logged, and the
                        // open below then fails into the catch.
                        if (!parentDir.exists() && !parentDir.mkdirs()) {
                            LOGGER.error("Fail to mkdir");
                        }
                        fos = new FileOutputStream(FileUtils.getFile(outputFolder + File.separator + tempFileName));
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the whole archive, so this loop copies exactly one entry.
                        len = zis.read(buffer);
                        while (len != -1) {
                            fos.write(buffer, 0, len);
                            len = zis.read(buffer);
                        }
                        // Each entry's stream is closed before fos is reassigned; the finally
                        // block closes the last one again.
                        fos.close();
                    } else {
                        File newFile = FileUtils.getFile(outputFolder + File.separator + tempFileName);
                        // mkdir on a folder that already exists returns false, so a directory
                        // entry that follows its own files only logs an error.
                        if (!newFile.mkdir()) {
                            LOGGER.error("Fail to mkdir");
                        }
                    }
                    zipEntry = zis.getNextEntry();
                }
                zis.closeEntry();
                result = true;
            }
        } catch (IOException e) {
            LOGGER.error("AutoSendThread : unzip file failed");
        } finally {
            IOUtil.closeResource(zis);
            IOUtil.closeResource(bis);
            IOUtil.closeResource(fis);
            IOUtil.closeResource(fos);
        }
        return result;
    }

    /**
     * Takes the text from the last dot, or the whole name when there is none (index -1 clamped to
     * 0), and compares case-sensitively: 'r.zip' matches, while 'r.ZIP', 'zip' and 'a.zip/b'
     * (suffix '.zip/b') do not.
     */
    private boolean checkZipFile(String filePathName) {
        String suffix = filePathName.substring(Math.max(filePathName.lastIndexOf(('.')), 0));
        return ZIP.equals(suffix);
    }

    /**
     * send the report by the configured send method
     *
     * @return success or not
     */
    public boolean sendReport() {
        // Also requires fileName, which sendCommonReport does not check.
        if (null == sendReportInfo || fileName == null) {
            LOGGER.warn("sendReportInfo or fileName is null");
            return false;
        }
        // A null send method makes this switch on a String throw NullPointerException.
        switch (sendReportInfo.getSendmethod()) {
            case "sftp":
                // isSftpSend and isLocalSend return true on failure.
                if (isSftpSend()) {
                    LOGGER.warn("sftp send is failed");
                    return false;
                }
                break;
            case "smtp":
                // Example: 'daily.zip' becomes 'daily', so generateZipFile writes
                // TEMP_FILE_PATH/daily.zip and sets localPath to it, while sendToSMTP gets the
                // bare 'daily' as its name.
                if (fileName.endsWith(".zip")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf(".zip"));
                }
                generateZipFile();

                LOGGER.warn("print tempFilePath: {}", TEMP_FILE_PATH);
                LOGGER.warn("print taskDir: {}", taskDir);
                LOGGER.warn("print fileName: {}", fileName);

                // processHtmlContent runs after generateZipFile, so its deletion of .html files
                // from the task folder does not change the archive already written.
                String content = processHtmlContent(TEMP_FILE_PATH + File.separator + taskDir);
                LOGGER.warn("print content: {}", content);

                SMTPAutoSendReport smtpAutoSendReport = new SMTPAutoSendReport();

                if (!smtpAutoSendReport.sendToSMTP(sendReportInfo, localPath, fileName, content, taskName)) {
                    LOGGER.warn("[Commoninfo]:AutoSendThread sendReport Fail to send file by smtp");
                    return false;
                }
                break;
            case "local":
                if (isLocalSend()) {
                    LOGGER.warn("local send is failed");
                    return false;
                }
                break;
            default:
                LOGGER.warn("[Commoninfo]:AutoSendThread sendReport the method has some problem");
                return false;
        }
        return true;
    }

    /**
     * Returns true on failure and false on success. With ifNeedZip it zips the task folder and
     * saves that single archive; otherwise it saves each staged file in turn and stops at the
     * first failure. A missing or empty task folder counts as failure.
     */
    private boolean isLocalSend() {
        LocalAutoSendReport localAutoSendReport = new LocalAutoSendReport();
        if (ifNeedZip) {
            generateZipFile();
            // localPath here is the archive path that generateZipFile has just set.
            if (!localAutoSendReport.saveToLocal(localPath, fileName, sendReportInfo.getLocalpath(), taskName)) {
                LOGGER.warn("[Commoninfo]:AutoSendThread sendReportInfo Fail to save to local");
                return true;
            }
        } else {
            File tempFileDir = new File(TEMP_FILE_PATH, taskDir);
            LOGGER.warn("{}:{}", TEMP_FILE_PATH, taskDir);
            if (!tempFileDir.exists()) {
                LOGGER.warn("[Commoninfo]:AutoSendThread sendReport taskDir not exist by local");
                return true;
            }
            String[] tempList = tempFileDir.list();
            if (tempList == null || tempList.length == 0) {
                LOGGER.warn("[Commoninfo]:AutoSendThread sendReport tempFileDir list is null");
                return true;
            }
            for (String tempFileName : tempList) {
                if (!localAutoSendReport.saveToLocal(TEMP_FILE_PATH + File.separator + taskDir + File.separator + tempFileName,
                        tempFileName, sendReportInfo.getLocalpath(), taskName)) {
                    LOGGER.warn("[Commoninfo]:AutoSendThread sendReport Fail to send file by local");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true on failure. Zipped mode logs in once, then zips and uploads the archive;
     * per-file mode logs in again before each upload. Unlike isLocalSend, an empty task folder is
     * not a failure: the loop runs zero times and false is returned.
     */
    private boolean isSftpSend() {
        SFTPAutoSendReport sftpAutoSendReport = new SFTPAutoSendReport(sendReportInfo);
        if (ifNeedZip) {
            if (!sftpAutoSendReport.login()) {
                LOGGER.warn("[Commoninfo]:AutoSendThread sendReport Fail to login sftp server");
                return true;
            }
            generateZipFile();
            if (!sftpAutoSendReport.upload(localPath, fileName, taskName)) {
                LOGGER.warn("[Commoninfo]:AutoSendThread sendReport Fail to send file by sftp");
                return true;
            }
        } else {
            File tempFileDir = new File(TEMP_FILE_PATH, taskDir);
            if (!tempFileDir.exists()) {
                LOGGER.warn("[Commoninfo]:AutoSendThread sendReport taskDir not exist by local");
                return true;
            }
            String[] tempList = tempFileDir.list();
            if (tempList == null) {
                LOGGER.warn("[Commoninfo]:AutoSendThread sendReport tempFileDir list is null");
                return true;
            }
            for (String tempFileName : tempList) {
                if (!sftpAutoSendReport.login()) {
                    LOGGER.warn("[Commoninfo]:AutoSendThread sendReport Fail to login sftp server");
                    return true;
                }
                if (!sftpAutoSendReport.upload(TEMP_FILE_PATH + File.separator + taskDir + File.separator + tempFileName,
                        tempFileName, taskName)) {
                    LOGGER.warn("[Commoninfo]:AutoSendThread sendReport Fail to send file by sftp. fileName : {}", tempFileName);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * XlsProcessor builds the mail body from the task folder, using this instance's html temp
     * folder, and then every plain file in the task folder whose name contains '.html' anywhere,
     * such as 'a.html' or 'b.html.tmp', is deleted. The content is returned even if a delete
     * fails.
     */
    private String processHtmlContent(String filePath) {
        XlsProcessor xlsProcessor = new XlsProcessor();
        LOGGER.warn("print filePath: {}", filePath);
        LOGGER.warn("print tempHtmlFilePath: {}", tempHtmlFilePath);
        String content = xlsProcessor.process(filePath, tempHtmlFilePath);
        File dir = new File(filePath);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.isDirectory() && f.getName().contains(".html")) {
                    if (!f.delete()) {
                        LOGGER.error("delete file failed");
                    }
                }
            }
        }
        return content;
    }

    /**
     * Same dispatch as sendReport, but smtp goes through isCommonEmailSend, which also strips
     * '.pdf'. fileName is not checked here, yet the smtp path and the zipped modes call endsWith
     * on it, so it must be non-null for them.
     */
    public boolean sendCommonReport() {
        if (null == sendReportInfo) {
            LOGGER.warn("[NULL], SFTPAutoSendReport sendReportInfo is null");
            return false;
        }
        switch (sendReportInfo.getSendmethod()) {
            case "sftp":
                if (isCommonSftpSend()) {
                    LOGGER.warn("sftp common send failed");
                    return false;
                }
                break;
            case "smtp":
                if (isCommonEmailSend()) {
                    LOGGER.warn("email common send failed");
                    return false;
                }

                break;
            case "local":
                if (isCommonLocalSend()) {
                    LOGGER.warn("local common send failed");
                    return false;
                }
                break;
            default:
                LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReport the method has some problem");
                return false;
        }
        return true;
    }

    private boolean isCommonLocalSend() {
        LocalAutoSendReport localAutoSendReport = new LocalAutoSendReport();
        // Strips '.zip' and then saves under fileName + '.zip', so 'r.zip' and 'r' both give the
        // saved name 'r.zip'; in per-file mode an empty task folder succeeds with nothing saved.
        if (ifNeedZip) {
            if (fileName.endsWith(".zip")) {
                fileName = fileName.substring(0, fileName.lastIndexOf(".zip"));
            }
            generateZipFile();
            if (!localAutoSendReport.saveToLocal(localPath, fileName + ".zip", sendReportInfo.getLocalpath(), taskName)) {
                LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReportInfo Fail to save to local");
                return true;
            }
        } else {
            File tempFileDir = new File(TEMP_FILE_PATH, taskDir);
            if (!tempFileDir.exists()) {
                LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReport taskDir not exist by local");
                return true;
            }
            String[] tempFileList = tempFileDir.list();
            if (null == tempFileList) {
                LOGGER.warn("tempFileDir list is null");
                return true;
            }
            for (String tempFileName : tempFileList) {
                if (!localAutoSendReport.saveToLocal(TEMP_FILE_PATH + File.separator
                                + taskDir + File.separator + tempFileName, tempFileName,
                        sendReportInfo.getLocalpath(), taskName)) {
                    LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReportInfo Fail to save to local");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * '.zip' is stripped before '.pdf', so 'm.pdf.zip' becomes 'm.pdf' and then 'm'; the archive
     * TEMP_FILE_PATH/m.zip is then attached under the name 'm.zip'.
     */
    private boolean isCommonEmailSend() {
        if (fileName.endsWith(".zip")) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".zip"));
        }
        if (fileName.endsWith(".pdf")) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".pdf"));
        }
        generateZipFile();

        LOGGER.warn("print tempFilePath: {}", TEMP_FILE_PATH);
        LOGGER.warn("print taskDir: {}", taskDir);
        LOGGER.warn("print fileName: {}", fileName);

        String content = processHtmlContent(TEMP_FILE_PATH + File.separator + taskDir);
        LOGGER.warn("print content: {}", content);

        SMTPAutoSendReport smtpAutoSendReport = new SMTPAutoSendReport();

        if (!smtpAutoSendReport.sendToSMTP(sendReportInfo,
                localPath, fileName + ZIP, content, taskName)) {
            LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReport Fail to send file by smtp");
            return true;
        }
        return false;
    }

    /**
     * In zipped mode the login comes before zipping, so a failed login leaves no archive; the
     * uploaded name is fileName + '.zip' after one '.zip' is stripped.
     */
    private boolean isCommonSftpSend() {
        SFTPAutoSendReport sftpAutoSendReport = new SFTPAutoSendReport(sendReportInfo);
        if (ifNeedZip) {
            if (fileName.endsWith(".zip")) {
                fileName = fileName.substring(0, fileName.lastIndexOf(".zip"));
            }
            if (!sftpAutoSendReport.login()) {
                LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReport Fail to login sftp server");
                return true;
            }
            generateZipFile();
            if (!sftpAutoSendReport.upload(localPath, fileName + ".zip", taskName)) {
                LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReport Fail to send file by sftp");
                return true;
            }
        } else {
            File tempFileDir = new File(TEMP_FILE_PATH, taskDir);
            if (!tempFileDir.exists()) {
                LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReport taskDir not exist by local");
                return true;
            }
            String[] tempFileList = tempFileDir.list();
            if (null == tempFileList) {
                LOGGER.warn("[Commoninfo]: tempFileList list is null");
                return true;
            }
            for (String tempFileName : tempFileList) {
                if (!sftpAutoSendReport.login()) {
                    LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReport Fail to login sftp server");
                    return true;
                }
                if (!sftpAutoSendReport.upload(TEMP_FILE_PATH + File.separator
                        + taskDir + File.separator + tempFileName, tempFileName, taskName)) {
                    LOGGER.warn("[Commoninfo]:common report AutoSendThread sendReport Fail to send file by sftp");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Places the archive in TEMP_FILE_PATH itself, beside the task folders, so zipping taskDir
     * cannot include the archive. localPath is reassigned first, so if an existing archive of that
     * name cannot be deleted, no new zip is made and callers send whatever file is already at that
     * path.
     */
    private void generateZipFile() {
        localPath = TEMP_FILE_PATH + File.separator + fileName + ".zip";
        File zipfile = new File(localPath);
        if (zipfile.exists()) {
            if (!zipfile.delete()) {
                LOGGER.error("Fail to delete file.");
                return;
            }
        }
        ZipUtils.zip(TEMP_FILE_PATH + File.separator + taskDir, localPath);
    }

    public SendReportInfo getSendReportInfo() {
        return sendReportInfo;
    }

    public void setSendReportInfo(SendReportInfo sendReportInfo) {
        this.sendReportInfo = sendReportInfo;
    }

    public String getTaskDir() {
        return taskDir;
    }

    public void setTaskDir(String taskDir) {
        this.taskDir = taskDir;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isIfNeedZip() {
        return ifNeedZip;
    }

    /**
     * Read only by the sftp and local helpers; the smtp paths zip regardless.
     */
    public void setIfNeedZip(boolean ifNeedZip) {
        this.ifNeedZip = ifNeedZip;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}

/*
 * Emails an exported report file to a recipient group through a REST email-forwarding service.
 * sendToSMTP derives a subject from the file name and reads the configured split size. A file at
 * or below that size is attached as it is; a larger one is first written as a split zip in a
 * sibling folder, and every file in that folder is attached. Each attachment goes out in its own
 * request, retried until HTTP 200, and checkEmailResponse turns each reply into an operation log
 * entry. One EmailInfo is reused for all parts, with only its attachment list replaced.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.io.FileUtils;

public class SMTPAutoSendReport {

    /**
     * Operation-log keys passed to OperationLogs.createLog; the failure key is also used when the
     * status is not 200 or the reply body cannot be parsed.
     */
    public static final String AUTOEXPORTSEND = "com.misara.report.autoexportsend.autoexportsend";
    public static final String AUTOEXPORTSEND_MANAGE = "com.misara.report.autoexportsend.autoexportsendManage";
    public static final String AUTOEXPORTSEND_SMTPSEND = "com.misara.report.autoexportsend.SMTPSend";
    public static final String AUTOEXPORTSEND_SMTPSEND_FAILURE = "com.misara.report.autoexportsend.SMTPSend.failure";
    

    
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(SMTPAutoSendReport.class);

    /**
     * Report property whose value, parsed as a long, is both the size that triggers zipping and
     * the size of each zip volume, in bytes.
     */
    private static final String FILE_SPLIT_ZIP_SIZE = "SPLIT_ZIP_SIZE";
    /**
     * 默认每个分卷大小为10M。
     */
    private static final long DEFAULT_SIZE = 10 * 1024 * 1024;
    /**
     * Pause in milliseconds after each failed attempt; the sleep also runs after the last attempt,
     * so a part that never gets HTTP 200 waits 3 × 3000 = 9000 ms in total.
     */
    private static final long SLEEP_TIME = 3000;
    private static final int CHECK_NUM = 3;
    private static final int STATUS_200 = 200;
    private static final String FILE_XSL = ".xls";
    private static final String FILE_ZIP = ".zip";
    
    /**
     * retCode values from the service's JSON reply: 0 is success, 1 to 3 pick specific failure log
     * keys, and any other value gets the generic failure key.
     */
    private static final int RETCODE_0 = 0;
   
    private static final int RETCODE_1 = 1;
    
    
    private static final int RETCODE_2 = 2;
    
    private static final int RETCODE_3 = 3;
    
    private static final int RETCODE_4 = 4;

    /**
     * 将本地文件按照对应REST接口需要的形式写入文件列表
     * 
     * @param fileName
     *            文件名
     * @param path
     *            文件路径
     * @param restFiles
     *            REST文件集合
     * @return boolean true:成功写入， false:无写入完成
     */

    public static boolean addRestFile(String fileName, String path, List<RestFile> restFiles) {
        // flag becomes true only after the RestFile is appended, so any exception leaves the list
        // unchanged and the method returns false.
        boolean flag = false;
        InputStream in = null;
        try {
            in = new FileInputStream(FileUtils.getFile(path));

            // The buffer is sized from the stream's estimate of remaining bytes, and a single read
            // fills it.
            byte[] bytes = new byte[in.available()];
            RestFile restFile = new RestFile();
            int length = in.read(bytes);//NOSONAR 读文件
            // A negative length is only logged; the RestFile is still added and true is returned.
            if (length < 0) {
                LOGGER.error("addRestFile read failed !");
            }
            restFile.setFileName(fileName);
            restFile.setContent(bytes);
            restFiles.add(restFile);
            flag = true;
        } catch (FileNotFoundException e) {
            LOGGER.error("[ServiceException]: file not found exception ");
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: io exception {}", e.getMessage());
        } finally {
            // Closing in finally releases the file handle on every path; a close failure is logged
            // and does not change the result.
            try {
                if (null != in) {
                    in.close();
                }

            } catch (IOException e) {
                LOGGER.error("[ServiceException]: file input stream close ioexception {}", e.getMessage());
            }
        }

        return flag;
    }

    /**
     * Attaches every entry of a directory and returns false if the path cannot be listed or any
     * entry fails to load, stopping at the first failure; an empty directory returns true and adds
     * nothing.
     */
    public static boolean addRestFiles(String filePath, List<RestFile> restFiles) {
        File file = new File(filePath);
        File[] tempList = file.listFiles();
        if (null == tempList) {
            return false;
        }
        boolean flag = true;
        boolean bo;
        // File.compareTo orders by pathname, so zip volumes are attached in name order, e.g.
        // report.z01, report.z02, report.zip, because '0' sorts before 'i'.
        Arrays.sort(tempList);
        for (File file2 : tempList) {
            String path = null;
            try {
                path = Objects.toString(file2.getCanonicalFile(), "");
            } catch (IOException e) {
                LOGGER.error("get file {} path fail.", file2.getName());
            }
            String fileName = Objects.toString(file2.getName(), "");
            // An entry whose canonical path cannot be resolved is skipped without failing the
            // whole batch.
            if (path != null && !path.isEmpty() && !fileName.isEmpty()) {
                bo = addRestFile(fileName, path, restFiles);
                if (!bo) {
                    flag = false;
                    break;
                }

            }
        }
        return flag;
    }

    /**
     * Posts the EmailInfo as JSON to the forward action. A ServiceException is logged and yields
     * null, which the retry loop treats as a failed attempt and checkEmailResponse reports as a
     * failure.
     */
    private static RestfulResponse send(EmailInfo emailInfo) {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(JsonUtil.toJson(emailInfo));

        String url = "/rest/plat/rnsvc/v1/email/action?action-id=forward";
        RestfulResponse response = null;
        try {

            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            response = restAdapter.post(url, restfulParametes);
        } catch (ServiceException e) {//NOSONAR
            LOGGER.error("[ServiceException]: sendToSMTP ServiceException {}", e.getMessage());
        }
        return response;
    }

    /**
     * Returns true only for HTTP 200 with retCode 0. Each non-null response writes exactly one
     * operation log, while a null response only logs a warning. A body that JsonUtil rejects with
     * IllegalArgumentException is logged as the generic failure.
     */
    private static boolean checkEmailResponse(RestfulResponse response, String taskName) {
        if (null == response) {
            LOGGER.warn("[NULL], SMTPAutoSendReport checkEmailResponse response is null.");
            return false;
        }
        boolean flag = false;
        int code = response.getStatus();
        if (code == STATUS_200) {
            String content = response.getResponseContent();
            try {
                ReturnModel returnModel = JsonUtil.fromJson(content, ReturnModel.class);
                int retCode = returnModel.getRetCode();
                switch (retCode) {
                    case RETCODE_0:
                        flag = true;
                        OperationLogs.createLog(null, LogResult.SUCCESSFUL, AUTOEXPORTSEND,
                                AUTOEXPORTSEND_MANAGE, AUTOEXPORTSEND_SMTPSEND, "com.misara.report.autoexportsend.SMTPSend.success",taskName);
                        break; 
                    case RETCODE_1:
                        OperationLogs.createLog(null, LogResult.FAILURE, AUTOEXPORTSEND,
                                AUTOEXPORTSEND_MANAGE, AUTOEXPORTSEND_SMTPSEND, "com.misara.report.autoexportsend.SMTPSend.connectionMailServerFailed",taskName);
                        break;
                    case RETCODE_2:
                        OperationLogs.createLog(null, LogResult.FAILURE, AUTOEXPORTSEND,
                                AUTOEXPORTSEND_MANAGE, AUTOEXPORTSEND_SMTPSEND, "com.misara.report.autoexportsend.SMTPSend.ServiceException",taskName);
                        break; 
                    case RETCODE_3:
                        OperationLogs.createLog(null, LogResult.FAILURE, AUTOEXPORTSEND,
                                AUTOEXPORTSEND_MANAGE, AUTOEXPORTSEND_SMTPSEND, "com.misara.report.autoexportsend.SMTPSend.ParameterVerificationError",taskName);
                        break;  
                        default:
                        OperationLogs.createLog(null, LogResult.FAILURE, AUTOEXPORTSEND,
                                AUTOEXPORTSEND_MANAGE, AUTOEXPORTSEND_SMTPSEND, AUTOEXPORTSEND_SMTPSEND_FAILURE,taskName);
                } 
            } catch (IllegalArgumentException e) {//NOSONAR
                LOGGER.error("[ServiceException]: SMTPAutoSendReport checkEmailResponse is Exception.{}", e.getMessage());
                OperationLogs.createLog(null, LogResult.FAILURE, AUTOEXPORTSEND,
                        AUTOEXPORTSEND_MANAGE, AUTOEXPORTSEND_SMTPSEND, AUTOEXPORTSEND_SMTPSEND_FAILURE, taskName);
            }
            
        } else {
            LOGGER.error("[Commonerror]: SMTPAutoSendReport checkEmailResponse response is error,statusCode:{}", code); 
            OperationLogs.createLog(null, LogResult.FAILURE, AUTOEXPORTSEND,
                    AUTOEXPORTSEND_MANAGE, AUTOEXPORTSEND_SMTPSEND, AUTOEXPORTSEND_SMTPSEND_FAILURE, taskName);
        }
        return flag;
    }

    /**
     * Creates targetPath with a single mkdir, then writes a split zip named fileName in it, with
     * volumes of at most fileSize bytes. If that zip already exists it returns true without
     * rewriting, so the earlier volumes are reused. Only ZipException is caught.
     */
    private static boolean zipFile(String localPath, String targetPath, String fileName, long fileSize) {

        try {
            File tmpFile = new File(targetPath);
            if (!tmpFile.exists()) {
                if (!tmpFile.mkdir()) {
                    LOGGER.error("[Commonerror]: create file path error");
                    return false;
                }
            }
            String zipPath = targetPath + "/" + fileName;
            ZipFile zipFile = new ZipFile(zipPath);
            if (zipFile.getFile().exists()) {
                LOGGER.warn("zip file exists, no need to zip again");
                return true;
            }
            ZipParameters zipParameters = new ZipParameters();
            // Both separator kinds are converted to the platform separator, so paths written with
            // either one resolve.
            String localPathTemp = localPath.replace("\\", File.separator).replace("/", File.separator);
            File file = new File(localPathTemp);
            List<File> filesToAdd = new ArrayList<File>();
            filesToAdd.add(file);
            zipFile.createSplitZipFile(filesToAdd, zipParameters, true, fileSize);
        } catch (ZipException e) {
            LOGGER.error("[ServiceException]:  file is ZipException {}", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 发送邮件
     * 
     * @param sendReportInfo
     * @param localPath
     *            发送报表的路径
     * @param fileName
     *            发送报表的文件名
     * @param content
     *            发送报表信息的内容
     * @return boolean true:发送成功，false:发送失败
     */
    public boolean sendToSMTP(SendReportInfo sendReportInfo, String localPath, String fileName, String content,
            String taskName) {
        // Emailuser holds a numeric group id; Integer.parseInt throws NumberFormatException out of
        // this method for a non-numeric value instead of returning false.
        String emailUser = Objects.toString(sendReportInfo.getEmailuser(), "");
        if (emailUser.isEmpty()) {
            LOGGER.error("[Commonerror]: send email user is empty.");
            return false;
        }
        List<RestFile> restFiles = new ArrayList<>();
        EmailInfo emailInfo = new EmailInfo();
        List<Integer> listGroupIds = new ArrayList<Integer>(1);
        listGroupIds.add(Integer.parseInt(emailUser));
        emailInfo.setGroupIds(listGroupIds);
        LOGGER.error("[emailInfo]: emailInfo.getGroupIds() {}.", emailInfo.getGroupIds().toString());
        String subject;
        // The subject is taskName plus the text from the last hyphen up to the last ".xls": for
        // "sales-monthly.xls" with task "Daily", it is "Daily-monthly".
        if (fileName.contains("-") && fileName.contains(FILE_XSL)) {
            subject = taskName + fileName.substring(fileName.lastIndexOf("-"), fileName.lastIndexOf(FILE_XSL));
        } else if (fileName.contains("_") && fileName.contains(FILE_ZIP)) {
            String regex = "_";
            List<String> fileList = Arrays.asList(fileName.split(regex))
                    .stream().filter(s -> !s.equals(regex))
                    .map(s -> s.replaceAll("\\.xls", "")).map(s -> s.replaceAll("\\.zip", ""))
                    .collect(Collectors.toList());
            subject = String.join(regex, fileList);
        } else {
            subject = taskName;
        }
        emailInfo.setSubject(subject);
        emailInfo.setContent(content);

        boolean flag = false;

        // A missing property becomes "", which fails to parse, so both a missing and a non-numeric
        // value fall back to DEFAULT_SIZE, 10485760 bytes.
        String fileSize = Objects.toString(UnifyExportReport.getReportProperties(FILE_SPLIT_ZIP_SIZE), "");
        long maxFileSize;
        try {
            maxFileSize = Long.parseLong(fileSize);
        } catch (NumberFormatException e) {//NOSONAR
            maxFileSize = DEFAULT_SIZE;
        }
        String localPathTemp = localPath.replace("\\", File.separator).replace("/", File.separator);
        File file = new File(localPathTemp);
        // 文件超过分卷大小时需要zip分卷压缩
        long localFileSize = file.length();
        // Only strictly larger files are zipped. File.length returns 0 for a missing file, which
        // therefore takes the direct branch, where addRestFile fails and returns false.
        if (localFileSize > maxFileSize) {
            // The volumes go into a folder named after the file without its extension:
            // /data/r/report.xls gives /data/r/report holding report.zip and its volumes. Every
            // file in that folder is later attached.
            String zipFilePath = file.getParent() + "/" + fileName.substring(0, fileName.lastIndexOf('.'));
            boolean bo = zipFile(localPathTemp, zipFilePath,
                    fileName.substring(0, fileName.lastIndexOf('.')) + FILE_ZIP, maxFileSize);
            if (bo) {
                flag = addRestFiles(zipFilePath, restFiles);
            }
        } else {
            flag = addRestFile(fileName, localPathTemp, restFiles);
        }

        
        // flag is still false here when zipping or loading failed, so nothing is sent.
        if (!flag) {
            LOGGER.error("[Commonerror]: sendToSMTP addRestFiles result false.");
            return false;
        }

        // Each RestFile is sent as a separate email with the same subject and content; an empty
        // list sends nothing and returns true.
        for (RestFile restFile : restFiles) {
            
            
            List<RestFile> listFile = new ArrayList<RestFile>(1);
            listFile.add(restFile);
            emailInfo.setRestFile(listFile);
            RestfulResponse response = null;
            // Only the HTTP status decides whether to retry, so a 200 reply carrying a nonzero
            // retCode is not retried.
            for (int i = 0; i < CHECK_NUM; i++) {
                response = send(emailInfo);
                if (null != response && response.getStatus() == STATUS_200) {
                    break;
                }
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {//NOSONAR
                    LOGGER.error("Thread sleep fialed");
                    // Restoring the interrupt flag lets the caller see the interruption, since
                    // this method returns false and swallows the exception.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // The last attempt's response decides the result. Sending stops at the first failed
            // part, and parts already sent are not undone.
            boolean bo = checkEmailResponse(response, taskName);
            flag = bo;
            if (!bo) {
                break;
            }
        }
        return flag;
    }
}

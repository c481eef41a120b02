/*
 * Builds the time window for a scheduled report task, asks UnifyExportReport to export the report
 * for that window, and hands the resulting files to AutoSendThread for saving or sending.
 * exportFile is the main path: it splits a comma-separated list of report template ids, exports
 * each one, waits for the export status of basic reports, and sends group reports one file at a
 * time. It also collects all other files into one shared sender that delivers them together at the
 * end. run is a simpler single-export path. Results are integer codes: 0 for success, 1 or 2 for
 * the different failures exportFile and dealReportExport return.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.misara.app.report.groupanalysis.service.inf.IResGroupSrvService;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.service.inf.IExportReportService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class AutoExportThread implements Runnable {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(AutoExportThread.class);

    private static final Object LOCK = new Object();

    /**
     * Pause in milliseconds between export-status polls in hasStatus.
     */
    private static final int SLEEP_TIME = 2000;
    /**
     * Report property key that, when set, replaces the default WAIT_COUNT.
     */
    private static final String EXPORT_FILE_WAIT_COUNT = "EXPORT_FILE_WAIT_COUNT";

    /**
     * Day offsets used to step back one week and then forward to its last second.
     */
    private static final int SEVEN = 7;

    private static final int SEVEN1 = -7;

    private static final int ELEVEN = 11;

    /**
     * Static, so it is shared by every instance; a template id in this list takes the group-report
     * path, and any other id is treated as a basic report.
     */
    private static List<String> groupList = new ArrayList<>();

    /**
     * Highest number of status polls in hasStatus before the export is treated as failed; the
     * default is 100 unless the property overrides it.
     */
    private int WAIT_COUNT = 100;

    private ExportReportInfo exportReportInfo;

    private IExportReportService exportReportService;

    private ExportReportDownLoadService exportReportDownLoadService;

    private IResGroupSrvService resGroupSrvService;

    public AutoExportThread() {
        LOGGER.warn("[Commoninfo]: AutoExportThread init without param");
    }

    /**
     * A null exportReportInfo leaves every field null and WAIT_COUNT at 100, so exportFile and run
     * then return early. The services are only stored here, not checked.
     */
    public AutoExportThread(ExportReportInfo exportReportInfo, IExportReportService exportReportService,
                            ExportReportDownLoadService exportReportDownLoadService,
                            IResGroupSrvService resGroupSrvService) {
        if (exportReportInfo == null) {
            LOGGER.warn("[NULL], AutoExportThread init exportReportInfo is null");
            return;
        }
        this.exportReportInfo = exportReportInfo;
        this.exportReportService = exportReportService;
        this.exportReportDownLoadService = exportReportDownLoadService;
        this.resGroupSrvService = resGroupSrvService;
        // A missing property becomes an empty string and keeps the default; a non-numeric value
        // makes Integer.parseInt throw NumberFormatException out of the constructor.
        String customWaitCount = Objects.toString(UnifyExportReport.getReportProperties(EXPORT_FILE_WAIT_COUNT), "");
        if (!customWaitCount.isEmpty()) {
            WAIT_COUNT = Integer.parseInt(customWaitCount);
        }

        LOGGER.warn("AutoExportThread WAIT_COUNT is {}", WAIT_COUNT);
    }

    /**
     * 导出
     *
     * @throws ServiceException
     * @throws IOException
     */
    private Map<String, String> exportReport(ExportReportInfo exportReportInfo)
            throws ServiceException, IOException {
        // Returns null when the period cannot give a window; otherwise the result is whatever map
        // UnifyExportReport produces from the window bounds.
        Map<String, Long> queryTime = generateQueryTime(exportReportInfo);
        if (null == queryTime) {
            LOGGER.warn("[NULL], AutoExportThread exportReport queryTime is null");
            return null;
        }
        // Both keys are always filled together by generateQueryTime, so these checks only guard
        // against a null map entry.
        Long startTime = queryTime.get("startTime");
        Long endTime = queryTime.get("endTime");
        LOGGER.warn("[Commoninfo]: startTime = {}", startTime);
        LOGGER.warn("[Commoninfo]: endTime = {}", endTime);

        if (null == startTime) {
            LOGGER.warn("[NULL], AutoExportThread exportReport queryTime startTime is null");
            return null;
        }
        if (endTime == null) {
            LOGGER.warn("[NULL], AutoExportThread exportReport queryTime endTime is null");
            return null;
        }

        // A new UnifyExportReport is built for each call, so it keeps no state between template
        // ids.
        UnifyExportReport unifyExportReport = new UnifyExportReport(exportReportService, resGroupSrvService);
        return unifyExportReport.exportReport(exportReportInfo, startTime, endTime);
    }

    /**
     * Converts the task's period code ("h", "d", "w" or "m") into the closed window of the
     * previous hour, day, week or month before the export time. It uses the JVM default time zone.
     * Unknown, null or empty codes return null.
     */
    private Map<String, Long> generateQueryTime(ExportReportInfo exportReport) {
        if (exportReport == null) {
            LOGGER.warn("[NULL], AutoExportThread genearateQueryTime exportReportInfo is null");
            return null;
        }
        String period = exportReport.getPeriod();
        if (null == period) {
            LOGGER.warn("[NULL], AutoExportThread period is null");
            return null;
        }
        if ("".equals(period)) {
            LOGGER.warn("[NULL], AutoExportThread period is empty");
            return null;
        }
        long startTime = 0L;
        long endTime = 0L;

        // Milliseconds are zeroed first so every bound is a whole second; the later set(year,
        // month, ...) calls leave that field as it is.
        Date date = new Date(exportReport.getExportTime());
        Calendar calendar = Calendar.getInstance(Locale.ROOT);
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);

        switch (period) {
            case "h":
                // h,上个小时,比如现在是2点59分，则查找1点00分0秒 到 1点59分59秒
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // Example: an export time of 14:37:12.345 gives a start of 13:00:00.000, then one
                // hour forward and one second back gives an end of 13:59:59.000.
                calendar.add(Calendar.HOUR, -1);
                startTime = calendar.getTimeInMillis();

                // The end is one second before the next period starts, so consecutive windows do
                // not overlap.
                calendar.add(Calendar.HOUR, 1);
                calendar.add(Calendar.SECOND, -1);
                endTime = calendar.getTimeInMillis();
                break;
            case "d":
                // d,昨天,比如现在是16号0点30分，则查找15号 00:00:00 到15号23:59:59
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.DATE, -1);
                startTime = calendar.getTimeInMillis();

                calendar.add(Calendar.DATE, 1);
                calendar.add(Calendar.SECOND, -1);
                endTime = calendar.getTimeInMillis();

                break;
            case "w":
                // w,上周
                if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                // From the Monday at 00:00:00 of that week, the window runs seven days back to
                // that Monday's predecessor and ends on the Sunday at 23:59:59 just before it.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.DATE, SEVEN1);
                startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.DATE, SEVEN);
                calendar.add(Calendar.SECOND, -1);
                endTime = calendar.getTimeInMillis();

                break;
            case "m":
                // m,上个月,比如现在是5月，则查找4月1号00:00:00～4月的最后一秒23:59:59
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // January is handled apart so the year rolls back. For example, an export in
                // January gives 1 December 00:00:00 of the previous year to 31 December 23:59:59.
                if (month == Calendar.JANUARY) {
                    calendar.set(year - 1, Calendar.DECEMBER, 1, 0, 0, 0);
                    startTime = calendar.getTimeInMillis();
                    calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
                    calendar.add(Calendar.SECOND, -1);
                    endTime = calendar.getTimeInMillis();
                } else {
                    // Example for May: the window starts on 1 April 00:00:00, then 1 May 00:00:00
                    // minus one second gives an end of 30 April 23:59:59.
                    calendar.set(year, month - 1, 1, 0, 0, 0);
                    startTime = calendar.getTimeInMillis();
                    calendar.set(year, month, 1, 0, 0, 0);
                    calendar.add(Calendar.SECOND, -1);
                    endTime = calendar.getTimeInMillis();
                }
                break;
            default:
                LOGGER.warn("[Commoninfo]: AutoExportThread generateQueryTime period is unKnown");
                return null;
        }
        Map<String, Long> queryTime = new HashMap<>();
        queryTime.put("startTime", startTime);
        queryTime.put("endTime", endTime);
        return queryTime;
    }

    /**
     * 执行单个报表生成和发送
     *
     * @return 执行结果码
     */
    public int exportFile() {
        // Returns 1 when there is no task info or no template id and 2 when no send settings are
        // found; otherwise the code comes from dealReportExport.
        if (null == exportReportInfo) {
            LOGGER.warn("[NULL], AutoExportThread run exportReportInfo is null");
            return 1;
        }
        String reportFrameworkId = exportReportInfo.getReportFrameworkId();
        if (reportFrameworkId == null || reportFrameworkId.isEmpty()) {
            LOGGER.warn("[NULL], UnifyExportReport reportFrameworkIds is null");
            return 1;
        }

        // Send settings are looked up by task id; only the first entry of the list is used later,
        // so that list must not be empty.
        QueryTaskInfo queryTaskInfo = new QueryTaskInfo();
        List<SendReportInfo> sendReportInfos =
                queryTaskInfo.querySendReportInfoById(exportReportInfo.getTaskId());
        if (sendReportInfos == null) {
            LOGGER.warn("[NULL], AutoExportThread sendReportInfo is null");
            return 2;
        }
        return dealReportExport(reportFrameworkId, sendReportInfos);
    }

    /**
     * Each step that fails returns at once with its code. The shared sender is used only when the
     * first template is not a group report, and in that case it sends everything it collected
     * once, after the loop ends.
     */
    private int dealReportExport(String reportFrameworkId, List<SendReportInfo> sendReportInfos) {
        int index = 0;
        boolean allSuccess = true;
        try {
            AutoSendThread commonAutoSendThread = constructAutoSend();
            boolean isBasicReportFlag = true;
            String destFileName = "";
            // Example: "A,B" exports A and then B, each with its own window lookup and file
            // checks.
            String[] reportFrameworkIds = reportFrameworkId.split(",");
            for (String reportTemplateId : reportFrameworkIds) {
                // 分组分析报表只有一个(目前只考虑分组分析报表)
                if (index == 0 && isGroupReport(reportTemplateId)) {
                    index++;
                    isBasicReportFlag = false;
                }
                // exportReport reads the template id from the shared info object, so it is
                // narrowed to one id for this export.
                exportReportInfo.setReportFrameworkId(reportTemplateId);
                Map<String, String> exportReportFile = exportReport(exportReportInfo);
                // The full comma-separated list is restored at once, so later steps and callers of
                // getExportReportInfo see the original value.
                exportReportInfo.setReportFrameworkId(reportFrameworkId);

                // A non-null code from the check, 1 or 2, ends the whole task with that code.
                Integer checkExport = checkExportFile(exportReportFile);
                if (checkExport != null) {
                    return checkExport;
                }
                String srcFileName = exportReportFile.get("srcfileName");
                String dstFileName = exportReportFile.get("dstfileName");
                // Source and destination names are parsed into arrays that must pair up by index.
                String[] srcFileNames = getSrcFileName(srcFileName);
                String[] dstFileNames = getDstFileName(srcFileName, dstFileName);
                // A non-null result ends the task: 0 when either list is empty and 2 when the
                // sizes differ.
                Integer fileNameCheck = checkFileName(srcFileNames, dstFileNames);
                if (fileNameCheck != null) {
                    return fileNameCheck;
                }
                String filePath = exportReportFile.get("filePath");
                for (int i = 0; i < srcFileNames.length; i++) {
                    // 循环发送每个文件
                    if (hasStatus(exportReportFile, srcFileName)) {
                        return 2;
                    }
                    String filePathName = filePath + File.separator + srcFileNames[i];

                    // A sender is made for each file, using the first send setting and the
                    // destination name at the same index.
                    AutoSendThread autoSendThread = new AutoSendThread(sendReportInfos.get(0), filePathName,
                            dstFileNames[i]);
                    // The group check here uses the full comma-separated id list, not the current
                    // template id.
                    dealGroupReport(reportFrameworkId, filePathName, autoSendThread);
                    // Files of a non-group template are saved into the shared sender; a save
                    // failure ends the task with 2.
                    if (dealNotGroupReport(sendReportInfos, commonAutoSendThread, reportTemplateId, filePathName)) {
                        return 2;
                    }
                    // For a group template the file is sent at once, and a failed send clears
                    // allSuccess without stopping the loop.
                    allSuccess = sendReportReslut(allSuccess, reportTemplateId, autoSendThread);
                }
                // Overwritten on every template, so the shared send uses the value from the last
                // template.
                destFileName = getDestFileName(reportFrameworkIds, exportReportFile, dstFileName);
            }

            // Exceptions caught below are logged and make the result a failure.
            allSuccess = reportSendResult(allSuccess, commonAutoSendThread, isBasicReportFlag, destFileName);
        } catch (ServiceException | IOException | InterruptedException e) {
            LOGGER.error("[ServiceException]: AutoExportThread run failed , beacuse ", e);
            // The interrupt flag is set again so code above this thread can still see that it was
            // interrupted.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            allSuccess = false;
        }

        // Any failed send or caught exception gives 2; otherwise the result is 0.
        return allSuccess ? 0 : 2;
    }

    /**
     * With one template the export's destination name is used directly; with several, the name
     * comes from the "destFileNameExceptTableName" entry of the last export map.
     */
    private String getDestFileName(String[] reportFrameworkIds, Map<String, String> exportReportFile,
            String dstFileName) {
        String destFileName = (reportFrameworkIds.length == 1) ? dstFileName : exportReportFile.get(
                "destFileNameExceptTableName");
        LOGGER.warn("destFileName is {}", destFileName);
        return destFileName;
    }

    /**
     * Sends only for group templates; for other templates allSuccess is returned unchanged.
     */
    private boolean sendReportReslut(boolean allSuccess, String reportTemplateId, AutoSendThread autoSendThread) {
        if (isGroupReport(reportTemplateId)) {
            if (!autoSendThread.sendReport()) {
                LOGGER.warn("[Commonerror]: AutoExportThread sendReport failed");
                allSuccess = false;
            }
        }
        return allSuccess;
    }

    /**
     * Gives the shared sender the final file name and sends everything it collected once; a
     * group-first task skips this step.
     */
    private boolean reportSendResult(boolean allSuccess, AutoSendThread commonAutoSendThread, boolean isBasicReportFlag,
            String destFileName) {
        if (isBasicReportFlag) {
            LOGGER.warn("is Basic Report");
            commonAutoSendThread.setFileName(destFileName);
            if (!commonAutoSendThread.sendCommonReport()) {
                LOGGER.warn("[Commonerror]: common report AutoExportThread sendReport failed");
                allSuccess = false;
            }
        }
        return allSuccess;
    }

    /**
     * Returns true only when saving a basic-report file fails. The send setting and zip flag are
     * set again on each call, before each save.
     */
    private boolean dealNotGroupReport(List<SendReportInfo> sendReportInfos, AutoSendThread commonAutoSendThread,
            String reportTemplateId, String filePathName) throws IOException {
        if (!isGroupReport(reportTemplateId)) {
            commonAutoSendThread.setSendReportInfo(sendReportInfos.get(0));
            commonAutoSendThread.setIfNeedZip(exportReportInfo.isNeedZip());
            if (!commonAutoSendThread.saveReport(filePathName)) {
                LOGGER.warn("[Commonerror]: common report AutoExportThread saveReport failed");
                return true;
            }
        }
        LOGGER.warn("dealNotGroupReport end");
        return false;
    }

    /**
     * Only group tasks that send by sftp get a copy saved under the hourly temp path; the return
     * value of that save is not used.
     */
    private void dealGroupReport(String reportFrameworkId, String filePathName, AutoSendThread autoSendThread) {
        if (isGroupReport(reportFrameworkId)) {
            if ("sftp".equals(autoSendThread.getSendReportInfo().getSendmethod())) {
                // 只有sftp分组需要打包
                LOGGER.warn("begain to deal group report");
                String tempFilePath =AutoSendThread.getHourTempFilePath();
                autoSendThread.saveReport(filePathName, tempFilePath);
            }
        }
    }

    /**
     * Polls only when the export map marks the report as basic; for any other report it returns
     * false at once. Polling goes on while the status is 0 and stops on any other value. The
     * result is true only when the last status is -1.
     */
    private boolean hasStatus(Map<String, String> exportReportFile, String srcFileName)
            throws InterruptedException {
        String basicReportFlag = exportReportFile.get("isBasicReport");
        int status = 0;
        boolean bo = true;
        // 用于计数等待
        int count = 0;
        LOGGER.warn("current wait count is {}", WAIT_COUNT);
        // Example: with WAIT_COUNT 100 and a status that stays 0, poll 101 forces -1, giving 101
        // polls and about 202 seconds of sleep.
        while (bo && "true".equals(basicReportFlag)) {
            count++;
            status = exportReportDownLoadService.getFileStatus(srcFileName);
            // Past the limit, the status is forced to -1 so the loop stops and the caller treats
            // it as a failure.
            if (count > WAIT_COUNT) {
                LOGGER.warn("get status failed because the count is max");
                status = -1;
            }
            if (status != 0) {
                LOGGER.warn("get export task is failed");
                bo = false;
            }
            // The sleep also runs after the last poll, so each wait lasts at least one SLEEP_TIME.
            Thread.sleep(SLEEP_TIME);
        }
        // A nonzero status other than -1 ends the wait without failing.
        if (status == -1) {
            LOGGER.error("[Commonerror]: get export file is error");
            return true;
        }
        LOGGER.warn("get export task status is end");
        return false;
    }

    /**
     * A null result means the names are usable.
     */
    private Integer checkFileName(String[] srcFileNames, String[] dstFileNames) {
        if (CollectionUtils.sizeIsEmpty(srcFileNames) || CollectionUtils.sizeIsEmpty(dstFileNames)) {
            LOGGER.error("srcFileNames or dstFileNames is empty");
            // This 0 becomes dealReportExport's return value, so the task ends with the success
            // code without sending anything.
            return 0;
        }

        if (srcFileNames.length != dstFileNames.length) {
            LOGGER.error("number of src files not equals to number of dst files, cannot send");
            return 2;
        }

        LOGGER.warn("srcFileNames is {}", Arrays.toString(srcFileNames));
        LOGGER.warn("dstFileNames is {}", Arrays.toString(dstFileNames));
        return null;
    }

    /**
     * Whether the destination is parsed as a JSON array depends on the source name's brackets, not
     * its own, so the two values must use the same form.
     */
    private String[] getDstFileName(String srcFileName, String dstFileName) {
        String[] dstFileNames;
        // Example: a source of ["a.csv","b.csv"] with a destination of ["x.csv","y.csv"] gives two
        // pairs; a plain name gives a one-element array.
        if (srcFileName.startsWith("[") && srcFileName.endsWith("]")) {
            dstFileNames = (String[]) JsonUtil.fromJson(dstFileName, String[].class);
        } else {
            dstFileNames = new String[1];
            dstFileNames[0] = dstFileName;
        }
        return dstFileNames;
    }

    private String[] getSrcFileName(String srcFileName) {
        String[] srcFileNames;
        if (srcFileName.startsWith("[") && srcFileName.endsWith("]")) {
            srcFileNames = (String[]) JsonUtil.fromJson(srcFileName, String[].class);
        } else {
            srcFileNames = new String[1];
            srcFileNames[0] = srcFileName;
        }
        return srcFileNames;
    }

    /**
     * Returns 1 when the export map, the file path or the source name is missing or empty, 2 when
     * only the destination name is, and null when all are present.
     */
    private Integer checkExportFile(Map<String, String> exportReportFile) {
        if (null == exportReportFile) {
            LOGGER.warn("[NULL], AutoExportThread run exportReportFile is null");
            return 1;
        }
        String filePath = exportReportFile.get("filePath");
        if (filePath == null || "".equals(filePath)) {
            LOGGER.warn("AutoExportThread filePath is null or empty");
            return 1;
        }
        String srcFileName = exportReportFile.get("srcfileName");
        if (srcFileName == null || "".equals(srcFileName)) {
            LOGGER.warn("[NULL], AutoExportThread srcFileName is null or empty");
            return 1;
        }
        String dstFileName = exportReportFile.get("dstfileName");
        if (dstFileName == null || "".equals(dstFileName)) {
            LOGGER.warn("[NULL], AutoExportThread dstFileName is null or empty");
            return 2;
        }
        LOGGER.warn("checkExportFile end");
        return null;
    }

    /**
     * Builds the one shared sender that collects basic-report files for the whole task.
     */
    private AutoSendThread constructAutoSend() {
        // The current time in milliseconds is added so that runs of the same task get different
        // folders, for example "42_daily_" followed by that number.
        String taskDir = exportReportInfo.getTaskId() + "_" + exportReportInfo.getTaskName() + "_"
                + System.currentTimeMillis();
        AutoSendThread commonAutoSendThread = new AutoSendThread();
        String taskName = exportReportInfo.getTaskName();
        LOGGER.warn("taskDir is {}", taskDir);
        LOGGER.warn("taskName is {}", taskName);
        commonAutoSendThread.setTaskDir(taskDir);
        commonAutoSendThread.setTaskName(taskName);
        return commonAutoSendThread;
    }

    /**
     * The Runnable path exports once with the framework id exactly as stored, without splitting,
     * name checks or status polling. It sends a single file built from the export map with the
     * first send setting. Failures are only logged, because run cannot return a code.
     */
    @Override
    public void run() {
        if (null == exportReportInfo) {
            LOGGER.warn("[NULL], AutoExportThread run exportReportInfo is null");
            return;
        }
        try {
            // A null map here covers an unknown period or a null export result.
            Map<String, String> exportReportFile = exportReport(exportReportInfo);
            if (exportReportFile == null) {
                LOGGER.warn("[NULL], AutoExportThread run exportReportFile is null");
                return;
            }
            QueryTaskInfo queryTaskInfo = new QueryTaskInfo();
            List<SendReportInfo> sendReportInfos =
                    queryTaskInfo.querySendReportInfoById(exportReportInfo.getTaskId());
            if (sendReportInfos == null) {
                LOGGER.warn("[NULL], AutoExportThread sendReportInfo is null");
                return;
            }
            // 取出导出结果中的文件路径和文件名
            String filePath = exportReportFile.get("filePath");
            if (null == filePath) {
                LOGGER.warn("[NULL], AutoExportThread filePath is null");
                return;
            }
            String srcFileName = exportReportFile.get("srcfileName");
            if (null == srcFileName) {
                LOGGER.warn("[NULL], AutoExportThread srcFileName is null");
                return;
            }
            String dstFileName = exportReportFile.get("dstfileName");
            if (null == dstFileName) {
                LOGGER.warn("[NULL], AutoExportThread dstFileName is null");
                return;
            }

            String filePathName = filePath + File.separator + srcFileName;
            // Unlike exportFile, the source name is joined to the path as is, even if it holds a
            // JSON array.
            AutoSendThread autoSendThread = new AutoSendThread(sendReportInfos.get(0), filePathName,
                    dstFileName);
            if (!autoSendThread.sendReport()) {
                LOGGER.warn("[Commoninfo]: AutoExportThread sendReport failed");
            }
        } catch (ServiceException | IOException e) {
            LOGGER.error("[ServiceException]: AutoExportThread run failed , beacuse {}", e.getMessage());
        }
    }

    /**
     * Plain list membership: a template id matches only when it equals an entry exactly.
     */
    private boolean isGroupReport(String reportId) {
        return groupList.contains(reportId);
    }

    public ExportReportInfo getExportReportInfo() {
        return exportReportInfo;
    }

    /**
     * Replacing the info does not read EXPORT_FILE_WAIT_COUNT again or set the services, so an
     * instance made with the no-argument constructor keeps null services.
     */
    public void setExportReportInfo(ExportReportInfo exportReportInfo) {
        this.exportReportInfo = exportReportInfo;
    }
}

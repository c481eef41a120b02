/*
 * Runs scheduled report exports for one period. A timer fires every minute. Each run loads the
 * period's tasks and retires those past their end time or still inside a configured delay. It then
 * queues the tasks due now and exports only the task at the head of the queue. The queue, a
 * per-task attempt count in continueTime and lastHandlerTask persist between runs. A task is
 * dropped with state 3 once it reaches 30 attempts, and on success its next export time is
 * advanced by one calendar period and saved. A second minutely timer deletes old files from two
 * temp directories.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.reportframeworkservice.config.ScheduledExportConfigFactory;
import com.huawei.clouddragon.reportframeworkservice.dto.ScheduledExportConfig;
import com.huawei.clouddragon.reportframeworkservice.dto.ScheduledTask;
import com.huawei.clouddragon.reportframeworkservice.dto.ScheduledTaskDelayConfig;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.groupanalysis.service.inf.IResGroupSrvService;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.service.inf.IExportReportService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Holds the queue state for one period; both timers started from an instance share its fields.
 */
public class ReportTaskTimer {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportTaskTimer.class);

    /**
     * Receives the per-task warnings when a due task arrives with a non-zero state.
     */
    private static final MisaRaLogger QUANTITY_LOGGER = MisaRaLoggerFactory.getQuantityLogger();

    /**
     * Attempt limit: overTimeHandler retires a queued task once its count is at least this value,
     * persisting state 3.
     */
    private static final Integer OVERTIME = 30;

    /**
     * Interval in seconds between export runs.
     */
    private static final int SECOND = 60;

    private static final int ONE = 1;

    /**
     * Negative step that moves a Monday back to Sunday in the weekly calculation.
     */
    private static final int ONE1 = -1;

    private static final int TWO = 2;

    private static final int SEVEN = 7;

    /**
     * Turns the expiry setting from seconds into milliseconds during temp file cleanup.
     */
    private static final int NUMBER1000 = 1000;

    /**
     * Together with SECOND_TO_MS this turns a delay in minutes into milliseconds: 15 gives 15 * 60
     * * 1000 = 900000.
     */
    private static final int MIN_TO_SECOND = 60;

    private static final int SECOND_TO_MS = 1000;

    /**
     * Compared with the configured weekly start day, and returned when the configuration call
     * throws.
     */
    private static final String MONDAY = "Monday";

    private static final String SUNDAY = "Sunday";

    private static final String EXPIRE_TIME = "EXPIRE_TIME";

    /**
     * Default temp file age limit in seconds: 2592000 / 86400 = 30 days.
     */
    private static final Long DEFAULT_EXPIRE_TIME = 2592000L;

    /**
     * Reads and writes task records; every state change made here is saved through it as JSON.
     */
    private final QueryTaskInfo queryTaskInfo = new QueryTaskInfo();

    /**
     * Tasks awaiting export, each task id at most once because setExportQueue skips ids already
     * present; the head is exported next.
     */
    private final List<ExportReportInfo> exportQueue = new LinkedList<>();

    /**
     * Task id to the number of export attempts made while queued. A count outlives removal from
     * the queue after a failed export, so a task that is queued again keeps counting.
     */
    private final Map<Long, Integer> continueTime = new HashMap<>();

    private final IExportReportService exportReportService;
    private final ExportReportDownLoadService exportReportDownLoadService;
    private final IResGroupSrvService resGroupSrvService;

    /**
     * Id of the task exported in the previous run; overTimeHandler uses it to move a head that was
     * not removed to the tail.
     */
    private Long lastHandlerTask;

    /**
     * 周期，月，周，天，小时
     */
    private final String supportPeriod;

    public ReportTaskTimer(String supportPeriod, IExportReportService exportReportService,
        ExportReportDownLoadService exportReportDownLoadService, IResGroupSrvService resGroupSrvService) {
        this.supportPeriod = supportPeriod;
        this.exportReportService = exportReportService;
        this.exportReportDownLoadService = exportReportDownLoadService;
        this.resGroupSrvService = resGroupSrvService;
    }

    /**
     * Starts a one-thread executor that runs at once and then every SECOND seconds; with one
     * thread, its runs never overlap on the queue and counts.
     */
    public void exportReportTaskTimer() {
        ScheduledExecutorService s = Executors.newScheduledThreadPool(1);
        s.scheduleAtFixedRate(new ExportSendMethod(exportReportService, exportReportDownLoadService, resGroupSrvService),
                0,
            SECOND, TimeUnit.SECONDS);
    }

    /**
     * Removes due tasks in state 3 or 4 from the list. For any task with a non-zero state that
     * already has a count, it also clears the count and takes the task out of the queue. Tasks in
     * other non-zero states stay in the list.
     */
    private void checkValidTask(List<ExportReportInfo> exportReportInfos) {
        if (null == exportReportInfos) {
            LOGGER.warn("[NULL], ReportTaskTimer setExportQueue exportReportInfos is null");
            return;
        }
        if (exportReportInfos.isEmpty()) {
            LOGGER.warn("[NULL], ReportTaskTimer setExportQueue exportReportInfos is empty");
            return;
        }
        Iterator<ExportReportInfo> it = exportReportInfos.iterator();
        while (it.hasNext()) {
            ExportReportInfo exportReportInfo = it.next();
            if (exportReportInfo.getState() != 0) {
                QUANTITY_LOGGER.warn("[foreachinfo]:{} have some problem beacuse {}", exportReportInfo.getTaskId(), exportReportInfo.getState());
                if (4 == exportReportInfo.getState()
                    || 3 == exportReportInfo.getState()) {
                    it.remove();
                }
                // Only tasks that have a count were queued by setExportQueue, so the queue is
                // scanned only for them; the scan stops at the first match because ids are unique
                // in the queue.
                if (continueTime.containsKey(exportReportInfo.getTaskId())) {
                    continueTime.remove(exportReportInfo.getTaskId());
                    // 从exportQueue中删除
                    Iterator<ExportReportInfo> queueIt = exportQueue.iterator();
                    while (queueIt.hasNext()) {
                        if (queueIt.next().getTaskId() == exportReportInfo.getTaskId()) {
                            queueIt.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends due tasks whose id is not yet queued, in list order, and starts a count at 0 only
     * when none exists, so a count kept from earlier failures continues. Example: queue [5] and
     * list [5, 7] give queue [5, 7], with 7 counted from 0.
     */
    private void setExportQueue(List<ExportReportInfo> exportReportInfos) {
        if (null == exportReportInfos) {
            LOGGER.warn("[NULL], ReportTaskTimer setExportQueue exportReportInfos is null");
            return;
        }
        if (exportReportInfos.isEmpty()) {
            LOGGER.warn("[NULL], ReportTaskTimer setExportQueue exportReportInfos is empty");
            return;
        }

        Iterator<ExportReportInfo> it = exportReportInfos.iterator();

        ExportReportInfo exportReportInfo;
        while (it.hasNext()) {
            exportReportInfo = it.next();
            boolean repeatInfoFlag = false;
            Iterator<ExportReportInfo> it1 = exportQueue.iterator();
            while (it1.hasNext()) {
                ExportReportInfo exportReportInfo1 = it1.next();
                if (exportReportInfo1.getTaskId() == exportReportInfo.getTaskId()) {
                    repeatInfoFlag = true;
                    break;
                }
            }
            if (!repeatInfoFlag) {
                exportQueue.add(exportReportInfo);
                if (!continueTime.containsKey(exportReportInfo.getTaskId())) {
                    continueTime.put(exportReportInfo.getTaskId(), 0);
                }
            }
        }

    }

    /**
     * Asks the system config REST service for the weekly aggregation start day and returns the
     * first entry's value. A null or empty result returns null, which makes calExportTime skip the
     * day alignment; a ServiceException returns MONDAY.
     */
    private String weeklyStartDay() {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("fun", "Weekly_Aggregation");
        restfulParametes.put("name", "Weekly_Mapped_Aggregation_Day");
        String value = null;
        try {
            RestfulResponse restfulResponse =
                new RestAdapter(RestfulBackendProxy.getRestful())
                    .get("/rest/misara/svc-sysconfig/v1/paraconfig", restfulParametes);
            String responseContent = restfulResponse.getResponseContent();
            // 将字符串转换为对象列表
            List<SysCfgPara> sysCfgParas = JsonUtil.jsonToList(responseContent, SysCfgPara.class);
            if (null != sysCfgParas && !sysCfgParas.isEmpty()) {
                value = sysCfgParas.get(0).getValue();
            }
            LOGGER.warn("[Commoninfo]: current weekly start day is {}", value);
            return value;
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: autoexportthread get weekly start day failed {}", e.getMessage());
        }
        return MONDAY;
    }

    /**
     * Advances exportTime by one period in UTC. Null input or an unknown period returns null,
     * which the run treats as a failed update and leaves the task at the head of the queue.
     */
    private Long calExportTime(String period, Long exportTime) {
        if (null == period) {
            LOGGER.warn("[NULL], {} calExportTime period is null", supportPeriod);
            return null;
        }
        if (null == exportTime) {
            LOGGER.warn("[NULL], {} calExportTime exportTime is null", supportPeriod);
            return null;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(exportTime);
        switch (period) {
            case "m":
                // Adding one calendar month moves the export time to the same day next month.
                // Jan 15 gives Feb 15. From Jan 31 the result is the last day of February.
                calendar.add(Calendar.MONTH, ONE);
                break;

            case "w":
                String weeklyStartOfDay = weeklyStartDay();
                // Aligns a time that falls one day off the week start before adding seven days.
                // With a Monday start a Sunday moves forward one day; with a Sunday start a Monday
                // moves back one. Example: Monday start and Sunday the 7th give Monday the 8th,
                // then Monday the 15th.
                int curWeeklyOfDay = calendar.get(Calendar.DAY_OF_WEEK);
                if (MONDAY.equals(weeklyStartOfDay)) {
                    if (curWeeklyOfDay == Calendar.SUNDAY) {
                        calendar.add(Calendar.DAY_OF_WEEK, ONE);
                    }
                } else if (SUNDAY.equals(weeklyStartOfDay)) {
                    if (curWeeklyOfDay == Calendar.MONDAY) {
                        calendar.add(Calendar.DAY_OF_WEEK, ONE1);
                    }
                }
                calendar.add(Calendar.DATE, SEVEN);
                break;

            case "d":
                calendar.add(Calendar.DATE, ONE);
                break;

            case "h":
                calendar.add(Calendar.HOUR_OF_DAY, ONE);
                break;

            default:
                LOGGER.warn("[Commoninfo]: {} AutoExportThread calExportTime period is unKnown", supportPeriod);
                return null;
        }
        LOGGER.warn("[Commoninfo]: {} new export Time {}", supportPeriod, calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }

    // 任务生命周期处理
    private void lifeTimeHandler(List<ExportReportInfo> exportReportInfos) {
        if (null == exportReportInfos) {
            LOGGER.warn("[NULL], {} ReportTaskTimer lifeTimeHandler exportReportInfos is null", supportPeriod);
            return;
        }
        if (exportReportInfos.isEmpty()) {
            LOGGER.warn("[NULL], {} ReportTaskTimer lifeTimeHandler exportReportInfos is empty", supportPeriod);
            return;
        }
        Iterator<ExportReportInfo> it = exportReportInfos.iterator();
        while (it.hasNext()) {
            lifeTimeCheck(it);
        }
    }

    /**
     * Handles only tasks in state 0. It saves state 4 and removes the task when its end time has
     * passed or is earlier than its next export time. While a configured delay after exportTime
     * has not yet elapsed, it removes the task from this list only, with no state change.
     */
    private void lifeTimeCheck(Iterator<ExportReportInfo> it) {
        ExportReportInfo exportReportInfo = it.next();
        if (null == exportReportInfo) {
            LOGGER.warn("[NULL], {} ReportTaskTimer lifeTimeHandler exportReportInfo is null", supportPeriod);
            return;
        }

        if (exportReportInfo.getState() != 0) {
            LOGGER.warn("[Commoninfo]: {} ReportTaskTimer lifeTimeHandler exportReportInfo state is not: run",
                supportPeriod);
            return;
        }

        Long exportTime = exportReportInfo.getExportTime();
        LOGGER.warn("[Commoninfo]: exportTime is {}", exportTime);

        Long endTime = exportReportInfo.getEndTime();
        LOGGER.warn("[Commoninfo]: endTime is {}", endTime);

        Date now = new Date();
        if (endTime < now.getTime()) {
            exportReportInfo.setState(4);
            queryTaskInfo.updateExportReportTask(JsonUtil.toJson(exportReportInfo));
            LOGGER.warn("[Commoninfo]: {} {} export failed beacuse endTime less than curTime", supportPeriod,
                exportReportInfo.getTaskId());
            it.remove();
            return;
        }

        if (endTime.compareTo(exportTime) < 0) {
            // 结束时间早于下次导出时间，任务失效
            exportReportInfo.setState(4);
            queryTaskInfo.updateExportReportTask(JsonUtil.toJson(exportReportInfo));
            LOGGER.warn("[Commoninfo]: {} {} export failed beacuse endTime less than exportTime", supportPeriod,
                exportReportInfo.getTaskId());
            it.remove();
            return;
        }

        long delayTime = getDelayTime(exportReportInfo.getReportFrameworkId(), exportReportInfo.getPeriod());
        if (delayTime == 0) {
            LOGGER.warn("[Commoninfo]: {} {} no need to delay", exportReportInfo.getPeriod(),
                exportReportInfo.getTaskId());
            return;
        }

        // Example: exportTime 10:00 with a 15 minute delay gives 10:15; at 10:05 the task is
        // skipped for this run, and from 10:15 on it stays in the list.
        long delayExportTime = exportTime + delayTime;
        if (delayExportTime > now.getTime()) {
            LOGGER.error("{} {} export failed, delay export, delay time: {} ms, delay to: {}"
                , exportReportInfo.getPeriod(), exportReportInfo.getTaskId(), delayTime, new Date(delayExportTime));
            it.remove();
        }
    }

    /**
     * Rotates and prunes the queue so the head that run exports is counted and within the attempt
     * limit.
     */
    private void overTimeHandler() {
        LOGGER.warn("[Commoninfo]: {} lastHandlerTask {}", supportPeriod, lastHandlerTask);
        // 上次处理的任务仍在队首时，移到队尾
        if (exportQueue.isEmpty()) {
            // 如果为空 直接无需超时处理
        } else {
            Long curTaskId = exportQueue.get(0).getTaskId();
            // The head was exported last run but not removed, as when calExportTime returned null;
            // moving it to the tail lets the others run. Example: [a, b] with lastHandlerTask a
            // gives [b, a].
            if (curTaskId.equals(lastHandlerTask)) {
                ExportReportInfo exportReportInfo = exportQueue.get(0);
                exportQueue.add(exportReportInfo);
                exportQueue.remove(0);
            }
        }

        // 执行次数达到上限的任务移出队列
        Iterator<ExportReportInfo> it = exportQueue.iterator();
        while (it.hasNext()) {
            ExportReportInfo exportReportInfo = it.next();
            // A null entry or id 0 ends the scan, so the entries after it go unchecked in this
            // run.
            if (null == exportReportInfo) {
                LOGGER.warn("[NULL], {} ReportTaskTimer overTimeHandler exportReportInfo is null", supportPeriod);
                return;
            }
            long taskId = exportReportInfo.getTaskId();
            if (taskId == 0) {
                LOGGER.warn("[Commoninfo]: {} ReportTaskTimer overTimeHandler exportReportInfo is null", supportPeriod);
                return;
            }

            Integer value = continueTime.get(taskId);
            // A queued task without a count leaves the queue with state 1 saved, so each remaining
            // checked entry has a count for the increment in run.
            if (null == value) {
                LOGGER.warn("[NULL], {} continueTime is deference with exportqueue", supportPeriod);
                it.remove();
                exportReportInfo.setState(1);
                queryTaskInfo.updateExportReportTask(JsonUtil.toJson(exportReportInfo));
                continue;
            }
            // Example: a task with 30 recorded attempts is removed, its count cleared and state 3
            // saved.
            if (value.compareTo(OVERTIME) >= 0) {
                it.remove();

                continueTime.remove(taskId);
                exportReportInfo.setState(3);
                queryTaskInfo.updateExportReportTask(JsonUtil.toJson(exportReportInfo));
            }
        }
    }

    /**
     * Reads EXPIRE_TIME in seconds and falls back to the default when it is empty or does not
     * parse. A missing property becomes the text "null" through Objects.toString, which fails to
     * parse, logs an error and also ends at the default. It then starts a one-thread cleaner that
     * runs now and every minute.
     */
    public void cleanTempFileTimer() {
        String expireTimeTemp = Objects.toString(UnifyExportReport.getReportProperties(EXPIRE_TIME));
        long expireTime = DEFAULT_EXPIRE_TIME;
        if (expireTimeTemp != null && !expireTimeTemp.isEmpty()) {
            try {
                expireTime = Long.parseLong(expireTimeTemp);
            } catch (NumberFormatException e) {
                LOGGER.error("ReportCfg property [EXPIRE_TIME] format error");
                expireTime = DEFAULT_EXPIRE_TIME;
            }
        }

        ScheduledExecutorService s = Executors.newScheduledThreadPool(1);
        // 定时器,每分钟执行一次
        s.scheduleAtFixedRate(new CleanTempFileMethod(expireTime), 0, 1, TimeUnit.MINUTES);
    }

    /**
     * 执行周期性导出任务
     *
     */
    class ExportSendMethod implements Runnable {
        private final IExportReportService exportReportService;
        private final ExportReportDownLoadService exportReportDownLoadService;
        private final IResGroupSrvService resGroupSrvService;

        ExportSendMethod(IExportReportService exportReportService,
            ExportReportDownLoadService exportReportDownLoadService, IResGroupSrvService resGroupSrvService) {
            this.exportReportService = exportReportService;
            this.exportReportDownLoadService = exportReportDownLoadService;
            this.resGroupSrvService = resGroupSrvService;
        }

        @Override
        public void run() {
            try {
                Date curDate = new Date();
                // 生命周期处理
                List<ExportReportInfo> allExportReportInfos = queryTaskInfo.showTaskList(null, supportPeriod);
                lifeTimeHandler(allExportReportInfos);

                // 更新周期内的执行任务
                List<ExportReportInfo> exportReportInfos =
                    queryTaskInfo.queryExportReportInfoByTime(curDate.getTime(), supportPeriod);
                if (null == exportReportInfos) {
                    LOGGER.warn("[NULL], {} ReportTaskTimer exportSendMethod exportReportInfos is null",
                        supportPeriod);
                    return;
                }
                if (exportReportInfos.isEmpty()) {
                    LOGGER.warn("[NULL], {} ReportTaskTimer exportSendMethod exportReportInfos is empty", supportPeriod);
                    return;
                }

                checkValidTask(exportReportInfos);
                // The due list is a separate list from the first query, so it gets its own
                // lifetime pass; the delay removals here keep delayed tasks from entering the
                // queue.
                lifeTimeHandler(exportReportInfos);
                setExportQueue(exportReportInfos);
                overTimeHandler();

                // 执行这一个
                if (null == exportQueue) {
                    LOGGER.warn("[NULL], {} ReportTaskTimer exportSendMethod exportQueue is null", supportPeriod);
                    return;
                }
                if (exportQueue.isEmpty()) {
                    return;
                }

                ExportReportInfo exportReportInfo = exportQueue.get(0);
                if (null == exportReportInfo) {
                    LOGGER.warn("[NULL], {} ReportTaskTimer exportSendMethod exportQueue top is null", supportPeriod);
                    return;
                }

                lastHandlerTask = exportReportInfo.getTaskId();
                // setExportQueue created this count and overTimeHandler dropped queued tasks
                // lacking one, so the head is expected to have a count.
                continueTime.put(lastHandlerTask, continueTime.get(lastHandlerTask) + 1);

                AutoExportThread autoExportThread =
                    new AutoExportThread(exportReportInfo, exportReportService, exportReportDownLoadService,
                        resGroupSrvService);
                // The returned state is treated as success only when it is 0.
                int curState = autoExportThread.exportFile();

                exportReportInfo.setState(curState);
                // On failure the state is set only on this object and the head leaves the queue,
                // but its count stays. A task that is due again re-enters with that count and is
                // retired once it reaches OVERTIME.
                if (curState != 0) {
                    LOGGER.warn("[Commoninfo]: {} RepoortTaskTimer task failed , set state failed {},status {},times {}",
                        supportPeriod, exportReportInfo.getTaskName(), curState, continueTime.get(lastHandlerTask));
                    exportQueue.remove(0);
                    return;
                }

                // 更新下次执行时间 ,更新成功从队列中删除
                Long newExportTime = calExportTime(exportReportInfo.getPeriod(), exportReportInfo.getExportTime());
                if (newExportTime != null) {
                    exportReportInfo.setState(0);
                    exportReportInfo.setExportTime(newExportTime);
                    // The last export time is the current clock, while the next time is advanced
                    // from the stored export time, so a late run does not shift the schedule.
                    long lastExportTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                        .getTimeInMillis();
                    exportReportInfo.setLastExportTime(lastExportTime);
                    queryTaskInfo.updateExportReportTask(JsonUtil.toJson(exportReportInfo));
                    // Clearing the count makes the next due occurrence start again from 0
                    // attempts.
                    continueTime.remove(exportReportInfo.getTaskId());
                    exportQueue.remove(0);
                } else {
                    LOGGER.warn("[NULL], {} ReportTaskTimer updateExportTime failed beacuse newExportTime is null",
                        supportPeriod);
                }
            } catch (Exception e) {
                // 防止因异常导致定时任务不执行
                String msg = supportPeriod + "report task is error";
                LOGGER.error(msg, e);
            }
        }
    }

    /**
     * Splits reportFrameworkId on commas and, across the matching templates, takes the largest
     * delay whose period equals the task's period. Templates without a config or without tasks add
     * nothing, and no match gives 0.
     */
    private long getDelayTime(String reportFrameworkId, String period) {
        Map<String, ScheduledTaskDelayConfig> delayConfigs = getDelayConfigs();
        long maxDelayTime = 0L;
        String[] reportFrameworkIds = reportFrameworkId.split(",");
        for (String templateId : reportFrameworkIds) {
            ScheduledTaskDelayConfig delayConfig = delayConfigs.get(templateId);
            if (delayConfig == null || delayConfig.getTasks() == null || delayConfig.getTasks().isEmpty()) {
                continue;
            }
            LOGGER.warn("delay config: {}", delayConfig);
            List<ScheduledTask> scheduledTasks = delayConfig.getTasks();
            for (ScheduledTask scheduledTask : scheduledTasks) {
                if (!period.equals(scheduledTask.getPeriod())) {
                    continue;
                }
                long delay = scheduledTask.getDelay();
                maxDelayTime = Math.max(maxDelayTime, delay);
            }
        }
        // Example: templates "a,b" with delays 5 and 10 for period "d" give 10 * 60 * 1000 =
        // 600000 ms.
        return maxDelayTime * MIN_TO_SECOND * SECOND_TO_MS;
    }

    /**
     * Indexes delay configs by template id; a later entry with the same id replaces an earlier
     * one, and a null config gives an empty map and so no delay.
     */
    private Map<String, ScheduledTaskDelayConfig> getDelayConfigs() {
        Map<String, ScheduledTaskDelayConfig> delayConfigs = new HashMap<>();
        ScheduledExportConfig scheduledExportConfig = ScheduledExportConfigFactory.getScheduledExportConfig();
        if (scheduledExportConfig == null) {
            return delayConfigs;
        }

        List<ScheduledTaskDelayConfig> list = scheduledExportConfig.getDelayConfigs();
        for (ScheduledTaskDelayConfig scheduledTaskDelayConfig : list) {
            delayConfigs.put(scheduledTaskDelayConfig.getTemplateId(), scheduledTaskDelayConfig);
        }
        return delayConfigs;
    }

    /**
     * 清理临时文件
     *
     */
    class CleanTempFileMethod implements Runnable {

        /**
         * Both directory paths are resolved once, when the cleaner is built.
         */
        private final String tempFilePath = AutoSendThread.getTempFilePath();

        private final String tempHtmlFilePath = AutoSendThread.getTempHmtlFilePath();

        private final long expireTime;

        CleanTempFileMethod(long expireTime) {
            this.expireTime = expireTime;
        }

        /**
         * Deletes each entry in the two temp directories whose last modification is at least
         * expireTime seconds old. Example: with the default, a file modified 31 days ago is
         * deleted and one modified 29 days ago is kept.
         */
        @Override
        public void run() {

            File temp = FileUtils.getFile(tempFilePath);
            // listFiles gives null when the path is not a readable directory, which skips that
            // directory.
            File[] files = temp.listFiles();
            if (temp.exists() && null != files && Objects.requireNonNull(files).length > 0) {
                for (File f : Objects.requireNonNull(files)) {
                    long lm = f.lastModified();
                    long current = System.currentTimeMillis();
                    long stayTime = current - lm;
                    if (stayTime >= expireTime * NUMBER1000 && !ExportReportFileUtils.deleteFile(f)) {
                        LOGGER.error("AutoExport delete temp file failed");
                    }
                }
            }
            File tempHtml = FileUtils.getFile(tempHtmlFilePath);
            // The HTML directory is checked on its own, so a missing first directory does not stop
            // this one from being cleaned.
            files = tempHtml.listFiles();
            if (tempHtml.exists() && null != files && Objects.requireNonNull(files).length > 0) {
                for (File f : Objects.requireNonNull(files)) {
                    long lm = f.lastModified();
                    long current = System.currentTimeMillis();
                    long stayTime = current - lm;
                    if (stayTime >= expireTime * NUMBER1000 && !ExportReportFileUtils.deleteFile(f)) {
                        LOGGER.error("AutoExport delete tempHtml file failed");
                    }
                }
            }
        }
    }
}

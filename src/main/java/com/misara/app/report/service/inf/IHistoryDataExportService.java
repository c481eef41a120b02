package com.misara.app.report.service.inf;

import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.HistoryDataExportTaskResp;
import com.misara.app.report.model.historydata.HistoryDataExportTaskStatusResp;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;

/**
 * The export runs as a task: sendExportTask creates it, getTaskStatus polls it by exportTaskId,
 * and getExportReportCSVRecords reads rows startRow to endRow from its CSV.
 */
public interface IHistoryDataExportService {
    /**
     * 下发导出报表任务
     *
     * @param req 导出任务请求对象
     * @return 导出任务响应
     */
    HistoryDataExportTaskResp sendExportTask(HistoryDataExportTaskReq req);

    /**
     * 获取任务状态
     *
     * @param exportTaskId 任务ID
     * @return 任务状态
     */
    HistoryDataExportTaskStatusResp getTaskStatus(String exportTaskId);


    /**
     * 从CSV文件中读取记录
     * @param exportTaskId
     * @param startRow
     * @param endRow
     * @return
     */
    public HistoryDataCSVRsp getExportReportCSVRecords(String exportTaskId, int startRow, int endRow);

}

/*
 * Implements the export-service contract by delegating to the injected dump service and turning
 * its replies into response DTOs. Task creation and status read JSON strings with a shared Jackson
 * mapper. Record reads convert a ReportData object by a JSON round trip. Each call catches
 * ServiceException, and the first two also catch JSON parse errors, logging the error and
 * returning null, so callers must treat null as failure.
 */
package com.misara.app.report.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cbb.olap.dump.model.ReportData;
import com.huawei.cbb.olap.dump.service.impl.DruidDumpService;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.HistoryDataExportTaskResp;
import com.misara.app.report.model.historydata.HistoryDataExportTaskStatusResp;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.service.inf.IHistoryDataExportService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HistoryDataExportService implements IHistoryDataExportService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataExportService.class);

    /**
     * Shared by sendExportTask and getTaskStatus to parse the dump service's JSON replies into
     * response classes.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private DruidDumpService druidDumpService;

    @Override
    public HistoryDataExportTaskResp sendExportTask(HistoryDataExportTaskReq request) {

        HistoryDataExportTaskResp rsp = null;
        try {
            String reqJSON = RestTransferUtil.tansferRequest(request);
            String rspContent = druidDumpService.createExportTask(reqJSON, null, new HashMap<>());
            rsp = mapper.readValue(rspContent, HistoryDataExportTaskResp.class);
        } catch (ServiceException | JsonProcessingException e) {
            LOGGER.error("[ServiceException]: get export task id from ODAE failed, exception is {}", e.getMessage());
        }

        return rsp;
    }

    @Override
    public HistoryDataExportTaskStatusResp getTaskStatus(String taskId) {
        HistoryDataExportTaskStatusResp statusResponse = null;
        try {
            String rspContent = druidDumpService.queryTask(taskId, true);
            statusResponse = mapper.readValue(rspContent, HistoryDataExportTaskStatusResp.class);
        } catch (ServiceException | JsonProcessingException e) {
            LOGGER.error("[ServiceException]: get export task {} status from ODAE failed, exception is {}", taskId,
                    e.getMessage());
        }
        return statusResponse;
    }

    @Override
    public HistoryDataCSVRsp getExportReportCSVRecords(String taskId, int start, int end) {
        HistoryDataCSVRsp csvResponse = null;
        try {
            // Requests end - start + 1 records, so start 0 and end 99 ask for 100. The start value
            // itself is not passed to the dump service.
            ReportData reportData = druidDumpService.dumpData(taskId, end - start + 1);
            // Serialising to JSON and parsing back maps fields by JSON name and yields new
            // objects, so clearing reportData's list afterwards leaves csvResponse intact.
            csvResponse = (HistoryDataCSVRsp) JsonUtil.fromJson(JsonUtil.toJson(reportData), HistoryDataCSVRsp.class);
            reportData.getDatas().clear();
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: get export task {} data from ODAE failed, exception is {}", taskId,
                    e.getMessage());
        }
        return csvResponse;
    }
}

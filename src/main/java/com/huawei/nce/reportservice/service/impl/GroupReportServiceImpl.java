/*
 * Routes report queries and exports to a handler that is looked up by report name in a map loaded
 * once from HandlerUtil after the bean is built. Both entry points check their parameters first,
 * then return an empty ResultBO or an empty string on bad input or an unknown report. Each export
 * is keyed by the SHA-256 of the ExportBO's toString. A synchronized check either marks a new key
 * INIT or refuses the call while that key is running, and the key is set to RUNNING just before
 * the handler starts. init must run before any call, because handlerMap starts out null.
 */
package com.huawei.nce.reportservice.service.impl;

import com.huawei.nce.reportservice.handler.AbstractHandler;
import com.huawei.nce.reportservice.handler.QueryHandler;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;
import com.huawei.nce.reportservice.plugins.util.HandlerUtil;
import com.huawei.nce.reportservice.plugins.util.SHAUtil;
import com.huawei.nce.reportservice.plugins.util.TaskStatusEnum;
import com.huawei.nce.reportservice.plugins.util.TaskUtil;
import com.huawei.nce.reportservice.service.GroupReportService;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("reportGroupService")
public class GroupReportServiceImpl implements GroupReportService {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupReportServiceImpl.class);

    @Resource
    private HandlerUtil handlerUtil;

    /**
     * Keyed by report name; it stays null until init runs.
     */
    private Map<String, AbstractHandler> handlerMap = null;

    // 初始化，获取报表处理器的map

    @PostConstruct
    public void init() {
        this.handlerMap = handlerUtil.getHandlers();
    }

    @Override
    public ResultBO<List<Map<String, Object>>> queryDatas(QueryBO queryParam) {
        if (!checkParam(queryParam)) {
            LOGGER.warn("the query param of GroupReportService is invalid, params is {}",
                    (queryParam == null ? null : queryParam.toString()));
            return new ResultBO<>();
        }
        QueryHandler handler = handlerMap.get(queryParam.getReportName());
        if (handler == null) {
            LOGGER.error(" the report [ {} ] has no corresponding bean", queryParam.getReportName());
            return new ResultBO<>();
        }
        return handler.doQuery(queryParam);
    }

    @Override
    public String doExport(ExportBO exportParam) {
        if (!checkParam(exportParam)) {
            LOGGER.warn("the export param of GroupReportService is invalid, params is {}",
                    (exportParam == null ? null : exportParam.toString()));
            return "";
        }

        // Checking and setting the status in one synchronized step stops two identical concurrent
        // requests on this bean from both passing the running check.
        boolean isRunning = getAndSetTaskStatus(exportParam);

        if (isRunning) {
            LOGGER.warn("the export task is running, params is {}", exportParam.toString());
            return "";
        }

        // The lookup comes after the key has been marked INIT, so an unknown report name leaves
        // its key at INIT.
        AbstractHandler handler = handlerMap.get(exportParam.getReportName());
        if (handler == null) {
            LOGGER.error(" the report [ {} ] has no corresponding bean", exportParam.getReportName());
            return "";
        }
        // The status moves to RUNNING before the handler starts, and nothing in this class clears
        // it afterwards.
        TaskUtil.setTaskStatus(SHAUtil.getSha256Str(exportParam.toString()), TaskStatusEnum.RUNNING);
        return handler.doExport(exportParam);
    }

    // marks the task as INIT unless a task with the same params is already running
    private synchronized boolean getAndSetTaskStatus(ExportBO exportParam) {
        // The key comes from toString, so any two ExportBOs with equal toString output count as
        // the same task.
        boolean isRunning = TaskUtil.isTaskRunning(SHAUtil.getSha256Str(exportParam.toString()));
        if (!isRunning) {
            TaskUtil.setTaskStatus(SHAUtil.getSha256Str(exportParam.toString()), TaskStatusEnum.INIT);
        }
        return isRunning;
    }

    /**
     * An ExportBO also needs a non-empty export type; every request needs a non-empty report name
     * and start time, end time and period all above zero, so a period of 0 is rejected.
     */
    private boolean checkParam(QueryBO queryBO) {
        if (queryBO == null) {
            return false;
        }
        if (queryBO instanceof ExportBO && StringUtils.isEmpty(((ExportBO) queryBO).getExportType())) {
            return false;
        }
        return StringUtils.isNotEmpty(queryBO.getReportName())
                && queryBO.getStartTime() > 0
                && queryBO.getEndTime() > 0
                && queryBO.getPeriod() > 0;
    }

}

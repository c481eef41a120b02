/*
 * Base for report handlers that builds a subclass-supplied TQL query, runs it through
 * QueryEngineerProxy, and either returns the rows with a total count or writes them to a CSV or
 * Excel file. doExport wraps this handler in a new GroupExportHandler and queues it with the
 * export task manager, and that handler later calls exportToCsv or exportToExcel, both of which
 * lead into export. Subclasses supply createQueryTql and getTQLAlias, and may override isDoQuery,
 * createExportTql and handleResultList to change how export rows are fetched and post-processed.
 */
package com.huawei.nce.reportservice.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;
import com.huawei.nce.reportservice.plugins.serialization.CSVDeSerializer;
import com.huawei.nce.reportservice.plugins.serialization.DeSerializer;
import com.huawei.nce.reportservice.plugins.serialization.ExcelDeSerializer;
import com.huawei.nce.reportservice.plugins.util.EnhanceConfigUtil;
import com.huawei.nce.reportservice.plugins.util.GroupReportI18nUtil;
import com.huawei.nce.reportservice.plugins.util.ResetQueryTimeUtil;
import com.huawei.nce.reportservice.plugins.util.UnitConversionUtil;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.ralledor.framework.report.service.ExportTaskManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * report handler abstract class
 *
 */
public abstract class AbstractHandler implements QueryHandler, ExportHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractHandler.class);

    @Resource
    private ResetQueryTimeUtil resetQueryTimeUtil;

    @Resource(name = "exportTaskManager")
    private ExportTaskManager exportTaskManager;

    @Resource(name = "exportReportDownLoadService")
    protected ExportReportDownLoadService downLoadService;

    /**
     * 查询数据最大数量
     */
    protected static final int QUERY_LIMIT_NUMBER = 1000;

    @Override
    public ResultBO<List<Map<String, Object>>> doQuery(QueryBO queryParam) {
        // Only plain queries get their time range reset; export parameters keep the times they
        // were given. The reset runs before getStartTime is copied into the result, so the result
        // reports the adjusted start.
        if (!(queryParam instanceof ExportBO)) {
            resetQueryTimeUtil.resetQueryTime(queryParam);
        }
        ResultBO<List<Map<String, Object>>> resultBO = new ResultBO<>();
        resultBO.setQueryDataTime(queryParam.getStartTime());
        String sql = createQueryTql(queryParam);
        String tql = appendLimit(sql, QUERY_LIMIT_NUMBER);

        // createQueryTql runs twice per call: once here for the rows and once inside getCount for
        // the total.
        List<Map<String, Object>> dataList = QueryEngineerProxy.query(tql);
        LOGGER.warn("success to query {} data, size is {}", queryParam.getReportName(), dataList.size());
        int total = getCount(queryParam);
        LOGGER.warn("success to query {} count , count is {}", queryParam.getReportName(), total);
        resultBO.setT(dataList);
        resultBO.setTotal(total);
        return resultBO;
    }
    /**
     * 通过配置加强过滤条件
     *
     * @param queryParam queryBO
     */
    public String enhanceCondition(QueryBO queryParam) {
        if (!(queryParam instanceof ExportBO)) {
            return "";
        }
        ExportBO exportParam= (ExportBO) queryParam;
        return EnhanceConfigUtil.enhanceCondition(exportParam);
    }

    @Override
    public String doExport(ExportBO exportBO) {
        // A fresh GroupExportHandler per export keeps its cached task id tied to this one request;
        // it calls back into this handler to write the file.
        GroupExportHandler groupExportHandler = new GroupExportHandler(downLoadService, this);
        return exportTaskManager.add(exportBO, groupExportHandler);
    }

    /**
     * get total count of the query without paging.
     *
     * @param queryParam queryParam
     * @return count
     */
    public int getCount(QueryBO queryParam) {
        String baseQueryTQL = createQueryTql(queryParam);
        // The full query is wrapped as a subquery, so the total counts every row it matches rather
        // than a single page.
        String countTQL = MessageFormat.format("select count(*) count from ({0})", baseQueryTQL);
        List<Map<String, Object>> dataList = QueryEngineerProxy.query(countTQL);
        // No result rows, or a row with no "count" column, both give a total of 0.
        if (CollectionUtils.isEmpty(dataList)) {
            return 0;
        }
        Object count = dataList.get(0).get("count");
        if (count == null) {
            return 0;
        }
        return (Integer) count;
    }

    /**
     * 拼接Limit关键字
     * @param sql 查询语句
     * @param size 查询限制
     * @return limit语句
     */
    protected String appendLimit(String sql, int size) {
        return sql + " ";
    }

    /**
     * create TQL
     *
     * @param queryParam queryParam
     * @return tql
     */
    public abstract String createQueryTql(QueryBO queryParam);


    public boolean exportToCsv(String fileName, ExportBO exportParam) throws ServiceException {
        //根据文件名创建文件夹
        String dir = fileName.substring(0, fileName.lastIndexOf("."));
        String zipFileAllPath = downLoadService.getExportDir() + File.separator + dir;
        File file = new File(zipFileAllPath);
        if (!file.exists()) {
            // mkdir creates only the last path level, so the export directory itself must already
            // exist; failure returns false and the caller treats the export as failed.
            boolean mkdir = file.mkdir();
            if (!mkdir) {
                return false;
            }
        }
        // The CSV writer is given the folder path, while the Excel writer below is given the file
        // name itself.
        DeSerializer deSerializer = new CSVDeSerializer(exportParam);
        export(zipFileAllPath, exportParam, deSerializer);
        LOGGER.info("success to export csv fileName is {}", fileName);
        return true;

    }

    public boolean exportToExcel(String fileName, ExportBO exportParam) throws ServiceException {
        DeSerializer deSerializer = new ExcelDeSerializer();
        export(fileName, exportParam, deSerializer);
        return true;
    }

    public void export(String fileName, ExportBO exportParam, DeSerializer deSerializer) throws ServiceException {
        String reportName = exportParam.getReportName();
        String exportType = deSerializer instanceof ExcelDeSerializer ? "excel" : "csv";
        LOGGER.info("{} begin to export to {}, param is {}", exportType, reportName, exportParam.toString());

        List<String> headers = GroupReportI18nUtil.getGroupReportHeaders(reportName);

        // init runs before the try block, so if it throws, close is not called; once init
        // succeeds, the finally block closes the writer even when the query or the write fails.
        deSerializer.init(fileName, headers, getTQLAlias());
        try {
        LOGGER.info("success to init ExcelDeSerializer,fileName is {}", fileName);
        // 查询数据
        List<Map<String, Object>> list;
        // With isDoQuery true, rows come from doQuery and its count query, with no
        // handleResultList pass; otherwise the export TQL is run directly and the subclass hook
        // post-processes the rows.
        if (isDoQuery()) {
            ResultBO<List<Map<String, Object>>> resultBO = doQuery(exportParam);
            list = resultBO.getT();
        } else {
            String tql = createExportTql(exportParam);
            list = QueryEngineerProxy.query(tql);
            handleResultList(list);
        }
        LOGGER.info("success to query data for {}, reportName is {}, data size is {}", exportType, reportName, list.size());

        // 数据单位转换
        LOGGER.info("start to conversion data uni, reportName is {}", reportName);
        // Unit conversion changes the list's values in place before they are written, using the
        // same headers and aliases given to the writer.
        UnitConversionUtil.conversionDataUnit(list, getTQLAlias(), headers, exportParam);
        LOGGER.info("success to conversion data uni, reportName is {}", reportName);

        // write data
        deSerializer.write(list);
        } finally {
            deSerializer.close();
        }
        // 导出完成

        LOGGER.info("success to export [ {} ] to {} [ {} ]", reportName, exportType, fileName);
    }

    /**
     * Hook for subclasses to change export rows in place; by default rows are written as returned.
     */
    protected void handleResultList(List<Map<String, Object>> list) {
    }

    /**
     * By default exports use the same TQL as the on-screen query.
     */
    protected String createExportTql(ExportBO exportBO) {
        return createQueryTql(exportBO);
    }

    protected boolean isDoQuery() {
        return false;
    }
    /**
     * get TQL Alias
     *
     * @return List<String>
     */
    public abstract List<String> getTQLAlias();
}

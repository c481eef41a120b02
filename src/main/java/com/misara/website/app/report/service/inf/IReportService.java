package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

import org.springframework.stereotype.Service;

/**
 * 报表-接口
 *
 */
@Service
public interface IReportService {
    /**
     * Most methods here take the data source name (dsname) beside the JSON content. Query and
     * export methods come in matching pairs.
     */
    String queryAnalyzeCompare(HttpContext ctx, String dsname, String content) throws ServiceException;

    String exportAnalyzeCompare(HttpContext ctx, String dsname, String content) throws ServiceException;

    String queryAnalyzeGroup(HttpContext ctx, String dsname, String content) throws ServiceException;

    String exportAnalyzeGroup(HttpContext ctx, String dsname, String content) throws ServiceException;

    String analyzeIndicatorCompare(HttpContext ctx, String dsname, String content) throws ServiceException;

    String exportAnalyzeIndiCompare(HttpContext ctx, String dsname, String content) throws ServiceException;

    String analyzeSameCompare(HttpContext ctx, String dsname, String content) throws ServiceException;

    String exportAnalyzeSameCompare(HttpContext ctx, String dsname, String content) throws ServiceException;

    String analyzeRingCompare(HttpContext ctx, String dsname, String content) throws ServiceException;

    String exportAnalyzeRingCompare(HttpContext ctx, String dsname, String content) throws ServiceException;

    String queryAnalyzeTopN(HttpContext ctx, String dsname, String content) throws ServiceException;

    String exportAnalyzeTopN(HttpContext ctx, String dsname, String content) throws ServiceException;

    /**
     * Takes no content parameter, unlike the paired analyse exports above.
     */
    String exportAnalyseData(HttpContext ctx, String dsname) throws ServiceException;

    String createQueryCondition(HttpContext ctx, String dsname) throws ServiceException;

    /**
     * The condition is passed separately from the dsname.
     */
    String queryData(HttpContext ctx, String dsname, String condition) throws ServiceException;

    String queryDataNotAdaptive(HttpContext ctx, String dsname, String condition) throws ServiceException;

    /**
     * The file name is passed apart from the dsname.
     */
    String getFileStatus(HttpContext ctx, String dsname, String filename) throws ServiceException;

    String getExportData(HttpContext ctx, String dsname, String type) throws ServiceException;

    String getDataUnite(HttpContext ctx, String dsname) throws ServiceException;

    String getPeriod(HttpContext ctx, String dsname) throws ServiceException;

    String getResRelative(HttpContext ctx, String dsname, String restypeid) throws ServiceException;

    String getResDescList(HttpContext ctx, String dsname) throws ServiceException;

    /**
     * modelType and solution are strings, passed to the implementation as given.
     */
    String getResByID(HttpContext ctx, String dsname, String resourceid, String modelType, String solution)
            throws ServiceException;

    /**
     * Threshold queries follow the same create-then-query pattern as createQueryCondition and
     * queryData.
     */
    String createQueryThresholdCondition(HttpContext context, String dsname) throws ServiceException;

    String queryThresholdData(HttpContext context, String dsname, String conditionid) throws ServiceException;
}

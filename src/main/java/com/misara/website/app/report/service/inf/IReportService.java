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
     * Most methods here take a reqType beside the JSON body. Query and export methods come in
     * matching pairs.
     */
    String queryAnalyzeCompare(HttpContext ctx, String body, String reqType) throws ServiceException;

    String exportAnalyzeCompare(HttpContext ctx, String body, String reqType) throws ServiceException;

    String queryAnalyzeGroup(HttpContext ctx, String body, String reqType) throws ServiceException;

    String exportAnalyzeGroup(HttpContext ctx, String body, String reqType) throws ServiceException;

    String analyzeIndicatorCompare(HttpContext ctx, String body, String reqType) throws ServiceException;

    String exportAnalyzeIndiCompare(HttpContext ctx, String body, String reqType) throws ServiceException;

    String analyzeSameCompare(HttpContext ctx, String body, String reqType) throws ServiceException;

    String exportAnalyzeSameCompare(HttpContext ctx, String body, String reqType) throws ServiceException;

    String analyzeRingCompare(HttpContext ctx, String body, String reqType) throws ServiceException;

    String exportAnalyzeRingCompare(HttpContext ctx, String body, String reqType) throws ServiceException;

    String queryAnalyzeTopN(HttpContext ctx, String body, String reqType) throws ServiceException;

    String exportAnalyzeTopN(HttpContext ctx, String body, String reqType) throws ServiceException;

    /**
     * Takes no reqType, unlike the paired analyse exports above.
     */
    String exportAnalyseData(HttpContext ctx, String body) throws ServiceException;

    String createQueryCondition(HttpContext ctx, String body) throws ServiceException;

    /**
     * queryName is passed separately from the body.
     */
    String queryData(HttpContext ctx, String body, String queryName) throws ServiceException;

    String queryDataNotAdaptive(HttpContext ctx, String body, String queryName) throws ServiceException;

    /**
     * The file name is passed apart from the body.
     */
    String getFileStatus(HttpContext ctx, String body, String fileName) throws ServiceException;

    String getExportData(HttpContext ctx, String fileName, String dataType) throws ServiceException;

    String getDataUnite(HttpContext ctx, String body) throws ServiceException;

    String getPeriod(HttpContext ctx, String body) throws ServiceException;

    String getResRelative(HttpContext ctx, String body, String reqType) throws ServiceException;

    String getResDescList(HttpContext ctx, String body) throws ServiceException;

    /**
     * pageIndex and pageSize are strings, so any numeric parsing is left to the implementation.
     */
    String getResByID(HttpContext ctx, String body, String comment, String pageIndex, String pageSize) throws ServiceException;

    /**
     * Threshold queries follow the same create-then-query pattern as createQueryCondition and
     * queryData.
     */
    String createQueryThresholdCondition(HttpContext context, String body) throws ServiceException;

    String queryThresholdData(HttpContext context, String body, String param) throws ServiceException;
}

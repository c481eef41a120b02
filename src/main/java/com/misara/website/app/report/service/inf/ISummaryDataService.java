/*
 * Declares the summary-data operations implemented by SummaryDataService. These are JSON-string
 * queries and exports that take an HttpContext, a file-status lookup, a properties-config lookup,
 * and expansion table, trend and export calls that take no context. Every method returns the
 * backend response body as a string.
 */
package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;

import org.springframework.stereotype.Service;

/**
 * 汇总数据服务接口
 *
 */

@Service
public interface ISummaryDataService {
    /**
     * The param is a JSON string that must parse into a request with a type before it is
     * forwarded.
     */
    String exportOLAPCommon(HttpContext context, String param) throws ServiceException;

    /**
     * Although named param here, the implementation treats this argument as a file name and
     * validates it with checkFileNameValid.
     */
    String exportReportsOfOLAPCommon(HttpContext context, String param) throws ServiceException;

    /**
     * Same JSON contract as exportOLAPCommon, sent to a different backend endpoint.
     */
    String getTableDataRsp(HttpContext context, String param) throws ServiceException;

    /**
     * 配置文件信息查询
     *
     * @param context 上下文
     * @param type    指标类型
     * @param name    指标名称
     * @return 查询结果
     * @throws ServiceException 服务异常
     */
    String getSummaryPropertiesCfgInfoData(HttpContext context, String type, String name)
            throws ServiceException;

    /**
     * 获取区间流量查询数据
     *
     * @param context 上下文
     */
    String getIntervalCountData(HttpContext context, String params) throws ServiceException;


    /**
     * ONT-表格化查询
     */
    String getTableListRsp(HttpContext context, String params)
            throws ServiceException;

    /**
     * ONT-表格化导出
     */
    String exportFormatDataListRsp(HttpContext context, String params)
            throws ServiceException;

    /**
     * The request must be non-null and carry an order, or the implementation rejects it with
     * status 400.
     */
    String queryTbls(ExpansionTblReq queryCondition) throws ServiceException;

    /**
     * queryTime is a long, sent to the backend as its decimal text alongside the three string
     * parameters.
     */
    String queryTrend(String rowId, String period, long queryTime, String reportId) throws ServiceException;

    /**
     * Returns an empty string rather than null when no response is received.
     */
    String export(ExpansionTblReq queryCondition) throws ServiceException;
}

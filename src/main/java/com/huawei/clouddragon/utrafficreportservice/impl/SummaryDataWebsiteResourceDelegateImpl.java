/*
 * Spring-managed delegate that routes each report web request to one of two backing services
 * chosen by qualifier name. Calls whose request is a raw string go to the summary-data service,
 * which also answers the table, trend and export calls. The dashboard, expansion-info and
 * cluster-export calls go to the radio link traffic prediction service. Two list/export paths
 * first add an area filter to the request. Table and trend answers come back as JSON strings and
 * are turned into typed response objects here.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.SummaryDataWebsiteResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExpansionInfoRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpansionTblReq;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardDetailRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionLinkDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionTrendRsp;
import com.huawei.nce.rtnreport.trafficprediction.service.inf.IRadioLinkTrafficPredictionService;
import com.misara.app.report.util.AreaUtil;
import com.misara.app.report.util.ExceptionUtils;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.inf.ISummaryDataService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class SummaryDataWebsiteResourceDelegateImpl implements SummaryDataWebsiteResourceDelegate {

    /**
     * Shared by the summary-data paths only; the prediction paths and the table, trend and export
     * calls forward without logging.
     */
    private static final Logger LOGGER = OssLogFactory.getLogger(SummaryDataWebsiteResourceDelegateImpl.class);

    /**
     * Bean picked by the name "summaryDataWebsiteService"; the string-in/string-out report calls
     * and the table, trend and export queries go here.
     */
    @Autowired
    @Qualifier("summaryDataWebsiteService")
    private ISummaryDataService summaryDataService;

    /**
     * Bean picked by the name "radioLinkTrafficPredictionService"; dashboard, expansion-info and
     * cluster-export calls go here with typed results.
     */
    @Autowired
    @Qualifier("radioLinkTrafficPredictionService")
    private IRadioLinkTrafficPredictionService trafficPredictionService;

    @Override
    public String exportOLAPCommon(HttpContext context, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportOLAPCommon");
        return summaryDataService.exportOLAPCommon(context, req);
    }

    @Override
    public String exportReportsOfOLAPCommon(HttpContext context, String filename) throws ServiceException {
        LOGGER.info("[Begin]: exportReportsOfOLAPCommon");
        return summaryDataService.exportReportsOfOLAPCommon(context, filename);
    }

    @Override
    public String getTableDataRsp(HttpContext context, String req) throws ServiceException {
        LOGGER.info("[Begin]: getTableDataRsp");
        return summaryDataService.getTableDataRsp(context, req);
    }

    /**
     * Paging arguments come in the order timeWindow, pageSize, pageNum here, unlike
     * queryLinkDashboardDetail, which takes pageSize, pageNum, timeWindow; each is passed on in
     * its own order.
     */
    @Override
    public PredictionClusterDashboardDetailRsp queryClusterDashboardDetail(HttpContext context, String timeWindow,
        int pageSize, int pageNum) throws ServiceException {
        return trafficPredictionService.queryClusterDashboardDetail(context, timeWindow, pageSize, pageNum);
    }

    @Override
    public PredictionClusterDashboardRsp queryClusterDashboardData(HttpContext context) throws ServiceException {
        return trafficPredictionService.queryClusterDashboardData(context);
    }

    @Override
    public ClusterExpansionInfoRsp queryClusterExpansionInfo(HttpContext context, long clusterLongId, String period)
        throws ServiceException {
        return trafficPredictionService.queryClusterExpansionInfo(context, clusterLongId, period);
    }

    @Override
    public ExpandedTblsRsp queryLinkDashboardDetail(HttpContext context, int pageSize, int pageNum, String timeWindow)
        throws ServiceException {
        return trafficPredictionService.queryLinkDashboardDetail(context, pageSize, pageNum, timeWindow);
    }

    @Override
    public PredictionLinkDashboardRsp queryLinkDashboardData(HttpContext context) throws ServiceException {
        return trafficPredictionService.queryLinkDashboardData(context);
    }

    @Override
    public String getSummaryPropertiesCfgInfoData(HttpContext context, String docName, String tableId)
        throws ServiceException {
        LOGGER.info("[Begin]: getSummaryPropertiesCfgInfoData");
        return summaryDataService.getSummaryPropertiesCfgInfoData(context, docName, tableId);
    }

    @Override
    public String getIntervalCountData(HttpContext context, String req) throws ServiceException {
        LOGGER.info("[Begin]: getIntervalCountData");
        return summaryDataService.getIntervalCountData(context, req);
    }

    @Override
    public String getTableListRsp(HttpContext context, String req) throws ServiceException {
        LOGGER.info("[Begin]: getTableListRsp");
        // The request is rewritten with the caller's area filter, built by AreaUtil from the
        // context and the fixed code "1006", before forwarding; only this method and
        // exportFormatDataListRsp do this.
        req = AreaUtil.addAreaFilterInQueryReq(context, req, "1006");
        return summaryDataService.getTableListRsp(context, req);
    }

    @Override
    public String exportFormatDataListRsp(HttpContext context, String req) throws ServiceException {
        LOGGER.info("[Begin]: exportFormatDataListRsp");
        // Same area-filter rewrite as getTableListRsp, so the exported data is limited in the same
        // way as the listed table.
        req = AreaUtil.addAreaFilterInQueryReq(context, req, "1006");
        return summaryDataService.exportFormatDataListRsp(context, req);
    }

    @Override
    public String exportCluster(HttpContext context, ClusterExportReq queryCondition) throws ServiceException {
        // Only the query condition is forwarded; the HTTP context is not passed to the prediction
        // service.
        return trafficPredictionService.exportCluster(queryCondition);
    }

    @Override
    public ExpandedTblsRsp queryTables(HttpContext context, ExpansionTblReq queryCondition) throws ServiceException {
        // A null condition is handed to ExceptionUtils.checkCondition with the message and code
        // 400 before the service is called; the condition's fields are not checked here.
        ExceptionUtils.checkCondition(queryCondition == null, "Invalid query request.", 400);
        String rsp = summaryDataService.queryTbls(queryCondition);
        // The service answers with a JSON string, which is mapped onto ExpandedTblsRsp here;
        // queryTrend uses the same pattern with PredictionTrendRsp.
        return JsonUtil.fromJson(rsp, ExpandedTblsRsp.class);
    }

    @Override
    public PredictionTrendRsp queryTrend(HttpContext context, String rowId, String period, long queryTime,
        String reportId) throws ServiceException {
        // The arguments go to the service as they arrive; unlike queryTables, nothing is checked
        // first.
        String response = summaryDataService.queryTrend(rowId, period, queryTime, reportId);
        return JsonUtil.fromJson(response, PredictionTrendRsp.class);
    }

    @Override
    public String export(HttpContext context, ExpansionTblReq queryCondition) throws ServiceException {
        // The raw export result string is returned without conversion; no null check is made on
        // the condition.
        return summaryDataService.export(queryCondition);
    }
}

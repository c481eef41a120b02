package com.huawei.nce.rtnreport.trafficprediction.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExpansionInfoRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardDetailRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionLinkDashboardRsp;

/**
 * Same queries as the dashboard service, but each takes the caller's HttpContext. exportCluster is
 * the exception: it takes only the request and returns the name of the written file. The cluster
 * detail query takes timeWindow before the paging arguments, while the link detail query takes
 * timeWindow after them. Both Strings sit on opposite sides of the ints, so check argument order
 * when switching between the two.
 */
public interface IRadioLinkTrafficPredictionService {
    /**
     * query cluster prediction dashboard summary
     *
     * @param httpContext http context
     * @return dashboard data
     */
    PredictionClusterDashboardRsp queryClusterDashboardData(HttpContext httpContext) throws ServiceException;

    /**
     * query link prediction dashboard data
     *
     * @param httpContext http context
     * @return dashboard data
     */
    PredictionLinkDashboardRsp queryLinkDashboardData(HttpContext httpContext) throws ServiceException;

    /**
     * query model cluster dashboard detail data
     *
     * @param httpContext http context
     * @param timeWindow  time window
     * @param pageSize    page size
     * @param pageNum     page number
     * @return model cluster dashboard detail data
     */
    PredictionClusterDashboardDetailRsp queryClusterDashboardDetail(HttpContext httpContext, String timeWindow,
        int pageSize, int pageNum) throws ServiceException;

    /**
     * query link prediction dashboard detail data
     *
     * @param httpContext http context
     * @param pageSize    page size
     * @param pageNum     page number
     * @param timeWindow  time window
     * @return link prediction dashboard detail data
     */
    ExpandedTblsRsp queryLinkDashboardDetail(HttpContext httpContext, int pageSize, int pageNum, String timeWindow)
        throws ServiceException;

    /**
     * query cluster prediction expansion information
     *
     * @param httpContext   HttpContext
     * @param clusterLongId clusterLongId
     * @param period        period
     * @return ClusterExpansionInfoRsp
     * @throws ServiceException ServiceException
     */
    ClusterExpansionInfoRsp queryClusterExpansionInfo(HttpContext httpContext, long clusterLongId, String period)
        throws ServiceException;

    /**
     *  export report file
     * @param clusterExportReq cluster export request
     * @return fileName
     * @throws ServiceException ServiceException
     */
    String exportCluster(ClusterExportReq clusterExportReq) throws ServiceException;
}

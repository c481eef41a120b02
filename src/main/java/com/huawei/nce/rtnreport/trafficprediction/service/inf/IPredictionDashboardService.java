/*
 * Declares the queries behind the cluster and link prediction dashboards, none of which takes a
 * request context: a summary query and a paged detail query for each dashboard, plus expansion
 * information for one cluster.
 */
package com.huawei.nce.rtnreport.trafficprediction.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExpansionInfoRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardDetailRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionLinkDashboardRsp;

public interface IPredictionDashboardService {
    PredictionClusterDashboardRsp queryClusterDashboardData() throws ServiceException;

    /**
     * Both detail queries take pageSize before pageNum and put timeWindow last.
     */
    PredictionClusterDashboardDetailRsp queryClusterDashboardDetail(int pageSize, int pageNum, String timeWindow)
        throws ServiceException;

    /**
     * period is a String, passed through to the implementation as given.
     */
    ClusterExpansionInfoRsp queryClusterExpansionInfo(long clusterLongId, String period)
        throws ServiceException;
    PredictionLinkDashboardRsp queryLinkDashboardData() throws ServiceException;

    /**
     * This is the only method here that declares no ServiceException, so an implementation cannot
     * throw that checked exception from it.
     */
    ExpandedTblsRsp queryLinkDashboardDetail(int pageSize, int pageNum, String timeWindow);
}

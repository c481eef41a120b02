/*
 * Forwards each prediction-dashboard request to a backend REST service and turns the JSON reply
 * into the matching response model. The queries use HTTP GET with parameters from
 * buildRestfulParameters, which sets a JSON Content-Type header. The export instead sends its
 * request object as a JSON body over POST. A null response yields an empty model, or an empty
 * string for the export, rather than an exception, so callers cannot tell it apart from an empty
 * result.
 */
package com.huawei.nce.rtnreport.trafficprediction.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExpansionInfoRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardDetailRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionLinkDashboardRsp;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.rtnreport.trafficprediction.service.inf.IRadioLinkTrafficPredictionService;
import com.misara.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 基站流量预测页面查询接口实现服务
 *
 */
@Component("radioLinkTrafficPredictionService")
public class RadioLinkTrafficPredictionService implements IRadioLinkTrafficPredictionService {
    /**
     * 调用其他服务的接口查询克隆分组扩容总览
     *
     * @param context 请求上下文
     * @return 克隆分组扩容总览
     * @throws ServiceException 异常
     */
    @Override
    public PredictionClusterDashboardRsp queryClusterDashboardData(HttpContext context) throws ServiceException {
        // 设置参数
        Map<String, String> paramMap = new HashMap<>(4);
        // The parameter map starts empty, so the summary request carries no query parameters, only
        // the JSON Content-Type header.
        RestfulParametes restfulParametes = buildRestfulParameters(paramMap);

        // 调用http.get查询
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(
                        "/rest/utrafficreportservice/v1/rtnsummary/prediction/expansion/cluster-dashboard-summary",
                        restfulParametes);

        // Only a null response falls back to the empty model; a non-null response is always
        // deserialized from its content.
        if (response != null) {
            // 解析查询结果
            return JsonUtil.fromJson(response.getResponseContent(), PredictionClusterDashboardRsp.class);
        }

        return new PredictionClusterDashboardRsp();
    }

    /**
     * 调用其他服务的接口查询链路扩容总览
     *
     * @param context 请求上下文
     * @return 链路扩容总览
     * @throws ServiceException 异常
     */
    @Override
    public PredictionLinkDashboardRsp queryLinkDashboardData(HttpContext context) throws ServiceException {
        // 设置参数
        Map<String, String> paramMap = new HashMap<>(4);
        // As in the cluster summary, no query parameters are sent, and a null response yields an
        // empty PredictionLinkDashboardRsp.
        RestfulParametes restfulParametes = buildRestfulParameters(paramMap);

        // 调用http.get查询
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(
                        "/rest/utrafficreportservice/v1/rtnsummary/prediction/expansion/link-dashboard-summary",
                        restfulParametes);

        if (response != null) {
            // 解析查询结果
            return JsonUtil.fromJson(response.getResponseContent(), PredictionLinkDashboardRsp.class);
        }

        return new PredictionLinkDashboardRsp();
    }

    /**
     * 调用其他服务的接口查询克隆分组扩容详情
     *
     * @param context    请求上下文
     * @param timeWindow 扩容时间段
     * @param pageSize   每页大小
     * @param pageNum    页号
     * @return 克隆分组扩容详情
     * @throws ServiceException 异常
     */
    @Override
    public PredictionClusterDashboardDetailRsp queryClusterDashboardDetail(HttpContext context,
                                                                                       String timeWindow,
                                                                                       int pageSize,
                                                                                       int pageNum)
            throws ServiceException {
        // 设置参数
        Map<String, String> paramMap = new HashMap<>(4);
        RestfulParametes restfulParametes = buildRestfulParameters(paramMap);
        // parameters
        restfulParametes.put("timeWindow", String.valueOf(timeWindow));
        restfulParametes.put("pageSize", String.valueOf(pageSize));
        restfulParametes.put("pageNum", String.valueOf(pageNum));

        // 调用http.get查询
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(
                        "/rest/utrafficreportservice/v1/rtnsummary/prediction/expansion/cluster-dashboard-detail",
                        restfulParametes);

        // The detail reply is parsed into PredictionClusterDashboardDetailRsp, and a null response
        // yields an empty one.
        if (response != null) {
            // 解析查询结果
            return JsonUtil.fromJson(response.getResponseContent(), PredictionClusterDashboardDetailRsp.class);
        }

        return new PredictionClusterDashboardDetailRsp();
    }

    /**
     * 调用其他服务的接口查询链路扩容详情
     *
     * @param context    请求上下文
     * @param pageSize   每页大小
     * @param pageNum    页号
     * @param timeWindow 扩容时间段
     * @return 链路扩容详情
     * @throws ServiceException 异常
     */
    @Override
    public ExpandedTblsRsp queryLinkDashboardDetail(HttpContext context,
                                                    int pageSize,
                                                    int pageNum,
                                                    String timeWindow)
            throws ServiceException {
        // 设置参数
        Map<String, String> paramMap = new HashMap<>(4);
        // The request carries only the shared Content-Type header and an empty parameter map.
        RestfulParametes restfulParametes = buildRestfulParameters(paramMap);

        // 调用http.get查询
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(
                        "/rest/utrafficreportservice/v1/rtnsummary/prediction/expansion/link-dashboard-detail",
                        restfulParametes);

        if (response != null) {
            // 解析查询结果
            return JsonUtil.fromJson(response.getResponseContent(), ExpandedTblsRsp.class);
        }

        return new ExpandedTblsRsp();
    }

    /**
     * 调用其他服务查询克隆扩容信息
     *
     * @param context 请求上下文
     * @param clusterLongId 基站克隆分组id
     * @param period        时段对应key
     * @return ClusterExpansionInfoRsp
     * @throws ServiceException 异常
     */
    @Override
    public ClusterExpansionInfoRsp queryClusterExpansionInfo(HttpContext context,
                                                                         long clusterLongId,
                                                                         String period) throws ServiceException {
        // 设置参数
        Map<String, String> paramMap = new HashMap<>(4);
        RestfulParametes restfulParametes = buildRestfulParameters(paramMap);
        // The group ID is sent as its decimal string, so 1024 becomes "1024". The period is put
        // unchanged, including when it is null.
        restfulParametes.put("clusterLongId", String.valueOf(clusterLongId));
        restfulParametes.put("period", period);

        // 调用http.get查询
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).get(
                        "/rest/utrafficreportservice/v1/rtnsummary/prediction/expansion/cluster-expansion-info",
                        restfulParametes);

        if (response != null) {
            return JsonUtil.fromJson(response.getResponseContent(), ClusterExpansionInfoRsp.class);
        }

        return new ClusterExpansionInfoRsp();
    }

    /**
     * Posts the export condition, serialized to JSON, as the raw request body and returns the
     * reply content unparsed. It returns an empty string when no response object comes back. No
     * parameter map is set here, so the request holds the body and the JSON Content-Type header.
     */
    @Override
    public String exportCluster(ClusterExportReq queryCondition) throws ServiceException {
        // 设置参数，请求体为导出条件
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(JsonUtil.toJson(queryCondition));
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");

        // 调用http.post导出
        RestfulResponse response =
                new RestAdapter(RestfulBackendProxy.getRestful()).post(
                        "/rest/utrafficreportservice/v1/rtnsummary/prediction/cluster-report",
                        restfulParametes);

        if (response != null) {
            return response.getResponseContent();
        }

        return "";
    }
    /**
     * Sets the given map as the request's parameter map and adds the JSON Content-Type header that
     * every GET call in this class shares.
     */
    private RestfulParametes buildRestfulParameters(Map<String, String> paramMap) {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setParamMap(paramMap);
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        return restfulParametes;
    }
}

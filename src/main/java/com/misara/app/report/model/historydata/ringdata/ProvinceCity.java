/*
 * Adjusts a query filter depending on whether the deployment is a province or a city node. A
 * lazily created singleton asks the svc-sysconfig REST service for the node type. It then rewrites
 * the operator of matching inverse-filter expressions in place. If the REST call fails, the filter
 * comes back untouched.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.service.impl.RingHistoryDataSerive;
import com.misara.cbb.common.util.RestTransferUtil;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProvinceCity {
    /**
     * Log lines from this class appear under RingHistoryDataSerive's logger name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RingHistoryDataSerive.class);
    private static final String PROCITY = "省";
    private static ProvinceCity provinceCity;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ProvinceCity getInstance() {
        if (null == provinceCity) {
            provinceCity = new ProvinceCity();
        }
        return provinceCity;
    }

    /**
     * 对省转省，市转市的查询做特殊处理。
     * @param filter 过滤条件
     * @return 过滤条件
     */
    public Filter getProvinceCityFilter(Filter filter){
        int nodeFlag = 0;
        //通过REST获取环境类型
        nodeFlag = this.getProvinceCity();
        LOGGER.warn("isCity=0 is Province env,isCity=1 is city env,else error ! isCity={}", nodeFlag);
        //判断环境
        if (-1 == nodeFlag) {
            LOGGER.error("Get environmental information failed !");
            return filter;
        }else{
            return this.dealfilter(filter,nodeFlag);
        }
    }

    /**
     * 处理not in operator ..
     * @param filter 查询条件
     * @param isCity 是否是市环境
     * @return filter
     */
    private Filter dealfilter(Filter filter,int isCity){
        // 判断查询的过滤条件是否为空
        if (null != filter.getInvFilter() && null != filter.getInvFilter().getCondList()) {
            // The expressions are changed in place, so the caller's Filter object is the one that
            // gets altered.
            List<Expression> express = filter.getInvFilter().getCondList();
            for (Expression exp : express) {
                // Only expressions whose name contains the substring "1212" are changed. They get
                // "=" in a city environment (isCity 1) and "!=" for any other value.
                if ((exp.getName() !=null)&&(-1 != exp.getName().indexOf("1212"))) {
                    if(1 == isCity){
                        exp.setOperator("=");
                    }else {
                        exp.setOperator("!=");
                    }
                }
            }
            // Both branches return the same filter object; when the inverse filter or its
            // condition list is null, nothing is changed.
            return filter;
        } else {
            return filter;
        }
    }

    /**
     * 调用svc-sysconfig服务
     *
     * @return 0 is Province , 1 is city, -1 on failure
     */
    private int getProvinceCity() {
        LOGGER.warn("start getProvinceCity!");
        RestfulParametes restfulParametes = new RestfulParametes();
        // Sent as the query parameter fun=nodemanager.
        restfulParametes.put("fun", "nodemanager");

        List<Map<String, String>> params = null;

        try {
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/misara/svc-sysconfig/v1/paraconfig", restfulParametes);
            //通过RESTFUL服务获取展示数据
            //返回格式[{"name":"nodetype", "value":"city"}]
            params = RestTransferUtil.transferResponse(response.getResponseContent(), List.class);
        } catch (ServiceException e){
            LOGGER.error("e:{}", e.getMessage());
            // Only a ServiceException is turned into the -1 failure code.
            return -1;
        }
        // A null or empty parameter list skips the loop and so yields 1.
        for (int i = 0; params != null && i < params.size(); i++) {
            // It matches the entry named nodetype whose value contains either "省" or "province".
            // The first such entry decides the result as 0.
            if ("nodetype".equals(params.get(i).get("name"))&&(null!=params.get(i).get("value"))
                    &&((params.get(i).get("value").contains(PROCITY))||(params.get(i).get("value").contains("province")))) {
                return 0;
            }
        }
        // Any outcome other than a province match returns 1, including a missing nodetype entry or
        // an unrecognised value.
        return 1;
    }
}

package com.misara.app.report.reportmodel.inf;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.GroupConditionReq;
import com.misara.app.report.model.iweb.HistoryDataIwebRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;

import java.util.List;

/**
 * IReportModelService
 *
 */
public interface IReportModelService {
    /**
     * getModelInfo
     *
     * @param dataSource dataSource
     * @return List<ReportModelInfo>
     */
    List<ReportModelInfo> getModelInfo(String dataSource);

    /**
     * getFieldInfo
     *
     * @param dataSource dataSource
     * @param modelName  modelName
     * @param resTypeId  resTypeId
     * @return String
     */
    String getFieldInfo(String dataSource, String modelName, String resTypeId);

    /**
     * getGroupResType
     *
     * @param dataSource dataSource
     * @param modelName  modelName
     * @return List<ReportModelInfo>
     */
    List<ReportModelInfo> getGroupResType(String dataSource, String modelName);

    /**
     * getGroupField
     *
     * @param dataSource dataSource
     * @param modelName  modelName
     * @param resTypeId  resTypeId
     * @return String
     */
    String getGroupField(String dataSource, String modelName, String resTypeId);

    /**
     * getGroupConditions
     *
     * @param httpContext httpContext
     * @param groupConReq groupConReq
     * @return HistoryDataIwebRsp
     */
    HistoryDataIwebRsp getGroupConditions(HttpContext httpContext, GroupConditionReq groupConReq);
}

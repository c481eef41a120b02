package com.misara.app.report.reportmodel.inf;

import com.huawei.clouddragon.utrafficreportservice.model.ReportModelGroupField;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelResource;

import java.util.List;

/**
 * IReportModelDao
 */
public interface IReportModelDao {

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
     * saveModelInfo
     *
     * @param modelInfo modelInfo
     * @return int
     */
    int saveModelInfo(ReportModelInfo modelInfo);

    /**
     * saveModelResource
     *
     * @param modelResource modelResource
     * @return int
     */
    int saveModelResource(ReportModelResource modelResource);

    /**
     * getModelId
     *
     * @param dataSource dataSource
     * @param modelName  modelName
     * @return List<String>
     */
    List<String> getModelId(String dataSource, String modelName);

    /**
     * getNewModelId
     * @param dataSource dataSource
     * @param modelName modelName
     * @return String
     */
    String getNewModelId(String dataSource, String modelName);

    /**
     * saveModelGroup
     *
     * @param modelGroup modelGroup
     * @return int
     */
    int saveModelGroup(ReportModelGroupField modelGroup);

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
}

package com.misara.app.report.reportmodel.mapper;

import com.huawei.clouddragon.utrafficreportservice.model.ReportModelGroupField;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelResource;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * ReportModelMapper
 */
public interface ReportModelMapper {

    /**
     * selectModelInfo
     *
     * @param dataSource dataSource
     * @param modelName  modelName
     * @return List<ReportModelInfo>
     */
    public List<ReportModelInfo> selectModelInfo(@Param("dataSource") String dataSource, @Param("modelName") String modelName);

    /**
     * selectResourceById
     *
     * @param modelId modelId
     * @return List<ReportModelResource>
     */
    public List<ReportModelResource> selectResourceById(@Param("modelId") String modelId);

    /**
     * selectFieldInfo
     *
     * @param dataSource dataSource
     * @param modelName  modelName
     * @param resTypeId  resTypeId
     * @return String
     */
    public String selectFieldInfo(@Param("dataSource") String dataSource, @Param("modelName") String modelName, @Param("resTypeId") String resTypeId);

    /**
     * insertReportModelInfo
     *
     * @param modelInfo modelInfo
     * @return int
     */
    public int insertReportModelInfo(ReportModelInfo modelInfo);

    /**
     * insertReportModelResource
     *
     * @param modelResource modelResource
     * @return int
     */
    public int insertReportModelResource(ReportModelResource modelResource);

    /**
     * insertReportModelGroup
     *
     * @param modelGroup modelGroup
     * @return int
     */
    public int insertReportModelGroup(ReportModelGroupField modelGroup);

    /**
     * selectModelId
     *
     * @param dataSource dataSource
     * @param modelName  modelName
     * @return List<String>
     */
    public List<String> selectModelId(@Param("dataSource") String dataSource, @Param("modelName") String modelName);

    /**
     * selectGroupResType
     *
     * @param modelId modelId
     * @return List<ReportModelGroupField>
     */
    public List<ReportModelGroupField> selectGroupResType(@Param("modelId") String modelId);

    /**
     * selectGroupField
     *
     * @param dataSource dataSource
     * @param modelName  modelName
     * @param resTypeId  resTypeId
     * @return String
     */
    public String selectGroupField(@Param("dataSource") String dataSource, @Param("modelName") String modelName, @Param("resTypeId") String resTypeId);
}

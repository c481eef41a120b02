/*
 * Data-access contract for resource groups, with paged listing, totals, lookup by data source,
 * model, type and user, and single-group create, update and delete.
 */
package com.misara.app.report.groupanalysis.db;

import com.huawei.clouddragon.reportframeworkservice.dto.UserResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ResGroupMapper {

    List<ResGroup> getAllResGroup(@Param("list") List<String> list, @Param("page") Integer page, @Param("size") Integer size);

    int getAllResGroupTotal(List<String> list);

    List<UserResGroup> getGroupBySource(@Param("dataSource") String dataSource, @Param("modelName") String modelName, @Param("resTypeId") String resTypeId, @Param("userId") String userId, @Param("page") Integer page, @Param("size") Integer size);

    /**
     * Unlike the paged query and getIwebGroupBySourceTotal, this count takes no userId.
     */
    int getGroupBySourceTotal(@Param("dataSource") String dataSource, @Param("modelName") String modelName, @Param("resTypeId") String resTypeId);

    List<ResGroup> getResGroup(Map<String, Object> params);

    List<ResGroup> findResGroup(Map<String, Object> params);

    UserResGroup getResGroupByID(String id);

    void updateResGroup(ResGroup resGroup);

    void insertResGroup(UserResGroup resGroup);

    void deleteResGroupByID(String id);

    int getIwebGroupBySourceTotal(@Param("dataSource") String dataSource, @Param("modelName") String modelName, @Param("resTypeId") String resTypeId, @Param("userId") String userId);

}

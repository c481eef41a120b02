/*
 * MyBatis mapper for a user's portal layout, made of walls and the portal entries (bricks) placed
 * on them. It reads, inserts, replaces, renames, pins and deletes walls, adds entries singly or in
 * batches, and looks up solution resources with or without a domain filter. Each argument reaches
 * the SQL under its @Param name.
 */
package com.misara.srv.dashboard.mapper;

import com.huawei.clouddragon.utrafficreportservice.model.DashboardResourceInfo;
import com.huawei.clouddragon.utrafficreportservice.model.Wall;
import com.misara.srv.dashboard.model.DashboardWall;
import com.misara.srv.dashboard.model.PortalAdapter;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PortalJsonMapper {

    List<Wall> getPortalByUserId(@Param("appId") String appId,
                                 @Param("userid") String userId);

    void deletePortalByUserId(@Param("appId") String appId,
                              @Param("userid") String userId);

    void insertBricks(List<PortalAdapter> portalAdapterList);

    void insertDashboardWall(DashboardWall dasboardWall);

    void replaceDashboardWall(DashboardWall dasboardWall);

    void renameDashboardWall(@Param("appId") String appId,
                             @Param("userID") String userID,
                             @Param("wallId") String wallId,
                             @Param("name") String name);

    void stickDashboardWall(@Param("appId") String appId,
                            @Param("userID") String userID,
                            @Param("wallId") String wallId,
                            @Param("toptime") String toptime);

    void deleteDashboardWall(@Param("appId") String appId,
                             @Param("userID") String userID,
                             @Param("wallId") String wallId);

    /**
     * Returns Integer rather than int, so it can be null when no row comes back; check for null
     * before unboxing.
     */
    Integer getMaxDashboardWallIndex();

    List<DashboardResourceInfo> getSolutionBySolutionId(@Param("solutionId") String solutionId);

    int isDomainExists();

    List<DashboardResourceInfo> getSolutionBySolutionIdAndDomain(@Param("solutionId") String solutionId, @Param("domain") String domain);

    List<PortalAdapter> getPortalByUserIdAndWallId(@Param("userId") String userId, @Param("wallId") String wallId);

    void insertPotal(PortalAdapter portalAdapter);

    List<DashboardWall> getDashboardWallByUserId(@Param("userId")String userId, @Param("wallId") String wallId);

    /**
     * The list is passed under a named key along with one userId for the whole call.
     */
    void insertBatchDashboardWall(@Param("dashboardWallList") List<DashboardWall> dashboardWalllist, @Param("userId") String userId);

    void insertBatchPortal(@Param("portalList") List<PortalAdapter> portalList, @Param("userId") String userId);
}

/*
 * MyBatis mapper that reads dashlets, either all of them for an application or one by solution and
 * dashlet id; the SQL refers to each argument by its @Param name.
 */
package com.misara.srv.dashboard.mapper;

import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DashletMapper {

    List<Dashlet> getDashletByAppId(@Param("appId") String appId);

    Dashlet getDashletContent(@Param("solutionId") String solutionId, @Param("dashletId") String dashletId);
}

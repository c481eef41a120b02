/*
 * Declares report model operations keyed by model type: list the matching models, read one field
 * value, and insert a model.
 */
package com.huawei.clouddragon.reportframeworkservice.dao.mapper;

import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;

import java.util.List;

public interface ReportModelMapper {

    List<ReportModelInfo> selectModelInfo(String modeltype);
    
    String selectFieldInfo(String modeltype, String tablename, String fieldname);
    
    int insertReportModel(ReportModelInfo data);

}

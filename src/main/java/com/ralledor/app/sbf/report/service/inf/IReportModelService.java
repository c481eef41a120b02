/*
 * Declares lookups of report model lists and of field information, keyed by data source name and,
 * for fields, also by model name and resource type id.
 */
package com.ralledor.app.sbf.report.service.inf;

import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;

import java.util.List;

public interface IReportModelService {

    List<ReportModelInfo> getModelInfo(String dsName);

    String getFieldInfo(String dsName, String modelName, String resTypeId);

}

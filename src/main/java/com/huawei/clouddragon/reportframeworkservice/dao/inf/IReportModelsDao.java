package com.huawei.clouddragon.reportframeworkservice.dao.inf;

import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;

import java.util.List;

public interface IReportModelsDao {
	
	/**
	 * return report modle fields info
	 * @return
	 */
    List<ReportModelInfo> getModelInfo(String dsName);
    
    /**
     * Returns one String for a data source, model name and resource type id; argument order is
     * unchecked.
     */
    String getFieldInfo(String dsName, String modelName, String resTypeId);
    
    int saveModelInfo(ReportModelInfo data);

}

package com.huawei.clouddragon.reportframeworkservice.dao.inf;

import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;

import java.util.List;

public interface IReportModelsDao {
	
	/**
	 * return report modle fields info
	 * @return
	 */
    List<ReportModelInfo> getModelInfo(String modeltype);
    
    /**
     * Returns one String for a model type, table and field name; argument order is unchecked.
     */
    String getFieldInfo(String modeltype, String tabelname, String fieldchname);
    
    int saveModelInfo(ReportModelInfo data);

}

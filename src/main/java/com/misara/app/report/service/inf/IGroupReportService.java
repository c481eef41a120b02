/*
 * Pairs two query methods that return Jackson JsonNode trees with two export methods that take
 * GroupReportExportParameters and return a String. None of the four declares a checked exception.
 */
package com.misara.app.report.service.inf;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportParameters;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;

import org.springframework.stereotype.Service;

/**
 * 集团客户带宽利用干线指标接口
 */
@Service
public interface IGroupReportService {
    
	/**
	 * The result is an untyped JsonNode tree, so callers read fields by name rather than through a
	 * response class.
	 */
	JsonNode getReportData(GroupReportParameters parameters);

	/**
	 * Besides the export parameters, this method also receives an ExportReportInfo from the
	 * auto-export task bean package.
	 */
	String exports(GroupReportExportParameters parameters, ExportReportInfo exportReportInfo);
	
	/**
	 * Takes the same GroupReportParameters as getReportData and also returns a JsonNode.
	 */
	JsonNode getServiceMisaraDatas(GroupReportParameters parameters);

	/**
	 * This is the export counterpart of getServiceMisaraDatas and takes no ExportReportInfo.
	 */
	String exportServiceMisaraDatas(GroupReportExportParameters parameters);
}

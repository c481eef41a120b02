package com.misara.app.report.service.inf;

import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.dto.QueryConditionDto;

/**
 * 统一的报表导出接口（云龙通用报表导出功能）
 */
public interface IExportReportService {
    /**
     * excel通用报表导出方法
     * @return 
     */
    String exportCommonReport(Object mainDef, HttpContext context);

	/**
	 * 获取总记录数
	 * @return
	 */
	int getTotalRecords(String reportName, QueryConditionDto queryDto,
			HttpContext context);
}

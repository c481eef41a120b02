package com.huawei.clouddragon.reportframeworkservice.dao.mapper;

import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTablePathDto;

import java.util.List;

/**
 * It achieve the specific db operation
 */
public interface ReportPathMapper {
	
	/**
	 * select all report path
	 */
	List<ReportPathDto> selectAllReportPath();

	/**
	 * select all report path and report info
	 */
	List<ReportTablePathDto> selectReportTablePath();

	/**
	 * select all report path and report info by master menu index
	 */
	List<ReportTablePathDto> selectReportTablePathById(String masterMenuId);
	
	/**
	 * select all report info by report id
	 */
	List<ReportTablePathDto> selectReportTablePathByReport(String reportId);
	
	/**
	 * update report menu path
	 */
	int updateReportTablePath(ReportTablePathDto reportTablePathDto);
	
	/**
	 * get domain of Series data
	 */
	List<String> getAllDomains();

	/**
	 * get report count by report id
	 */
	int getReportCountById(String reportId);
	
	/**
	 * insert report to database
	 */
	int insertReportTable(ReportTablePathDto reportTablePathDto);

	/**
	 * get next menu index
	 */
	String getNextmenuIndex(String parentId);

	/**
	 * get report count by report id and menu index
	 */
	int getReportCountByReportIdAndPathid(ReportTablePathDto reportTablePathDto);

	/**
	 * delete report based on report id and menu index
	 */
	int deleteReportTableByReportIdAndPathid(ReportTablePathDto reportTablePathDto);
	
	/**
	 * get count of report tree path by parameters
	 */
	int getReportTreePathCount(ReportPathDto reportPath);	
	
	/**
	 * delete report tree path from database
	 */
	int deleteReportTreePath(ReportPathDto reportPath);	
	
	/**
	 * insert new report path tree  to database
	 */
	int insertReportTreePath(ReportPathDto reportPath);	
	
}

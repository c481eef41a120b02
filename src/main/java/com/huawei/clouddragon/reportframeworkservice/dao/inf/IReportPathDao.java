package com.huawei.clouddragon.reportframeworkservice.dao.inf;

import com.huawei.clouddragon.utrafficreportservice.model.ParentReportTablePathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTablePathDto;

import java.util.List;

/**
 * ResportPath dao operation
 */
public interface IReportPathDao {
	/**
	 * select all report path from database
	 * @return
	 */
	List<ReportPathDto> getReportPath();
	
	/**
	 * get report table path list
	 * @return
	 */
	List<ParentReportTablePathDto> getReportTablePath();	

	/**
	 * get report table path list by father path id
	 * @param pathId
	 * @return
	 */	
	List<ParentReportTablePathDto> getReportTablePath(String pathId);	

	/**
	 * get report table path info by report id
	 * @param reportId
	 * @return
	 */	
	List<ReportTablePathDto> getReportTablePathByReport(String reportId);	


	/**
	 * refresh report table path menu
	 * @param pathId
	 * @param domain
	 * @param reportId
	 * @param menuIndex
	 * @return
	 */	
	boolean updateReportTablePath(String pathId, String domain, String reportId, String menuIndex);
	
	/** get domain of Series data **/
	List<String> getAllDomains();

	/**
	 * get report count by id
	 * @param reportId
	 * @return
	 */
	int getReportCountById(String reportId);
	
	/**
	 * insert report table path info
	 * @param data
	 * @return
	 */
	int insertReportTablePath(ReportTablePathDto data);

	/**
	 * get next menu index by master menu index
	 * @param parentId
	 * @return
	 */
	String getNextmenuIndex(String parentId);

	/**
	 * get report count by report id and parentid
	 * @param reportTablePathDto
	 * @return
	 */
	int getReportCountByReportIdAndPathid(ReportTablePathDto reportTablePathDto);

	/**
	 * delete report from report tree
	 * @param reportTablePathDto
	 * @return
	 */
	int deleteReportTableByReportIdAndPathid(ReportTablePathDto reportTablePathDto);
	
	/**
	 * insert new report tree content
	 * @param reportPath
	 * @return
	 */
	int insertReportTreePath(ReportPathDto reportPath);	
	
	/**
	 * get count of report tree path by parameters
	 * @param reportPath
	 * @return
	 */
	int getReportTreePathCount(ReportPathDto reportPath);	
	
	/**
	 * delete report tree path by parameters
	 * @param reportPath
	 * @return
	 */
	int deleteReportTreePath(ReportPathDto reportPath);	
	
}

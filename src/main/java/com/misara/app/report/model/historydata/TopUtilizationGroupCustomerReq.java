/*
 * Extends the shared history-data request with top-N and paging settings, which default to 10,
 * page 1 and 20 rows.
 */
package com.misara.app.report.model.historydata;

import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.cbb.data.history.HistoryDataReq;

public class TopUtilizationGroupCustomerReq extends HistoryDataReq
{
	private int          topValue      = 10;
	private int          pageNumber      = 1;
    private int          displayLength   = 20;
	
	
	/**
	 * Builds a plain HistoryDataReq from the inherited fields. The filter is rewritten by
	 * ProvinceCity rather than copied as is. The three paging fields are not carried over, so a
	 * caller must read them from this object.
	 */
	public HistoryDataReq getFather() {
		HistoryDataReq father = new HistoryDataReq();
		father.setEndTime(this.getEndTime());
		// 设置省份信息
		father.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(this.getFilter()));
		father.setIndicators(this.getIndicators());
		father.setOrder(this.getOrder());
		father.setPeriod(this.getPeriod());
		father.setProperties(this.getProperties());
		father.setRange(this.getRange());
		father.setStartTime(this.getStartTime());
		father.setType(this.getType());	
		return father;
	}
	
	
	public int getTopValue() {
		return topValue;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public int getDisplayLength() {
		return displayLength;
	}
	public void setTopValue(int topValue) {
		this.topValue = topValue;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setDisplayLength(int displayLength) {
		this.displayLength = displayLength;
	}
}

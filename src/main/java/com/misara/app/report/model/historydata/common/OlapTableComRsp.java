/*
 * Carries OLAP table query results: rows as column-to-value maps, a total, the effective query
 * time and an optional error object. The fields are independent, so nothing ties total to the list
 * size or clears rows when errorInfo is set. effectiveQueryTime is a primitive long that defaults
 * to 0, while total stays null until set.
 */
package com.misara.app.report.model.historydata.common;

import java.util.List;
import java.util.Map;

public class OlapTableComRsp {

	private List<Map<String,Object>> resultList;
	private long effectiveQueryTime; //有效查询时间
	private Integer total;
	/**
	 * Uses the fully qualified type name, so this Error is not confused with java.lang.Error.
	 */
	private com.misara.app.report.model.common.Error errorInfo;
	
	public List<Map<String, Object>> getResultList() {
		return resultList;
	}
	public long getEffectiveQueryTime() {
		return effectiveQueryTime;
	}
	public Integer getTotal() {
		return total;
	}
	public void setResultList(List<Map<String, Object>> resultList) {
		this.resultList = resultList;
	}
	public void setEffectiveQueryTime(long effectiveQueryTime) {
		this.effectiveQueryTime = effectiveQueryTime;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	public com.misara.app.report.model.common.Error getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(com.misara.app.report.model.common.Error errorInfo) {
		this.errorInfo = errorInfo;
	}
	
	
}

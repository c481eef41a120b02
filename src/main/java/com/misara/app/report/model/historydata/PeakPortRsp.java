/*
 * Holds one page of peak-port results: each row is a free-form column-to-value map, and total
 * carries a count set separately from the list.
 */
package com.misara.app.report.model.historydata;

import java.util.List;
import java.util.Map;

public class PeakPortRsp {
	private List<Map<String,Object>> resultList;
	private Integer total;
	
	
	public List<Map<String, Object>> getResultList() {
		return resultList;
	}
	public Integer getTotal() {
		return total;
	}
	public void setResultList(List<Map<String, Object>> resultList) {
		this.resultList = resultList;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	
	
}

/*
 * Wraps the customer result list with a total. The total is a primitive int set independently, so
 * it defaults to 0.
 */
package com.misara.app.report.model.historydata;

import java.util.List;

public class TopUtilizationGroupCustomerRsp {
	private int total;
	
	private List<TopUtilizationGroupCustomerResult> resultList;
	
	public int getTotal() {
		return total;
	}
	public List<TopUtilizationGroupCustomerResult> getResultList() {
		return resultList;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setResultList(
			List<TopUtilizationGroupCustomerResult> resultList) {
		this.resultList = resultList;
	}
	
}

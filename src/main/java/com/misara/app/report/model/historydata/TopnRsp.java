/*
 * Maps each key to a list of time points for the resource named by resId.
 */
package com.misara.app.report.model.historydata;

import java.util.List;
import java.util.Map;

public class TopnRsp {
	/**
	 * Has package access, so classes in this package can reach it without the accessors.
	 */
	Map<String,List<DataTimePoint>> data;
	private String resId;
	public Map<String, List<DataTimePoint>> getData() {
		return data;
	}
	public String getResId() {
		return resId;
	}
	public void setData(Map<String, List<DataTimePoint>> data) {
		this.data = data;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	
}

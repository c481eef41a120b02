/*
 * Groups the traffic trend points for one resource id into a list that starts empty.
 */
package com.misara.app.report.model.historydata.ringdata;

import java.util.ArrayList;
import java.util.List;

public class RingTrafficTrandDataRsp {
	
	private String resId;
	
	private List<RingTrafficTrandData> dataList;
	
	/**
	 * Only dataList is initialized; resId stays null until set.
	 */
	public RingTrafficTrandDataRsp() {
		dataList = new ArrayList<RingTrafficTrandData>();
	}
	
	public String getResId() {
		return resId;
	}

	public List<RingTrafficTrandData> getDataList() {
		return dataList;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setDataList(List<RingTrafficTrandData> dataList) {
		this.dataList = dataList;
	}

}

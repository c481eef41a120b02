/*
 * Response wrapper holding a total count and a list of load-peak results.
 */
package com.misara.app.report.model.historydata.ringdata;

import java.util.ArrayList;
import java.util.List;

public class RingLoadPeakTopNDataRsp {

	private int total;
	
	private List<LoadPeakDataResult> resultList;
	
	/**
	 * Starts at zero with an empty list, so callers can add results without a null check unless
	 * setResultList later puts null back.
	 */
	public RingLoadPeakTopNDataRsp() {
		total = 0;
		resultList = new ArrayList<LoadPeakDataResult>();
	}
	
	public int getTotal() {
		return total;
	}

	public List<LoadPeakDataResult> getResultList() {
		return resultList;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setResultList(List<LoadPeakDataResult> resultList) {
		this.resultList = resultList;
	}
	
}

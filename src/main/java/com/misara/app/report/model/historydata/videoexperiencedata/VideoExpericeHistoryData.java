/*
 * Base for the lag data types: one list of string-keyed row maps, empty at start, so getLagData
 * returns null only after setLagData(null).
 */
package com.misara.app.report.model.historydata.videoexperiencedata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoExpericeHistoryData {
	protected List<Map<String,Object>> lagData=new ArrayList<>();

	public List<Map<String, Object>> getLagData() {
		return lagData;
	}

	public void setLagData(List<Map<String, Object>> lagData) {
		this.lagData = lagData;
	}
	
	
}

/*
 * Adds an allUserNum count, zero until set, to the inherited lagData list of row maps.
 */
package com.misara.app.report.model.historydata.videoexperiencedata;

public class UserLagData extends VideoExpericeHistoryData{
	private int allUserNum;

	public int getAllUserNum() {
		return allUserNum;
	}

	public void setAllUserNum(int allUserNum) {
		this.allUserNum = allUserNum;
	}


	
}

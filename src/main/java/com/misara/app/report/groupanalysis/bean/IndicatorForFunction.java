/*
 * Data bean for one indicator with solution, specification and indicator IDs and a name; Jackson
 * maps the JSON property indicatorID onto indicatorId.
 */
package com.misara.app.report.groupanalysis.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IndicatorForFunction {
	private int solutionID = 0;
	private int resourceSpecificationID = 0;
	@JsonProperty("indicatorID")
	private int indicatorId;// 资源规范指标ID
	private String indicatorName = "";

	/**
	 * Depends only on indicatorId, mixed in twice: ID 5 gives 31 + 5 = 36, then 31 × 36 + 5 =
	 * 1121.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + indicatorId;
		result = prime * result + indicatorId;
		return result;
	}

	/**
	 * Falls back to Object identity, so two separate instances with equal fields are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	public int getSolutionID() {
		return solutionID;
	}

	public int getResourceSpecificationID() {
		return resourceSpecificationID;
	}

	public int getIndicatorId() {
		return indicatorId;
	}

	public String getIndicatorName() {
		return indicatorName;
	}

	public void setSolutionID(int solutionID) {
		this.solutionID = solutionID;
	}

	public void setResourceSpecificationID(int resourceSpecificationID) {
		this.resourceSpecificationID = resourceSpecificationID;
	}

	@JsonProperty("indicatorID")
	public void setIndicatorId(int indicatorId) {
		this.indicatorId = indicatorId;
	}

	public void setIndicatorName(String indicatorName) {
		this.indicatorName = indicatorName;
	}

}

/*
 * Data bean for a function resource with an ID, a name, licenses and its list of
 * IndicatorForFunction entries.
 */
package com.misara.app.report.groupanalysis.bean;

import java.util.ArrayList;
import java.util.List;

public class ResourceForFunction {
	private int resourceID;
	private String resourceName;
	private String licenses;
	private List<IndicatorForFunction> indicatorSpecification;
	
	/**
	 * Starts with an empty list, so the getter returns a non-null list until the setter is given
	 * something else.
	 */
	public ResourceForFunction(){
		indicatorSpecification = new ArrayList<IndicatorForFunction>();
	}
	
	public int getResourceID() {
		return resourceID;
	}

	/**
	 * Uses only resourceID, mixed in twice: ID 2 gives 33, then 31 × 33 + 2 = 1025.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + resourceID;
		result = prime * result + resourceID;
		return result;
	}

	/**
	 * Object identity, so equal fields do not make two instances equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	public void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setLicenses(String licenses) {
		this.licenses = licenses;
	}

	/**
	 * Stores the given list itself, so the caller's later changes show through the getter.
	 */
	public void setIndicatorSpecification(
			List<IndicatorForFunction> indicatorSpecification) {
		this.indicatorSpecification = indicatorSpecification;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getLicenses() {
		return licenses;
	}

	public List<IndicatorForFunction> getIndicatorSpecification() {
		return indicatorSpecification;
	}


}

/*
 * Carries one ring's report row: id, names, type, city, bandwidth and the convergenceRationDown
 * value, filled by one constructor and serialized by Jackson.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RingReportData {
	
	private String ringID;
	
	private String ringName;
	
	private String aliasName;
	
	private String ringType;
	
	/**
	 * Jackson writes this property under the capitalized key City rather than city.
	 */
	@JsonProperty("City")
	private String city;
	
	private String ringBW;
	
	private double convergenceRationDown;

	

	/**
	 * Sets every field except ringBW, which stays null until setRingBW is called; with no
	 * no-argument constructor, Jackson cannot build this class from JSON unless configured
	 * otherwise.
	 */
	public RingReportData(String ringID, String ringName, String aliasName, String ringType, String city, double convergenceRationDown) {
		super();
		this.ringID = ringID;
		this.ringName = ringName;
		this.aliasName = aliasName;
		this.ringType = ringType;
		this.city = city;
		this.convergenceRationDown = convergenceRationDown;
	}

	public String getRingID() {
		return ringID;
	}

	public String getRingName() {
		return ringName;
	}

	public String getAliasName() {
		return aliasName;
	}

	public String getRingType() {
		return ringType;
	}

	public String getCity() {
		return city;
	}

	public String getRingBW() {
		return ringBW;
	}

	public double getConvergenceRationDown() {
		return convergenceRationDown;
	}

	public void setRingID(String ringID) {
		this.ringID = ringID;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public void setRingType(String ringType) {
		this.ringType = ringType;
	}

	/**
	 * Repeats the City mapping on the setter, so reading JSON also uses the capitalized key.
	 */
	@JsonProperty("City")
	public void setCity(String city) {
		this.city = city;
	}

	public void setRingBW(String ringBW) {
		this.ringBW = ringBW;
	}

	public void setConvergenceRationDown(double convergenceRationDown) {
		this.convergenceRationDown = convergenceRationDown;
	}

	
}

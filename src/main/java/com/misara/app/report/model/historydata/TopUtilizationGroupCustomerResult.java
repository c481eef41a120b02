/*
 * One customer row in the top-utilization report: identity and location strings, cir and pir
 * values, and a list of time samples.
 */
package com.misara.app.report.model.historydata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TopUtilizationGroupCustomerResult {
	/**
	 * Jackson reads and writes this field under the JSON key "resID", not "resId". The annotation
	 * sits on both the field and the setter, so deserialization uses that key too.
	 */
	@JsonProperty("resID")
	private String resId;
	/**
	 * Apart from resId, each field maps to a JSON key equal to its own name.
	 */
	private String showName;
	private String pwType;
	private String provincial;
	private String city;
	private String siteName;
	private Double cir;
	private Double pir;
	private String uuid;
	
	/**
	 * Holds one TopUtilizationGroupCustomerData per sample time. It stays null until setDataSet is
	 * called, so callers should check for null before iterating.
	 */
	private List<TopUtilizationGroupCustomerData> dataSet;
	
	@JsonProperty("resID")
	public void setResId(String resId) {
		this.resId = resId;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public void setPwType(String pwType) {
		this.pwType = pwType;
	}
	public void setProvincial(String provincial) {
		this.provincial = provincial;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public void setCir(Double cir) {
		this.cir = cir;
	}
	public void setPir(Double pir) {
		this.pir = pir;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setDataSet(List<TopUtilizationGroupCustomerData> dataSet) {
		this.dataSet = dataSet;
	}
	public String getResId() {
		return resId;
	}
	public String getShowName() {
		return showName;
	}
	public String getPwType() {
		return pwType;
	}
	public String getProvincial() {
		return provincial;
	}
	public String getCity() {
		return city;
	}
	public String getSiteName() {
		return siteName;
	}
	public Double getCir() {
		return cir;
	}
	public Double getPir() {
		return pir;
	}
	public String getUuid() {
		return uuid;
	}
	public List<TopUtilizationGroupCustomerData> getDataSet() {
		return dataSet;
	}
}

/*
 * Jackson bean for one name-map entry. It binds the snake_case JSON keys restypeid, i_id, p_id and
 * g_id to camelCase fields, binds name and index under their own names, and ignores unknown keys.
 */
package com.ralledor.app.sbf.report.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 名称对应map  用于获取i_id,p_id的
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Namemap {
	@JsonProperty("restypeid")
	private String resTypeId; // 对象标识

	@JsonProperty("i_id")
	private String iId; // i指标id

	private String name;

	private String index;

	@JsonProperty("p_id")
	private String pId;

	@JsonProperty("g_id")
	private String gId;

	public String getResTypeId() {
		return resTypeId;
	}

	public String getIId() {
		return iId;
	}

	public String getName() {
		return name;
	}

	public String getIndex() {
		return index;
	}

	public String getPId() {
		return pId;
	}

	public String getGId() {
		return gId;
	}

	@JsonProperty("restypeid")
	public void setResTypeId(String resTypeId) {
		this.resTypeId = resTypeId;
	}

	@JsonProperty("i_id")
	public void setIId(String iId) {
		this.iId = iId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	@JsonProperty("p_id")
	public void setPId(String pId) {
		this.pId = pId;
	}

	@JsonProperty("g_id")
	public void setGId(String gId) {
		this.gId = gId;
	}
}

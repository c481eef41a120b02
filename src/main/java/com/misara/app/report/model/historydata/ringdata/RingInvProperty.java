/*
 * Holds one ring's inventory properties as read from JSON by Jackson, with Lombok generating the
 * accessors, equals, hashCode and toString.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;

@Data
public class RingInvProperty {
	
	/**
	 * Binds the JSON key resID to this field, whose Java name differs in case.
	 */
	@JsonProperty("resID")
	private String resId;
	
	private String ringName;
	
	private String aliasName;
	
	private String ringType;
	
	private String ringBW;
	
	private JsonNode jsonArraylist;
	
	private Double serious;
	
	private Double clamant;
	
	private Double warning;
	
	private Double suggestive;
	
	private String hasScwu;
	
	private String uuid;
	
	private String city;
	
	
}

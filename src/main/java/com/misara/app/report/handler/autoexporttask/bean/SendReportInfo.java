/*
 * Carries one task's delivery settings under lower-case JSON keys, with one field group each for
 * sftp, smtp and local delivery.
 */
package com.misara.app.report.handler.autoexporttask.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class SendReportInfo {
	
	
	private long taskid = 0;
	private String sendmethod = "";
	/**
	 * Keeps the JSON key as sftpip despite the camel-case field name, while Lombok names the
	 * accessors getSftpIp and setSftpIp.
	 */
	@JsonProperty(value="sftpip")
	private String sftpIp = "";
	private String sftpport = "";
	private String sftpcatlg = "";
	private String sftpuser = "";
	private String sftppwd;
	private String emailuser;
	private String emailpwd;
	private String emailto;
	private String localpath;


	/**
	 * sftppwd and localpath are the only string fields that start as null.
	 */
	public SendReportInfo() {
		sftpcatlg = "";
		emailuser = "";
		emailpwd = "";
		emailto = "";
	}
	
	
}

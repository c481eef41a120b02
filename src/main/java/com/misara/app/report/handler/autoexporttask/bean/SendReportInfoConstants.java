/*
 * Lists the lower-case JSON keys used by SendReportInfo and the accepted sendmethod values. Each
 * send method has its own key group.
 */
package com.misara.app.report.handler.autoexporttask.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SendReportInfoConstants {
	public static final String TASKID = "taskid";
	
	public static final String SENDMETHOD = "sendmethod";
	
	/**
	 * sendMethod = sftp的时候需要设置如下
	 */
	public static final String SFTPIP = "sftpip";
	
	public static final String SFTPPORT = "sftpport";
	
	public static final String SFTPCATLG = "sftpcatlg";
	
	public static final String SFTPPATH = "sftppath";
	
	public static final String SFTPUSER = "sftpuser";
	
	/**
	 * Key for the sftp password field, sftppwd.
	 */
	public static final String SFTPVALUE = "sftppwd";
	
	/**
	 * sendMethod = email的时候需要设置如下
	 */
	public static final String EMAILUSER = "emailuser";
	
	public static final String EMAILVALUE = "emailpwd";
	
	public static final String EMAILTO = "emailto";
	
	public static final String LOCALPATH = "localpath";
	
	/**
	 * sendMethod的常量定义
	 */
	public static final String SFTP = "sftp";
	
	/**
	 * Email delivery is selected by the value smtp, not email, which matches the sftp,smtp,local
	 * note on ExportReportInfo.sendMethod.
	 */
	public static final String EMAIL = "smtp";

	public static final String LOCAL = "local";
	
}

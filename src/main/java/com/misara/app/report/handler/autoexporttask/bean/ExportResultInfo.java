/*
 * Reports one task's outcome to a caller: whether it finished, an error code, and the session and
 * task it belongs to.
 */
package com.misara.app.report.handler.autoexporttask.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ExportResultInfo {
	/**
	 * true:生成完成、发送完成，false:生成失败、发送失败、超时、执行中
	 */
	private boolean finished;
	
	/**
	 * 0 : code=successful，1 : code=failure 
	 */
	private int errorCode;
	
	private String sessionId;	
	
	/**
	 * 任务Id
	 */
	private long taskId;
		
}

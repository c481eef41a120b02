/*
 * Names the JSON keys for export-task properties and defines the task state and error codes as
 * plain constants. Each string key equals a field name in ExportReportInfo, and the state values
 * follow the codes described on that class's state field. The error codes split into the generic
 * results 0 and 1 and a 10000-series of specific validation failures, grouped by the field or send
 * method they concern.
 */
package com.misara.app.report.handler.autoexporttask.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExportReportInfoConstants {
	
	
	/**
	 * 任务的编号
	 */
	public static final String TASKID = "taskId";
	/**
	 * 任务的名称
	 */
	public static final String TASKNAME = "taskName";
	/**
	 * 数据中的时间周期
	 */
	public static final String STARTTIME = "startTime";
	
	/**
	 * Paired with STARTTIME; error code 10001 reports a start time that is not strictly before
	 * this end time.
	 */
	public static final String ENDTIME = "endTime";
	
	/*****以上字段为本模块公用，下列字为文件名称中可能出现的字段*****/
	
	/**
	 * 周期
	 */
	public static final String PERIOD = "period";
	
	public static final String EXPORTTIME = "exportTime";
	
	public static final String LASTEXPORTTIME = "lastExportTime";
	
	public static final String REPORTFRAMEWORKID = "reportFrameworkId";
	
	/**
	 * 文件命名的时候是否需要加入周期
	 */
	public static final String REPORTNAMEPERIODFLAG = "reportNamePeriodFlag";
	
	/**
	 * 文件命名的时候是否需要加入导出时间
	 */
	public static final String REPORTNAMEEXPORTTIMEFLAG = "reportNameExportTimeFlag";
	
		
	/*************与客户端通讯的key定义,以上为文件命名相关*************/
	
	public static final String SENDMETHOD = "sendMethod";
	
	//执行状态
	public static final int STATE_RUN = 0;//正在运行
	/**
	 * Values 1 to 3 are the failure outcomes and 4 is the successful end; 0 means the task is
	 * still running.
	 */
	public static final int STATE_EXPORT_FAILED = 1;//生成失败
	public static final int STATE_SNED_FAILED = 2;//发送失败
	public static final int STATE_OVER_TIME = 3;//超时
	public static final int STATE_FINISH = 4;//完成
	
	//错误码定义
	public static final int ERRORCODE_SUCCESS = 0;//成功
	/**
	 * ExportResultInfo.errorCode documents only 0 and 1; the 10000-series values below give more
	 * specific reasons for a failure.
	 */
	public static final int ERRORCODE_FAILUER = 1;//失败
	public static final int ERRORCODE_PARAM_NULL = 10000;//参数为空
	public static final int ERRORCODE_STARTTIME_GTEQ_ENDTIME = 10001;//开始时间大于等于结束时间
	public static final int ERRORCODE_TASK_NAME_INVALID = 10002;//任务名含不支持的字符
	public static final int ERRORCODE_NO_RESPONSE = 10003;//无响应
	public static final int ERRORCODE_SENDMETHOD_UNKNOWN = 10004;//发送类型错误
	/**
	 * Codes 10005 to 10009 and 10013 to 10016 name sftp settings, 10010 to 10012 and 10017 to
	 * 10020 name email settings, and 10024 to 10025 the local path. These match the field groups
	 * in SendReportInfo.
	 */
	public static final int ERRORCODE_SFTP_IP_NULL = 10005;//SFTP地址为空
	public static final int ERRORCODE_SFTP_PWD_NULL = 10006;//SFTP密码为空
	public static final int ERRORCODE_SFTP_PORT_NULL = 10007;//SFTP端口为空
	public static final int ERRORCODE_SFTP_CATLG_NULL = 10008;//SFTP路径为空
	public static final int ERRORCODE_SFTP_USER_NULL = 10009;//SFTP用户名为空
	
	public static final int ERRORCODE_EMAIL_USER_NULL = 10010;//email用户名为空
	public static final int ERRORCODE_EMAIL_PWD_NULL = 10011;//email密码为空
	public static final int ERRORCODE_EMAIL_TO_NULL = 10012;//email收件人地址为空
	
	public static final int ERRORCODE_SFTP_USER_INVALID = 10013;//SFTP用户名错误
	public static final int ERRORCODE_SFTP_PWD_INVALID = 10014;//SFTP密码错误
	public static final int ERRORCODE_SFTP_IP_INVALID = 10015;//SFTP地址错误
	public static final int ERRORCODE_SFTP_PATH_INVALID = 10016;//SFTP路径错误
	
	public static final int ERRORCODE_EMAIL_TO_INVALID = 10017;//email收件人地址非法
	public static final int ERRORCODE_EMAIL_USER_INVALID = 10018;//email发件人地址非法
	
	/**
	 * No constant uses 10019, so the email codes jump from 10018 to 10020.
	 */
	public static final int ERRORCODE_EMAIL_PWD_INVALID = 10020;//email密码错误
	public static final int ERRORCODE_TASK_OVER = 10021;//任务已结束
	public static final int ERRORCODE_REPORT_ID_NULL = 10022;//报表id为空
	
	public static final int ERRORCODE_REPEAT_TASK_NAME = 10023;//重复的任务名
	
	public static final int ERRORCODE_LOCAL_PATH_NULL = 10024;//本地路径为空
	
	public static final int ERRORCODE_LOCAL_PATH_INVALID = 10025;//本地路径格式无效
	
	
}

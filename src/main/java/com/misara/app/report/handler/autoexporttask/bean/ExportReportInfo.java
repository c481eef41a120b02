/*
 * Holds one auto-export task's settings as a Jackson-mapped bean with Lombok accessors. Group
 * membership is stored only as a list, and the comma-separated groups property is converted into
 * and out of that list.
 */
package com.misara.app.report.handler.autoexporttask.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ExportReportInfo {
	private long taskId;
	
	/**
	 * 多个ZIP是否需要合并成一个ZIP
	 */
    private boolean needZip;	
    
	private String taskName;
	
	/**
	 * 数据中的参数时间
	 */
	private long startTime;
	
	private long endTime;
	
	/**
	 * 以下为报表文件命名中可能出现的内容
	 */
	private String period;
	
	private long exportTime;
	
	private long lastExportTime;
	
	private String reportFrameworkId;
	
	
	private boolean reportNamePeriodFlag;
	
	private boolean reportNameExportTimeFlag;
	
	
	//sftp,smtp,local
	private String sendMethod;
	
	//执行状态,0:正在运行 ，1:生成失败，2:发送失败，3:超时，4，完成
	private int state;
	
	//报表类型
	private String exportType;
	
	/**
	 * 是否包含报表名称，该值作为文件的前缀
	 */
	private boolean reportNameFlag;
	
	private String dataSource;
	
	/**
	 * 创建任务的时间
	 */
	private long setUpTime;
	
	private List<String> groupIds;
	
	private String groups;
	
	// 逗号分隔的组ID，转换后存入groupIds
	public void setGroups(String groups) {
		// Null or empty input leaves groupIds as it was rather than clearing it. For example "a,b"
		// becomes [a, b], and String.split drops trailing empty pieces, so "a,b," gives the same
		// two entries.
		if (StringUtils.isNotEmpty(groups)) {
			String[] strs = groups.split(",");
			// Copied into a LinkedList because Arrays.asList returns a fixed-size list, so later
			// code can add or remove groups.
			this.groupIds = new LinkedList<String>(Arrays.asList(strs));
		}
	}
	
	public void setGroupIds(List<String> groupIds) {
		this.groupIds = groupIds;
	}
	
	public String getGroups() {
		// Rebuilt from groupIds on each call, so [a, b] yields "a,b", and a null or empty list
		// yields "" rather than null.
		if (CollectionUtils.isNotEmpty(groupIds)) {
			return StringUtils.join(groupIds.toArray(), ",");
		} else {
			return "";
		}
	}
	
}

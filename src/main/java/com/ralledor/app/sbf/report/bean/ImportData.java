/*
 * Jackson-bound record of an imported file's name and its import time, stored as a long; unknown
 * JSON properties are ignored.
 */
package com.ralledor.app.sbf.report.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//import 数据类
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImportData implements Cloneable {

	private String fileName;

	private long importTime;

	@Override
	public ImportData clone() throws CloneNotSupportedException {
		return (ImportData) super.clone();
	}
	/**
	 * 获取值
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	public long getImportTime() {
		return importTime;
	}

	/**
	 * 设置值
	 */

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setImportTime(long importTime) {
		this.importTime = importTime;
	}

}

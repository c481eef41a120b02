/*
 * Plain bean of five strings (reqUrl, dataSource, modelName, regFeature and regFunction) read and
 * written through accessors with no checks. Every field starts null and the setters store values
 * exactly as given, so any reader must handle fields that were never set.
 */
package com.misara.app.report.model.iweb;

public class CustomizedReport {
	
    private String reqUrl;
    private String dataSource;
    private String modelName;
    private String regFeature;
    private String regFunction;
	
	public String getDataSource() {
		return dataSource;
	}
	public String getModelName() {
		return modelName;
	}
	public String getRegFeature() {
		return regFeature;
	}
	public String getRegFunction() {
		return regFunction;
	}
	public String getReqUrl() {
		return reqUrl;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public void setRegFeature(String regFeature) {
		this.regFeature = regFeature;
	}
	public void setRegFunction(String regFunction) {
		this.regFunction = regFunction;
	}
	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}
 
	

}

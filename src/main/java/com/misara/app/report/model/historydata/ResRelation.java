/*
 * Describes a link between two resource types: a property of the source type is matched, through
 * the operator string, against a property of the destination type held in dstTable. Plain getters
 * and setters only, with no checks. The int fields default to 0 and the strings to null until set.
 */
package com.misara.app.report.model.historydata;

public class ResRelation {
	private int srcResType;
	private int dstResType;
	private String dstProperty;
	private String operator;
	private String srcProperty;
	private String dstTable;
	
	public int getSrcResType() {
		return srcResType;
	}
	public int getDstResType() {
		return dstResType;
	}
	public String getDstProperty() {
		return dstProperty;
	}
	public String getOperator() {
		return operator;
	}
	
	public String getSrcProperty() {
		return srcProperty;
	}
	
	public String getDstTable() {
		return dstTable;
	}
	public void setSrcResType(int srcResType) {
		this.srcResType = srcResType;
	}
	public void setDstResType(int dstResType) {
		this.dstResType = dstResType;
	}
	public void setDstProperty(String dstProperty) {
		this.dstProperty = dstProperty;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public void setSrcProperty(String srcProperty) {
		this.srcProperty = srcProperty;
	}
	
	public void setDstTable(String dstTable) {
		this.dstTable = dstTable;
	}
	
}

/*
 * Holds one row read from the database: a time value plus two maps from object ID to that object's
 * raw numeric or string value, used by custom formula calculation. The maps are kept by reference,
 * so later changes made by the caller show through the getters.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import java.util.Map;

/**
 * 数据库 查询 出来中“时间维度” “所有对象 ID  自定义计算公式需要 的原始值” 一行
 * 
 * 
 */
public class DBDataOneRowAfterQry {

	/**
	 * Package-private and starts as "" until the constructor sets it, possibly to null.
	 */
	String strTime = "";
	private Map<String, Double> mapObjID2NumVal;
	private Map<String, String> mapObjID2StringVal;
	public DBDataOneRowAfterQry(String strTime,
			Map<String, Double> mapObjID2NumVal,
			Map<String, String> mapObjID2StringVal) {

		this.strTime = strTime;
		this.mapObjID2NumVal = mapObjID2NumVal;
		this.mapObjID2StringVal = mapObjID2StringVal;
	}
	
	public String getStrTime() {
		return strTime;
	}
	public Map<String, Double> getMapObjID2NumVal() {
		return mapObjID2NumVal;
	}
	public Map<String, String> getMapObjID2StringVal() {
		return mapObjID2StringVal;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
	public void setMapObjID2NumVal(Map<String, Double> mapObjID2NumVal) {
		this.mapObjID2NumVal = mapObjID2NumVal;
	}
	public void setMapObjID2StringVal(Map<String, String> mapObjID2StringVal) {
		this.mapObjID2StringVal = mapObjID2StringVal;
	}
}

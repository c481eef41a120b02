/*
 * Keeps a map from resource id to template id, emptied by initOTNCPThresholdMap and filled by
 * saveOTNCPThresholdMap.
 */
package com.misara.app.report.datasource;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述：为OTN制备功能查询设置数据,OTN制备功能要包含OTN/MSTP相关的数据表中才有数据
 */
public class HandleOTNCPThreshold  {
	private Map<String, String> otnCPThresholdMap = new HashMap<String, String>();

	/**
	 * 初始化otnCPThresholdMap
	 * 
	 */
	void initOTNCPThresholdMap(){
		if(otnCPThresholdMap == null){
			otnCPThresholdMap = new HashMap<String, String>();
		}else{
			otnCPThresholdMap.clear(); //保证数据的唯一性
		}
	}
	
	/**
	 * 保存OTN制备功能查询设置对象
	 * 
	 * @param resId（资源编号），
	 */
	protected void saveOTNCPThresholdMap(String resId, String templateId) {
		// A repeated resId replaces the earlier templateId.
		otnCPThresholdMap.put(resId,templateId);
	}
	
}

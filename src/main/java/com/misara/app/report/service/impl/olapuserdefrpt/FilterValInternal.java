package com.misara.app.report.service.impl.olapuserdefrpt;

import java.util.HashMap;
import java.util.Map;

/**
 * 中文 参数 转换成 英文 内部值
 */
public final class FilterValInternal {
	
	private static final Map<String,String> ZH_2_EN_MAP= new HashMap<String,String>();
	
	static {
		
		ZH_2_EN_MAP.put("%家宽%", "%Home Broadband%");
		ZH_2_EN_MAP.put("家宽", "Home Broadband");
		
		ZH_2_EN_MAP.put("%集团客户%", "%Group Customer%");
		ZH_2_EN_MAP.put("集团客户", "Group Customer");
		
		ZH_2_EN_MAP.put("(_|)家宽%", "(_|)Home Broadband%");
		ZH_2_EN_MAP.put("(_|)集团客户%", "(_|)Group Customer%");
	}
	
	private FilterValInternal() {
		
	}
	
	/**
	 * Returns the value of the first key found in val, or null if none is found. Keys overlap, as
	 * "%家宽%" contains "家宽", so the result follows HashMap order.
	 */
	public static String getInternalVal(String val) {

		for (String key : ZH_2_EN_MAP.keySet()) {
			
			if (val.contains(key)) return ZH_2_EN_MAP.get(key);
		}
		
		return null;
	}

}

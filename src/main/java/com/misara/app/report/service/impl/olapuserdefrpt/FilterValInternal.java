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
	 * Returns the value of the longest key found in val, or null if none is found. Keys overlap, as
	 * "%家宽%" contains "家宽", so the longest matching key is used.
	 */
	public static String getInternalVal(String val) {

		String match = null;
		for (String key : ZH_2_EN_MAP.keySet()) {
			
			if (val.contains(key) && (match == null || key.length() > match.length())) match = key;
		}
		
		return match == null ? null : ZH_2_EN_MAP.get(match);
	}

}

/*
 * Maps string keys to lists of TidalEffectData for one resource id, starting from an empty
 * HashMap.
 */
package com.misara.app.report.model.historydata.ringdata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TidalEffectDataRsp {
	
	private String resId;
	
	private Map<String, List<TidalEffectData>> data;
	
	/**
	 * A HashMap keeps no key order, so the keys may come out in any order when serialized.
	 */
	public TidalEffectDataRsp() {
		data = new HashMap<>();
	}

	public String getResId() {
		return resId;
	}

	public Map<String, List<TidalEffectData>> getData() {
		return data;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setData(Map<String, List<TidalEffectData>> data) {
		this.data = data;
	}

}

/*
 * Accepts exactly four scene names, compared case-sensitively; null or any other string gives
 * false.
 */
package com.misara.app.report.model.regionxmlconfig;

public class MisaRaScene {

	
	//判断数据场景是否有效
	public boolean isValidScene(String scene) {
		if ("mobilecarrier".equals(scene) || "4k".equals(scene)
				|| "sdn".equals(scene) || "metro".equals(scene)) {
			return true;
		}
		return false;
	}

}

/*
 * Pairs a total count with the list of top-speed results.
 */
package com.misara.app.report.model.historydata;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class PWTrailOfTopSpeedRsp {
	private int total;
	private List<PWTrailOfTopSpeedResult> resultList;
	
}

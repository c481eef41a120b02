/*
 * Lombok-generated accessors expose result rows, a count and the covered start and end times.
 */
package com.misara.app.report.model.historydata;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * The field endtTime keeps its spelling, so the generated accessors are getEndtTime and
 * setEndtTime.
 */
@Data
public class ReportsOfPhysicalPresenceRsp {
	private List<Map<String,Object>> resultList;
	private Integer total;
	private long startTime;
	private long endtTime;
}

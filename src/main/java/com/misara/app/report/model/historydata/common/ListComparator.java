package com.misara.app.report.model.historydata.common;

import com.misara.app.report.model.summary.SummaryTableIndisDataInfo;

import java.util.Comparator;

/**
 * Default order of summary rows when the request names no sort column: by time, oldest first,
 * then by id; a null id sorts first.
 */
public class ListComparator implements Comparator<SummaryTableIndisDataInfo> {

	@Override
	public int compare(SummaryTableIndisDataInfo o1, SummaryTableIndisDataInfo o2) {
		int byTime = Long.compare(o1.getTime(), o2.getTime());
		if (byTime != 0) {
			return byTime;
		}
		return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1.getId(), o2.getId());
	}
}

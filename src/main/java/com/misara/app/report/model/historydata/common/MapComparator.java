/*
 * Orders result rows by the numeric value of the column named in the request's dispatch order. It
 * is descending by default and ascending only when the order type is exactly "asc".
 */
package com.misara.app.report.model.historydata.common;

import com.misara.app.report.model.summary.SummaryTableIndisDataInfo;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.Comparator;
import java.util.Map;

public class MapComparator implements Comparator<Map<String, Object>>{

	/**
	 * The order is read from this request on every comparison, so a later setDispatchOrder changes
	 * the sort.
	 */
	private final OlapTableComReq mapReq;
	public MapComparator(OlapTableComReq req)
	{
		mapReq = req;
	}
	
	/**
	 * Parses both values via toString. A missing key or null order throws. Example: ascending,
	 * with 3 versus 5, returns flagnum*-1 = -1, so 3 sorts first.
	 */
	@Override
	public int compare(Map<String, Object> o1, Map<String, Object> o2) {
		Order olaporder = mapReq.getDispatchOrder();
		String sortColName = mapReq.getDispatchOrder().getColumn().getName();
		double colvalue1 = Double.parseDouble(o1.get(sortColName).toString());
		double colvalue2 = Double.parseDouble(o2.get(sortColName).toString());
		
		int flagnum=-1;
		if("asc".equals(olaporder.getType()))
		{
			flagnum = 1;
		}
		
		if (colvalue1 == colvalue2) {
			return 0;
		}
		if (colvalue1 > colvalue2) {
			return flagnum;
		}
		else
		{
			return flagnum*-1;
		}
	}
	/**
	 * Works the same way as compare, but reads the column from each item's value map so summary
	 * rows can be sorted by the same order.
	 */
	public int compareSummaryData(SummaryTableIndisDataInfo o1, SummaryTableIndisDataInfo o2) {
		Order olaporder = mapReq.getDispatchOrder();
		String sortColName = mapReq.getDispatchOrder().getColumn().getName();
		double colvalue1 = Double.parseDouble(o1.getValue().get(sortColName).toString());
		double colvalue2 = Double.parseDouble(o2.getValue().get(sortColName).toString());
		
		int flagnum=-1;
		if("asc".equals(olaporder.getType()))
		{
			flagnum = 1;
		}
		
		if (colvalue1 == colvalue2) {
			return 0;
		}
		if (colvalue1 > colvalue2) {
			return flagnum;
		}
		else
		{
			return flagnum*-1;
		}
	}
}

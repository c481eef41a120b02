/*
 * Extends the common history request with a top-N count and three level thresholds, and can turn
 * itself back into a plain base request for code that takes only the base type.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.misara.cbb.data.history.HistoryDataReq;

public class RingLoadPeakTopNDataReq extends HistoryDataReq {
	
	/**
	 * Primitive ints default to 0 when never set, so a missing top-N count or threshold reads as
	 * zero.
	 */
	private int topnvalue;
	
	private int criticallevel;
	
	private int majorlevel;
	
	private int minorlevel;
	
	/**
	 * Builds a fresh base request by copying the nine base values through their setters, leaving
	 * out the four fields of this subclass.
	 */
	public HistoryDataReq getFather() {
		HistoryDataReq req = new HistoryDataReq();
		
		req.setEndTime(this.getEndTime());
		req.setFilter(this.getFilter());
		req.setIndicators(this.getIndicators());
		req.setOrder(this.getOrder());
		req.setPeriod(this.getPeriod());
		req.setProperties(this.getProperties());
		req.setRange(this.getRange());
		req.setStartTime(this.getStartTime());
		req.setType(this.getType());
		
		return req;
	}

	public int getTopnvalue() {
		return topnvalue;
	}

	public int getCriticallevel() {
		return criticallevel;
	}

	public int getMajorlevel() {
		return majorlevel;
	}

	public int getMinorlevel() {
		return minorlevel;
	}

	public void setTopnvalue(int topnvalue) {
		this.topnvalue = topnvalue;
	}

	public void setCriticallevel(int criticallevel) {
		this.criticallevel = criticallevel;
	}

	public void setMajorlevel(int majorlevel) {
		this.majorlevel = majorlevel;
	}

	public void setMinorlevel(int minorlevel) {
		this.minorlevel = minorlevel;
	}

}

/*
 * One point of a ring traffic series: a long time, the current and previous values, and a rate
 * kept as text.
 */
package com.misara.app.report.model.historydata.ringdata;

public class RingTrafficTrandData {
	
	private long time;
	
	private double val;
	
	private double lastVal;
	
	/**
	 * Held as a String, so the caller supplies the rate already as text.
	 */
	private String rate;

	public long getTime() {
		return time;
	}

	public double getVal() {
		return val;
	}

	public double getLastVal() {
		return lastVal;
	}

	public String getRate() {
		return rate;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setVal(double val) {
		this.val = val;
	}

	public void setLastVal(double lastVal) {
		this.lastVal = lastVal;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
	
}

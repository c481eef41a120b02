package com.misara.app.report.model.historydata.ringdata;

/**
 * One point of a tidal effect curve: a time and the peak value summed at that time.
 */
public class TidalEffectData {
	
	private long time;
	
	private double val;

	public TidalEffectData() {
	}

	public TidalEffectData(long time, double val) {
		this.time = time;
		this.val = val;
	}

	public long getTime() {
		return time;
	}

	public double getVal() {
		return val;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setVal(double val) {
		this.val = val;
	}

}

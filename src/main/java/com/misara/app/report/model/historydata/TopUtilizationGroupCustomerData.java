/*
 * One time-stamped sample of rate and bandwidth-utilization figures, held in the dataSet list of
 * TopUtilizationGroupCustomerResult. The time field is a primitive long, so it reads 0 when unset.
 * The four measures are boxed Double, so each one can stay null when no value was supplied, and
 * readers must handle that.
 */
package com.misara.app.report.model.historydata;

public class TopUtilizationGroupCustomerData {
	private long time;
	private Double busyAverageRate;
	private Double peakRate;
	private Double busyAverageBandwidthUtilization;
	private Double peakBandwidthUtilization;
	
	public long getTime() {
		return time;
	}
	public Double getBusyAverageRate() {
		return busyAverageRate;
	}
	public Double getPeakRate() {
		return peakRate;
	}
	public Double getBusyAverageBandwidthUtilization() {
		return busyAverageBandwidthUtilization;
	}
	public Double getPeakBandwidthUtilization() {
		return peakBandwidthUtilization;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setBusyAverageRate(Double busyAverageRate) {
		this.busyAverageRate = busyAverageRate;
	}
	public void setPeakRate(Double peakRate) {
		this.peakRate = peakRate;
	}
	public void setBusyAverageBandwidthUtilization(
			Double busyAverageBandwidthUtilization) {
		this.busyAverageBandwidthUtilization = busyAverageBandwidthUtilization;
	}
	public void setPeakBandwidthUtilization(Double peakBandwidthUtilization) {
		this.peakBandwidthUtilization = peakBandwidthUtilization;
	}
}

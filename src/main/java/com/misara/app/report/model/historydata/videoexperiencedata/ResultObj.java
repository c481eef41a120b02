/*
 * Generic holder pairing a Result status with a payload of type T; result starts as a fresh
 * default Result, while mo stays null until setMo runs.
 */
package com.misara.app.report.model.historydata.videoexperiencedata;

public class ResultObj <T>{
	
	private Result result=new Result();
	
    private T mo;

	public void setResult(Result result) {
		this.result = result;
	}
	
	public void setResult(int errorCode,String errorInfo) {
		this.result = new Result(errorCode, errorInfo);
	}

	public Result getResult() {
		return result;
	}
	
	public T getMo() {
		return mo;
	}

	public void setMo(T mo) {
		this.mo = mo;
	}

}

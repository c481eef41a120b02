/*
 * Request bean for a history data query: a type, a window from startTime to endTime, a period, a
 * Condition filter, an IwebOrder, a RecordRange, the commonData names, modelType, a distinct flag,
 * and template, session and user identifiers. It only holds state: no method checks or combines
 * fields, so a rule such as startTime not exceeding endTime is left to its users.
 */
package com.misara.app.report.model.iweb;

import com.misara.cbb.data.history.RecordRange;
import com.misara.cbb.dataquery.history.req.Condition;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataIwebReq {
    private String type;
    /**
     * The class places no unit or order on these bounds, so startTime may be larger than endTime.
     */
    private long startTime;
    private long endTime;
    /**
     * period reads 0 when never set.
     */
    private int period;
    /**
     * filter, order and range stay null until their setters run.
     */
    private Condition filter;
    private IwebOrder order;
    private RecordRange range;
    /**
     * Starts as an empty list, but setCommonData stores whatever reference it gets, including
     * null.
     */
    private List<String> commonData = new ArrayList<>();
    private String modelType;
    /**
     * Defaults to false, so a request built without setEnableDistinct has distinct turned off.
     */
    private boolean enableDistinct;
    private String templateId;
    private String session;
    private String userId;
    
    public void setType(String type){
    	this.type = type;
    }
    
    public void setStartTime(long startTime){
    	this.startTime = startTime;
    }
    
    public void setEndTime(long endTime){
    	this.endTime = endTime;
    }
    
    public void setPeriod(int period){
    	this.period = period;
    }
    
    public void setFilter(Condition filter){
    	this.filter = filter;
    }
    
    public void setOrder(IwebOrder order){
    	this.order = order;
    }
    
    public void setRange(RecordRange range){
    	this.range = range;
    }
    
    public void setCommonData(List<String> commonData){
    	this.commonData = commonData;
    }
    
    public void setModelType(String modelType){
    	this.modelType = modelType;
    }
    
    public void setEnableDistinct(boolean enableDistinct){
    	this.enableDistinct = enableDistinct;
    }
    
    public void setTemplateId(String templateId){
    	this.templateId = templateId;
    }
    
    public void setSession(String session){
    	this.session = session;
    }
    
    public void setUserId(String userId){
    	this.userId = userId;
    }
    
    public String getType(){
    	return this.type;
    }
    
    public long getStartTime(){
    	return this.startTime;
    }
    
    public long getEndTime(){
    	return this.endTime;
    }
    
    public int getPeriod(){
    	return this.period;
    }
    
    public Condition getFilter(){
    	return this.filter;
    }
    
    public IwebOrder getOrder(){
    	return this.order;
    }
    
    public RecordRange getRange(){
    	return this.range;
    }
    
    public List<String> getCommonData(){
    	return this.commonData;
    }
    
    public String getModelType(){
    	return this.modelType;
    }
    
    public boolean isEnableDistinct(){
    	return this.enableDistinct;
    }
    
    public String getTemplateId(){
    	return this.templateId;
    }
    
    public String getSession(){
    	return this.session;
    }
    
    public String getUserId(){
    	return this.userId;
    }
    
}

/*
 * Response bean carrying a total count, a time value and a result set whose rows are HashMaps of
 * string keys to string values. total and time start at 0, and resultSet stays null until set, so
 * getResultSet returns null in that case.
 */
package com.misara.app.report.model.iweb;

import java.util.HashMap;
import java.util.List;

public class HistoryDataIwebRsp {
    private long total;
    private long time;
    private List<HashMap<String,String>> resultSet;

    public List<HashMap<String,String>> getResultSet(){
        if(null == resultSet){
            return null;
        }
    	return this.resultSet;
    }

    public void setTotal(long total){
        this.total = total;
    }
    
    public void setTime(long time){
        this.time = time;
    }
    
    public void setResultSet(List<HashMap<String,String>> resultSet){
        this.resultSet = resultSet;
    }
    
    public long getTotal(){
        return this.total;
    }
    
    public long getTime(){
        return this.time;
    }
    
}

/*
 * History-data request that also carries a minimum, a maximum and a step as strings. These are
 * kept as given and parsed to double on demand. getFather builds a plain HistoryDataReq from the
 * inherited fields, for code that takes the base type.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.misara.cbb.data.history.HistoryDataReq;

/**
 * 获取收敛度占比信息请求
 */
public class GetConvergenceProportionReq extends HistoryDataReq{

    /**
     * 收敛度最小值
     */
    private String minValConvergence;
    /**
     * 收敛度最大值
     */
    private String maxValConvergence;
    /**
     * 步长值
     */
    private String stepVal;

    /**
     * Passes the values of the nine inherited getters to the matching setters of a new
     * HistoryDataReq. The three string fields of this class are not carried over.
     */
    public HistoryDataReq getFather(){
        HistoryDataReq father = new HistoryDataReq();
        father.setEndTime(getEndTime());
        father.setFilter(getFilter());
        father.setIndicators(getIndicators());
        father.setOrder(getOrder());
        father.setPeriod(getPeriod());
        father.setProperties(getProperties());
        father.setRange(getRange());
        father.setStartTime(getStartTime());
        father.setType(getType());

        return father;
    }

    /**
     * Double.valueOf accepts surrounding whitespace, so " 1.5" gives 1.5, while text that is not a
     * number, such as "abc", gives 0. A result of 0 therefore cannot be told apart from a bad
     * value. The max and step getters follow the same rule.
     */
    public double getMinConvergenceDouble(){
        double result;
        try{
            result = Double.valueOf(minValConvergence);
        }catch(NumberFormatException e){
            result = 0;
        }
        return result;
    }

    public double getMaxConvergenceDouble(){
        double result;
        try{
            result = Double.valueOf(maxValConvergence);
        }catch(NumberFormatException e){
            result = 0;
        }

        return result;
    }

    public double getConvergenceStepVal(){
        double result;
        try{
            result = Double.valueOf(stepVal);
        }catch(NumberFormatException e){
            result = 0;
        }

        return result;
    }

    public String getMinValConvergence() {
        return minValConvergence;
    }

    public String getMaxValConvergence() {
        return maxValConvergence;
    }

    public String getStepVal() {
        return stepVal;
    }

    public void setMinValConvergence(String minValConvergence) {
        this.minValConvergence = minValConvergence;
    }

    public void setMaxValConvergence(String maxValConvergence) {
        this.maxValConvergence = maxValConvergence;
    }

    public void setStepVal(String stepVal) {
        this.stepVal = stepVal;
    }
}

/*
 * Rewrites report query conditions in place and checks whether a resource type allows drill-down.
 * process quotes the 1001 and 1002 extension values for types 4100 and 4103. For type 1050,
 * ringExtProcess uses isHistoryReq to classify the time span, then either trims extension keys and
 * ring-type conditions through processA or clears conditions 1010 and 1011 through processB. The
 * drill-down check takes the resource type from the p conditions, then the i conditions, and
 * matches it against the list the constructor fills.
 */
package com.misara.app.report.datasource.ext;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.XCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;

/**
 * 条件预处理程序内部
 * 
 */
public class ConditionPreProcessor 
{
	/**
	 * Seconds in an hour, day, week, 30-day month and 365-day year; isHistoryReq multiplies each
	 * by NUMBER to get the span limit for its period.
	 */
	private static final long PERIOD_OF_HOUR = 3600L;
	private static final long PERIOD_OF_DAY = 86400L;
	private static final long PERIOD_OF_WEEK = 604800L;
	private static final long PERIOD_OF_MONTH = 2592000L;
	private static final long PERIOD_OF_YEAY = 31536000L;
	private static final long NUMBER = 2000L;
	private final List<String> resArrayLstSupportDrillDown = new ArrayList<String>();
	public ConditionPreProcessor()
	{
		// 支持下探的资源类型
		resArrayLstSupportDrillDown.add("2030");
	}
	
	public void process(QueryConditionDto queryCondition, String resTypeID)
	{
	    // Only conditions for resource types 4103 and 4100 are rewritten, and a null condition
	    // returns with no change.
	    if (queryCondition == null || (!"4103".equals(resTypeID) && !"4100".equals(resTypeID)))
	    {
	        return;
	    }
        Map<String, Object> extParams = queryCondition.getExtParam();
        if (MapUtils.isEmpty(extParams))
        {
            return;
        }
        for (String key : extParams.keySet())
        {
            // 仅给1001、1002的值加单引号
            if (!"1001".equals(key) && !"1002".equals(key))
            {
                continue;
            }
            // Objects.toString turns a null value into the text "null", so a missing value ends up
            // as 'null'.
            String value = Objects.toString(extParams.get(key));
            // A value that already holds a quote is left as it is, so calling process twice does
            // not wrap it again.
            if (value.contains("\'"))
            {
                continue;
            }
            extParams.put(key, "\'" + value + "\'");
        }
        
	}
	
	/**
	 * 环通道预处理
	 * @param queryCondition
	 * @param resTypeID
	 */
	public void ringExtProcess(QueryConditionDto queryCondition, String resTypeID)
	{

	    if (queryCondition == null)
	    {
	        return;
	    }
		long startTime = queryCondition.getDateFrom();
		long endTime = queryCondition.getDateTo();
		long pried = endTime - startTime;
		String queryPeriod = queryCondition.getPeriod();
		boolean bRst = isHistoryReq(queryPeriod, pried) ;
		Map<String, Object> extParams = queryCondition.getExtParam();
		// For 1050, a historical span with a non-empty map goes to processA, and a null map or a
		// non-historical span goes to processB; a historical span with an empty but non-null map
		// changes nothing.
		if("1050".equals(resTypeID) && bRst && extParams != null && !extParams.isEmpty()){
			processA(extParams, queryCondition);
		}
		if("1050".equals(resTypeID) && (extParams == null || !bRst)){
			processB(queryCondition);
		}
	}
	
	/**
	 * 接入环限制
	 * @param extParams
	 * @param queryCondition
	 */
	private void processA(Map<String, Object> extParams, QueryConditionDto queryCondition){
		if(extParams.containsKey("1001")){
			extParams.remove("1002");
			extParams.remove("resId");
		}
	    List<XCondition> conditions = queryCondition.getPcondition();
	    if(conditions != null){
	    	for(XCondition condition : conditions){
	    		if("1010".equals(condition.getId()) ||
	    				"1011".equals(condition.getId())){
	    			Object ringType = condition.getCondition().getRightOpObject();
	    			if(ringType != null){
	    				String accessRing = ResourceUtil.getMessage("com.misara.app.report.accessRing");
	    				// Conditions 1010 and 1011 are cleared only when the text of their right
	    				// operand equals the localized access-ring or core-ring message; any other
	    				// operand keeps the condition.
	    				if(accessRing.equals(ringType.toString())){
							condition.setCondition(null);
	    				}else{
	    					String coreRing = ResourceUtil.getMessage("com.misara.app.report.coreRing");
		    				if(coreRing.equals(ringType.toString())){
								condition.setCondition(null);
		    				}
	    				}
	    			}
	    		}
	    	}
	    }
	}
	/**
	 * 汇聚环限制
	 * @param queryCondition
	 */
	private void processB(QueryConditionDto queryCondition){
	    List<XCondition> conditions = queryCondition.getPcondition();
	    for(XCondition condition : conditions){
			if("1010".equals(condition.getId()) ||
    				"1011".equals(condition.getId())){
				condition.setCondition(null);
			}
    	}
	}
	/** 
	 * 判断回放环通道前是否为历史查询
	 *@param queryPeriod 周期
	 *@param pried 时间范围间隔
	 * @return
	 */
	private boolean isHistoryReq(String queryPeriod, long pried){
		// Example: period "h" with a span of 7,200,001 gives true, because the limit is 3600 ×
		// 2000 = 7,200,000, while a span of exactly 7,200,000 gives false.
		if("h".equals(queryPeriod)){
			return pried > PERIOD_OF_HOUR * NUMBER;
		}else if("d".equals(queryPeriod)){
			return pried > PERIOD_OF_DAY * NUMBER;
		}else if("w".equals(queryPeriod)){
			return pried > PERIOD_OF_WEEK * NUMBER;
		}else if("M".equals(queryPeriod)){
			return pried > PERIOD_OF_MONTH * NUMBER;
		}else if("y".equals(queryPeriod)){
			return pried > PERIOD_OF_YEAY * NUMBER;
		}
		// A null or unlisted period counts as historical.
		return true;
	}

	/**
	 * 判断基础请求界面是否支持下探
	 * @param queryCondition
	 * @return
	 */
	public boolean isBasicReportSupportDirllDown(QueryConditionDto queryCondition)
	{
	    boolean bRst = false;
	    String strResTypeID = getResType(queryCondition);
	    if (null == strResTypeID)
	    {
	    	return bRst;
	    }
	    
	    for(String tmpResTypeID : resArrayLstSupportDrillDown)
	    {
	    	if(strResTypeID.equals(tmpResTypeID))
	    	{
	    		bRst = true;
	    		break;
	    	}
	    }
	    return bRst;
	}
	
    /**
     * 获取资源类型
     * @param queryCondition
     * @return
     */
    private String getResType(QueryConditionDto queryCondition) {
    	// Starting from "", the first non-empty resTypeID in the p conditions wins; the i
    	// conditions are searched only when none is found there, and "" is returned when neither
    	// list has one.
    	String strRst = "";
        List<XCondition> pConditions = queryCondition.getPcondition();
        for(XCondition condition : pConditions) {
        	if(!condition.getResTypeID().isEmpty()){
            	strRst = condition.getResTypeID();
            	break;
        	}
        }
        if(!strRst.isEmpty()){
        	return strRst;
        }
        // 再从i条件中查找
        List<XCondition> iConditions = queryCondition.getIcondition();
        for(XCondition condition : iConditions){
        	if(!condition.getResTypeID().isEmpty()){
            	strRst = condition.getResTypeID();
            	break;
        	}
        }
        return strRst;
    }

}

/*
 * Collects the ids of query conditions that ask for grouping, once, in the constructor. Three
 * sources are scanned in order. The i-conditions count when their operator is GroupBy. The
 * p-conditions count when their operator is GroupBy, or when they are "&&" and either operand's
 * text mentions GroupBy. The t-condition entries count when their key equals GroupBy, ignoring
 * case. Repeated ids are not removed.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.XCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserDefGroubyFinder {
	
	private static final String STR_GROUPBY = "GroupBy";
	private static final String STR_AND = "&&";
	private final QueryConditionDto qryCondition;
	/**
	 * Filled by the constructor; UserDefDBOpAnalyser reads it to build its "Group by" list.
	 */
	private List<String> groupByFieldId;
    
	public UserDefGroubyFinder( QueryConditionDto queryParam )
	{
		this.qryCondition = queryParam;
		this.groupByFieldId = new ArrayList<String>();
		isGrpByFieldID( );
	}
	private boolean isGrpByFieldID()
	{
		boolean isFind = false;
		// getIcondition and getPcondition must return non-null lists, since both are iterated
		// directly.
		for( XCondition condition :  qryCondition.getIcondition())
		{
		    
			if( condition.getCondition() != null )
			{
				String operType = condition.getCondition().getOperator();
				if( operType == null ||  !operType.equals( STR_GROUPBY   ))
				{
					continue;
				}
				this.groupByFieldId.add( condition.getId() );
			}
		}
		
		for( XCondition condition :  qryCondition.getPcondition())
		{
			if( condition.getCondition() == null )
			{
				continue;
			}
			
			String operType = condition.getCondition().getOperator();
			if( operType == null )
			{
				continue;
			}
			if( operType.equals(STR_AND) )
			{
				// Both operands of an "&&" condition must be non-null, because they are turned
				// into text to look for GroupBy.
				String leftCondition = condition.getCondition().getLeftOpObject().toString();
				String rightCondition = condition.getCondition().getRightOpObject().toString();
				if( leftCondition.contains(STR_GROUPBY) || rightCondition.contains(STR_GROUPBY))
				{
					this.groupByFieldId.add( condition.getId() );
				}
			}
			
			if( operType.equals( STR_GROUPBY   ) )
			{
				this.groupByFieldId.add( condition.getId() );
			}
		}
     	if(qryCondition.getTcondition() != null) {
     		for (Map.Entry<String, Object> tmpQryCondition: qryCondition.getTcondition().entrySet()) {
     			if (STR_GROUPBY.equalsIgnoreCase(tmpQryCondition.getKey())) {
     				// The entry's value is taken as the field id and must be a String, or the cast
     				// fails.
     				this.getGroupByFieldId().add((String) tmpQryCondition.getValue());
     			}
     		}
     	}
		return isFind;
	}
	
	
	public List<String> getGroupByFieldId() {
		return groupByFieldId;
	}
	public void setGroupByFieldId(List<String> groupByFieldId1) {
		this.groupByFieldId = groupByFieldId1;
	}
	
	
}

/*
 * Builds OLAP inverse filters from a report query's extra parameters. Each qualifying parameter
 * becomes an equality condition on "<id>_m", and the condition keys are joined with the and
 * operator into one bracketed criteria string. The class is a stateless, eagerly created singleton
 * reached through getInstance. Both filter builders use getIndicatorID to take the ID out of a
 * parameter key, and both return null when extParam is null, empty or holds the value "relative".
 * getPtnQryFiterByExtParam always compares as strings and can drop entries, while
 * getQryFiterByExtParam keeps every key-qualified entry and chooses number or string equality
 * through isNum.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.app.report.model.historydata.Operation;
import com.misara.cbb.olap.model.MapFilter;
import com.misara.cbb.olap.model.MapInvCondition;
import com.misara.cbb.olap.model.MapInvFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 组装 自定义关系 model
 * 
 * 
 */
public final class CustomizationRelativeQry {
	
	private static CustomizationRelativeQry instance = new CustomizationRelativeQry();
	
	private static final String COMMUNITY_TYPE = "4103";

	private CustomizationRelativeQry() {

	}
	
	public static CustomizationRelativeQry getInstance() {
		return instance;
	}

	/**
	 * 功能描述 是否自定义KPI关系指标
	 * 
	 * @param String resType
	 * 
	 * @return boolean
	 */
	public boolean isCustomizationRelative(String resType) {
		// True only for exactly "4103". A null resType gives false, because equals is called on
		// the constant.
		return COMMUNITY_TYPE.equals(resType);
	}
	
	public MapFilter getPtnQryFiterByExtParam(QueryConditionDto queryParam,List<String> groupByList) {

        Map<String, Object> extParam = queryParam.getExtParam();

		// A value of "relative" under any key disables the filter for the whole query.
		if (null == extParam || extParam.isEmpty() || (extParam.containsValue("relative"))) {

			return null;
		}
		
		MapInvFilter extParamFilter = new MapInvFilter();
		
		StringBuilder cateriaBuf = new StringBuilder();
		
		cateriaBuf.append('(');
		
		MapFilter mapFilter=new MapFilter();
		mapFilter.setInvFilter(extParamFilter);
		
		int size=extParam.entrySet().size();
		
		List<MapInvCondition> invCondList = new ArrayList<MapInvCondition>(size);

        // index counts only the conditions actually added, so the first added one has no leading
        // and even when earlier entries were skipped.
        int index = 0;
		for (Map.Entry<String, Object> entryMap : extParam.entrySet()) {

			// A key must contain "R" and, for getIndicatorID, a "P" followed by text. For example
			// "RP1007" yields ID "1007" and condition key "1007_m".
			if (!entryMap.getKey().contains("R")) continue;
			
			if ("".equals(getIndicatorID(entryMap.getKey()))) continue;
		
			String id = getIndicatorID(entryMap.getKey());
			
			// For resource type "5001", only IDs 1007, 1010 and 1011 that also appear in
			// groupByList become conditions.
			if(queryParam.getResTypeId().equals("5001")){
				List<String> filterIds = Arrays.asList("1007","1010","1011");
				if(!filterIds.contains(id) || !groupByList.contains(id)){
					continue;
				}
			}

			String value = Operation.StringOper.Equal.getValueEx(entryMap.getValue());
			
			// Entries whose formatted value is exactly two single quotes add no condition and do
			// not advance index.
			if (value.equals("''")) continue;

            index ++;

			MapInvCondition expression = new MapInvCondition();
			invCondList.add(expression);
			
			String idKey=id + "_m";
			
			expression.setId(idKey);
			expression.setName(id);
			expression.setOperator(Operation.StringOper.Equal.toString());
			
			expression.setValue(value);

            // With keys "RP1007" and "RP1010" both kept, the criteria is "(1007_m ", then the and
            // operator's text, then " 1010_m )".
            if(index == 1) {
                cateriaBuf.append(idKey).append(' ');
            } else {
                cateriaBuf.append(Operation.FieldOper.and.toString()).append(' ').append(idKey).append(' ');

            }
		}

		// If no entry qualifies, the filter is still returned, with criteria "()" and an empty
		// condition list.
		cateriaBuf.append(')');
		
		extParamFilter.setCriteria(cateriaBuf.toString());
		extParamFilter.setCondList(invCondList);

		return mapFilter;
	}
	

	public MapFilter getQryFiterByExtParam(QueryConditionDto queryParam) {

        Map<String, Object> extParam = queryParam.getExtParam();

		if (null == extParam || extParam.isEmpty() || (extParam.containsValue("relative"))) {

			return null;
		}
		
		MapInvFilter extParamFilter = new MapInvFilter();
		StringBuilder cateriaBuf = new StringBuilder();
		cateriaBuf.append('(');
		
		MapFilter mapFilter=new MapFilter();
		
		mapFilter.setInvFilter(extParamFilter);
		
		int size=extParam.entrySet().size();
		
		List<MapInvCondition> invCondList = new ArrayList<MapInvCondition>(size);

        int index = 0;
		for (Map.Entry<String, Object> entryMap : extParam.entrySet()) {

			if (!entryMap.getKey().contains("R")) continue;
			
			if ("".equals(getIndicatorID(entryMap.getKey()))) continue;
		
			String id = getIndicatorID(entryMap.getKey());

            index ++;

			MapInvCondition expression = new MapInvCondition();
			invCondList.add(expression);
			
			String idKey=id + "_m";
			
			expression.setId(idKey);
			expression.setName(id);
			
			// Only ID "1012" uses the number operator and number value formatting; every other ID
			// is compared as a string.
			if (isNum(id)) {
				expression.setOperator(Operation.NumberOper.Equal.toString());
				expression.setValue(Operation.NumberOper.Equal.getValueEx(entryMap.getValue()));
			} else {
				expression.setOperator(Operation.StringOper.Equal.toString());
				expression.setValue(Operation.StringOper.Equal.getValueEx(entryMap.getValue()));
			}

            if(index == 1) {
                cateriaBuf.append(idKey).append(' ');
            } else {
				cateriaBuf.append(Operation.FieldOper.and.toString()).append(' ').append(idKey).append(' ');

            }
		}

		cateriaBuf.append(')');
		
		extParamFilter.setCriteria(cateriaBuf.toString());
		extParamFilter.setCondList(invCondList);

		return mapFilter;
	}

	
	private boolean isNum(String id) {

		return "1012".equals(id);
	}


	private String getIndicatorID(String entryKey) {

		// String.split drops trailing empty parts, so a key without "P", or one ending in its only
		// "P", gives a single element and index 1 throws ArrayIndexOutOfBoundsException.
		String[] entryKeyArr = entryKey.split("P");

		return entryKeyArr[1];
	}

}

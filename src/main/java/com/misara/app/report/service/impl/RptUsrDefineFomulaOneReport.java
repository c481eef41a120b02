/*
 * Runs one user-defined formula report query. The constructor turns the query condition into a
 * list of formulas, one per O-condition plus one synthetic formula per P-condition. It also
 * decrypts the extension parameters and reads the paging and sort settings. getRst asks the
 * operation analyser whether a single grouped query is enough or one query per formula is needed.
 * On the single-query path the database rows fill the two value stores, the total formula dealer
 * computes rows from them, and those rows are sorted, cut to top N, paged and grouped into one
 * result per time. Every path ends in a filter that keeps only objects whose properties match the
 * P-condition values from the extension parameters.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.ralledor.framework.report.dto.Bases;
import com.ralledor.framework.report.dto.Customes;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.datasource.ResourceProvider;
import com.misara.app.report.service.impl.olapuserdefrpt.DBDataOneRowAfterQry;
import com.misara.app.report.service.impl.olapuserdefrpt.DBOperObjIDStorer;
import com.misara.app.report.service.impl.olapuserdefrpt.DbObjOpTypeObjID;
import com.misara.app.report.service.impl.olapuserdefrpt.DivisionSectionsForQry;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUserFomulaTotalFomulaDealer;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrBaseVal;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrCustomVal;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrDefExtdParamForQry;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrDefModelFieldIDTransForDrillDown;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrDefineFomulaOneAttr;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrDefineTotalRst;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrFomulaConstData;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrValCondition;
import com.misara.app.report.service.impl.olapuserdefrpt.UserDefDBOpAnalyser;
import com.misara.app.report.service.impl.olapuserdefrpt.UserDefGroubyFinder;
import com.misara.app.report.service.impl.olapuserdefrpt.ValName2ValStore;
import com.misara.app.report.service.impl.olapuserdefrpt.ValName2ValStoreGrpByOneRow;
import com.misara.app.report.service.impl.olapuserdefrpt.ValName2ValStoreGrpByRows;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.sdk.check.SecurityCheck;
import com.misara.cbb.sdk.json.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>Title: 完成一次用户自定义公式报表查询过程</p>
 */
class RptUsrDefineFomulaOneReport
{
	/**
	 * Compared with the first group-by ID in constructRecordExpand to pick which proportion
	 * indicator receives the computed percentage.
	 */
	public static final String IF_SPEED_ID="1010";
	/**
	 * Treated the same way as "1006" when choosing the proportion indicator in
	 * constructRecordExpand.
	 */
	public static final String SERVICE_ROLE_ID="1007";
	private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(RptUsrDefineFomulaOneReport.class);
	/**
	 * Base value names of the P-conditions. getFilterData uses them to build its match keys, and
	 * qryDBInfoOneTime uses them to route a total-row entry into properties rather than
	 * indicators.
	 */
	private final Set<String> resKeyFromPCondition = new HashSet<>();

	/**
	 * Formulas from the O-conditions first, then the synthetic P-condition formulas in their input
	 * order; the analyser and the total formula dealer both read this list.
	 */
	private final List<RptUsrDefineFomulaOneAttr> formulaLst;

	/**
	 * Ungrouped values filled by storeNoGrpByData and read by the total formula dealer; it only
	 * grows, so the instance is meant for a single getRst call.
	 */
	private final ValName2ValStore tmpValStoreNoGrpBy;

	/**
	 * Grouped rows appended by storeGrpByData, one entry per database row; like the ungrouped
	 * store it is never cleared.
	 */
	private final ValName2ValStoreGrpByRows tmpValStoreGrpByRows;
	
	private final QueryConditionDto mQryCondition;
	
	private final UserDefDBOpAnalyser dbOpAnalyser;
	
	/**
	 * Stays null when the query has no extension parameters, which turns off both the total-row
	 * filter and getFilterData.
	 */
	private RptUsrDefExtdParamForQry extdParam4Qry;
	
	/**
	 * Stays null when no sort order is given; sortRstList then leaves the list untouched.
	 */
	private RptUsrDefineOrderByData orderByData;// order by dealer
	
	/**
	 * Number of filtered rows to skip before the page starts; 0 unless the page description
	 * supplies it.
	 */
	private int startRow;
	
	private int pageLength=20;//pagelength default is 20
	
	/**
	 * Becomes false when the query has no page description, so every row that passes the filter is
	 * returned.
	 */
	private boolean paging=true;

	/**
	 * Reads the whole query condition eagerly, so the analyser and the formula list are fixed
	 * before getRst runs. The page description values must be Integer objects because they are
	 * cast directly.
	 */
	public RptUsrDefineFomulaOneReport(QueryConditionDto queryParam)
	{
		mQryCondition=queryParam;
		if(null != queryParam.getExtParam())
		{       
		    // Built from the extension map as received, before the decrypted copy replaces that
		    // map on the query condition below.
		    extdParam4Qry=new RptUsrDefExtdParamForQry(queryParam.getExtParam()); 
		    
		    Map<String,Object> chiperExt = cipherEx(queryParam.getExtParam());
		    queryParam.setExtParam(chiperExt);
		}
		if(queryParam.getPageDesc()!=null){
						
			Object startRowObj = queryParam.getPageDesc().get("startRow");  
			Object pageLthObj = queryParam.getPageDesc().get("length");  
			if(startRowObj != null){ 
				startRow=(Integer)startRowObj;  
			}  			
			if(pageLthObj != null){ 
				pageLength=(Integer)pageLthObj;  
			}  
		}else{
			paging=false;
		}
		
		// Only the first sort order is used. Its ID is the OID when that is not blank, otherwise
		// the PID if set, otherwise the IID, otherwise an empty string.
		if (queryParam.getOrders() != null && queryParam.getOrders().size() > 0) 
		{
			SortOrders tmpOrderData = queryParam.getOrders().get(0);
			String tmpID = "";
			if (StringUtils.isNotBlank(tmpOrderData.getOID())) {
				tmpID = tmpOrderData.getOID();
			} 
			else 
			{
				if (tmpOrderData.getPID() != null) {
					tmpID = tmpOrderData.getPID();
				} 
				else 
				{
					if (tmpOrderData.getIID() != null) 
					{
						tmpID = tmpOrderData.getIID();
					}
				}
			}
			orderByData = new RptUsrDefineOrderByData(tmpID,tmpOrderData.getOrderkey());

			
		}
		
		formulaLst = new ArrayList<RptUsrDefineFomulaOneAttr>();
		// Each O-condition must carry non-null bases and customs maps, since their sizes are read
		// before the loop. A value condition is attached only when one is present.
		for (OCondition tmpOCondition : queryParam.getOcondition()) 
		{
			String conditionName = tmpOCondition.getName();
			String conditionVal = tmpOCondition.getValue();

			Map<String,Bases> baseConditions = tmpOCondition.getBases();
			Map<String,Customes> customerConditions = tmpOCondition.getCustoms();
			List<RptUsrBaseVal> baseValLst = new ArrayList<RptUsrBaseVal>(baseConditions.size());
			List<RptUsrCustomVal> custormValLst = new ArrayList<RptUsrCustomVal>(customerConditions.size());
            for (Entry<String, Bases> entryBase: baseConditions.entrySet()){
                Bases baseValInfo = entryBase.getValue();
                baseValLst.add(new RptUsrBaseVal(baseValInfo));
            }
          
            for (Entry<String, Customes> entryCunstom: customerConditions.entrySet()){
                Customes customValInfo = entryCunstom.getValue();
                custormValLst.add(new RptUsrCustomVal(entryCunstom.getKey(),customValInfo));
            }
			
			RptUsrValCondition userDefValConditon = null;
			if (tmpOCondition.getCondition() != null) 
			{
				userDefValConditon = new RptUsrValCondition(tmpOCondition.getCondition());
			}
			formulaLst.add(new RptUsrDefineFomulaOneAttr(conditionName, conditionVal, userDefValConditon, baseValLst,custormValLst));
		}

		// Each P-condition becomes a one-base formula. Its value name is "V9999" followed by a
		// running index, so the first gets "V99990" and the second "V99991", which keeps the names
		// distinct from each other.
		int index = 0;	
		for (XCondition tmpPCondition : queryParam.getPcondition()) {
			RptUsrBaseVal usrBaseVal = new RptUsrBaseVal(tmpPCondition);			
			String conditionName = usrBaseVal.getBaseValName();
			String conditionVal = "V9999" + index++;
			List<RptUsrBaseVal> baseValLst = new ArrayList<RptUsrBaseVal>();
			List<RptUsrCustomVal> custormValLst = new ArrayList<RptUsrCustomVal>();
			RptUsrValCondition rptUsrValCondition = new RptUsrValCondition(tmpPCondition.getCondition());
			resKeyFromPCondition.add(usrBaseVal.getBaseValName());			
			baseValLst.add(usrBaseVal);
			// The custom value takes the generated value name and the base value name as its
			// formula text, so the formula's value is the base value itself.
			custormValLst.add(new RptUsrCustomVal(conditionVal, conditionName));
			formulaLst.add(new RptUsrDefineFomulaOneAttr(conditionName, conditionVal,rptUsrValCondition,baseValLst,custormValLst));
		}
		tmpValStoreNoGrpBy = new ValName2ValStore();
		tmpValStoreGrpByRows = new ValName2ValStoreGrpByRows();
		UserDefGroubyFinder groubyFinder = new UserDefGroubyFinder(queryParam);
		

		// The analyser receives every base value of every formula in one flat list, together with
		// the group-by finder built from the same query condition.
		List<RptUsrBaseVal> tmpBaseValLstAll = new ArrayList<RptUsrBaseVal>();
		for (RptUsrDefineFomulaOneAttr tmpFormula : formulaLst) 
		{
			List<RptUsrBaseVal> tmpBaseValLst = tmpFormula.getBaseValLst();
			tmpBaseValLstAll.addAll(tmpBaseValLst);
		}
		dbOpAnalyser = new UserDefDBOpAnalyser(formulaLst, tmpBaseValLstAll, groubyFinder);
		
		StringBuilder logBuf=new StringBuilder("-----------UserDefDBOpAnalyser data begin------------- "+"\n");
		logBuf.append("this.formulaLst:").append(JSONParser.log(formulaLst)).append("\n")
		      .append("tmpBaseValLstAll:").append(JSONParser.log(tmpBaseValLstAll))
		      .append("\n").append("this.groubyFinder:")
		      .append(JSONParser.log(groubyFinder)).append("\n")
		      .append("-----------UserDefDBOpAnalyser data end------------- ").append("\n");
	
		LOGGER.debug(logBuf.toString());
	}
	
	/**
	 * 解密扩展参数
	 */
	private Map<String,Object> cipherEx(Map<String,Object> inPutVal)
	{	    
	    // Builds a new map with the same keys. The literal value "relative" passes through
	    // unchanged, and any other value is decrypted with the shared key type. A decryption
	    // failure stores an empty string for that key instead of aborting.
	    Map<String,Object> mapKey2Val=new HashMap<String,Object>();
        for (Entry<String, Object> entryInput: inPutVal.entrySet())
	    {
	        String strVal=entryInput.getValue().toString();
	        String strValAfterDeal="";
	        try
	        {	            
	            if("relative".equals(strVal))
	            {
	                strValAfterDeal=strVal;
	            }
	            else
	            {
	                strValAfterDeal=String.valueOf(
	                CipherManager.getInstance().decrypt(
	                        strVal.toCharArray(), KeyType.SHARE, "common_shared"));
	            }
	            
            }
            catch (CipherException e)
            {
                strValAfterDeal="";
            }
	        mapKey2Val.put(entryInput.getKey(), strValAfterDeal);
	    }
	    return mapKey2Val;
	}
	
	/**
	 * The chosen path decides how rows are produced, but both paths end in getFilterData. A second
	 * call would refill the instance's value stores on top of the first call's data.
	 */
	public List<QueryResultDto> getRst() 
	{
		List<QueryResultDto> rstLst = null;
		boolean isQryMoreThanOneTimes = dbOpAnalyser.isQryMoreThanOneTime();
		if (isQryMoreThanOneTimes) 
		{
			rstLst = qryDBInfoMoreThanOneTime();
		}
		else 
		{
			rstLst = qryDBInfoOneTime(mQryCondition);			
		}
		return getFilterData(rstLst);
	}
	
	/**
	 * <p>过滤查询结果</p>
	 * 
	 * @param tempList 进行过滤前的查询数据结果
	 * @return List<QueryResultDto> 过滤后的List<QueryResultDto>对象
	 */
	private List<QueryResultDto> getFilterData(List<QueryResultDto> tempList){
		
		// Filtering happens only when there are extension parameters and at least one P-condition
		// name; otherwise the list is returned as is.
		if(null == extdParam4Qry || null == extdParam4Qry.getMapKey2Val() || null == resKeyFromPCondition || resKeyFromPCondition.size() == 0) {
			return tempList;
		}
		
		if (CollectionUtils.isEmpty(tempList)){
			return tempList;
		}
		
		Map<String, String> keyMap = new HashMap<String, String>();
		String key;
		for(String tempKey : resKeyFromPCondition) {
			String value = extdParam4Qry.getMapKey2Val().get(tempKey);
			if(null != value && !value.isEmpty()) {
				// The match key is the text after the first dot with its first character dropped:
				// "R5.P1002" splits into "R5" and "P1002", giving "1002". Empty or missing
				// parameter values add no key.
				key = tempKey.split("\\.")[1].substring(1);
				keyMap.put(key, value);
			}
		}
		
		if(MapUtils.isEmpty(keyMap)){
			return tempList;
		}
		
		
		// Result objects whose object list ends up empty are dropped; the kept ones have already
		// been pruned in place by isFilterQueryResultDto.
		List<QueryResultDto> rstLst = new ArrayList<QueryResultDto>();
		
		boolean isNeeded;
		for(QueryResultDto tempDto: tempList){
			isNeeded = isFilterQueryResultDto(tempDto,keyMap);
			
			if(isNeeded){
				rstLst.add(tempDto);
			}
		}
		
		return rstLst;
	}
	
	/**
	 * <p>过滤查询结果</p>
	 * 
	 * @param tempDto 单个查询结果对象
	 * @param keyMap 包含关键过滤信息
	 * @return boolean 是否需要保留的标志
	 */
	@SuppressWarnings("rawtypes")
	private boolean isFilterQueryResultDto(QueryResultDto tempDto,Map<String, String> keyMap){
		
		// Removes from the result's own data list, through the iterator, every object that lacks
		// properties or whose property differs from any required value, comparing by toString. The
		// result is kept only if some object survives.
		if(null == tempDto || null == tempDto.getData() || tempDto.getData().size() == 0){
			return false;
		}
		
		for(Iterator iterator=tempDto.getData().iterator();iterator.hasNext();){
			ObjectInfo objectInfo = (ObjectInfo)iterator.next();
			if(null == objectInfo.getProperties() || (objectInfo.getProperties().size() == 0)){
				iterator.remove();
				continue;
			}
			
			for(String key: keyMap.keySet()){
		
				if(null == objectInfo.getProperties().get(key) || !keyMap.get(key).equals(objectInfo.getProperties().get(key).toString())){
					iterator.remove();
					break;
				}
			}
			
		}
		return (null != tempDto.getData() && (tempDto.getData().size() != 0));
	}
	
	/**
	 * Takes the attribute ID after the first 'P'. If an 'I' is present, the text after the first
	 * 'I' replaces it, so "R5.P1002" gives "1002" and "R5.I2001" gives "2001". Only group-by
	 * attributes are written, under the drill-down key and with the value quoted and encrypted; a
	 * null translation skips the entry.
	 */
	private void addData2Ext(String resKey,String resVal,List<String> groupByIDLst,ObjectInfo objInfo){
	    int indexP =resKey.indexOf('P');
		int indexI=resKey.indexOf('I');        
		String attrID="";
        if(indexP!=-1){
             attrID=resKey.substring(indexP+1,  resKey.length());
        }
        if(indexI!=-1){
             attrID=resKey.substring(indexI+1,  resKey.length());
        }
		
		if(groupByIDLst.contains(attrID)){	
			  String strKeyAfterTrans=new RptUsrDefModelFieldIDTransForDrillDown().transIDForDillDown(resKey);
			  if(strKeyAfterTrans==null){
				  return;
			  }
			//给下钻使用属性ID代码转换传递的参数
			  objInfo.getExt().put(strKeyAfterTrans, dealValueOfExtField(resVal));
		}		   
	}	
	/**
	 * For each where field such as "R5.P1002", the ID after the first 'P' is matched against base
	 * values that use "=" or "like" (the latter in any case). A non-empty left operand is written
	 * first and a non-empty right operand then overwrites it under the same key. A
	 * NumberFormatException inside the pair loop is logged and the next pair is tried.
	 */
	private void addData2Ext(List<String> whereFieldIDLst,List<RptUsrBaseVal> baseValLst,ObjectInfo objInfo){
	    for(String field:whereFieldIDLst) {
	        for(RptUsrBaseVal baseVal:baseValLst) {
	            try{
	                String tmpKey =field.substring(field.indexOf('P')+1, field.length());
	                if(Integer.toString(baseVal.getId()).equals(tmpKey) && ("=".equals(baseVal.getOpertor()) || "like".equalsIgnoreCase(baseVal.getOpertor()))) {
	                    if(!baseVal.getLeftObj().isEmpty()){
	                        String strKeyAfterTrans=new RptUsrDefModelFieldIDTransForDrillDown().transIDForDillDown(field);
	                        if (strKeyAfterTrans != null) {
	                            objInfo.getExt().put(strKeyAfterTrans, dealValueOfExtField(baseVal.getLeftObj()));
	                        }
	                    }
	                    if(!baseVal.getRightObj().isEmpty()){
	                        String strKeyAfterTrans=new RptUsrDefModelFieldIDTransForDrillDown().transIDForDillDown(field);
	                        if (strKeyAfterTrans != null) {
	                            objInfo.getExt().put(strKeyAfterTrans, dealValueOfExtField(baseVal.getRightObj()));
	                        }
	                    }
	                }
                }catch(NumberFormatException e){
                	LOGGER.warn("[ServiceException]:NumberFormatException e {}",e.getMessage());
                }
	        }
	    }
	}
	
	/**
	 * Wraps the value in single quotes before encrypting, so abc becomes 'abc'. An encryption
	 * failure yields an empty string, which is still stored by the callers.
	 */
	private String dealValueOfExtField(String fieldVal){
	    String strRst="'"+fieldVal+"'";
	    String strRstAfterDeal="";
        try
        {
            strRstAfterDeal = String.valueOf(
            CipherManager.getInstance().encrypt(
                    strRst.toCharArray(), KeyType.SHARE, "common_shared"));
        }
        catch (CipherException e)
        {
            strRstAfterDeal="";
        }
	    return strRstAfterDeal;
	}
	
	/*按排序字段排序，排序字段为空的结果放在最后*/
	private void sortRstList(List<RptUsrDefineTotalRst> totalRstLst){
		// Each row is first told the order-by field name so it can be compared by that field. Rows
		// whose value is missing or empty are set aside in their original order and placed after
		// the sorted ones, for both directions.
		if(orderByData == null){//没有排序标识
			return ;
		}
		List<RptUsrDefineTotalRst> nullRstLst=new ArrayList<RptUsrDefineTotalRst>();
		List<RptUsrDefineTotalRst> nonNullRstLst=new ArrayList<RptUsrDefineTotalRst>();
		for(RptUsrDefineTotalRst tmpRst:totalRstLst){
			tmpRst.setStrOderByFieldName(orderByData.getStrOrderByOID());
			Map<String,String> totalRstMap=tmpRst.getTotalRstMap();
			String strOderByName=tmpRst.getStrOderByFieldName();
			if(("").equals(totalRstMap.get(strOderByName)) || null == totalRstMap.get(strOderByName)){
				nullRstLst.add(tmpRst);
			}	
			else{
				nonNullRstLst.add(tmpRst);
			}
		}
		// "A" sorts by the rows' natural ordering. "D" sorts and then reverses. Any other order
		// code returns before the list is cleared, leaving it unsorted.
		if("A".equals(orderByData.getStrOrder())){
			Collections.sort(nonNullRstLst);
		}
		else {
			if("D".equals(orderByData.getStrOrder())) {
				Collections.sort(nonNullRstLst);
				Collections.reverse(nonNullRstLst);
			}
			else {
				return;
			}
		}
		totalRstLst.clear();
		totalRstLst.addAll(nonNullRstLst);
		totalRstLst.addAll(nullRstLst);
	}
	
	/**
	 * Builds full field keys from bare IDs: with resTypeID "5", the field "1002" becomes
	 * "R5.P1002".
	 */
	private List<String> getWhereFieldList(List<String> fields,String resTypeID)
	{
	    List<String> resKeys = new ArrayList<String>(fields.size());
	    for(String field: fields){
	       resKeys.add("R"+resTypeID+".P"+field);
	    }
	    return resKeys;
	}

	/**
	 * Runs the grouped and the ungrouped query and pairs every grouped row with every ungrouped
	 * row that has the same time string. Each pair becomes its own result holding one object, and
	 * the result's total is the count of pairs made so far. A null ungrouped result gives an empty
	 * list.
	 */
	private List<QueryResultDto> constructRecordExpand(RptUsrFomulaDBDealerInf dbDealIf,QueryConditionDto queryParam,String resTypeID,DBOperObjIDStorer dbOpObjStorer,
			DBOperObjIDStorer dbOperObjStorerNoGrpBy)
	{
		List<QueryResultDto> rstLst = new ArrayList<QueryResultDto>();
		List< DBDataOneRowAfterQry> mapRstGrpBy = null;
		List< DBDataOneRowAfterQry> mapListRstNoGrpBy = null;
		mapRstGrpBy = dbDealIf.getRst(queryParam, resTypeID,
				dbOpObjStorer);
		mapListRstNoGrpBy = dbDealIf.getListRstNoGroupBy(queryParam, resTypeID, dbOperObjStorerNoGrpBy);
		// Only the first group-by ID is used, and it selects which proportion indicator is
		// written; with no group-by it stays empty and no proportion is written.
		String groupID="";
		if(dbOpObjStorer.getGroupByIDLst()!=null && dbOpObjStorer.getGroupByIDLst().size()>0){
		    groupID=dbOpObjStorer.getGroupByIDLst().get(0);
		}
		if(mapListRstNoGrpBy == null){
			return rstLst;
		}
		int totalRowNum=0;

		ResourceProvider provider = new ResourceProvider();
		for(DBDataOneRowAfterQry rowA: mapRstGrpBy){
			String strTime = rowA.getStrTime();
			for(DBDataOneRowAfterQry rowB:mapListRstNoGrpBy){
				if(strTime.equals(rowB.getStrTime())){
					totalRowNum++;
					QueryResultDto tmpRst;
					tmpRst = new QueryResultDto();
					List<ObjectInfo> objInfoLst;
					objInfoLst = new ArrayList<ObjectInfo>();
					tmpRst.setData(objInfoLst);
					tmpRst.setPeriod(mQryCondition.getPeriod());
					try{
					   tmpRst.setTime(Long.decode(strTime));
					}catch(NumberFormatException e){
						LOGGER.error("[ServiceException]:QryDBInfoOneTime NumberFormatException e ",e.getMessage());
					}
					ObjectInfo objInfo = new ObjectInfo();
					objInfoLst.add(objInfo);
					objInfo.setIndicators(new HashMap<String, Object>());
					objInfo.setProperties(new HashMap<String, Object>());
					objInfo.setResTypeID(resTypeID);
					objInfo.setKeyMap(provider.getKeyMap());
					// Every grouped entry is compared with every ungrouped entry. A matching key
					// with both values present stores 100 * grouped / ungrouped, for example 25
					// over 200 gives 12.5. A zero denominator yields Infinity or NaN under double
					// arithmetic. A null on either side writes "--".
					for(Entry<String, Double> entryMapDoubleA: rowA.getMapObjID2NumVal().entrySet()){
						for(Entry<String, Double> entryMapDoubleB: rowB.getMapObjID2NumVal().entrySet()){
							String tmpKey = "R"+resTypeID+".I"+entryMapDoubleA.getKey();
							if(entryMapDoubleA.getKey().equals(entryMapDoubleB.getKey())){
								if(null != entryMapDoubleA.getValue() && null !=entryMapDoubleB.getValue()){
								    double result=100*(entryMapDoubleA.getValue()/entryMapDoubleB.getValue());
								    // 按分组ID写入对应的流量占比
								    if(IF_SPEED_ID.equals(groupID)){
								        objInfo.getIndicators().put("district.CityTrafficProportion", String.valueOf(result));
								    }
								    if(SERVICE_ROLE_ID.equals(groupID) || "1006".equals(groupID)){
								        objInfo.getIndicators().put("city.ProvinceTrafficProportion", String.valueOf(result));
								    }
		                            if("1011".equals(groupID))
		                            {
		                                objInfo.getIndicators().put("serviceTrafficProportion", String.valueOf(result));
		                            }
									objInfo.getIndicators().put(tmpKey, String.valueOf(entryMapDoubleA.getValue()));
								}else{
									  String inValid="--";
									  if(IF_SPEED_ID.equals(groupID)){
									     objInfo.getIndicators().put("district.CityTrafficProportion", inValid);
									   }
									  if(SERVICE_ROLE_ID.equals(groupID) || "1006".equals(groupID)){
									     objInfo.getIndicators().put("city.ProvinceTrafficProportion", inValid);
									  }
									  if("1011".equals(groupID))
									  {
									      objInfo.getIndicators().put("serviceTrafficProportion", inValid);
									  }
									objInfo.getIndicators().put(tmpKey, inValid);
								}
							}else{
								if(null == entryMapDoubleA.getValue()){
									objInfo.getIndicators().put(tmpKey, "--");
								}else{
									objInfo.getIndicators().put(tmpKey, String.valueOf(entryMapDoubleA.getValue()));
								}
							}
						}
					}
					// For string values a key match yields percentageOfBW from both values parsed
					// as doubles. Unmatched values that look numeric go to indicators under the
					// prefixed key, and the rest go to properties under the bare key.
					for(Entry<String, String> entryMapDoubleA: rowA.getMapObjID2StringVal().entrySet()){
						for(Entry<String, String> entryMapDoubleB: rowB.getMapObjID2StringVal().entrySet()){
							String tmpKey = "R"+resTypeID+".P"+entryMapDoubleA.getKey();
							if(entryMapDoubleA.getKey().equals(entryMapDoubleB.getKey())){
								if(null != entryMapDoubleA.getValue() && null !=entryMapDoubleB.getValue()){
								    double result=100*(Double.valueOf(entryMapDoubleA.getValue())/Double.valueOf(entryMapDoubleB.getValue()));
                                    objInfo.getIndicators().put("percentageOfBW", String.valueOf(result));
									objInfo.getIndicators().put(tmpKey, entryMapDoubleA.getValue());
								}else{
									objInfo.getIndicators().put("percentageOfBW", "--");
									objInfo.getIndicators().put(tmpKey,"--");
								}
							}else{
								boolean isDigit = SecurityCheck.isDigits(entryMapDoubleA.getValue());
								boolean isNum = SecurityCheck.isNumber(entryMapDoubleA.getValue());
								if(isDigit || isNum) {
									objInfo.getIndicators().put(tmpKey, entryMapDoubleA.getValue());
								}else {
									objInfo.getProperties().put(entryMapDoubleA.getKey(),entryMapDoubleA.getValue());
								}
							}
						}
					}	
					tmpRst.setTotal(totalRowNum);
					rstLst.add(tmpRst);
				}				
			}
		}
		return rstLst;
	}
	
	/**
	 * Turns each grouped row into a total row keyed by its time, built from a temporary result
	 * whose indicators hold only string values, so the cast to String further down holds. The
	 * temporary result object itself is not returned.
	 */
	public List<RptUsrDefineTotalRst> constructTotalRstLst(RptUsrFomulaDBDealerInf dbDealIf,QueryConditionDto queryParam,String resTypeID,DBOperObjIDStorer dbOpObjStorer,DBOperObjIDStorer dbOperObjStorerNoGrpBy)
	{
		List<RptUsrDefineTotalRst> totalRstLst = new ArrayList<RptUsrDefineTotalRst>();
		List<DBDataOneRowAfterQry> mapRstGrpBy = null;
	    ResourceProvider provider = new ResourceProvider();
		mapRstGrpBy = dbDealIf.getRst(queryParam, resTypeID, dbOpObjStorer);
		int totalRowNum=0;
		for(DBDataOneRowAfterQry rowA: mapRstGrpBy){
			String strTime = rowA.getStrTime();
			if(strTime.equals(rowA.getStrTime())){
				totalRowNum++;
				QueryResultDto tmpRst = new QueryResultDto();
				List<ObjectInfo> objInfoLst = new ArrayList<ObjectInfo>();
				tmpRst.setData(objInfoLst);
				tmpRst.setPeriod(mQryCondition.getPeriod());
				try{
				tmpRst.setTime(Long.decode(strTime));
				}catch(NumberFormatException e){
					LOGGER.error("[ServiceException]:QryDBInfoOneTime NumberFormatException e {}",e.getMessage());
				}
				ObjectInfo objInfo = new ObjectInfo();
				objInfoLst.add(objInfo);
				objInfo.setIndicators(new HashMap<String, Object>());
				objInfo.setProperties(new HashMap<String, Object>());
				objInfo.setResTypeID(resTypeID);
				objInfo.setKeyMap(provider.getKeyMap());
				// A row without numeric values still gets "0.0" under the three fixed indicator
				// names, so later consumers see them; the numeric key "10001" fills the same three
				// names with its value.
				if(rowA.getMapObjID2NumVal().isEmpty()){
					objInfo.getIndicators().put("prov2ProvTraffic", "0.0");
					objInfo.getIndicators().put("V1", "0.0");
					objInfo.getIndicators().put("pie_5", "0.0");
				}
				else{
					for(Entry<String, Double> entryMapDoubleA: rowA.getMapObjID2NumVal().entrySet()){
						String tmpKey = "R"+resTypeID+".I"+entryMapDoubleA.getKey();
						if("10001".equals(entryMapDoubleA.getKey()))
						{
							objInfo.getIndicators().put("prov2ProvTraffic", String.valueOf(entryMapDoubleA.getValue()));
							objInfo.getIndicators().put("V1", String.valueOf(entryMapDoubleA.getValue()));
							objInfo.getIndicators().put("pie_5", String.valueOf(entryMapDoubleA.getValue()));
						}
						else
						{
							objInfo.getIndicators().put(tmpKey, String.valueOf(entryMapDoubleA.getValue()));
						}
					}
				}
				// String values go both to properties under the bare key and to indicators under
				// "R<resType>.P<key>".
				for(Entry<String, String> entryMapDoubleA: rowA.getMapObjID2StringVal().entrySet()){
					String tmpKey = "R"+resTypeID+".P"+entryMapDoubleA.getKey();
					objInfo.getProperties().put(entryMapDoubleA.getKey(), entryMapDoubleA.getValue());
					objInfo.getIndicators().put(tmpKey, entryMapDoubleA.getValue());
				}
				
				Map<String, Object> indicatorsMap=tmpRst.getData().get(0).getIndicators();
				Map<String, String> indicatorsStringMap = new HashMap<String, String>();  				
				for (Entry<String, Object> entryMapDoubleA: indicatorsMap.entrySet()){  
					indicatorsStringMap.put(entryMapDoubleA.getKey(), (String)(entryMapDoubleA.getValue()));  
				} 
				RptUsrDefineTotalRst tmpRpt = new RptUsrDefineTotalRst(String.valueOf(tmpRst.getTime()), indicatorsStringMap);
				totalRstLst.add(tmpRpt);			
				tmpRst.setTotal(totalRowNum);
			}
		}
		return totalRstLst;
	}
	
	


	/**
	 * Main single-query path: query, store, compute totals, sort, cut to top N, filter, page, then
	 * group by time. The parameter shadows the field of the same name, and both refer to the same
	 * condition.
	 */
	private List<QueryResultDto> qryDBInfoOneTime(QueryConditionDto mQryCondition)
	{
		List<String> groupByIDLst = this.dbOpAnalyser.getGroupByOPIdLst();
		List<String> sumIDLst = this.dbOpAnalyser.getSumOPIdLst();
		List<String> sumIDNoGroupBy = this.dbOpAnalyser.getSumOpNoGrpBy();
		List<String> avgIDLst = this.dbOpAnalyser.getAvgOPIdLst();
		List<String> maxIDLst =this.dbOpAnalyser.getMaxOPIdLst();
		List<String> idSlctDirctly = this.dbOpAnalyser.getSlctOpIDLst();
		DBOperObjIDStorer dbOperObjStorer = new DBOperObjIDStorer(groupByIDLst,
				sumIDLst,avgIDLst,maxIDLst,idSlctDirctly,this.dbOpAnalyser.getBaseValLst());
		// The ungrouped query groups only by the time GroupBy value of the time condition when one
		// exists, and it carries just the sum IDs that have no group-by.
		List<String> groupByTimeLst = new ArrayList<String>();
		if(null != mQryCondition.getTcondition()){
			groupByTimeLst =  new ArrayList<String>();
			groupByTimeLst.add(mQryCondition.getTcondition().get("GroupBy").toString());
		}
		
		LOGGER.error("mapDBOp2ObjIDNoGrpBy");
		DBOperObjIDStorer dbOperObjStorerNoGrpBy = new DBOperObjIDStorer(groupByTimeLst,
				sumIDNoGroupBy,null,null,null,this.dbOpAnalyser.getBaseValLst());
		
		String resTypeID = dbOpAnalyser.getResTypeID();
		List< DBDataOneRowAfterQry > mapRstGrpBy = null;
		DBDataOneRowAfterQry mapRstNoGrpBy = null;
		// The database is queried only when there are sum IDs; otherwise both results stay null
		// and the dealer works from empty stores.
		if (sumIDLst != null && !sumIDLst.isEmpty()) 
		{
			RptUsrFomulaDBDealerInf dbDealIf = new RptUsrFomulaDBCalFactory(1).getInstance();
			// An extension report returns the paired grouped and ungrouped rows directly, skipping
			// the value stores, sorting, top N and paging below; getRst still applies
			// getFilterData.
			if(sumIDNoGroupBy != null && dbDealIf.isRegionReportExpand(this.mQryCondition,resTypeID)){//是否是扩展报表
				return constructRecordExpand(dbDealIf,mQryCondition,resTypeID,dbOperObjStorer,dbOperObjStorerNoGrpBy); 
			}
			mapRstGrpBy = dbDealIf.getRst(this.mQryCondition, resTypeID, dbOperObjStorer);
			mapRstNoGrpBy = dbDealIf.getRstNoGroupBy(this.mQryCondition, resTypeID, dbOperObjStorerNoGrpBy);
		}
		LOGGER.warn("[Commoninfo]: QryDBInfoOneTime MapRstGrpBy: {}",JsonUtil.toJson(mapRstGrpBy));
		
		LOGGER.warn("[Commoninfo]: QryDBInfoOneTime MapRstNoGrpBy: {}",JsonUtil.toJson(mapRstNoGrpBy));
		
		// This order matters because each stored value is attributed to the first operation type,
		// in this order, that the analyser resolves for its column.
		List<String> dbOpTypeList = new ArrayList<String>();
		dbOpTypeList.add("Sum");
		dbOpTypeList.add("Avg");
		dbOpTypeList.add("Max");
		dbOpTypeList.add("Select");
		if (mapRstGrpBy!=null || mapRstNoGrpBy!=null) {
			this.storeDBOpDataAfterDBQry(mapRstGrpBy, mapRstNoGrpBy,dbOpTypeList);			
		}		
		
		LOGGER.warn("[Commoninfo]: rptTotalFomulaDealer trying do!");
		RptUserFomulaTotalFomulaDealer rptTotalFomulaDealer = new RptUserFomulaTotalFomulaDealer(tmpValStoreNoGrpBy, 
				tmpValStoreGrpByRows, formulaLst);		
		List<RptUsrDefineTotalRst> totalRstLst = rptTotalFomulaDealer.calcTotalVal();
		
		LOGGER.warn("[Commoninfo]: QryDBInfoOneTime totalRstLst: {}",JsonUtil.toJson(totalRstLst));
		
		if(orderByData!=null){
			sortRstList(totalRstLst);
		}
		
		LOGGER.warn("[Commoninfo]: sortRstList {}",JsonUtil.toJson(totalRstLst));
		
		// Top N is applied before filtering and paging, so at most N rows can pass. For example,
		// top N 5 with 3 rows keeps all 3.
		if( this.mQryCondition.getTopN() > 0){
			totalRstLst = totalRstLst.subList(0, this.mQryCondition.getTopN()>totalRstLst.size()?totalRstLst.size():this.mQryCondition.getTopN());
		}
		
		List<QueryResultDto> rstLst = new ArrayList<QueryResultDto>();
		ResourceProvider provider = new ResourceProvider();
		QueryResultDto tmpRst = null;
		List<ObjectInfo> objInfoLst = null;	
		DivisionSectionsForQry sectionsForQry = new DivisionSectionsForQry(this.dbOpAnalyser.getFormulaLst());
		Map<String, QueryResultDto> timeAndDataMap = new HashMap<>();
		int totalRowNum=0;int currRecordNum=0;
		// currRecordNum counts only rows that pass the filter and is 1-based. A row is kept when
		// startRow < count <= startRow + pageLength, so startRow 20 with length 20 keeps rows 21
		// to 40. totalRowNum still counts the rows outside the page.
		for (RptUsrDefineTotalRst tmpMapRst : totalRstLst) 
		{
		//filter the data
			if(extdParam4Qry!=null && !tmpMapRst.isPassFilter(extdParam4Qry)){
				continue;
			}
			
			totalRowNum++;
			currRecordNum++;
			if(paging && (currRecordNum<=startRow || (currRecordNum>startRow+pageLength)))
			{
					continue;
			}
			
			// Rows sharing a time string are collected as separate objects inside one result, so
			// each time appears once in the output.
			if(timeAndDataMap.containsKey(tmpMapRst.getStrTime()))
			{
				tmpRst = timeAndDataMap.get(tmpMapRst.getStrTime());
				objInfoLst = tmpRst.getData();		
			} 
			else 
			{
				tmpRst = new QueryResultDto();		
				objInfoLst = new ArrayList<ObjectInfo>();
				tmpRst.setData(objInfoLst);
				timeAndDataMap.put(tmpMapRst.getStrTime(), tmpRst);
			}			

		
			tmpRst.setPeriod(this.mQryCondition.getPeriod());
			try
			{
				tmpRst.setTime(Long.decode(tmpMapRst.getStrTime()));
			}
			catch (NumberFormatException e)
			{
				LOGGER.warn("[ServiceException]: QryDBInfoOneTime NumberFormatException e {}", e.getMessage());
			}
			ObjectInfo objInfo = new ObjectInfo();

			objInfo.setIndicators(new HashMap<String,Object>());
			objInfo.setProperties(new HashMap<String,Object>());
			objInfo.setExt(new HashMap<String,Object>());
			objInfo.setResTypeID(resTypeID);
			List<String> stringList = new ArrayList<>();
			for(Entry<String, String> entryMap: tmpMapRst.getTotalRstMap().entrySet()) 
			{
				// For P-condition keys the property name is the text after the first 'P'. The
				// display part is the value before its first dot, so "12.5" adds "12" and null
				// adds "--". Every other key becomes an indicator under its full name.
				if(resKeyFromPCondition.contains(entryMap.getKey())){
					String tmpKey=entryMap.getKey();
					int index=tmpKey.indexOf('P');
					if(index!=-1){
					    tmpKey=tmpKey.substring(tmpKey.indexOf('P')+1,tmpKey.length());
						objInfo.getProperties().put(tmpKey, entryMap.getValue());
						if(null != entryMap.getValue()) {
							int dotIndex = entryMap.getValue().indexOf('.');	                        
							if(dotIndex != -1) {
								stringList.add(entryMap.getValue().substring(0, dotIndex));
							} else {
								stringList.add(entryMap.getValue());
							}
						} else {
							stringList.add("--");
						}
	                }				
				} else {
					objInfo.getIndicators().put(entryMap.getKey(), entryMap.getValue());
				}
				
				addData2Ext(entryMap.getKey(),entryMap.getValue(),groupByIDLst,objInfo);
				//add ResID in ext
				addResIDInExt(entryMap.getKey(),entryMap.getValue(),objInfo);
			}
			objInfo.setKeyMap(provider.getKeyMap());
			// Drill-down extensions come from two sources: group-by columns of this row, added
			// above, and the "=" or "like" where conditions shared by every row.
			addData2Ext(getWhereFieldList(dbOperObjStorer.getWhereFildIDLst(),resTypeID),this.dbOpAnalyser.getBaseValLst(),objInfo);
			if(this.mQryCondition.getTopN() > 0)
			{
				// With top N the P-condition display parts are joined with underscores under
				// property "1002", for example "A" and "12" give "A_12".
				StringBuffer showName = new StringBuffer(stringList.get(0));
	            for(int innerCurIndex = 1;innerCurIndex<stringList.size();innerCurIndex++){
	                showName = showName.append("_").append(stringList.get(innerCurIndex));
	            }
	            objInfo.getProperties().put("1002", showName.toString());
			}
			objInfoLst.add(objInfo);
		}
		// The total is set only on the result object used last.
		if(tmpRst!=null){
		   tmpRst.setTotal(totalRowNum);
		}
		if(!timeAndDataMap.isEmpty())
		{
			// Section handling runs only for grouped queries that the formulas mark as section
			// queries, replacing each time bucket's object list.
			if (!dbOperObjStorer.getGroupByIDLst().isEmpty() && sectionsForQry.isSectionsQry()) {
				for (Map.Entry<String, QueryResultDto> resultEntry : timeAndDataMap.entrySet()) {
					QueryResultDto resultDto = resultEntry.getValue();
					List<ObjectInfo> objectInfoList = resultDto.getData();
					objInfoLst = sectionsForQry.handerResultForSection(objectInfoList);
					resultDto.setData(objInfoLst);
				}
			}
			// Buckets come out in HashMap iteration order, not in time order.
			rstLst.addAll(timeAndDataMap.values());
		}
		return rstLst;
	}
    /**
     * Any key containing both 'R' and 'P' is copied to the extension map with its value encrypted
     * as is, without quotes. A null value or an encryption failure stores an empty string. The
     * object's extension map must already exist.
     */
    public void addResIDInExt(String key,String value,ObjectInfo objInfo)
    {
        if (key.contains("P") && key.contains("R"))
        {
            String encryptValue = "";
            try
            {
                if (value != null)
                {
                    encryptValue = String.valueOf(
                    CipherManager.getInstance().encrypt(
                            value.toCharArray(), KeyType.SHARE, "common_shared"));
                }
            }
            catch (CipherException e)
            {
                encryptValue = "";
            }
            objInfo.getExt().put(key, encryptValue);
        }
    }
	
	/**
	 * Runs one grouped query per formula, using that formula's own base values and no directly
	 * selected IDs, and stores the rows under the formula name; a repeated name keeps the last
	 * query's rows. If there are no sum IDs, no query runs and the result is empty.
	 */
	private List<QueryResultDto> qryDBInfoMoreThanOneTime()
	{
		List<String> sumIDLst = this.dbOpAnalyser.getSumOPIdLst();
		List<String> avgIDLst = this.dbOpAnalyser.getAvgOPIdLst();
		List<String> maxIDLst =this.dbOpAnalyser.getMaxOPIdLst();
		
		List<String> groupByIDLst = this.dbOpAnalyser.getGroupByOPIdLst();
		List<String> idSlctDirctly = new ArrayList<String>();
		String resTypeID = dbOpAnalyser.getResTypeID();
		List<RptUsrDefineFomulaOneAttr> userFomulaLst = this.dbOpAnalyser.getFormulaLst();

		RptUsrFomulaDBDealerInf dbDealIf = new RptUsrFomulaDBCalFactory(1).getInstance();
		Map<String,List< DBDataOneRowAfterQry >> mapTypeName2RowDatas = new HashMap<String,List< DBDataOneRowAfterQry >>();
		if (sumIDLst != null && !sumIDLst.isEmpty()) {
			for (RptUsrDefineFomulaOneAttr userFomula : userFomulaLst) 
			{
				DBOperObjIDStorer dbOperObjStorer = new DBOperObjIDStorer(groupByIDLst,
						sumIDLst,avgIDLst,maxIDLst,idSlctDirctly,userFomula.getBaseValLst());
				List<DBDataOneRowAfterQry> tmpRst = dbDealIf.getRst(mQryCondition, resTypeID, dbOperObjStorer);
				mapTypeName2RowDatas.put(userFomula.getStrName(), tmpRst);
			}
		}

		// Collects the distinct time strings across all formulas in first-seen order; each becomes
		// one result row.
		List<String> timeLst = new ArrayList<String>();
		
		for (Entry<String, List< DBDataOneRowAfterQry >> entryMapType2RowDatas : mapTypeName2RowDatas.entrySet())
		{
			List< DBDataOneRowAfterQry >  tmpLst = entryMapType2RowDatas.getValue();
			for(DBDataOneRowAfterQry tmpDataOneRow : tmpLst){
				if(!timeLst.contains(tmpDataOneRow.getStrTime()))
				{
					timeLst.add(tmpDataOneRow.getStrTime());
				}
			}		
		}
		
		
		List<QueryResultDto> rstLst = new ArrayList<QueryResultDto>(timeLst.size());
		for(String timeItem : timeLst)
		{
			Map<String,Double> mapType2DoubleVal = new HashMap<String,Double>();
			for (Entry<String, List< DBDataOneRowAfterQry >> entryMap : mapTypeName2RowDatas.entrySet())
			{
				String strTypeName = entryMap.getKey();
				double dRst = 0;
				List< DBDataOneRowAfterQry > lstRowData = entryMap.getValue();

				//根据时间轴对应strTypeName中的数据，取到非零值即停止
				if(!lstRowData.isEmpty()) 
				{
				    // Scans the formula's rows until a non-zero value is found. A row at this time
				    // whose value is 0 lets the scan continue, so values 0 and then 7 at the same
				    // time give 7. No row at all leaves 0.
				    for(Iterator it=lstRowData.iterator();dRst == 0 && it.hasNext();)
			    	{
			    		DBDataOneRowAfterQry tmpRowData = (DBDataOneRowAfterQry)it.next();
			    		if (timeItem.equals(tmpRowData.getStrTime())) 
						{
			    			Map<String,Double> mapObj2Num = tmpRowData.getMapObjID2NumVal();
			    			Map<String,String> mapObj2String = tmpRowData.getMapObjID2StringVal();
			    			
			    			//去掉时间列，只保留数值
						    for(Iterator<Entry<String, Double>> it2=mapObj2Num.entrySet().iterator();it2.hasNext();)
						    {
						        Map.Entry entryMap2=it2.next();
						        String key2=(String)entryMap2.getKey();
						        if ("__time".equals(key2)){
						            it2.remove();
						        }
						    }
			    			// The first numeric entry decides the value, and a null there keeps 0.
			    			// Only when no numeric entries remain is the first string entry parsed
			    			// as a double.
			    			if(!mapObj2Num.isEmpty()) {
				    			for(Iterator iter = mapObj2Num.entrySet().iterator(); 
			    			    		iter.hasNext();) {
					    			Map.Entry entryObjNum = (Map.Entry) iter.next();
						    	    if (null != (Double)entryObjNum.getValue()) {
						    			dRst = (Double)entryObjNum.getValue();
						    		}
					    			break;
					    		}
					    	} else {
					    		if(!mapObj2String.isEmpty()) {
					    			for(Iterator iter = mapObj2String.entrySet().iterator(); 
				    			    		iter.hasNext();) {
					    				Map.Entry entryObjString = (Map.Entry) iter.next();
					    				dRst = Double.parseDouble((String)entryObjString.getValue());
					    				break;
					    			}
					    		}
					    	}
			    		}
			    	}
			    }
				mapType2DoubleVal.put(strTypeName, dRst);
			}
			
			QueryResultDto tmpRst = new QueryResultDto();
			// Each time gets a single object whose indicators map every formula name to its value
			// as text, for example "7.0", and the total is fixed at 1.
			tmpRst.setTotal(1l);
			tmpRst.setPeriod(mQryCondition.getPeriod());
			try
			{
			    tmpRst.setTime(Long.decode(timeItem));
			}catch (NumberFormatException e)
			{
				LOGGER.error("[ServiceException]: NumberFormatException e {}", e.getMessage());
			}
			
			List<ObjectInfo> objInfoLst = new ArrayList<ObjectInfo>();
			ObjectInfo objInfo = new ObjectInfo();
			objInfo.setIndicators(new HashMap<String,Object>());
			objInfo.setProperties(new HashMap<String,Object>());
			objInfo.setResTypeID(resTypeID);
			
			for(Entry<String, Double> entryMap: mapType2DoubleVal.entrySet())
			{
				objInfo.getIndicators().put(entryMap.getKey(), entryMap.getValue().toString());
			}
			
			objInfoLst.add(objInfo);
			tmpRst.setData(objInfoLst);
			rstLst.add(tmpRst);
		}
		return rstLst;
	}
	
	/**
	 * For each grouped row, every column is attributed to the first operation type for which the
	 * analyser knows the column. Matched values are stored under both the value name and the
	 * formula text, and each row ends up as one store appended to the shared grouped rows. Null
	 * numeric values are skipped, while string values are stored even when null.
	 */
	private void storeGrpByData(List<DBDataOneRowAfterQry> mapRstGrpBy, List<String> dbOperTypelst)
	{
		if(mapRstGrpBy == null){
			return;
		}
		for (DBDataOneRowAfterQry dataOneRowGrpBy : mapRstGrpBy) 
		{
			ValName2ValStoreGrpByOneRow oneRow = new ValName2ValStoreGrpByOneRow();
			oneRow.setStrTime(dataOneRowGrpBy.getStrTime());
			ValName2ValStore tmpValStore = new ValName2ValStore();
			for (Entry<String, Double> entryMapDouble : dataOneRowGrpBy.getMapObjID2NumVal().entrySet()) 
			{		
				RptUsrCustomVal userFomula = null;
				for (String dbOperType : dbOperTypelst)
				{
					userFomula = dbOpAnalyser.getUserFomulaByObjInfo(new DbObjOpTypeObjID(dbOperType, entryMapDouble.getKey()));
					if(userFomula!=null){
						break;
					}
				}
				if(userFomula != null && null != entryMapDouble.getValue() )
				{
					tmpValStore.addValNameVal(userFomula.getStrValName(), entryMapDouble.getValue());
					tmpValStore.addFomulaVal(userFomula.getStrValFomula(), entryMapDouble.getValue());
				}	
			}
			for (Entry<String, String> entryMapStr : dataOneRowGrpBy.getMapObjID2StringVal().entrySet()) 
			{		
				RptUsrCustomVal userFomula = null;
				for (String dbOperType : dbOperTypelst)
				{
					userFomula = dbOpAnalyser.getUserFomulaByObjInfo(new DbObjOpTypeObjID(dbOperType, entryMapStr.getKey()));
					if(userFomula!=null){
					    break;
					}
				}
				if(userFomula != null)
				{
					tmpValStore.addValName2StrVal(userFomula.getStrValName(), entryMapStr.getValue());
					tmpValStore.addFomulaStrVal(userFomula.getStrValFomula(), entryMapStr.getValue());
				}	
			}		

			oneRow.getDataOneRowAfterGrpBy().add(tmpValStore);
			tmpValStoreGrpByRows.getDataRowsAfterGrpBy().add(oneRow);
		}		
	}

	/**
	 * Same attribution as the grouped case, but each operation type is first mapped to its
	 * no-group-by counterpart. A null numeric value is stored as 0 rather than skipped, so the
	 * formula dealer always finds a number for a matched column.
	 */
	private void storeNoGrpByData(DBDataOneRowAfterQry mapRstNoGrpBy, List<String> dbOperTypeLst)
	{	
		for (Entry<String, Double> entryMap : mapRstNoGrpBy.getMapObjID2NumVal().entrySet()) 
		{
			RptUsrCustomVal userFomula = null;
			for (String dbOpType : dbOperTypeLst) 
			{
			    String dbOperTypeNoGrpBy = RptUsrFomulaConstData.getStrTypeByStrTypeNoGrpBy(dbOpType);
				userFomula = dbOpAnalyser.getUserFomulaByObjInfo(new DbObjOpTypeObjID(dbOperTypeNoGrpBy, entryMap.getKey()));
				if(userFomula!=null){
					break;
				}
			}
			
			if(userFomula != null)
			{
			    double displayValue = null == entryMap.getValue()?0:entryMap.getValue();
				tmpValStoreNoGrpBy.addValNameVal(userFomula.getStrValName(), displayValue);
				tmpValStoreNoGrpBy.addFomulaVal(userFomula.getStrValFomula(), displayValue);
			}
		}
		
		for (Entry<String, String> entryMap : mapRstNoGrpBy.getMapObjID2StringVal().entrySet()) 
		{
			RptUsrCustomVal userFomula = null;
			for (String dbOpType : dbOperTypeLst) 
			{
				String dbOperTypeNoGrpBy = RptUsrFomulaConstData.getStrTypeByStrTypeNoGrpBy(dbOpType);
				userFomula = dbOpAnalyser.getUserFomulaByObjInfo(new DbObjOpTypeObjID(dbOperTypeNoGrpBy, entryMap.getKey()));
				if(userFomula!=null){
					break;
				}
			}
			
			if(userFomula != null)
			{
				tmpValStoreNoGrpBy.addValName2StrVal(userFomula.getStrValName(), entryMap.getValue());
				tmpValStoreNoGrpBy.addFomulaStrVal(userFomula.getStrValFomula(), entryMap.getValue());
			}
		}		
	}

	/**
	 * Either result may be null, and each non-null one fills its own store.
	 */
	private void storeDBOpDataAfterDBQry(List<DBDataOneRowAfterQry> mapRstGrpBy, DBDataOneRowAfterQry mapRstNoGrpBy, List<String> dbOperTypeLst )
	{			
		if(mapRstGrpBy != null)
		{
			storeGrpByData(mapRstGrpBy, dbOperTypeLst);
		}
		
		if(mapRstNoGrpBy != null)
		{
			storeNoGrpByData(mapRstNoGrpBy, dbOperTypeLst);
		}
	}


}

/*
 * Turns a report query request into a history-data Filter. Item conditions become the data filter,
 * property conditions become the inventory filter, and jump and drill-down parameters in extParam
 * add more conditions. Condition trees are flattened recursively into a list of Expressions, each
 * with a generated id, plus a criteria string that joins those ids with and/or and parentheses.
 * convertFilter, the only public method, builds each part and merges parts by concatenating their
 * expression lists and joining their criteria. It then attaches the parts to the Filter. Some jump
 * conversions query inventory or the query engine to turn a source id into a list of related ids.
 */
package com.misara.app.report.datasource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.bandwidthanalyse.utils.BandwidthOptimFilterUtil;
import com.misara.app.report.datasource.ext.ConditionPreProcessor;
import com.misara.app.report.datasource.inf.IResourceProvider;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.historydata.OperationType;
import com.misara.app.report.model.historydata.ResRelation;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrDefModelFieldIDTransForDrillDown;
import com.misara.app.report.util.JumpUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.sdk.json.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.HtmlUtils;

public class FilterConvertor {
	/**
	 * Logger
	 */
	private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
			.getLogger(FilterConvertor.class);
	
	/**
	 * Lookup from the "==" spelling to NumberOper.Equal, filled once in the static block;
	 * getOperType reads it before the generic enum lookup.
	 */
	private static final Map<String, com.misara.app.report.model.historydata.OperationType> NUMBEROPERMAP 
	                                   = new HashMap<String, OperationType>();
	
	/**
	 * Resource type for which a same-type jump reads every numeric extParam key as its own filter
	 * (extractExtFilter) instead of a single resId or filterConditionID expression.
	 */
	private static final String ONU = "8017";
	/**
	 * Normalised equality operator. getOperType maps "==..." and "is" to it, drill-down
	 * expressions use it, and extractExtFilter refuses to treat a value containing it as an IN
	 * list.
	 */
	private static final String EQUAL = "=";
	
	static {
		NUMBEROPERMAP.put("==", Operation.NumberOper.Equal);
	}
	/**
	 * 
	 * @param reportReq reportReq
	 * @param resourceProvider resourceProvider
	 * @return Filter
	 */
	public Filter convertFilter(
			QueryConditionDto reportReq, 
			IResourceProvider resourceProvider) {
		
			// Stays null when no part yields a condition, so callers get null both for "no filter"
			// and for formula conditions.
			Filter filter = null;
			// A formula on any item or property condition aborts the whole conversion, even if
			// other conditions are convertible.
			if(containsOLAPCondition(reportReq.getIcondition())
					|| containsOLAPCondition(reportReq.getPcondition())){
				return null;
			}
			
			// Item conditions resolve operators against NumberOper and property conditions against
			// StringOper, so the same operator text can map to different enum constants.
			Condition dataFilter = convertFilterDesc(reportReq.getIcondition(), Operation.NumberOper.class);
			Condition invFilter = convertFilterDesc(reportReq.getPcondition(), Operation.StringOper.class);
			
			// Each of these two parts reads extParam on its own. The same extParam can therefore
			// feed both the jump filter and the drill-down filter.
			Condition extFilter = convertExtFilterDesc(reportReq,resourceProvider);
			Condition drillDownFilter = convertExtFilter4DrillDown(reportReq);
			// 带宽优化筛选器修改
			if (BandwidthOptimFilterUtil.isBandwidthOptimScene(reportReq)) {
			    LOGGER.warn("[Commoninfo]: BandwidthOptimScene");
			    // In the bandwidth optimisation scene the data filter is widened with the fixed
			    // bandwidth conditions before any merging, so extFilter and the operator decision
			    // see the combined condition.
			    dataFilter = BandwidthOptimFilterUtil.unionConditions(
	                    dataFilter, BandwidthOptimFilterUtil.convertExtFilter4BandwidthOptim());
			}
		
			if(dataFilter != null || invFilter != null
					|| extFilter != null || drillDownFilter != null) {
				
				// Runs before extFilter and drill-down conditions are merged in, so
				// res_ins_id_filter is attached only to the property-condition part. It mutates
				// invFilter's expression list in place.
				setInvFilter(reportReq, invFilter);
				
				filter = new Filter();
				// Logs the data filter before extFilter may be merged into it below.
				LOGGER.warn("dataFilter: {}", JsonUtil.toJson(dataFilter));
				String extFilterFlag = "";
				if (reportReq.getExtParam() != null){
				    if( reportReq.getExtParam().containsKey("extFilterFlag")) {
                        extFilterFlag = reportReq.getExtParam().get("extFilterFlag").toString();
                    }
				} 
				// The flag decides which side receives the jump filter. "I" merges it into the
				// data filter; any other value or no flag merges it into the inventory filter.
				if("I".equals(extFilterFlag)){
					dataFilter = bindInvAndExtFilter(dataFilter, extFilter);
				}else{
					invFilter  = bindInvAndExtFilter(invFilter, extFilter);
					// This value is always overwritten at the invFilter assignment below, after
					// the drill-down merge.
					filter.setInvFilter(invFilter);
				}
				
				filter.setDataFilter(dataFilter);
				// Drill-down conditions always go to the inventory side, whatever extFilterFlag
				// says.
				invFilter = bindInvAndExtFilter(invFilter, drillDownFilter);
				filter.setInvFilter(invFilter);
				
				setExtFilter(extFilter, filter);
				
				// Uses the final merged dataFilter and invFilter, so the and-operator is set only
				// when both sides ended up non-null.
				setOperator(reportReq, dataFilter, filter, invFilter);
				
				JSONParser.log( "filter convert result:", filter);
			}
			return filter;
	}

    private void setOperator(QueryConditionDto reportReq, Condition dataFilter,
            Filter filter, Condition invFilter) {
        // USERDEFINE queries never get an explicit operator between the data and inventory
        // filters.
        if(!"USERDEFINE".equals(reportReq.getQueryType())){
        	if(dataFilter != null && invFilter != null ){
        		filter.setOperator(Operation.FieldOper.and.toString());
        	}
        }
    }

    private void setExtFilter(Condition extFilter, Filter filter) {
        // Only a resId-style jump is copied into Filter's own extFilter. That is a
        // single-expression condition whose criteria is exactly "res_ins_id_e" and whose first
        // operator is "=". Any other jump condition reaches the query only through the merge in
        // convertFilter.
        if(extFilter != null 
        		&& "res_ins_id_e".equals(extFilter.getCriteria())
        		&& "=".equals(((Expression)extFilter.getCondList().get(0)).getOperator())){
        	filter.setExtFilter(extFilter);
        }
    }

    /**
     * Nothing happens when invFilter is null. A request with objList but no property conditions
     * therefore gets no res_ins_id restriction here.
     */
    private void setInvFilter(QueryConditionDto reportReq, Condition invFilter) {
        if (null != invFilter && null != reportReq.getObjList()
                && reportReq.getObjList().size() > 0) {
            boolean existsCriteria = !Util.isNullOrEmpty(invFilter.getCriteria());
            // Appends the new id to any existing criteria with the FieldOper.and token, or uses it
            // alone when the criteria is empty.
            String criteriaWithResInsId =  invFilter.getCriteria() + (existsCriteria ? " " + Operation.FieldOper.and.toString() + " " : "") + "res_ins_id_filter";// 添加res_ins_id_filter条件
            invFilter.setCriteria(criteriaWithResInsId);
            Expression resInsIdExpression = new Expression();// 定义res_ins_id_filter表达式
            resInsIdExpression.setId("res_ins_id_filter");
            resInsIdExpression.setName("res_ins_id");
            // 添加objList的值，去除空格
            String replace = reportReq.getObjList().toString().replace(" ",
                    "");
            resInsIdExpression.setValue("('"
                    + replace.substring(1, replace.length() - 1).replaceAll(",",
                            "','") + "'" + ")");
            resInsIdExpression.setOperator(Operation.StringOper.In.toString());
            invFilter.getCondList().add(resInsIdExpression);
        }
    }

    /**
     * Merges two conditions by AND. One null side yields the other. An ext side with no
     * expressions or no criteria leaves invFilter as is. Otherwise a new Condition holds both
     * expression lists, and its criteria is "inv and ext". The inputs are not modified.
     */
    private Condition  bindInvAndExtFilter(Condition invFilter,Condition extFilter) {
		if(invFilter == null && extFilter == null){
			return null;
		}else if(invFilter == null && extFilter != null){
			return extFilter;
		}else{
			// invFilter is non-null on this branch, because both null-inv cases returned above.
			if(checkExtFilterEmpty(invFilter, extFilter)){
				return invFilter;
			}else{
				Condition desc = new Condition();
				List<Expression> expressions = new ArrayList<Expression>();
				if(invFilter.getCondList()!=null){
					expressions.addAll(invFilter.getCondList());
				}
				if(extFilter.getCondList()!=null){
					expressions.addAll(extFilter.getCondList());
				}
				desc.setCondList(expressions);
				// For example, inv criteria "a_m" and ext criteria "res_ins_id_e" give "a_m and
				// res_ins_id_e", with the FieldOper.and token between them.
				desc.setCriteria(invFilter.getCriteria()+" "+Operation.FieldOper.and+" "+extFilter.getCriteria());
				return desc;				
			}
		}
	}


	private boolean checkExtFilterEmpty(Condition invFilter, Condition extFilter) {
		// The first clause short-circuits when extFilter is null, so the getters after it are
		// reached only with a non-null extFilter.
		return invFilter!=null&&extFilter==null
				||CollectionUtil.isEmpty(extFilter.getCondList())
				||StringUtils.isEmpty(extFilter.getCriteria());
	}

	/**
	 * Builds the jump condition from extParam. A link-table jump takes precedence, then a
	 * resource-relation jump, then a same-type jump. After that, any extICondition in extParam is
	 * folded in. Returns null when extParam is missing or empty.
	 */
	private <T extends Enum<T> & OperationType> Condition convertExtFilterDesc(
			QueryConditionDto reportReq,
			IResourceProvider resourceProvider) {
		
		Map<String, Object> extParam = reportReq.getExtParam();
		if(extParam == null || extParam.isEmpty()){
			return null;
		}
		
		Expression expression = null;
		List<Expression> filterExpressions = null;
		Condition extParamFilter = null;
		
		// Source and target resource types choose the jump route below.
		String srcResType = MisaraDataSource.getSrcResType(reportReq);
		String dstResType = MisaraDataSource.getResTypeID(reportReq);
		
		// A link-table jump becomes one res_ins_id IN expression built from the destination value
		// list.
		if(JumpUtil.isJumpByLinkTable(reportReq)){
			expression = new Expression();
			//通过linktable关联
			jumpByLinkTable(expression, reportReq);
		}else if(JumpUtil.isJumpByResRelationJson(srcResType, dstResType)){
			//获取两个资源表的关联信息
			ResRelation relation = resourceProvider.getRelation(srcResType, dstResType);
			// With no configured relation between the two types, no expression is built and only
			// extICondition can still produce a filter.
			if(relation != null){
				expression = new Expression();
				jumpByResRelationJson(expression, relation, srcResType, dstResType, reportReq);
			}
		}else if(dstResType.equals(srcResType)) {//同级跳转[没有指标]
			// A same-type jump on the ONU type turns every numeric extParam key into a filter.
			// Other types use a single resId or filterConditionID expression.
			if(ONU.equals(srcResType)){
				filterExpressions = extractExtFilter(extParam);
			}else{
				expression = jumpByExtParam(extParam);
			}
		}
		LOGGER.warn("expression is {}",JsonUtil.toJson(expression));
		// 设置Condtion
		if(expression != null) {
			extParamFilter = new Condition();
			List<Expression> expressions = new ArrayList<Expression>();
			expressions.add(expression);
			extParamFilter.setCondList(expressions);
			// With one expression the criteria is just its id, for example "res_ins_id_e".
			extParamFilter.setCriteria(unionExpression(expressions));
		}else if(CollectionUtils.isNotEmpty(filterExpressions)) {
			List<Expression> expressions = filterExpressions;
			extParamFilter = new Condition();
			extParamFilter.setCondList(expressions);
			extParamFilter.setCriteria(unionExpression(expressions));
		}else{
			LOGGER.warn("expression and filterExpressions are empty");
		}

		LOGGER.warn("filterExpressions is {}",JsonUtil.toJson(filterExpressions));

		// Runs even when no jump expression was built. This method can thus return a Condition
		// made only of extICondition.
		extParamFilter = bindExtICondition(extParam, extParamFilter);
		
		return extParamFilter;
	}
	
	/**
	 * Reads a nested condition tree from extParam["extICondition"] and adds its expressions and
	 * criteria to extParamFilter. A new Condition is created if needed. When the entry is absent
	 * or not a Map, the input is returned unchanged and may be null.
	 */
	private Condition bindExtICondition(Map<String, Object> extParam, Condition extParamFilter) {
		Condition tmpExtParamFilter = extParamFilter;
		Map<String, Object> extIConditionMap = null;
		try{
			// 外层筛选器
			if(extParam.get("extICondition") instanceof Map){
				extIConditionMap = (Map<String, Object>)extParam.get("extICondition");
			}
		}catch(ClassCastException e){
			LOGGER.error("can not convert to map, detail is {}", e.getMessage());
		}
		if (extIConditionMap != null) {
			// Round-trips the raw map through JSON to get a typed XCondition.
			XCondition condition = (XCondition)JsonUtil.fromJson(
					JsonUtil.toJson(extIConditionMap),XCondition.class);

			List<XCondition> extIConditions = new ArrayList<>();
			extIConditions.add(condition);
			
			if(tmpExtParamFilter == null){
				tmpExtParamFilter = new Condition();
			}
		
			// Uses NumberOper operators and the "_e"-suffixed ids, so these ids do not clash with
			// those produced for the item conditions.
			dealExtCondition(extIConditions,
					com.misara.app.report.model.historydata.Operation.NumberOper.class,
					tmpExtParamFilter);
		}
		LOGGER.warn("extParamFilter is {}",JsonUtil.toJson(tmpExtParamFilter));
		return tmpExtParamFilter;
	}

	/**
	 * Returns null when extParam has neither resId nor a non-null filterConditionID; resId is
	 * checked first.
	 */
	private Expression jumpByExtParam(
			Map<String, Object> extParam) {
		Expression expression = null;
		
		//跳转表达式是id=res_ins_id
		if(extParam.containsKey("resId")){
			
			expression = new Expression();
			// The id is res_ins_id plus the "_e" suffix, that is "res_ins_id_e", which
			// setExtFilter looks for.
			expression.setId("res_ins_id" + CondiNameSuffix.EXT.value());
			expression.setName("res_ins_id");
			expression.setOperator(com.misara.app.report.model.historydata.Operation.NumberOper.Equal.toString());
			expression.setValue(com.misara.app.report.model.historydata.Operation.
					     NumberOper.Equal.getValueEx(extParam.get("resId")));	
			
		//跳转表达式是name=xxx
		}else if(null != extParam.get("filterConditionID")){
			
			expression = new Expression();
			// filterConditionID names another extParam key holding the value. For example,
			// filterConditionID "1001" gives id "1001_l", name "1001", and a value taken from
			// extParam["1001"].
			String filterConditionID = String.valueOf(extParam.get("filterConditionID"));
			expression.setId(filterConditionID + CondiNameSuffix.LEFT.value());
			expression.setName(filterConditionID);
			expression.setOperator(com.misara.app.report.model.historydata.Operation.StringOper.Equal.toString());
			expression.setValue(com.misara.app.report.model.historydata.Operation.
					     StringOper.Equal.getValueEx(extParam.get(filterConditionID)));
			
		}
		return expression;
		
	}

	/**
	 * Only all-digit keys are used as field ids; other keys such as resId are skipped. Each key
	 * becomes both the id and the name, without a suffix.
	 */
	private List<Expression> extractExtFilter(Map<String, Object> extParam) {
		List<Expression> filterExpressions = new ArrayList<Expression>();
		
		for(Map.Entry<String, Object> entry : extParam.entrySet()){
			if(!StringUtils.isNumeric(entry.getKey())){
				continue;
			}
			// "%" is checked first, so a value with both "%" and commas becomes a LIKE, not an IN.
			// Values are HTML-unescaped before use.
			if(entry.getValue().toString().contains("%")){// like fuzzy 
				
				Expression filterExpression = createFilterExpression(entry.getKey(),
						entry.getKey(), 
						com.misara.app.report.model.historydata.Operation.StringOper.Like.toString(), 
						com.misara.app.report.model.historydata.Operation.
						     StringOper.Like.getValueEx(HtmlUtils.htmlUnescape(entry.getValue().toString())));
				filterExpressions.add(filterExpression);
			}else if(entry.getValue().toString().contains(",") 
					 && !entry.getValue().toString().contains(EQUAL)){// in(with muti ',' and without '=')
				
				// Wraps the IN value in parentheses, then turns every comma into "','" so each
				// list item is quoted separately.
				String value = "("+com.misara.app.report.model.historydata.Operation.
					     StringOper.In.getValueEx(HtmlUtils.htmlUnescape(entry.getValue().toString()))+")";
				Expression filterExpression = createFilterExpression(entry.getKey(), 
						             entry.getKey(),
									 com.misara.app.report.model.historydata.Operation.StringOper.In.toString(), 
									 value.replace(",", "','"));
				
				filterExpressions.add(filterExpression);
			}else{// eq equal
				
				Expression filterExpression = createFilterExpression(entry.getKey(), 
						entry.getKey(), 
						com.misara.app.report.model.historydata.Operation.StringOper.Equal.toString(), 
						com.misara.app.report.model.historydata.Operation.
						     StringOper.Equal.getValueEx(HtmlUtils.htmlUnescape(entry.getValue().toString())));
				
				filterExpressions.add(filterExpression);
			}
		}
		return filterExpressions;
	}
	private Expression createFilterExpression(String id,String name,
			String operator, String value){
		Expression filterExpression = new Expression();
		
		filterExpression.setId(id);
		filterExpression.setName(name);
		filterExpression.setOperator(operator);
		filterExpression.setValue(value);
		
		return filterExpression;
	}
	
	/**
	 * Fills the expression in place as res_ins_id_e IN the destination values for a link-table
	 * jump. Empty values are masked by JumpUtil before use.
	 */
	private void jumpByLinkTable(Expression expression,QueryConditionDto reportReq){
		expression.setId("res_ins_id" + CondiNameSuffix.EXT.value());
		expression.setName("res_ins_id");
		expression.setOperator(com.misara.app.report.model.historydata.Operation.NumberOper.In.toString());
		
		String valueStr = JumpUtil.getDstValueList(reportReq);
		String values = JumpUtil.maskEmptyValues4InOper(valueStr);
		
		expression.setValue(
				com.misara.app.report.model.historydata.Operation.NumberOper.
				    In.getValueEx(values));
	}
	
	/**
	 * Fills a relation jump expression in place. Its id is the destination property plus "_e", and
	 * its operator comes from the relation resolved as a StringOper. The value comes from
	 * extParam[srcProperty], either directly or through a lookup named by dstTable.
	 */
	private void jumpByResRelationJson(Expression expression, ResRelation relation,
			String srcResType, String dstResType,QueryConditionDto reportReq){
		Map<String, Object> extParam = reportReq.getExtParam();
		
		String dstProperty = relation.getDstProperty();
		String srcProperty = relation.getSrcProperty();
		expression.setId(dstProperty + CondiNameSuffix.EXT.value());
		expression.setName(dstProperty);
		String operator = relation.getOperator();
		OperationType operation = getOperType(
				com.misara.app.report.model.historydata.Operation.StringOper.class, operator);
		if(operation == null){
			return;
		}
		String dstTable = relation.getDstTable();
		// Computed before the dstTable branches because both lookup paths use it, as the source id
		// or as the "?" placeholder.
		String expressionValue = operation.getValueEx(extParam.get(srcProperty));
	
		expression.setOperator(operation.toString());
		// An empty dstTable means the source property value is used directly as the filter value.
		if(dstTable.length() >= 1){// if it doesn't have dstTable that don't need to query DB 
			try {
				//拿到resId后，查询相关的数据
				if(dstTable.contains("tbl_link") && (dstTable.contains("where src_uuid") 
						|| dstTable.contains("where dst_uuid"))){
					setExpressionByDstTable(expression, relation,
							expressionValue, dstResType, srcResType);
				}else if(dstTable.contains("tbl_data_res")){
					// Fills the query template in place. Every "period", "startTime" and "endTime"
					// text becomes the request's period name and date range, and every "?" becomes
					// the source value.
					dstTable = dstTable.replace("period", 
							   Period.getPeriod(reportReq.getPeriod()).getPeriodName())
                                   .replace("startTime", String.valueOf(reportReq.getDateFrom()))
                                   .replace("endTime", String.valueOf(reportReq.getDateTo()));
					dstTable = dstTable.replace("?", expressionValue);
					String uuidStr = queryUUIDList(dstTable);
					// When the query returns nothing, the expression keeps no value.
					if(StringUtils.isNoneEmpty(uuidStr)){
						expression.setValue("(" + uuidStr + ")");
					}
					
					LOGGER.warn("tbl_data_res  {}",expression.getValue());
				}else{
					LOGGER.error("relation {} not supported!",dstTable);
				}
			} catch (ServiceException e) {
				// A failed lookup is only logged, so the expression stays without a value.
				LOGGER.error("ext filter convert error ",e);
			}
		}else{
				expression.setValue(operation.getValueEx(extParam.get(srcProperty)));
		}
		
	}

	private void setExpressionByDstTable(Expression expression,
			ResRelation relation, String expressionValue, String dstResType,
			String srcResType) throws ServiceException {
		String dstTable = relation.getDstTable();
		String resTypeId = "";
		// Picks the link inventory from the resource type named in the table as tbl_link_<type>.
		// The destination type is checked first. If neither matches, the id stays empty.
		if(dstTable.contains("tbl_link_" + relation.getDstResType())){
			resTypeId = String.valueOf(relation.getDstResType());
		}else if(dstTable.contains("tbl_link_" + relation.getSrcResType())){
			resTypeId = String.valueOf(relation.getSrcResType());
		}
		String inventoryName = InventoryQueryUtil.getInventoryNameById(resTypeId);
		
		List<String> uuids = null;
		// For a "where src_uuid" table, the jump value is the source end and destination ids of
		// dstResType are fetched. For "where dst_uuid" it is the reverse.
		if (dstTable.contains("where src_uuid")) {// as the question input(left side of question) as src_uuid,query the right side
			uuids = InventoryQueryUtil.getDstIdListBySrcId(expressionValue, 
					inventoryName, dstResType);
		} else if (dstTable.contains("where dst_uuid")) {
			uuids = InventoryQueryUtil.getSrcIdListByDstId(expressionValue, 
					inventoryName, srcResType);
		}
		if(CollectionUtils.isNotEmpty(uuids)){
			int size = uuids.size();
			StringBuilder strb = new StringBuilder();
			for(int i=0;i<size;i++){
				// Each id is quoted, and the trailing comma is cut below. For example, ids u1 and
				// u2 give ('u1','u2').
				strb.append("'"+uuids.get(i)+"',");
			}
			String uuidStr = "";
			if (strb.length() > 0) {
				uuidStr=strb.toString().substring(0,strb.toString().length()-1);
			}
			expression.setValue("(" +uuidStr+ ")");
		}
	}
	
	/**
	 * Converts the conditions as convertFilterDesc does, with "_e"-suffixed ids, but adds the
	 * results to an existing Condition. The new criteria comes first and the old criteria is ANDed
	 * after it.
	 */
	private <T extends Enum<T> & OperationType> void dealExtCondition(
			List<XCondition> conditions, Class<T> operationEnum, Condition  extParamFilter) {
		if (Util.isNullOrEmpty(conditions)) {
			return;
		}
		List<Expression> expressions = new ArrayList<Expression>();
		StringBuilder cateria = new StringBuilder();
		String conditionExp = null;
		for (XCondition condition : conditions) {
			conditionExp = convertExtCondition(condition, expressions, operationEnum);

			if (Util.isNullOrEmpty(conditionExp)) {
				continue;
			}
			
			if (!Util.isNullOrEmpty(cateria.toString())) {
				cateria.append(" ").append(Operation.FieldOper.and.toString()).append(" ");
			}
			cateria.append(conditionExp);
		}
	    // Expressions are added even when no criteria came out of the conversion.
	    extParamFilter.addCondition(expressions);
		if (!Util.isNullOrEmpty(cateria.toString())){
			if(!Util.isNullOrEmpty(extParamFilter.getCriteria())){
				// For example, new "(x_l_m_e)" and old "res_ins_id_e" give "(x_l_m_e) and
				// res_ins_id_e".
				cateria.append(" ").append(Operation.FieldOper.and.toString()).append(" ");
				cateria.append(extParamFilter.getCriteria());
			}
			extParamFilter.setCriteria(cateria.toString());
		}
	}
	
	/**
	 * Runs the query through the query engine and joins every column of every row with commas,
	 * without quoting. For example, rows {id:7} and {id:9} give "7,9".
	 */
	private String queryUUIDList( String tql){
		StringJoiner stringJoiner = new StringJoiner(",");
		List<Map<String, Object>> dataList = QueryEngineerProxy.query(tql);
		
		//拼接fields
		dataList.forEach(rowData -> {
			Iterator<String> keyIterator = rowData.keySet().iterator();
			while (keyIterator.hasNext()) {
				stringJoiner.add(rowData.get(keyIterator.next()).toString());
			}
		});
		
		return stringJoiner.toString();
	}


	/**
	 * @param reportReq
	 * @return Condition
	 */
	private Condition convertExtFilter4DrillDown(
			QueryConditionDto reportReq) {
		// without OCondition, only continue when the basic report supports drill down
		if(reportReq.getOcondition() == null || reportReq.getOcondition().isEmpty()){
			// Without an OCondition, the drill-down filter is built only when the basic report
			// supports drill-down.
			boolean support = new ConditionPreProcessor().isBasicReportSupportDirllDown(reportReq);
			if(!support){
				return null;
			}
		}
		Map<String, Object> extParam = reportReq.getExtParam();
		if(extParam == null || extParam.isEmpty()){
			return null;
		}

		RptUsrDefModelFieldIDTransForDrillDown tmpIDTranser4DrillDown = new RptUsrDefModelFieldIDTransForDrillDown();
		// Only extParam keys in this list are used; all other keys are ignored here.
		List<String> lstID4DrillDown = tmpIDTranser4DrillDown.getExtdInvIDForAfterDrillDown();
		
		String strValAfterDeal = "";
		// 支持下钻的扩展属性
		List<Expression> expressions = new ArrayList<Expression>();
		// Builds one "_e"-suffixed equality expression per supported key, using the decrypted
		// value.
		for(Map.Entry<String, Object> entryExtMap : extParam.entrySet()){
			boolean support = lstID4DrillDown.contains(entryExtMap.getKey());
			if(support){
				Expression expression = new Expression();
				expression.setId(entryExtMap.getKey() + CondiNameSuffix.EXT.value());
				expression.setName(entryExtMap.getKey());
		
				expression.setOperator(EQUAL);
				try {
					StringBuilder before = new StringBuilder();
					before.append(entryExtMap.getValue().toString());
			        // The extParam value is decrypted with the shared key. When decryption fails,
			        // that key is skipped instead of failing the whole filter.
			        strValAfterDeal = String.valueOf(
			        		CipherManager.getInstance().decrypt(before.toString().toCharArray(), KeyType.SHARE, "common_shared"));	
				} catch (CipherException e) {
					continue;
				}
				expression.setValue(strValAfterDeal);
				// if it's alarm title that need to use "like" 
				if( ("1101".equals(expression.getName()) || "1102".equals(expression.getName()))
					&& strValAfterDeal.contains("%")){
					expression.setOperator("like");
				}
				expressions.add(expression);
			}
		}
		// Returns an empty Condition, not null, when no entry qualifies. convertFilter then still
		// builds a Filter, and the empty part is dropped during merging.
		Condition rstFilter = new Condition();
		if(!expressions.isEmpty()){
			rstFilter.setCondList(expressions);
			rstFilter.setCriteria(unionExpression(expressions));
		}
		return rstFilter;
		
	}

	/**
	 * Joins expression ids with the FieldOper.and token, so ids "1001" and "1002" give "1001 and
	 * 1002". An empty list gives "".
	 */
	private String unionExpression(List<Expression> expressions) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ; i < expressions.size();i++){
			sb.append(expressions.get(i).getId());
			if(i!=expressions.size()-1){
				sb.append(" ").append(Operation.FieldOper.and).append(" ");
			}
		}
		return sb.toString();
	}

	/**
	 * Flattens each top-level condition into expressions and a criteria string, joining the
	 * conditions with and. Returns null when the input is empty or no condition produced criteria.
	 * A condition whose root has no operator is skipped.
	 */
	private <T extends Enum<T> & OperationType> Condition convertFilterDesc(List<XCondition> conditions, Class<T> operationEnum) {
		if (Util.isNullOrEmpty(conditions)) {
			return null;
		}
		
		Condition desc = null;
		StringBuilder cateria = new StringBuilder();
		String conditionExp = null;
		List<Expression> expressions = new ArrayList<Expression>();
		for (XCondition condition : conditions) {
			conditionExp = convertCondition(condition, expressions, operationEnum);

			if (Util.isNullOrEmpty(conditionExp)) {
				continue;
			}
			
			if (!Util.isNullOrEmpty(cateria.toString())) {
				cateria.append(" ").append(Operation.FieldOper.and.toString()).append(" ");
			}
			cateria.append(conditionExp);
		}
		if (!Util.isNullOrEmpty(cateria.toString())) {
			desc = new Condition();
			desc.setCondList(expressions);
			desc.setCriteria(cateria.toString());
		}

		return desc;
	}

	private <T extends Enum<T> & OperationType> String convertExtCondition(XCondition condition,
			List<Expression> expression, Class<T> operationEnum) {
		ConditionDto reportCondition = condition.getCondition();
		if (reportCondition == null || Util.isNullOrEmpty(reportCondition.getOperator())) {
			return "";
		}

		String reportCondiName = condition.getName();
		String fieldId = condition.getId();
		
		return convertExtCondition(expression, operationEnum, reportCondition, reportCondiName, fieldId);
	}
	
	/**
	 * Builds the same expression tree as convertCondition, but atom ids end in "_m_e" instead of
	 * "_m". This keeps the ids of extICondition apart from item-condition ids.
	 */
	private <T extends Enum<T> & OperationType> String convertExtCondition(List<Expression> expression, Class<T> operationEnum,
              ConditionDto reportCondition, String baseCondiName, String fieldId) {
		
		Expression ownExp = null;
		if (reportCondition == null) {
			return "";
		}
        // Rewrites the symbolic forms to words on the DTO itself, before the atom test, so later
        // code sees "and" or "or".
        if ("&&".equals(reportCondition.getOperator())){
        	reportCondition.setOperator("and");
        } else if ("||".equals(reportCondition.getOperator())){
        	reportCondition.setOperator("or");
        }
        
	    // current node atom condition 
		if (isAtomCondition(reportCondition)){
			// obtain the current atom condition
			ownExp = getExpression(baseCondiName + CondiNameSuffix.ATOM.value() + CondiNameSuffix.EXT.value(), 
					fieldId, reportCondition,operationEnum);
			if(ownExp != null){
				expression.add(ownExp);
				// The atom's id becomes its leaf in the criteria string.
				return ownExp.getId();
			}
		}
		
		// current node complex condition
		Object leftObject = reportCondition.getLeftOpObject();
		Object rightObject = reportCondition.getRightOpObject();

		StringBuffer result = new StringBuffer();
		String leftConditionID = null;
		String rightConditionID = null;
		// Child conditions arrive as raw maps and are converted to DTOs first. A child that fails
		// to parse yields "" and is left out.
		if (leftObject instanceof Map<?, ?>){
			leftConditionID = convertExtCondition(expression, operationEnum, getDto((Map<?, ?>) leftObject),
					baseCondiName + CondiNameSuffix.LEFT.value(), fieldId);
			result.append(leftConditionID);
		}

		if (rightObject instanceof Map<?, ?>){
			rightConditionID = convertExtCondition(expression, operationEnum, getDto((Map<?, ?>) rightObject),
					baseCondiName + CondiNameSuffix.RIGHT.value(), fieldId);

			// If only one side produced an id, it is used without an operator. If neither did, the
			// result is "".
			if (!Util.isNullOrEmpty(rightConditionID)){
				if (result.length() > 0) {
					result.append(" ").append(reportCondition.getOperator()).append(" ");
				}
				result.append(rightConditionID);
			}
		}

		String resultStr = result.toString();
		if (!Util.isNullOrEmpty(resultStr)){
			resultStr = "(" + resultStr + ")";
		}
		return resultStr;
	}

    /**
     * Handles one top-level item or property condition. It returns "" when the root DTO or its
     * operator is missing, so convertFilterDesc skips that condition.
     */
    private <T extends Enum<T> & OperationType> String convertCondition(XCondition condition,
			List<Expression> expression, Class<T> operationEnum) {
		ConditionDto reportCondition = condition.getCondition();
		if (reportCondition == null || Util.isNullOrEmpty(reportCondition.getOperator())) {
			return "";
		}

		String reportCondiName = condition.getName();
		String fieldId = condition.getId();
		
		return convertCondition(expression, operationEnum, reportCondition, reportCondiName, fieldId);
	}
	/**
	 * @param <T>
	 * @param expression Expressions
	 * @param operationEnum operationEnum
	 * @param reportCondition reportCondition
	 * @param baseCondiName baseCondiName
	 * @param fieldId fieldId
	 * @return String
	 */
	private <T extends Enum<T> & OperationType> String convertCondition(List<Expression> expression, Class<T> operationEnum,
              ConditionDto reportCondition, String baseCondiName, String fieldId) {
		
		Expression ownExp = null;
		if (reportCondition == null) {
			return "";
		}
        if ("&&".equals(reportCondition.getOperator())){
        	reportCondition.setOperator("and");
        } else if ("||".equals(reportCondition.getOperator())){
        	reportCondition.setOperator("or");
        }
        
	    // current node atom condition 
		if (isAtomCondition(reportCondition)){
			// obtain the current atom condition
			ownExp = getExpression(baseCondiName + CondiNameSuffix.ATOM.value(), 
					fieldId, reportCondition,operationEnum);
			// An atom whose operator is unsupported gets no expression and falls through to the
			// child handling below. There it normally yields "".
			if(ownExp != null){
				expression.add(ownExp);
				// return atom condition id
				return ownExp.getId();
			}
		}
		
		// current node complex condition
		Object leftObject = reportCondition.getLeftOpObject();
		Object rightObject = reportCondition.getRightOpObject();

		StringBuffer result = new StringBuffer();
		String leftConditionID = null;
		String rightConditionID = null;
		if (leftObject instanceof Map<?, ?>){
			leftConditionID = convertCondition(expression, operationEnum, getDto((Map<?, ?>) leftObject),
					baseCondiName + CondiNameSuffix.LEFT.value(), fieldId);
			result.append(leftConditionID);
		}

		if (rightObject instanceof Map<?, ?>){
			rightConditionID = convertCondition(expression, operationEnum, getDto((Map<?, ?>) rightObject),
					baseCondiName + CondiNameSuffix.RIGHT.value(), fieldId);

			if (!Util.isNullOrEmpty(rightConditionID)){
				if (result.length() > 0) {
					result.append(" ").append(reportCondition.getOperator()).append(" ");
				}
				result.append(rightConditionID);
			}
		}

		String resultStr = result.toString();
		if (!Util.isNullOrEmpty(resultStr)){
			resultStr = "(" + resultStr + ")";
		}
		return resultStr;
	}

	private boolean isAtomCondition(ConditionDto condition) {
		// A node is an atom exactly when its operator is not a FieldOper value.
		return Util.getEnum(Operation.FieldOper.class, condition.getOperator()) == null ? true : false;
	}

	/**
	 * Converts a raw map into a ConditionDto by JSON round-trip; a parse failure is logged and
	 * gives null.
	 */
	private ConditionDto getDto(Map<?, ?> condition){
		ConditionDto dto = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			dto = mapper.readValue(mapper.writeValueAsString(condition), ConditionDto.class);
		} catch (IOException e) {
			LOGGER.error("[ServiceException]: parse condition error {}", e.getMessage());
		}
		return dto;
	}
	/**
	 * @param <T>
	 * @param conditionID conditionID
	 * @param fieldId atom condition true field Id.
	 * @param dtoObj ConditionDto
	 * @param operationEnum operationEnum
	 * @return Expression
	 */
	private <T extends Enum<T> & OperationType> Expression getExpression(String conditionID, String fieldId, ConditionDto dtoObj, Class<T> operationEnum) {
		Expression exp = null;

		if (dtoObj != null) {
			ConditionDto dto = dtoObj;
			String operator = dto.getOperator();
			OperationType type = getOperType(operationEnum, operator);

			if (type != null) {
				exp = new Expression();
				exp.setId(conditionID);
				if (null != dtoObj.getLeftOpObject()
						&& dtoObj.getLeftOpObject() instanceof String) {
					exp.setName((String) dtoObj.getLeftOpObject());
				} else {
					exp.setName(fieldId);
				}

				// "is" keeps its literal text, although getOperType resolved it through "=".
				if ("is".equals(operator)) {
					exp.setOperator("is");
				} else {
					exp.setOperator(type.toString());
				}

				// 字段1101的值为"null"时，改用IS操作符
				if ("1101".equals(exp.getName())
						&& "null".equals(String.valueOf(dto.getRightOpObject()))) {
					exp.setOperator(Operation.StringOper.IS.toString());
				}

				// if the operator in that will treatment specially
				if ("in".equals(operator)) {
					// IN values are built from the JSON form of the right operand. For example,
					// ["a","b"] becomes ('a','b').
					exp.setValue(JsonUtil.toJson(dto.getRightOpObject())
							.replace("[", "(").replace("]", ")").replace("\"", "'"));
				} else {
					// String.valueOf makes a null right operand the text "null" before getValueEx
					// formats it.
					exp.setValue(type.getValueEx(String.valueOf(dto.getRightOpObject())));
				}
			} else {
				LOGGER.warn(
						"[Commoninfo]: type is unsupported, fieldId:{}, operator:{}",
						fieldId, operator);
			}
		}
		return exp;
	}

	@SuppressWarnings("unchecked")
	private <T extends Enum<T> & OperationType> OperationType getOperType(
			Class<T> operationEnum, String operator) {
		// Operators that start with "==", and "is", are looked up as "="; anything else is looked
		// up as given. The result is null when no constant of the enum matches.
		OperationType result = null;
		String tmpOp = operator;
		if(operator != null && !operator.isEmpty()
		        && (operator.indexOf("==") == 0 || "is".equals(operator))){
				tmpOp = EQUAL;
		}
		if(operationEnum.isInstance(Operation.NumberOper.class)){
			result = NUMBEROPERMAP.get(tmpOp);
		}
		if(result == null){
			result = Util.getEnum(operationEnum, tmpOp);
		}		
		return result;
	}
	
	/**
	 * True as soon as any condition has a non-empty formula; false for null or empty input.
	 */
	private boolean containsOLAPCondition(List<XCondition> conditions){
		if (Util.isNullOrEmpty(conditions)){
			return false;
		}
		
		for (XCondition condition : conditions){
			// 公式属性，获取逻辑比较复杂，因此暂时不处理。
			if (!Util.isNullOrEmpty(condition.getFormula())){
				return true;
			}
		}
		return false;
	}

	// A condition suffix
	private enum CondiNameSuffix{
		// condition name suffixes
		ATOM("_m"), LEFT("_l"), RIGHT("_r"), EXT("_e");

		/**
		 * Appended to generated ids: "_m" for atoms, "_l"/"_r" for left/right children, "_e" for
		 * extParam-derived conditions.
		 */
		private final String suffix;

		private CondiNameSuffix(String s) {
			this.suffix = s;
		}

		public String value() {
			return this.suffix;
		}
	}

}

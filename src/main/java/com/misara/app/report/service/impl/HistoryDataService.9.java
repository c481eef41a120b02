package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.model.historydata.ExportGroupHeaderStruct;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoRsp;
import com.misara.app.report.model.historydata.RTNSummaryPropertyRsp;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.service.inf.IHistoryDataExportService;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.service.util.ReflectUtil;
import com.misara.app.report.util.DTOToDTOUtil;
import com.misara.app.report.util.ReadFileMgr;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class HistoryDataService implements IHistoryDataService{
	/**
	 * LOGGER
	 */
	private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);
	
	/**
	 * One export helper is shared by every instance and call.
	 */
	private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

	@Autowired
    private HistoryDataCommonExportService commonExportService;

    @Autowired
    private IHistoryDataExportService historyDataExportService;
	
	/**
	 * json 转化对象
	 */
	private final ObjectMapper mapper = new ObjectMapper();
	
	public HistoryDataReq dispachReq(HistoryDataReq req) throws ServiceException {
		Filter reqFilter=req.getFilter();
		if(reqFilter == null){
			return req;
		}
		ServiceException exception = new ServiceException();
		// A filter without an invFilter is rejected. A request with no filter at all was already
		// returned unchanged above.
		Condition reqInvFilter = req.getFilter().getInvFilter();
		
		if(null!=reqInvFilter){
			List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
			updateLikeConditionValue(invCondListofReq);
		}else{
			String errorMsg="Error happend in :dispachReq_reqInvFilter.At least one invFilter needed. ";
			exception.setId(errorMsg);
			LOGGER.error(errorMsg);
			throw exception;
		}
		
		LOGGER.info("InvFilter reset Ok");
		//处理各类表格的时间
		filterData(req);
		
		// The province/city filter is built from the filter object captured at entry.
		req.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(reqFilter));
		
		return req;
	}

	private void updateLikeConditionValue(List<Expression> expressions){
		if(expressions == null){
			return;
		}
		for (Expression expression : expressions) {
			String operator = expression.getOperator();
			String expressionValue = expression.getValue();
			// The operator match ignores case. Values are wrapped in single quotes unless they
			// already contain one, e.g. abc becomes 'abc'. Null values are left as they are.
			if (operator.equalsIgnoreCase("like") || "not like".equalsIgnoreCase(operator)) {
				if (null != expressionValue && !expressionValue.contains("'")) {
					expression.setValue("'" + expressionValue + "'");
				}
			}
		}
	}

	/**
	 * Only the period matching the request is applied. -1 means no data time is known, and the
	 * times stay as requested. If the latest data time precedes the requested end, start and end
	 * both collapse onto it.
	 */
	private void resetDateTime(HistoryDataReq req) {
		TimeDataSource tds = new TimeDataSource();

		long et = req.getEndTime();
		long st = req.getStartTime();
		String type = req.getType();
		for (Period pe : Period.values()) {
			if (req.getPeriod() == pe.getValue()) {
				Long endT = tds.getLatestDateTime(type, pe.getFlag());
				if (endT!=-1) {
					if ( endT < et) {
						et = endT;
						st = endT;
					}
					req.setEndTime(et);
					req.setStartTime(st);
				}
			}
		}
	}
	
	  @Override
	    public RTNSummaryPropertyRsp getRTNProperty(String docName, String tableId) throws ServiceException {
		  Map<String, Object> scopeProperty = new HashMap<>();
		  String configDir = DefaultEnvUtil.getAppRoot() + File.separator + System.getProperty("appdir") + File.separator + "com.misara.app.report"
	                + File.separator + "config";
		  String filepath = configDir + File.separator + docName +".properties";
		  // docName comes from the caller, so the resolved file must stay under the config
		  // directory.
		  if (!isInsideDir(new File(configDir), new File(filepath))) {
			  String errorMsg = "Error happend in :getRTNProperty. Invalid docName.";
			  ServiceException exception = new ServiceException();
			  exception.setId(errorMsg);
			  LOGGER.error(errorMsg);
			  throw exception;
		  }
		  RTNSummaryPropertyRsp propertyRsp = new RTNSummaryPropertyRsp();
		  //读取配置文件
		  Properties cfg = ReadFileMgr.readProFile(filepath);
		  String tableproperty = cfg.getProperty(tableId);
	      // The tableId property holds a comma-separated list of indicator keys. Each key names
	      // another property holding its comma-separated value scope.
	      String[] indicatorproperty = tableproperty.split(",");
	      for (String indiprop: indicatorproperty) {
	    	  String valueScopeStr = cfg.getProperty(indiprop);
	    	  String[] valueScopeList = valueScopeStr.split(",");
	    	  // e.g. "1,5,10" is stored as "[1, 5, 10]".
	    	  String valueScope = Arrays.toString(valueScopeList);
	    	  scopeProperty.put(indiprop, valueScope);
	        }
	        propertyRsp.setResultList(scopeProperty);
	        // Repeated indicator keys collapse into one map entry, so the total counts distinct
	        // indicators.
	        propertyRsp.setTotal(scopeProperty.size());
	        return propertyRsp;
	        
	    }	  

	  private boolean isInsideDir(File baseDir, File file) {
		  try {
			  String basePath = baseDir.getCanonicalPath();
			  String filePath = file.getCanonicalPath();
			  // Appending the separator stops a sibling such as "config2" from passing as inside
			  // "config". Canonical paths resolve ".." and links first.
			  return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		  } catch (IOException e) {
			  LOGGER.error("resolve file path failed.");
			  // A path that cannot be resolved is treated as outside the directory.
			  return false;
		  }
	  }
	
	  @Override
	  public MicrowavelinkInfoRsp getMicrowavelinkInfo(MicrowavelinkInfoReq req){
	        req.setReqEffectiveTime();

	        Map<String,List<Map<String,String>>> dataMaps  = this.getMicrowaveLinkDataRsp(req);
	        // An empty result, including a failed task submission, yields null rather than an
	        // empty response.
	        if(dataMaps.isEmpty()) {
	            LOGGER.warn("[NULL], hisDataRsp is null");
	            return null;
	        }
	        // The period is in seconds and is matched against 2592000, 604800 and 86400 in
	        // assemblingData.
	        Long timePeriod = Long.valueOf(req.getPeriod());
	        MicrowavelinkInfoRsp result = this.assemblingData(dataMaps,timePeriod);
	        return result;
	    }

	    /**
	     * 查询微波链路实时查询按月/周/天需要的数据
	     */
	    private Map<String, List<Map<String,String>>> getMicrowaveLinkDataRsp(HistoryDataReq req) {
	        HistoryDataExportTaskReq exportTaskReq = DTOToDTOUtil.historyDataReqToHistoryDataExportTaskReq(req);
	        Order order = new Order();
	        order.setType("asc");
	        Column column = new Column();
	        column.setType("inventory");
	        column.setName("time_id");
	        order.setColumn(column);
	        exportTaskReq.setOrder(order);
	        String taskId = commonExportService.send(exportTaskReq);
	        if (null == taskId) {
	            LOGGER.error("get taskid is null.");
	            return new HashMap<>();
	        }
	        boolean nextQueryFlag = true;
	        int queryPageNum = 0;
            int startRow;
            int length;
	        // Insertion order is kept, and rows are fetched ordered by time_id ascending, so
	        // groups come out in time order.
	        Map<String, List<Map<String,String>>> listMap = new LinkedHashMap<>();
	        do {
                // Row numbers are 1-based and inclusive: page 0 asks for rows 1..20000, page 1 for
                // 20001..40000.
                startRow = queryPageNum * 20000;
                length = 20000;
	            HistoryDataCSVRsp dataCSVRsp = historyDataExportService.getExportReportCSVRecords(taskId, startRow+1, startRow+20000);
	            queryPageNum++;
	            if (null == dataCSVRsp || null == dataCSVRsp.getDatas() || dataCSVRsp.getDatas().isEmpty()){
	                nextQueryFlag = false;
	                continue;
	            }

	            // 判断返回的数据条数,选择是否可继续查询数据
	            long total = dataCSVRsp.getTotal();
	            // Stops once the reported total fits within the rows already requested; a null or
	            // empty page also ends the loop.
	            if(total<=(startRow+length)){
	                // 已最后一次获取数据
	            	nextQueryFlag = false;
	            }

	            int j;
	            // Cells map to headers by position. A row without a time_id column is grouped
	            // under the empty key.
	            for (List<String> rowData : dataCSVRsp.getDatas()) {
	                Map<String,String> map = new HashMap<>();
	                String time = "";
	                for (j = 0; j < rowData.size(); j ++) {
	                    String header = (String) dataCSVRsp.getHeader().get(j);
	                    String value = rowData.get(j);
	                    map.put(header,value);
	                    //将timeid保留下来
	                    if("time_id".equals(header))
	                    	time = value;
	                }
	                //以time为key,按时间分组保存当前的数据
	                if(null != listMap.get(time))
	                	listMap.get(time).add(map);
	                else {
	                	List<Map<String,String>> list = new ArrayList<>();
	                	list.add(map);
	                	listMap.put(time, list);
					}
	            }
	        } while (nextQueryFlag);
	        
	        return listMap;
	    }

	    private MicrowavelinkInfoRsp assemblingData(Map<String, List<Map<String,String>>> dataMaps, Long timePeriod) {
	        MicrowavelinkInfoRsp microwavelinkInfoRsp = new MicrowavelinkInfoRsp();
			// Ends up holding the year of the last group.
			String dateForYear = "";
	        List<Object> jsonA2 = new ArrayList<>();
	        for (Map.Entry<String, List<Map<String,String>>> entry : dataMaps.entrySet()) {
	        	int tempI = 0;
	        	double totalUAS = 0;
	        	Map<String, Object> jsonO1 = new HashMap<>();
	        	List<Object> jsonA1 = new ArrayList<>();
	        	// Group keys are millisecond timestamps, and the date is rendered in the JVM
	        	// default time zone.
	        	Long time = Long.parseLong(entry.getKey());
	        	String date = getDateByTime(time);
	        	dateForYear = date.split("-")[0];
	    		Long second = getSecondByDate(date);
	    		// The 30-day figure only identifies the monthly period. Monthly availability
	    		// divides by the real month length from getSecondByDate, e.g. 2505600 for February
	    		// 2024.
	    		Long monthSecond = 2592000L;
	    		Long weekSecond = 604800L;
	    		Long daySecond = 86400L;
	    		for (Map<String,String> tmpRow : entry.getValue()) {
	              Map<String,Object> jsonO0 = new HashMap<>();
	              String showName = tmpRow.get("r6021_p1002") == null?"":tmpRow.get("r6021_p1002");
	              String pType = tmpRow.get("r6021_p1015") == null?"":tmpRow.get("r6021_p1015");
	              double uasValue = 0;
	              if(!StringUtils.isEmpty(tmpRow.get("r6021_i10008"))) {
					  try {
						  uasValue = Double.parseDouble(Objects.toString(tmpRow.get("r6021_i10008"), "0"));
					  } catch (Exception e) {
						  LOGGER.error("switch the data {} failed", tmpRow.get("r6021_i10008"));
					  }
				  }
	              if(timePeriod.equals(monthSecond)){
	            	  if(uasValue>1000) {
	            		  tempI +=1;
	            		  totalUAS = totalUAS + uasValue;
	            	}}
	              else if(timePeriod.equals(weekSecond)){
	            	  // Thresholds scale the monthly 1000 UAS by period length over 30 days:
	            	  // 1000*7/30 ≈ 233.333 for a week, 1000/30 ≈ 33.333 for a day.
	            	  if(uasValue>233.333) {
	            		  tempI +=1;
	            		  totalUAS = totalUAS + uasValue;
	            	}}
	              else if(timePeriod.equals(daySecond)){
	            	  if(uasValue>33.333) {
	            		  tempI +=1;
	            		  totalUAS = totalUAS + uasValue;
	            	}}
				  jsonO0.put("showName", showName);
				  jsonO0.put("pType", pType);
				  jsonO0.put("UASValue", uasValue);
				  jsonA1.add(jsonO0);
	        	}
	        	// Any period other than month, week or day leaves both figures at 0. Stability is
	        	// the share of links whose UAS passed the threshold, e.g. 1 of 4 gives 0.25.
	        	double stability10004 = 0;
	        	double availability10004 = 0;
	        	if(timePeriod.equals(monthSecond)) {
	        		stability10004 =  (double)tempI/entry.getValue().size();
	        		// Availability is one minus the average UAS seconds per link over the seconds
	        		// in that calendar month. Only links above the threshold add to totalUAS.
	        		// Example: three links in a 30-day month with 0, 0 and 2592 UAS give 1 -
	        		// 864/2592000 ≈ 0.99967.
	        		availability10004 = 1-(totalUAS/entry.getValue().size())/second;
	        		}
	        	if(timePeriod.equals(weekSecond)) {
	        		stability10004 =  (double)tempI/entry.getValue().size();
	        		availability10004 = 1-(totalUAS/entry.getValue().size())/weekSecond;
	        		}
	        	if(timePeriod.equals(daySecond)) {
	        		stability10004 =  (double)tempI/entry.getValue().size();
	        		availability10004 = 1-(totalUAS/entry.getValue().size())/daySecond;
					}
        		jsonO1.put("month", date.split("-")[1]);
        		jsonO1.put("stability10004", stability10004);
        		jsonO1.put("availability10004", availability10004);
        		jsonO1.put("time", date);
        		jsonO1.put("allLinkInfo", jsonA1);
        		jsonA2.add(jsonO1);
			}
	        microwavelinkInfoRsp.setData(jsonA2);
			microwavelinkInfoRsp.setDate(dateForYear);
	        return microwavelinkInfoRsp;
	    }

		/**   
	     * 得到时间段   
	     */   
		private long getSecondByDate(String date) {

			// 1 is returned for an empty date so the caller never divides by zero.
			long second = 1;
			if(!date.isEmpty()) {
				String y = date.split("-")[0];
				int year = Integer.parseInt(y);
				String m = date.split("-")[1];
				int month = Integer.parseInt(m);
				second = getTimeByYearAndMonth(year,month);
			}
			return second;
		}
		private String getDateByTime(long time) {
			
			// SimpleDateFormat is not thread-safe, so a new one is made per call. The Long is
			// formatted as epoch milliseconds.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);		    
	        return format.format(time);		    
	    }
		/**   
	     * 得到那一年那一月的秒数   
	     */   
		private long getTimeByYearAndMonth(int year, int month) {

			long second = 1;
			// Any month outside 1..12 falls through to the February branch. Leap years follow the
			// Gregorian rule: 2000 and 2024 get 29 days, 1900 gets 28.
			if (month==1||month==3||month==5||month==7||month==8||month==10||month==12) {  
				second = 31*24*60*60L;
		     }  
		     else  
		     if (month==4||month==6||month==9||month==11) {  
		    	 second = 30*24*60*60L;
		     }  
		     else
		      if((year%4==0&&year%100!=0) || (year%400==0)){  
		    	 second = 29*24*60*60L;
		      } else {
		    	 second = 28*24*60*60L;
		      }  
		     
		     return second;  
	    } 
		
	    @Override
	    public String exportMicrowavelinkInfo(MicrowavelinkInfoReq req) {
	    	Calendar cal = Calendar.getInstance();
	        String fileName = req.getFileName() + "_" + 
	        		ExportReportFileUtils.formatDate(req.getStartTime()) + "_" +
	        		ExportReportFileUtils.formatDate(cal.getTimeInMillis());
	        // The name is checked before the suffix is added. An invalid name or a writer failure
	        // returns an empty string.
	        if(!checkFileNameValid(fileName)) {
	        	LOGGER.error("fileName is error.");
	        	return "";
	        }
	        List<String> headers = req.getHeaders();
	        String fileType = req.getFileType();
	        //创建Excel，并设定表头
	        PoiWriter poiWriter = null; 
	        // Any type other than "XLSX" produces the older .xls format.
	        if("XLSX".equals(fileType)){
	        	poiWriter = EXPORT_OPER.get2007PoiWriter(headers, fileName);
	        	//后缀
		        fileName = fileName + ".xlsx";
	        }
	        else{
	        	poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
	        	//后缀
		        fileName = fileName + ".xls";
	        }
	        // The writer is created before the query, so a header-only file is still written when
	        // no data comes back.
	        if(poiWriter == null){
	            LOGGER.error("poiWriter is error.");
	        	return "";
	        }
	        MicrowavelinkInfoRsp microwavelinkInfoRsp = this.getMicrowavelinkInfo(req);
	        if (null != microwavelinkInfoRsp){
	        	List<Map<String,Object>> hisDataMap = this.getExportData(headers, microwavelinkInfoRsp);
	        	if("XLSX".equals(fileType)){
	        		EXPORT_OPER.export2007Excel(poiWriter, hisDataMap, headers);
	        	}
	        	else{
	        		EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
	        	}
	        } else {
	             LOGGER.error("microwavelinkInfoRsp is null.");
	             if("XLSX".equals(fileType)){
	            	 EXPORT_OPER.export2007Excel(poiWriter, new ArrayList<>(0), headers);
	 	        }
		         else{
		        	 EXPORT_OPER.exportExcel(poiWriter, new ArrayList<>(0), headers);
		         }
	        }
	        return fileName;
	    }
	    
	    private List<Map<String, Object>> getExportData(List<String> headers, MicrowavelinkInfoRsp microwavelinkInfoRsp) {
	        // 转换MicrowavelinkInfoRsp为可导出的数据格式, 每条链路一行
	        List<Object> data = microwavelinkInfoRsp.getData();
	        List<Map<String, Object>> exportData = new ArrayList<>(50000);
	        Map<String, Object> tempMap;
	        for (int i=0;i<data.size();i++) {
	            Map<String, Object> tempO =  (Map<String, Object>) data.get(i);
	            String time = tempO.get("time").toString();
	            String stability10004 = tempO.get("stability10004").toString();
	            Double stability = null;
	            if(!"null".equals(stability10004) && !stability10004.isEmpty()) {
	            	// Scales the ratio to a percentage with two decimals, rounding half up:
	            	// 0.99967 becomes 99.97.
	            	stability = new BigDecimal(Double.parseDouble(stability10004)*100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	        	}
	            String availability10004 = tempO.get("availability10004").toString();
	            Double availability = null;
	            if(!"null".equals(availability10004) && !availability10004.isEmpty()) {
	            	availability = new BigDecimal(Double.parseDouble(availability10004)*100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	            }
	            List<Object> allLinkInfo = (List<Object>)tempO.get("allLinkInfo");
	            for(int j=0;j<allLinkInfo.size();j++) {
	            	Map<String, Object> tempO1 =  (Map<String, Object>) allLinkInfo.get(j);
	            	String showName = tempO1.get("showName").toString();
	            	String pType = tempO1.get("pType").toString();
	            	String uasValue = tempO1.get("UASValue").toString();
	                tempMap = new HashMap<>();
	                // headers must hold at least six entries in this order: time, name, type, UAS,
	                // availability, stability.
	                tempMap.put(headers.get(0), time);
	                tempMap.put(headers.get(1), showName);
	                tempMap.put(headers.get(2), pType);
	                tempMap.put(headers.get(3), uasValue);
	                // Group-level availability and stability are repeated on every link row of
	                // that group.
	                tempMap.put(headers.get(4), availability);
	                tempMap.put(headers.get(5), stability);
	                exportData.add(tempMap);
	            }
	        }
	        return exportData;
	    }

	@Override
	public String exportGroupReports(ExportGroupReportsReq rspList) throws ServiceException {
		// 文件名尾部拼上首个请求的开始时间
		Date date = new Date(((ExportGroupReportReq) rspList.getReqList().get(0)).getStartTime());
		// reqList must hold at least one request. The first one supplies both the date in the file
		// name and the export period.
		DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String time = format.format(date);
		
		String originalFileName = rspList.getFileName();
		boolean ifNeedTimeAdapt = rspList.isIfNeedTimeAdapt();
		ArrayNode allData = mapper.createArrayNode();

		JsonNode jsonO = null;

		// Collects province and city information across all requests for createExcelAndExport.
		Set<String> cityAndProvinceInfoSets = new HashSet<>();
		if (rspList.getReqList().size() > 0){
			for (int i=0; i<rspList.getReqList().size();i++){
				jsonO = getReportRsp((ExportGroupReportReq) rspList.getReqList().get(i), ifNeedTimeAdapt, cityAndProvinceInfoSets);
				allData.add(jsonO);
			}
		}
		int period = ((ExportGroupReportReq) rspList.getReqList().get(0)).getPeriod();
		LOGGER.warn("ExportGroupReports:get data complete, start to create excels. export period: {}", period);
		return createExcelAndExport(allData, originalFileName,time, cityAndProvinceInfoSets, period);
	}

	private JsonNode getReportRsp(ExportGroupReportReq req, boolean ifNeedTimeAdapt, Set<String> cityAndProvinceInfoSets) {
		JsonNode jObject = mapper.createObjectNode();
		ExportGroupHeaderStruct mapHeader = new ExportGroupHeaderStruct(req.getHeaders());
		// When the header struct yields no list headers, the raw request headers are used.
		if (0 == mapHeader.getListHeader().size()){
			((ObjectNode)jObject).set("headerList", mapper.valueToTree(req.getHeaders()));
		}else {
			((ObjectNode)jObject).set("headerList", mapper.valueToTree(mapHeader.getListHeader()));
		}
		
		JsonNode rspjObject = assemblingData(req, mapHeader, ifNeedTimeAdapt,cityAndProvinceInfoSets);
		((ObjectNode)jObject).put("sheetName", req.getReportName());
		((ObjectNode)jObject).set("rsp", rspjObject);
		
		return jObject;
	}
    /**
     * 数据转换成List形式,字段顺序与GroupTrafficData声明一致
     * @param resultData
     * @return 每条数据一行的List, 数据为空时返回null
     */
     private List<List<Object>> groupTrafficDataToList(List<GroupTrafficData> resultData) {
     	// Returns null, not an empty list, when there is no data.
     	if(CollectionUtils.isEmpty(resultData)){
     		LOGGER.info("groupTrafficDataToList resultData: {}", resultData);
     		return null;
     	}else{
     		LOGGER.info("groupTrafficDataToList resultData: {}", JSON.toJSONString(resultData));
     	}
		
        List<List<Object>> lst = new ArrayList<>(resultData.size());
        Class<?> cls = GroupTrafficData.class;
        // Column order follows the declared fields of GroupTrafficData. Getters are looked up by
        // the upper-cased field name.
        Field[] fields = cls.getDeclaredFields();
        List<Object> rsp = null;
        Map<String, Method> methodMap=ReflectUtil.getMethodMap(cls);
        for (GroupTrafficData data : resultData) {
            rsp = new ArrayList<>(fields.length);
            for (Field field : fields) {
            	String fieldName = field.getName().toUpperCase(Locale.US);
				try {
					Method method = methodMap.get(fieldName.toUpperCase(Locale.US));
					if(Objects.isNull(method)){
						LOGGER.error("not find the get method!");
						// A field without a getter ends the conversion: rows built so far are
						// returned and the current row is dropped.
						return lst;
					}
					Object result = method.invoke(data);
					String value="";
					// null, the text "null" and empty strings all export as an empty cell.
					if(result==null||"null".equals(result)||"".equals(result)){//null数据显示为空
						rsp.add(value);
					}else{
						String type = field.getType().toString();//获得属性类型
						if(isBandWidth(fieldName)){//对于带宽值，单位为M，所以要对数据进行M单位转换
							BigDecimal bigResult = new BigDecimal(String.valueOf(result));
                            // Bandwidth is converted to M by dividing by one million and
                            // truncating to two decimals: 12345678 becomes "12.34".
                            bigResult = bigResult.divide(new BigDecimal(1e6)).setScale(2, BigDecimal.ROUND_DOWN);
                            result = bigResult.toString();
						}
						if (type.endsWith("double") || type.endsWith("Double")) {
							value = String.format("%.2f", Double.parseDouble(String.valueOf(result)));
							if(isPercentage(fieldName)){//对于百分比的数据，值后面要加上百分号
								// Percentages keep two decimals and gain a percent sign, e.g.
								// 45.678 becomes "45.68%".
								value=String.format("%.2f", result)+"%";
							}
						}else{
							value=String.valueOf(result);
						}
						rsp.add(value);
					}
				}catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					LOGGER.error(e.getMessage());
				}
            }	
            lst.add(rsp);
        }
        LOGGER.info("lst={}",lst.toString());
        return lst;
    }

	/**
	 * Names are compared in upper case, matching the upper-cased field names passed in.
	 */
	private boolean isBandWidth(String fieldName){
		return "CACCESSDAYBUSYAVGSPEED".equals(fieldName)||
                "CACCESSDAYBUSYMAXSPEED".equals(fieldName) ||
                "AACCESSDAYBUSYAVGSPEED".equals(fieldName) ||
                "AACCESSDAYBUSYMAXSPEED".equals(fieldName) ||
                "RACCESSDAYBUSYAVGSPEED".equals(fieldName) ||
                "RACCESSDAYBUSYMAXSPEED".equals(fieldName);
	}

    private boolean isPercentage(String fieldName){
		return "CACCESSDAYBUSYAVGUTILISATION".equals(fieldName)||
			   "CACCESSDAYBUSYMAXUTILISATION".equals(fieldName)||
			   "AACCESSDAYBUSYAVGUTILISATION".equals(fieldName)||
			   "AACCESSDAYBUSYMAXUTILISATION".equals(fieldName)||
			   "RACCESSDAYBUSYAVGUTILISATION".equals(fieldName)||
			   "RACCESSDAYBUSYMAXUTILISATION".equals(fieldName);
	}


}

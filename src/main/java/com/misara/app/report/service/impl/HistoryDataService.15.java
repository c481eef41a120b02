package com.misara.app.report.service.impl;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.app.report.handler.CustomerServiceTypeHandler;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.common.ListUtilSplit;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficData;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficResult;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.CSVUtils;
import com.misara.app.report.util.GroupReportCsvHeader;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.resthelper.RestfulProxy;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves LTE base station traffic exports, as an Excel file or a zip of per-city CSV files, and
 * the OLT service traffic query, which is paged and enriched with access ring peak values.
 */
public class HistoryDataService implements IHistoryDataService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);
    
    /**
     * Static, so every instance of this service shares one export helper and one parameter
     * checker.
     */
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();
    
    private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();

    private final ObjectMapper mapper = new ObjectMapper();

    private final UnifyExportReport unifyExportReport = new UnifyExportReport();
    
    /**
     * 用行数据填充站点结果和指标数据
     * 
     * @param data
     * @param result
     * @param row
     * @param hisDataRsp 
     */
    private void updateLTEBaseStationTrafficDataAndResult(LTEBaseStationTrafficData data,LTEBaseStationTrafficResult result, Row row,HistoryDataRsp hisDataRsp) {
        // Uses the same inventory keys for the same fields as constructData, so a key change must
        // be made in both places.
        result.setResId(row.getResId());
        result.setShowName((String) row.getInventory().get("1002"));
        result.setUuid((String) row.getInventory().get("1004"));
        result.setPwType((String) row.getInventory().get("1014"));
        result.setProvincial((String) row.getInventory().get("1213"));
        result.setCity((String) row.getInventory().get("1101"));
        result.setSiteName((String) row.getInventory().get("1214"));
        result.setAccessRingName((String) row.getInventory().get("1215"));
        Double cir = getComputedValueOfInventory("1015", row);
        Double pir = getComputedValueOfInventory("1016", row);
        result.setCir(cir);
        result.setPir(pir);
        // The (Double) casts throw ClassCastException if the data map holds any other number type.
        // "10024" and "10025" are divided by 1,000,000 and rounded to two decimals. For example,
        // 12345678 becomes 12.345678, then 12.35.
        Double rateBusyAverage = 
                row.getData().get("10024") == null ? null:((Double)row.getData().get("10024")).doubleValue() / 1000 / 1000;
        Double peakRate = row.getData().get("10025") == null ? null : ((Double)row.getData().get("10025")).doubleValue() / 1000 / 1000;
        Double busyAverageBroadbandUtilization = (Double) row.getData().get("10028");
        Double peakBroadbandUtilization = (Double) row.getData().get("10026");
        // Every row takes the time of the first result set, not a time of its own.
        long time = hisDataRsp.getResultSet().get(0).getTime();
        // A missing value leaves the field unset instead of storing zero.
        if (rateBusyAverage != null){
            data.setRateBusyAverage(Math.round(rateBusyAverage*100)/100.0);
        }
        if (peakRate != null){
            data.setPeakRate(Math.round(peakRate*100)/100.0);
        }
        if (busyAverageBroadbandUtilization != null){
            data.setBusyAverageBroadbandUtilization(Math.round(busyAverageBroadbandUtilization*100)/100.0);
        }
        if (peakBroadbandUtilization != null){
            data.setPeakBroadbandUtilization(Math.round(peakBroadbandUtilization*100)/100.0);
        }
        data.setTime(time);
    }
    /**
     * 按站点的接入环名称查询接入环在该段时间内的最大利用率和最大速率，
     * 将查询到的接入环最大利用率和最大速率加到站点数据集合中
     * @param list   站点数据集合
     * @param req    查询条件
     * @return
     */
    private List<LTEBaseStationTrafficResult> getRingDataList( List<LTEBaseStationTrafficResult> list,  LTEBaseStationTrafficReq req){
        // A null list is returned as is, and no ring query is made.
        if (list == null){
            return list;
        }
        //将接入环名称加到查询条件中
        StringBuilder strNames = new StringBuilder("(");
        // Stations with a null or blank access ring name add nothing. With no names at all the
        // list becomes "()".
        for (LTEBaseStationTrafficResult result: list){
            if (result.getAccessRingName() != null && !"".equals(result.getAccessRingName().trim())){                
                strNames.append("'" + result.getAccessRingName() + "',");
            }
        }       
        // Drops the trailing comma, so "('a','b'," becomes "('a','b')".
        if (strNames.toString().endsWith(",")){
            strNames.deleteCharAt(strNames.length()-1);
        }
        strNames.append(')');
        /***组装查询条件***/
        HistoryDataReq historyDataReq = buildHistoryDataReq(strNames, req.getStartTime(), req.getEndTime(), req.getPeriod());
        // Without a request the stations come back without ring values.
        if (historyDataReq == null){
            LOGGER.warn("get ringData req is null.");
            return list;
        }
        /*******构造完成******/
        LOGGER.info("get ringData req: {}",JsonUtil.toJson(historyDataReq));
        HistoryDataRsp historyDataRsp = getHisRingDataRsp(historyDataReq);
        LOGGER.info("get ringData from srv: {}",JsonUtil.toJson(historyDataRsp));
        List<Row> ringDataRows = null;

        // An empty or missing response leaves every station's ring fields untouched.
        if (historyDataRsp == null || historyDataRsp.getTotal() == 0) {
            return list;
        } else {
            ringDataRows = historyDataRsp.getResultSet().get(0).getRows();
        }
        //获取到了数据
        for (LTEBaseStationTrafficResult lteBaseStationTrafficResult: list){
            String accessRingName = lteBaseStationTrafficResult.getAccessRingName();
            Double ringPeakRate = null ;
            Double ringPeakUtilization = null;
            // Names are matched exactly and case-sensitively. A station with a null ring name
            // never matches. If several rows share the name, the last one wins.
            for (Row row : ringDataRows) {
                String ringName = (String) row.getInventory().get("1002");
                if (ringName.equals(accessRingName)) {
                    ringPeakRate = (Double) row.getData().get("10033");
                    if(ringPeakRate != null){
                    // String.valueOf rounds the printed decimal form. The divide needs no scale
                    // because dividing by 10^6 always terminates. A divisor such as 3 would throw
                    // ArithmeticException.
                    ringPeakRate = new BigDecimal(String.valueOf(ringPeakRate)).divide(new BigDecimal(1000000)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                    ringPeakUtilization = (Double) row.getData().get("10038");
                    if(ringPeakUtilization != null){
                    ringPeakUtilization = new BigDecimal(String.valueOf(ringPeakUtilization)).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                    // Only the first data entry is updated. constructData creates exactly one per
                    // station.
                    lteBaseStationTrafficResult.getDataSet().get(0).setRingPeakRate(ringPeakRate);
                    lteBaseStationTrafficResult.getDataSet().get(0).setRingPeakUtilization(ringPeakUtilization);
                }
            }
        }   
        //返回结果
        LOGGER.error("return resultList : {}",JsonUtil.toJson(list));
        return list;
    }
  
    @Override
    public String exportLTEBaseStationTraffic(ExportHisDataReq req,String exportType) throws ServiceException {
        // Validation runs before any query or file work.
        paramCheck(req);
        LTEBaseStationTrafficReq ltebasestationtrafficreq = getStationTrafficRequest(req);
        LTEBaseStationTrafficRsp rsp = getLTEBaseStationTraffic(ltebasestationtrafficreq);
        /**导出Excel**/
        if(!"csv".equals(exportType)){
            String xlsName=UserDefineReportNameUtil.getUserDefineReportName(req.getFileName(),req.getQueryReq().getPeriod(),req.getQueryReq().getStartTime());
            // A failed check ends the export with HTTP 400 and code "1000006".
            if(!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(),xlsName))
            {
                throw new ServiceException("1000006",HttpURLConnection.HTTP_BAD_REQUEST);
            }
            List<String> headers=req.getHeaders();
            PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, xlsName);
            // With no writer, the name is returned without ".xls" and no file is written.
            if(poiWriter == null)
            {
                LOGGER.error("file path is not exist");
                return xlsName;
            }
            // The Excel export uses the caller's headers. The CSV export below uses fixed headers
            // for the report id.
            List<Map<String, Object>> hisDataMap = convertLTEBaseStationTrafficData(headers, req, rsp);
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap,headers);
            LOGGER.warn("exportFormatDataListRsp success");
            xlsName=xlsName+".xls";
            return xlsName;
        }
        
        // The same id is passed to getGroupReportCsvHeader below, so the headers belong to this
        // report.
        String zipDirName = unifyExportReport.createZipDir("Yl24Pl1MTVKP6JezYJu8ww", req.getQueryReq().getStartTime(), req.getQueryReq().getEndTime(), "d");
        // An empty result still yields a zip, built from the directory just created.
        if(rsp == null || rsp.getTotal() < 1){
            LOGGER.error("export failed the query  result is null!");
            return unifyExportReport.packageCsvFiles(zipDirName);
        }
        
        List<String> headers = GroupReportCsvHeader.getGroupReportCsvHeader("Yl24Pl1MTVKP6JezYJu8ww");
        List<Map<String, Object>> hisDataMap = convertLTEBaseStationTrafficData(headers, req, rsp);
        String tempFileName = null;
        String reportCode =  "LTE";
        // The start time is epoch milliseconds. It is formatted as a day string in the JVM default
        // time zone. The formatter is created per call, so no instance is shared between threads.
        Date date = new Date(req.getQueryReq().getStartTime());
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);  //format day：date format becomes yyyymmdd。
        String time = format.format(date);        
        ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
        // The set keeps one "city,province" key per pair, so each pair produces one CSV file. A
        // null city or province becomes the text "null".
        Set<String> cityAndProvinceInfoSets = new HashSet<String>();
        if(rsp.getTotal()>0){
        	 for (int i =0; i< rsp.getResultList().size(); i++){ 
             	cityAndProvinceInfoSets.add(rsp.getResultList().get(i).getCity()+ ","+ rsp.getResultList().get(i).getProvincial());
             }
        }
        for(String cityAndProvinceInfoSet : cityAndProvinceInfoSets){
        	tempFileName = getTempFileName(cityAndProvinceInfoSet,provincesCitiesCode, time, reportCode);
             tempFileName = zipDirName + File.separator + tempFileName;
             // Each file gets the full converted data along with its city/province key.
             CSVUtils.exportCsv(cityAndProvinceInfoSet,tempFileName, hisDataMap, headers);
             LOGGER.info("export history success, file is:{}", tempFileName);
        }        
        return unifyExportReport.packageCsvFiles(zipDirName);
    }

 
    @Override
    public LTEBaseStationTrafficRsp getOLTServiceTraffic(LTEBaseStationTrafficReq req) throws ServiceException {
    	 Integer pageNumber = req.getPageNumber();
         Integer displayLength = req.getDisplayLength();
         // Invalid paging or parameters return null, not an empty response.
         if (checkHistoryPara(req, pageNumber, displayLength)) return null;
        LTEBaseStationTrafficRsp rsp = new LTEBaseStationTrafficRsp();
        try {
            RestfulResponse response = getRestfulResponse(req);
            HistoryDataRsp hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
            List<LTEBaseStationTrafficResult> resultList = new ArrayList<LTEBaseStationTrafficResult>();
            constructData(hisDataRsp, resultList);
            rsp.setResultList(resultList);
            // The total is set before paging, so it always counts every station, not just the
            // current page.
            if (rsp.getResultList() != null) {
                rsp.setTotal(rsp.getResultList().size());
            } else {
                rsp.setTotal(0);
            }
            //分页处理
            if(null != req.getPageNumber() && null != req.getDisplayLength()){
                List<LTEBaseStationTrafficResult> list = paginationLTEBase(rsp,pageNumber,displayLength);
                rsp.setResultList(list);
            }
            List<LTEBaseStationTrafficResult> list = rsp.getResultList();
            // Ring lookups run per chunk from splitList with size 100, each with its own query, so
            // one "in" list never covers the whole result.
            List<List<LTEBaseStationTrafficResult>> pageList = ListUtilSplit.getInstance().splitList(list,100);
            List<LTEBaseStationTrafficResult> listResult = new ArrayList<LTEBaseStationTrafficResult>();
            for (List<LTEBaseStationTrafficResult> tempList : pageList) {
                if (null == tempList) {
                    continue;
                }
                tempList = getOLTRingDataList(tempList, req);
                listResult.addAll(tempList);
            }
            rsp.setResultList(listResult);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: ServiceException do getGroupExportData failed. {}",e.getMessage());
        } catch (JsonParseException e) {
            LOGGER.error("[ServiceException]: JsonParseException do getGroupExportData failed. {}",e.getMessage());
        } catch (JsonMappingException e) {
            LOGGER.error("[ServiceException]: JsonMappingException do getGroupExportData failed. {}",e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: IOException do getGroupExportData failed. {}",e.getMessage());
        }
        return rsp;
    }
    
	private RestfulResponse getRestfulResponse(LTEBaseStationTrafficReq req)
			throws ServiceException {
		HistoryDataReq hisDataReq = req.getFather();
		hisDataReq = dispachReq(hisDataReq);
		// The customer service type filter must be added before the request is serialized, or it
		// would not be sent.
		CustomerServiceTypeHandler customerServiceTypeHandler = new CustomerServiceTypeHandler("homeBandwidth");
		customerServiceTypeHandler.addCustomerServiceTypeFilter(hisDataReq, null);  
        LOGGER.debug("peakUtilizationOfASG req: {}",RestTransferUtil.tansferRequest(hisDataReq));
        String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("request", reqStr);
        RestfulOptions restfulOptions = new RestfulOptions();
        // Timeout is 120000 ms, that is 120 seconds.
        restfulOptions.setRestTimeout(120000);
        // The whole query travels as the "request" parameter of a GET.
        RestfulResponse response = RestfulProxy.get("/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);
		return response;
	}
	
	/**
	 * Returns true to reject. A null page number or length is allowed and means no paging. Zero or
	 * negative values are rejected.
	 */
	private boolean checkHistoryPara(LTEBaseStationTrafficReq req,
			Integer pageNumber, Integer displayLength) {
		if (null != pageNumber) {
		if (pageNumber <= 0) {
			 LOGGER.info("getOLTBaseStationTraffic pageNumber out of range");
		 return true;
		  }
		}
		
        if(null!= displayLength){
        if (displayLength <= 0) {
        	LOGGER.info("getOLTBaseStationTraffic displayLength out of range");
        	return true;
        }
        }
        if (PARAMCHECKOPER.securityCheckHistoryDataParam(req) == false){
            LOGGER.info("getOLTBaseStationTraffic param invalid ");
            return true;
        }
		return false;
	}
	
	private void constructData(HistoryDataRsp hisDataRsp,
			List<LTEBaseStationTrafficResult> resultList) {
		// Produces one result with exactly one data entry for each row of every result set.
		for(int i = 0;i < hisDataRsp.getResultSet().size();i++)
		{
		    Result hisData = hisDataRsp.getResultSet().get(i);
		    List<Row> rowData = hisData.getRows();
		    for(Row row : rowData)
		    {
		        LTEBaseStationTrafficResult result = new LTEBaseStationTrafficResult();
		        result.setResId(row.getResId());
		        result.setShowName((String)row.getInventory().get("1002"));
		        result.setUuid((String)row.getInventory().get("1004"));
		        result.setPwType((String)row.getInventory().get("1014"));
		        result.setProvincial((String)row.getInventory().get("1213"));
		        result.setCity((String)row.getInventory().get("1101"));
		        result.setSiteName((String)row.getInventory().get("1214"));
		        result.setAccessRingName((String)row.getInventory().get("1215"));
		        String pwCir = (String)row.getInventory().get("1015");
		        double cir = getPirCirValue(pwCir);		        
		        result.setCir(cir);		        
		        String pwPir = (String)row.getInventory().get("1016");
		        double pir = getPirCirValue(pwPir);
		        result.setPir(pir);
		        
		        LTEBaseStationTrafficData data = new LTEBaseStationTrafficData();        
		        constructIndicatorData(row,data);     
		        // As in the other method, the time always comes from result set 0, whatever set
		        // the row belongs to.
		        long time =  hisDataRsp.getResultSet().get(0).getTime();        
		        data.setTime(time);
		        List<LTEBaseStationTrafficData> dataList = new  ArrayList<LTEBaseStationTrafficData>();
		        dataList.add(data);        
		        result.setDataSet(dataList);
		        resultList.add(result);
		    }
		        }
	}
	
	/**
	 * "10024" and "10025" are scaled by 1/1,000,000 before rounding. "10028" and "10026" are
	 * rounded to two decimals as they are. Math.round rounds half up, so 12.345 becomes 12.35 when
	 * exact.
	 */
	private void constructIndicatorData(Row row, LTEBaseStationTrafficData data) {
		Double rateBusyAverage = row.getData().get("10024") == null ? null:((Double)row.getData().get("10024")).doubleValue() / 1000 / 1000;
		if(rateBusyAverage != null ){
			data.setRateBusyAverage(Math.round(rateBusyAverage*100)/100.0);
        }
		Double peakRate = row.getData().get("10025") == null ? null : ((Double)row.getData().get("10025")).doubleValue() / 1000 / 1000;
        if(peakRate != null ){
        	data.setPeakRate(Math.round(peakRate*100)/100.0);
        }
        Double busyAverageBroadbandUtilization = (Double)row.getData().get("10028");
        if(busyAverageBroadbandUtilization != null ){
        	data.setBusyAverageBroadbandUtilization(Math.round(busyAverageBroadbandUtilization*100)/100.0);
        }
        Double peakBroadbandUtilization = (Double)row.getData().get("10026");
        if(peakBroadbandUtilization != null ){
        	data.setPeakBroadbandUtilization(Math.round(peakBroadbandUtilization*100)/100.0);
        }		
	}
	
	private List<LTEBaseStationTrafficResult> getOLTRingDataList(List<LTEBaseStationTrafficResult> list, LTEBaseStationTrafficReq req) {
	    if (list==null){
	    	return list;
	    }
	    //将接入环名称加到查询条件中
	    int i;
	    
	    StringBuilder accessRingNames = new StringBuilder("(");
	    // Builds the same "('a','b')" list as getRingDataList, or "()" when no station has a ring
	    // name.
	    for (i =0; i<list.size() ; i++){
	    	if(list.get(i).getAccessRingName()!=null && !"".equals(list.get(i).getAccessRingName().trim())){	    		
	    		accessRingNames.append("'"+list.get(i).getAccessRingName()+"',");
	    	}
	    }
	    if (accessRingNames.toString().endsWith(",")){
	        accessRingNames.deleteCharAt(accessRingNames.length()-1);
	    }
	    accessRingNames.append(")");        
	    // 构造接入环峰值速率和峰值利用率的查询请求
	    HistoryDataReq historyDataReq = new HistoryDataReq();
	    List<String> indiList = new ArrayList<String>();
	    indiList.add("10033");
	    indiList.add("10038");        
	    List<String> propertyList = new ArrayList<String>();
	    propertyList.add("1002");propertyList.add("1101");propertyList.add("1013");
	    //filter
	    Filter filter = new Filter();
	    Condition invFilter = new Condition();
	    List<Expression> condList = new ArrayList<Expression>();
	    Expression expression1=new Expression();
	    Expression expression2=new Expression();
	    expression1.setId("condition1");
	    expression1.setName("1005");
	    expression1.setOperator("=");
	    expression1.setValue("1");
	    condList.add(expression1);
	    expression2.setId("condition2");
	    expression2.setName("1002");
	    expression2.setOperator("in");
	    expression2.setValue(accessRingNames.toString());
	    condList.add(expression2);
	    // The criteria refer to the expression ids, so they must match "condition1" and
	    // "condition2".
	    invFilter.setCriteria("condition1 and condition2");
	    invFilter.addCondition(condList);
	    filter.setInvFilter(invFilter);
	    
	    historyDataReq.setEndTime(req.getEndTime());
	    historyDataReq.setFilter(filter);
	    historyDataReq.setIndicators(indiList);
	    historyDataReq.setOrder(null);
	    historyDataReq.setType("1050");
	    historyDataReq.setPeriod(req.getPeriod());
	    historyDataReq.setProperties(propertyList);
	    historyDataReq.setRange(null);
	    historyDataReq.setStartTime(req.getStartTime());
	    
	    LOGGER.info("OLTService: get ringData req: "+JsonUtil.toJson(historyDataReq));
	    HistoryDataRsp historyDataRsp = getHisRingDataRsp(historyDataReq);
	    LOGGER.info("OLTService: get ringData from srv: "+JsonUtil.toJson(historyDataRsp));
	    List<Row>  ringDataRows = null;
	    if (historyDataRsp == null || historyDataRsp.getTotal()==0){
	        return list;
	    }else{
	        ringDataRows =  historyDataRsp.getResultSet().get(0).getRows();
	    }
	    //获取到了数据
	    for (i =0; i<list.size() ;i++){
	        LTEBaseStationTrafficResult lteBaseStationTrafficResult = list.get(i);
	        String accessRingName = lteBaseStationTrafficResult.getAccessRingName();
            Double ringBandWidth = null;
            Double ringPeakRate = null ;
            Double ringPeakUtilization = null;
	        for(Row row : ringDataRows){
	            String ringName = (String)row.getInventory().get("1002");
	            if (ringName.equals(accessRingName)){
	                ringPeakRate = (Double) row.getData().get("10033");
	                if(ringPeakRate != null){
	                    // new BigDecimal(double) starts from the exact binary value of the double,
	                    // not its printed form, before it rounds half up.
	                    ringPeakRate = new BigDecimal(ringPeakRate).divide(new BigDecimal (1000000)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	                    }
	                ringPeakUtilization = (Double) row.getData().get("10038");
	                if(ringPeakUtilization != null){
	                ringPeakUtilization = new BigDecimal(ringPeakUtilization).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue();
	                }
	                lteBaseStationTrafficResult.getDataSet().get(0).setRingPeakRate(ringPeakRate);
	                lteBaseStationTrafficResult.getDataSet().get(0).setRingPeakUtilization(ringPeakUtilization);
	            }
	        }
	    }          
	    return list;
    }
	
	
	private void paginateResultList(List<LTEBaseStationTrafficResult> list, LTEBaseStationTrafficReq req,LTEBaseStationTrafficRsp rsp) {
        // Same enrichment as in getOLTServiceTraffic, but in chunks of 60, using getRingDataList.
        // It replaces the result list on rsp.
        List<List<LTEBaseStationTrafficResult>> pageList = ListUtilSplit.getInstance().splitList(list,60);
        List<LTEBaseStationTrafficResult> listResult = new ArrayList<LTEBaseStationTrafficResult>();
        for(List<LTEBaseStationTrafficResult> tempList : pageList)
        {
            if(null == tempList){
                continue;
            }
            tempList = getRingDataList(tempList, req);
            listResult.addAll(tempList);
        }
        rsp.setResultList(listResult);
    }
	private List<LTEBaseStationTrafficResult> paginationLTEBase(LTEBaseStationTrafficRsp rsp,int pageNumber,int displayLength){
        List<LTEBaseStationTrafficResult> list =  new ArrayList<LTEBaseStationTrafficResult>();
        List<LTEBaseStationTrafficResult> resultList = rsp.getResultList();
        // start is a zero-based index and end is inclusive, capped at total-1. Page 3 with length
        // 10 and a total of 25 gives 20..24. Page 4 gives start 30 > end 24, so the list is empty.
        int start = (pageNumber-1)*displayLength;
        int end = pageNumber*displayLength-1<rsp.getTotal()-1?pageNumber*displayLength-1:rsp.getTotal()-1;
        if(rsp.getTotal() > 0){
        for(int i=start;i<=end;i++){
            list.add(resultList.get(i));  
        }
        }
        return list;
    }
}

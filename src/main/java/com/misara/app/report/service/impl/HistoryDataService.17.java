package com.misara.app.report.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.app.report.handler.CustomerServiceTypeHandler;
import com.misara.app.report.handler.autoexportsendreport.UnifyExportReport;
import com.misara.app.report.model.historydata.DataTimePoint;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerResult;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerRsp;
import com.misara.app.report.model.historydata.ringdata.CityDatas;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.CSVUtils;
import com.misara.app.report.util.PropertyMgr;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;

public class HistoryDataService implements IHistoryDataService {

	private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

	private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

	private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();
	
	private final UnifyExportReport unifyExportReport = new UnifyExportReport();

	private void dealCustomerInv(Row row, TopUtilizationGroupCustomerResult result) {
		result.setResId(row.getResId());
		result.setShowName((String)row.getInventory().get("1002"));
		result.setUuid((String)row.getInventory().get("1004"));
		result.setPwType((String)row.getInventory().get("1014"));
		result.setProvincial((String)row.getInventory().get("1213"));
		result.setCity((String)row.getInventory().get("1101"));
		result.setSiteName((String)row.getInventory().get("1214"));
	}

	/**
	 * Rows from all result sets are grouped by inventory key "1101", keeping cities in first-seen
	 * order. Rows without that key share the null city. Top N runs only after grouping, so each
	 * city is ranked over every result set together.
	 */
	private Map<String, CityDatas> getCitysTopnMap(HistoryDataRsp hisDataRsp, int topValue, String topIndicator) {
		Map<String, CityDatas> citysMap = new LinkedHashMap<String, CityDatas>();
		List<Result> resultSet = hisDataRsp.getResultSet();
		for (Result hisData : resultSet) {
			List<Row> rowData = hisData.getRows();
			for (Row tmpRow : rowData) {
				Map<String, String> inventory = tmpRow.getInventory();
				String city = inventory.get("1101");
				CityDatas cityDatas = new CityDatas();
				if (citysMap.get(city) != null) {
					cityDatas = citysMap.get(city);
					cityDatas.getDatas().add(tmpRow);
				} else {
					List<Row> list = new ArrayList<Row>();
					list.add(tmpRow);
					cityDatas.setCity(city);
					cityDatas.setDatas(list);
					citysMap.put(city, cityDatas);
				}
			}
		}
		for (Map.Entry<String, CityDatas> entry : citysMap.entrySet()) {
			entry.getValue().setTopnData(topIndicator, topValue);
		}
		return citysMap;
	}

	/**
	 * Pages are 1-based, and displayLength 0 returns the whole list. Example: 25 items, page 3 of
	 * 10 gives start 20, end 25. The result is a subList view of resultList, not a copy, and null
	 * input returns null.
	 */
	private <T> List<T> paginationList(List<T> resultList, int pageNumber, int displayLength) {
		if (resultList == null) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		int total = resultList.size();
		int start = (pageNumber - 1) * displayLength;
		int end = pageNumber * displayLength < total ? pageNumber * displayLength : total;
		if (0 == displayLength) {
			start = 0;
			end = total;
		}
		// An empty list skips subList, so any page number returns a new empty list.
		if (total > 0) {
			list = resultList.subList(start, end);
		}
		return list;
	}

	/**
	 * 导出客户自服务域历史性能的Top N
	 * 
	 * @see IHistoryDataService#exportTopGroupCustomer(ExportHisDataReq, String)
	 */
	@Override
	public String exportTopGroupCustomer(ExportHisDataReq req,String exportType) throws ServiceException {
		LOGGER.warn("start export TopGroupCustomer");
		// Both checks run before the query, and either failure surfaces as ServiceException
		// 1000006 with status 400.
		if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req.getQueryReq())) {
			LOGGER.error("exportHistoryData req invalid");
			throw new ServiceException("1000006", 400);
		}

		String fileName = EXPORT_OPER.getFileName(req.getFileName());
		if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
			LOGGER.info("file Name is invalid!");
			throw new ServiceException("1000006", 400);
		}

		List<String> headers = req.getHeaders();

		HistoryDataReq historyDataReq = req.getQueryReq();

		TopUtilizationGroupCustomerReq topGroupCustomerReq = constructHistoryReq(historyDataReq);

		TopUtilizationGroupCustomerRsp rsp = getTopGroupCustomer(topGroupCustomerReq);
		
		// Any exportType other than "csv" is fully handled there and returns the XLS name. Null
		// means the CSV path below must run.
		String exportFileName = exportWithoutCsv(req,exportType,headers,rsp);
		if(exportFileName!=null){
			LOGGER.warn("finish export !");
			return exportFileName;
		}

		// The zip directory is created before checking for rows, so an empty package is still
		// returned when the query finds nothing.
		String zipDirName = unifyExportReport.createZipDir("xULi0vzogTlapn2OIW6DM01Q", historyDataReq.getStartTime(),
				historyDataReq.getEndTime(),"d");
		if (rsp != null && rsp.getTotal() >= 1) {
			// addProperties rebuilds the headers into the 12-column layout: five fixed columns
			// (time, province, province code, input header 1, city code), then input headers from
			// index 2 on. A 9-header request therefore becomes 5 + 7 = 12 columns, which is the
			// count that makes convertTopGroupCustomerExpHisData use getTableRows.
			List<String> headerOfReport = addProperties(headers);
			List<Map<String, Object>> hisDataMap = convertTopGroupCustomerExpHisData(headerOfReport, req, rsp);
			// 根据性能数据时间戳换算当前日期
			Date date = new Date(historyDataReq.getStartTime());
			// The date uses the JVM default time zone, so near midnight it can differ from the UTC
			// date of the start time.
			DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String time = format.format(date);
			ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
			// The set removes duplicate "city,province" pairs, so one CSV is written per distinct
			// pair. HashSet order means the files are written in no fixed order.
			Set<String> cityAndProvinceInfoSets = new HashSet<String>();
			if (rsp.getTotal() > 0) {
				for (int i = 0; i < rsp.getResultList().size(); i++) {
					cityAndProvinceInfoSets.add(rsp.getResultList().get(i).getCity() + "," + rsp.getResultList().get(i).getProvincial());
				}
			}
			// 将cityAndProvinceInfoSets元素写入到日志中

			LOGGER.error("cityAndProvinceInfoSets is {}", JsonUtil.toJson(cityAndProvinceInfoSets));
			String tempFileName = "";
			for (String cityAndProvinceInfoSet : cityAndProvinceInfoSets) {
				tempFileName = getTempFileName(cityAndProvinceInfoSet, provincesCitiesCode, time, "TOPGroup");
				tempFileName = zipDirName + File.separator + tempFileName;
				LOGGER.error("cityAndProvinceInfoSet is {}", cityAndProvinceInfoSet);
				// Each call gets the whole hisDataMap together with the pair key; rows are not
				// filtered here.
				CSVUtils.exportCsv(cityAndProvinceInfoSet, tempFileName, hisDataMap, headerOfReport);
			}
			
			LOGGER.warn("export TopGroupCustomer history success, file is:{}", tempFileName);
			return unifyExportReport.packageCsvFiles(zipDirName);
		} else {
			LOGGER.error("export failed the query result is null!");
			return unifyExportReport.packageCsvFiles(zipDirName);
		}
	}

	/**
	 * 构建查询历史数据请求
	 */
	private TopUtilizationGroupCustomerReq constructHistoryReq(HistoryDataReq historyDataReq) {
		TopUtilizationGroupCustomerReq topGroupCustomerReq = new TopUtilizationGroupCustomerReq();
		topGroupCustomerReq.setEndTime(historyDataReq.getEndTime());
		topGroupCustomerReq.setFilter(historyDataReq.getFilter());
		topGroupCustomerReq.setIndicators(historyDataReq.getIndicators());
		topGroupCustomerReq.setOrder(historyDataReq.getOrder());
		topGroupCustomerReq.setPeriod(historyDataReq.getPeriod());
		topGroupCustomerReq.setProperties(historyDataReq.getProperties());
		topGroupCustomerReq.setRange(historyDataReq.getRange());
		topGroupCustomerReq.setStartTime(historyDataReq.getStartTime());
		topGroupCustomerReq.setType(historyDataReq.getType());
		// In paginationList, a displayLength of 0 means the whole list.
		topGroupCustomerReq.setDisplayLength(0);
		return topGroupCustomerReq;
	}
	
	/**
	 * 输出中增加地市编码和省份编码
	 */
	private List<String> addProperties(List<String> headers) {
		// The column language follows SysEnvironment. headers must hold at least 2 entries, since
		// index 1 is read.
		List<String> headerOfReport = new ArrayList<String>();
		//判断环境是中文还是英文
		String envLanguage = SysEnvironment.getLanguage();
		if ("zh_CN".equalsIgnoreCase(envLanguage)){
			headerOfReport.add("时间");//时间
			headerOfReport.add("省份");//省份
			headerOfReport.add("省份代码");//省份代码
			headerOfReport.add(headers.get(1));// 地市
			headerOfReport.add("地市代码");//地市代码
			headerOfReport.addAll(headers.subList(2, headers.size()));
		}
		if("en_US".equalsIgnoreCase(envLanguage))
		{
			headerOfReport.add("Time");
			headerOfReport.add("Province");
			headerOfReport.add("Province Code");
			headerOfReport.add(headers.get(1));// 地市
			headerOfReport.add("City Code");
			headerOfReport.addAll(headers.subList(2, headers.size()));
		}
		LOGGER.warn("headerOfReport is {}", JsonUtil.toJson(headerOfReport));
		return headerOfReport;
	}

	/**
	 * 调用poi导出数据
	 */
	private String exportWithoutCsv(ExportHisDataReq req, String exportType, List<String> headers, TopUtilizationGroupCustomerRsp rsp) throws ServiceException {
		// The comparison is exact and case-sensitive: null or "CSV" also produce XLS.
		if (!"csv".equals(exportType)) {
			String xlsName = UserDefineReportNameUtil.getUserDefineReportName(req.getFileName(), req.getQueryReq().getPeriod(),
				req.getQueryReq().getStartTime());
			PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, xlsName);
			if (poiWriter == null) {
				LOGGER.error("file path is not exist");
				throw new ServiceException("1000006", 400);
			}
			// With no rows, a workbook holding only headers is still written, and both branches
			// add the ".xls" suffix.
			if (null != rsp && rsp.getTotal() >= 1) {
				if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), xlsName)) {
					LOGGER.warn("file Name is invalid!");
					throw new ServiceException("1000006", 400);
				}
				List<Map<String, Object>> hisDataMap = convertTopGroupCustomerExpHisData(headers, req, rsp);

				if (hisDataMap == null) {
					LOGGER.error("hisDataMap is null");
					throw new ServiceException("1000006", 400);
				}
				EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
				xlsName = xlsName + ".xls";
			} else {
				LOGGER.warn("[NULL], export failed the query result is null!");
				List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
				EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
				LOGGER.warn("xlsname is {}", xlsName);
				xlsName = xlsName + ".xls";
			}
			return xlsName;
		} 
		return null;
	}
	
	/**
	 * 解析所有数据转换成map(客户自服务域历史性能Top N)
	 * 
	 * @param rsp
	 *            客户自服务域历史性能查询正确响应体
	 * @return 所有数据转换成map
	 */
	private List<Map<String, Object>> convertTopGroupCustomerExpHisData(List<String> headers, ExportHisDataReq req,
																		TopUtilizationGroupCustomerRsp rsp) {
		if (null == rsp || null == rsp.getResultList()) {
			return null;
		}

		List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());
		// Exactly 12 headers select the layout with date, province code and city code columns. Any
		// other count uses the shorter layout below, which reads headers 0 to 8, so at least 9 are
		// needed.
		if (headers.size() == 12 && req != null) {
			return getTableRows(headers, req, rsp, rstRowsMap);
		}
	
		LOGGER.warn("header size is not 12 or req is null");
		for (TopUtilizationGroupCustomerResult result : rsp.getResultList()) {
			Map<String, Object> rowData = new HashMap<String, Object>();
			rowData.put(headers.get(0), result.getProvincial());
			rowData.put(headers.get(1), result.getCity());
			rowData.put(headers.get(2), result.getShowName());
			rowData.put(headers.get(3), result.getCir());
			rowData.put(headers.get(4), result.getPir());
			//无性能数据时只保留基本属性
			if (null == result.getDataSet()||
					result.getDataSet().size()<=0) {
				rstRowsMap.add(rowData);
				continue;
			}
			// Only the first data point is exported. Utilisation is formatted to two decimals plus
			// "%" in the default locale, for example 45.678 gives "45.68%". A null value gives an
			// empty cell.
			rowData.put(headers.get(5), result.getDataSet().get(0).getBusyAverageRate());
			rowData.put(headers.get(6), result.getDataSet().get(0).getPeakRate());
			rowData.put(headers.get(7), null != result.getDataSet().get(0).getBusyAverageBandwidthUtilization() ? (String.format("%.2f", result.getDataSet().get(0).getBusyAverageBandwidthUtilization())) + "%" : "");
			rowData.put(headers.get(8), null != result.getDataSet().get(0).getPeakBandwidthUtilization() ? (String.format("%.2f", result.getDataSet().get(0).getPeakBandwidthUtilization())) + "%" : "");
			rstRowsMap.add(rowData);
		}
		return rstRowsMap;
	}

	/**
	 * 获取客户自服务域Top N的响应结果，并将其写入表格中
	 */
	private List<Map<String, Object>> getTableRows(List<String> headers, ExportHisDataReq req, TopUtilizationGroupCustomerRsp rsp, List<Map<String, Object>> rstRowsMap) {
		ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
		// 根据性能数据时间戳换算当前日期
		Date date = new Date(req.getQueryReq().getStartTime());
		DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String time = format.format(date);
		for (TopUtilizationGroupCustomerResult result : rsp.getResultList()) {
			Map<String, Object> rowData = new HashMap<String, Object>();
			rowData.put(headers.get(0), time);
			rowData.put(headers.get(1), result.getProvincial());
			// "--" is written when the province or city has no entry in the node code table.
			String cCode = "--";
			String pCode = "--";
			ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(result.getProvincial(), provincesCitiesCode);
			if (provinceCode != null){
				pCode = provinceCode.getProvinceCode();
			}
			rowData.put(headers.get(2), pCode);
			rowData.put(headers.get(3), result.getCity());
			CityCode cityCode = ProvinceCityNodeMgr.getCityCode(result.getProvincial(),
				result.getCity(), provincesCitiesCode);
			if (cityCode != null){
				cCode = cityCode.getCityCode();
			}
			rowData.put(headers.get(4), cCode);
			rowData.put(headers.get(5), result.getShowName());
			rowData.put(headers.get(6), result.getCir());
			rowData.put(headers.get(7), result.getPir());
			//无性能数据时只保留基本属性
			if (null == result.getDataSet() ||
					result.getDataSet().size()<=0) {
				rstRowsMap.add(rowData);
				continue;
			}

			rowData.put(headers.get(8), result.getDataSet().get(0).getBusyAverageRate());
			rowData.put(headers.get(9), result.getDataSet().get(0).getPeakRate());
			rowData.put(headers.get(10), result.getDataSet().get(0).getBusyAverageBandwidthUtilization() != null ? (String.format("%.2f", result.getDataSet().get(0).getBusyAverageBandwidthUtilization())) + "%" : "");
			rowData.put(headers.get(11), null != result.getDataSet().get(0).getPeakBandwidthUtilization() ? (String.format("%.2f", result.getDataSet().get(0).getPeakBandwidthUtilization())) + "%" : "");
			rstRowsMap.add(rowData);
		}
		return rstRowsMap;
	}

	/**
	 * For the ranking of comparator, values equal then increasing by time value
	 * from high to low value to sort
	 */
	static class PointValComparator implements Comparator<DataTimePoint>, Serializable {
		private static final long serialVersionUID = 1010572583707408842L;

		@Override
		public int compare(DataTimePoint p1, DataTimePoint p2) {
			// Sorts by value ascending; for equal values the later time comes first. getVal must
			// be non-null.
			int ret = p1.getVal().compareTo(p2.getVal());
			if (0 == ret) {
				ret = Long.compare(p2.getTime(), p1.getTime());
			}
			return ret;
		}
	}

	/**
	 * Sort by time increment
	 */
	static class PointTimeComparator implements Comparator<DataTimePoint>, Serializable {
		private static final long serialVersionUID = 4398368605281603929L;

		@Override
		public int compare(DataTimePoint p1, DataTimePoint p2) {
			// Long.compare avoids the overflow that subtracting times could cause.
			return Long.compare(p1.getTime(), p2.getTime());
		}
	}

	/**
	 * add userdefine service type check
	 * 
	 * @param req
	 */
	private void replaceUserdefineServiceType(HistoryDataReq req) {
		// Only type "2030" requests that carry an inventory filter are rewritten.
		if (null == req || null == req.getFilter() || null == req.getFilter().getInvFilter()
			|| !"2030".equals(req.getType())) {
			return;
		}

		// A missing config value falls back to this default list. Entries are split on commas
		// without trimming.
		String serviceTypeString = PropertyMgr.getInstance().getConfigValue("serviceTypes", "LTE,3G,2G,groupCustomer,homeBandwidth,networkManagement,其他,总计");
		
	   String[] arr = serviceTypeString.split(",");
	   List<String> serviceTypes = Arrays.asList(arr);
		Condition invCondition = req.getFilter().getInvFilter();
		boolean hasUserdefineServiceType = false;
		for(String serviceType :serviceTypes){
			// Values are compared with their quotes and brackets, for example the entry 其他 matches
			// exactly '(其他)'.
			String userdefineServiceType = "'" + "(" + serviceType + ")" + "'";//'(其他)', '(总计)' 
			 String expressionID = "";
		        for (Iterator<Expression> it = invCondition.getCondList().iterator(); it.hasNext();)
		        {
		            Expression expression = (Expression)it.next();
		            if ("like".equals(expression.getOperator()) &&
		            		userdefineServiceType.equals(expression.getValue()))
		            {
		                LOGGER.info((new StringBuilder()).append("[HistoryDataService] has userdefineServiceType. serviceTypeString is ").append(expression.getValue()).toString());
		                // The matching like expression is removed, and its id is passed to the
		                // handler. Only the first configured service type that matches is
		                // rewritten, because the method returns right after.
		                it.remove();
		                hasUserdefineServiceType = true;
		                expressionID = expression.getId();
		                break;
		            }
		        }
		        if(hasUserdefineServiceType){
		        	CustomerServiceTypeHandler handler = new CustomerServiceTypeHandler(serviceType);
		    		handler.addCustomerServiceTypeFilter(req,expressionID);
		        	return;
		        }
		     
		}
	}

	/**
	 * check the string is numberic
	 * 
	 * @param str
	 * @return
	 */
	private boolean isNumeric(String str) {
		// Only a fractional decimal such as "3.5" or an exponent form such as "1E5" passes. Plain
		// integers like "42" and negative values return false.
		Pattern pattern = Pattern.compile("[0-9]+[.][0-9]+");
		Pattern ePattern = Pattern.compile("^\\d+.?\\d*[Ee]{1}-?\\d+$");
		return pattern.matcher(str).matches() || ePattern.matcher(str).matches();
	}

	/**
	 * 添加后缀
	 * 
	 * @param time 时间
	 * @param cityCode 城市代码
	 */
	private Map<String, String> formatSuffix(String time, String cityCode) {
		// A "-" suffix on the city code is moved onto the time, and a "_" suffix is moved on with
		// "P0" in front. Example: time T and code A-1 give A and T-1; code A_2 gives A and T-P02.
		// Only the first two split parts are used.
		String exportTime = time;
		String cCode = cityCode;
		if (StringUtils.isNotEmpty(cCode)) {
			if (cCode.contains("-")) {
				String[] cCodes = cCode.split("-");
				if (cCodes.length > 1) {
					cCode = cCodes[0];
					exportTime = exportTime + "-" + cCodes[1];
				}
			}
			if (cCode.contains("_")) {
				String[] cCodes = cCode.split("_");
				if (cCodes.length > 1) {
					cCode = cCodes[0];
					exportTime = exportTime + "-" + "P0" + cCodes[1];
				}
			}
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("cityCode", cCode);
		result.put("time", exportTime);
		return result;
	}

	/**
	 * Rounding mode 4 is BigDecimal.ROUND_HALF_UP. Example: "12345" gives 12.35. Null or empty
	 * gives 0, and a non-numeric string throws NumberFormatException.
	 */
	private double getPirCirValue(String pirOrCir) {
		if (StringUtils.isNotEmpty(pirOrCir)) {
			BigDecimal value = new BigDecimal(pirOrCir);
			return value.divide(new BigDecimal(1000), 2, 4).doubleValue();

		} else {
			return 0;
		}
	}

}

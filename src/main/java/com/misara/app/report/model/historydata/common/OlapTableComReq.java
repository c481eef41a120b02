/*
 * Extends the history-data request for OLAP table queries and exports. It adds paging, table and
 * column ids, headers, file name and type, filter and condition lists, a sort order and a property
 * configuration. setReqEffectiveTime moves the time window back to the latest data available.
 * getFather copies only the base-class fields. MapComparator reads dispatchOrder, so that order
 * must be set before sorting.
 */
package com.misara.app.report.model.historydata.common;

import com.misara.app.report.datasource.TimeDataSource;
import com.misara.app.report.model.summary.SummaryPropertiesCfgInfoDataRsp;
import com.misara.app.report.util.RequestTime;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.ArrayList;
import java.util.List;

public class OlapTableComReq extends HistoryDataReq {
	
	private int itopValue;
    private int ipageNumber;
    private int idisplayLength;
    private String fileType;
    private String strTableId;
	private List<String> strColumnIdList;
	private List<String> strHeaders;
	private String strFileName;
	/**
	 * These three lists start empty, not null, but their setters can replace them with null.
	 */
	private List<String> strCaculateFilters = new ArrayList<String>();
	private List<Expression> storageInvCondList = new ArrayList<Expression>();
	private List<Expression> storageDataCondList = new ArrayList<Expression>();
	private Order dispatchOrder;
	private SummaryPropertiesCfgInfoDataRsp propertyCfg;

	public int getTopValue() {
		return itopValue;
	}
	public void setTopValue(int topValue) {
		this.itopValue = topValue;
	}

	public int getPageNumber() {
		return ipageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.ipageNumber = pageNumber;
	}

	public int getDisplayLength() {
		return idisplayLength;
	}
	public void setDisplayLength(int displayLength) {
		this.idisplayLength = displayLength;
	}

	public String getTableId() {
		return strTableId;
	}

	public void setTableId(String tableId) {
		this.strTableId = tableId;
	}
	
	
	public List<String> getColumnIdList() {
		return strColumnIdList;
	}

	public void setColumnIdList(List<String> columnIdList) {
		this.strColumnIdList = columnIdList;
	}

	public List<String> getHeaders() {
		return strHeaders;
	}

	public void setHeaders(List<String> headers) {
		this.strHeaders = headers;
	}
	

	public String getFileName() {
		return strFileName;
	}

	public void setFileName(String fileName) {
		this.strFileName = fileName;
	}
	
	
	public List<String> getCaculateFilters() {
		return strCaculateFilters;
	}

	public void setCaculateFilters(List<String> caculateFilters) {
		this.strCaculateFilters = caculateFilters;
	}
	
	
	/**
	 * The filter is copied unchanged here. Every field added by this subclass is dropped.
	 */
	public HistoryDataReq getFather() {
		HistoryDataReq fatherReq = new HistoryDataReq();
		fatherReq.setEndTime(this.getEndTime());
		fatherReq.setFilter(this.getFilter());
		fatherReq.setIndicators(this.getIndicators());
		fatherReq.setOrder(this.getOrder());
		fatherReq.setPeriod(this.getPeriod());
		fatherReq.setProperties(this.getProperties());
		fatherReq.setRange(this.getRange());
		fatherReq.setStartTime(this.getStartTime());
		fatherReq.setType(this.getType());	
		return fatherReq;
	}
	
	/**
	 * Shifts the window back when the data source's latest time (endT) is known (not -1) and
	 * earlier than the requested end. The window keeps its length, ends at endT, and its start is
	 * raised to a floor from RequestTime. Example: requested start 0, end 86400000 and endT
	 * 50000000 give startT = -36400000. That length is under 7 days, so the floor uses the request
	 * period, and startT is lifted to the floor if it lies below it.
	 */
	public void setReqEffectiveTime()
	{
		Long endTime = this.getEndTime();
		Long startTime = this.getStartTime();
		Long timeInterval = endTime - startTime;
		TimeDataSource tds = new TimeDataSource();
		Long endT =	tds.getLatestDateTime(this.getType(),getPeriodUnit(this.getPeriod()));
		if((-1 != endT) && (endT < endTime))
		{
			Long startT = endT - timeInterval;
			long startPonit;
			//月报的请求要单独处理
			if(timeInterval>7*24*3600*1000)
			{
				startPonit = new RequestTime().getTimePonit(endT, 2592000);	
			}
			else
			{
				startPonit = new RequestTime().getTimePonit(endT, this.getPeriod());
			}
			if(startT < startPonit)
			{
				startT = startPonit;
			}
			this.setStartTime(startT);
			this.setEndTime(endT);
		}	
	}

	/**
	 * Divides by 60 with integer division and matches exact results. For example, 3600 gives 60,
	 * so "h". 604800 gives 10080, so "w". 90 gives 1, so "m". Any unmatched value falls back to
	 * "d".
	 */
	private String getPeriodUnit(int period) {
		String unit="d";
		int unitNum = period/60;
		if(unitNum == 24*60)
		{
			unit="d";
		}
		else if (unitNum == 24*60*7) {
			unit = "w";
		}
		else if (unitNum == 24*60*30) {
			unit = "M";
		}
		else if (unitNum == 60) {
			unit = "h";
		}
		else if(unitNum == 1)
		{
			unit = "m";
		}
		
		return unit;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public List<Expression> getStorageInvCondList() {
		return storageInvCondList;
	}
	public void setStorageInvCondList(List<Expression> storageInvCondList) {
		this.storageInvCondList = storageInvCondList;
	}
	public List<Expression> getStorageDataCondList() {
		return storageDataCondList;
	}
	public void setStorageDataCondList(List<Expression> storageDataCondList) {
		this.storageDataCondList = storageDataCondList;
	}
	public Order getDispatchOrder() {
		return dispatchOrder;
	}
	public void setDispatchOrder(Order dispatchOrder) {
		this.dispatchOrder = dispatchOrder;
	}
	public SummaryPropertiesCfgInfoDataRsp getPropertyCfg() {
		return propertyCfg;
	}
	public void setPropertyCfg(SummaryPropertiesCfgInfoDataRsp propertyCfg) {
		this.propertyCfg = propertyCfg;
	}
	
	
}

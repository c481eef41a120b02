/*
 * Extends HistoryDataReq with a top value, paging, table and column ids, headers, a file name,
 * condition lists, a second order and a SummaryPropertiesCfgInfoDataRsp. getFather builds a plain
 * HistoryDataReq from inherited fields, so the request can go where only the base type is wanted,
 * leaving every field declared here behind.
 */
package com.misara.app.report.model.summary;

import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.ArrayList;
import java.util.List;

public class SummaryDataReq extends HistoryDataReq{
    /**
     * Unset int fields read 0, so a request built without paging has pageNumber 0 and
     * displayLength 0.
     */
    private int topValue;
    private int pageNumber;
    private int displayLength;

    private String tableId;
    private List<String> columnIdList;
    private List<String> headers;
    private String fileName;
    /**
     * The three list fields start empty, so their getters return non-null lists until a setter
     * stores null; each setter keeps the reference it is given.
     */
    private List<String> caculateFilters = new ArrayList<>();
    private List<Expression> storageInvCondList = new ArrayList<>();
    private List<Expression> storageDataCondList =  new ArrayList<>();
    /**
     * Kept apart from the inherited order returned by getOrder; getFather copies only the
     * inherited one.
     */
    private Order dispatchOrder;
    /**
     * Stored as given and not carried into the object getFather builds.
     */
    private SummaryPropertiesCfgInfoDataRsp propertyCfg;

    /**
     * Copies nine inherited values through the base setters: endTime, filter, indicators, order,
     * period, properties, range, startTime and type. No field declared in this class is copied, so
     * the result has no topValue, pageNumber, displayLength, condition lists, dispatchOrder or
     * propertyCfg.
     */
    public HistoryDataReq getFather(){
        HistoryDataReq father = new HistoryDataReq();
        father.setEndTime(this.getEndTime());
        father.setFilter(this.getFilter());
        father.setIndicators(this.getIndicators());
        father.setOrder(this.getOrder());
        father.setPeriod(this.getPeriod());
        father.setProperties(this.getProperties());
        father.setRange(this.getRange());
        father.setStartTime(this.getStartTime());
        father.setType(this.getType());
        return father;
    }

    public int getTopValue() {
        return topValue;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getDisplayLength() {
        return displayLength;
    }

    public String getTableId() {
        return tableId;
    }

    public List<String> getColumnIdList() {
        return columnIdList;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public String getFileName() {
        return fileName;
    }

    public List<String> getCaculateFilters() {
        return caculateFilters;
    }

    public List<Expression> getStorageInvCondList() {
        return storageInvCondList;
    }

    public List<Expression> getStorageDataCondList() {
        return storageDataCondList;
    }

    public Order getDispatchOrder() {
        return dispatchOrder;
    }

    public SummaryPropertiesCfgInfoDataRsp getPropertyCfg() {
        return propertyCfg;
    }

    public void setTopValue(int topValue) {
        this.topValue = topValue;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setDisplayLength(int displayLength) {
        this.displayLength = displayLength;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setColumnIdList(List<String> columnIdList) {
        this.columnIdList = columnIdList;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCaculateFilters(List<String> caculateFilters) {
        this.caculateFilters = caculateFilters;
    }

    public void setStorageInvCondList(List<Expression> storageInvCondList) {
        this.storageInvCondList = storageInvCondList;
    }

    public void setStorageDataCondList(List<Expression> storageDataCondList) {
        this.storageDataCondList = storageDataCondList;
    }

    public void setDispatchOrder(Order dispatchOrder) {
        this.dispatchOrder = dispatchOrder;
    }

    public void setPropertyCfg(SummaryPropertiesCfgInfoDataRsp propertyCfg) {
        this.propertyCfg = propertyCfg;
    }
}

package com.misara.app.report.model.historydata;

import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.List;

/**
 * Request that creates an offline export task on the data server. type is the data set name
 * (e.g. "tbl_data_res_2030_15"); properties, indicators, stat and groupBy hold data set column
 * names. It is sent as JSON, and is also read from the JSON of a history request, where fields
 * with other names are dropped.
 */
public class HistoryDataExportTaskReq {
    private String type;
    private Long startTime;
    private Long endTime;
    private List<String> properties;
    private List<String> indicators;
    private List<Stat> stat;
    private Filter filter;
    private Order order;
    private List<String> groupBy;

    public String getType() {
        return type;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public List<String> getProperties() {
        return properties;
    }

    public List<String> getIndicators() {
        return indicators;
    }

    public List<Stat> getStat() {
        return stat;
    }

    public Filter getFilter() {
        return filter;
    }

    public Order getOrder() {
        return order;
    }

    public List<String> getGroupBy() {
        return groupBy;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setProperties(List<String> properties) {
        this.properties = properties;
    }

    public void setIndicators(List<String> indicators) {
        this.indicators = indicators;
    }

    public void setStat(List<Stat> stat) {
        this.stat = stat;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setGroupBy(List<String> groupBy) {
        this.groupBy = groupBy;
    }
}

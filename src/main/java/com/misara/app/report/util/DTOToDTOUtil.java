/*
 * Converts between history-data request and response shapes. transferCSVRecordToHistoryDataRsp
 * reads a CSV-style result whose header names columns as r<type>_p<id> for properties and
 * r<type>_i<id> for indicators. It groups the rows by time_id into Result objects and strips those
 * prefixes back off. The two historyDataReqToHistoryDataExportTaskReq overloads go the other way,
 * building an export task whose dataset name, properties, indicators, stats, filter and order
 * carry the same r<type>_ prefixes. The HistoryDataReq overload first copies some fields into an
 * AnalyzeRequest so the AnalyzeRequest builders can be reused, and all members are static with the
 * fixed two-name property list as the only shared state.
 */
package com.misara.app.report.util;

import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.Stat;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.AnalyzeRequest;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Indicator;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Util to transfer entity to another entity.
 *
 */
public final class DTOToDTOUtil {
    /**
     * Start of every dataset name built by constructDatasetName, followed by the type, an
     * underscore and the period part.
     */
    public static final String DATASET_PREFIX = "tbl_data_res_";
    public static final String UNDERLINE = "_";
    /**
     * Period threshold: periods strictly between 0 and INTERVAL are written as they are with an
     * 's' suffix, and all others are divided by INTERVAL.
     */
    public static final int INTERVAL = 60;
    /**
     * The two column names placed at the front of every property list built by constructProperties
     * without group-bys; request properties equal to either name are neither prefixed nor
     * repeated.
     */
    private static final List<String> FIXED_PROPERTIES_OF_LJ;

    static {
        FIXED_PROPERTIES_OF_LJ = new ArrayList(2);
        FIXED_PROPERTIES_OF_LJ.add("res_ins_id");
        FIXED_PROPERTIES_OF_LJ.add("time_id");
    }

    private DTOToDTOUtil() {
    }

    /**
     * Transfer type of the data from HistoryDataCSVRsp to HistoryDataRsp.
     *
     * @param historyDataReq
     * @param historyDataCSVRsp
     * @return HistoryDataRsp
     */
    public static HistoryDataRsp transferCSVRecordToHistoryDataRsp(HistoryDataReq historyDataReq,
                                                                   HistoryDataCSVRsp historyDataCSVRsp) {
        HistoryDataRsp historyDataRsp = new HistoryDataRsp();
        historyDataRsp.setTotal(historyDataCSVRsp.getTotal());
        // header positions of the requested properties and indicators
        Map<String, Integer> propertyToPositionMap = new HashMap<>();
        Map<String, Integer> indicatorToPositionMap = new HashMap<>();
        // initialize resource properties
        List<String> propertyList = new ArrayList();
        // initialize resource indicators
        List<String> indicatorList = new ArrayList(historyDataReq.getIndicators().size());
        // Fills both lists with prefixed names so they can be matched directly against header
        // cells; res_ins_id is left out of propertyList because it is read separately into the
        // row's resource id.
        addList(propertyList, indicatorList, historyDataReq);
        // initialize the header of the historyDataCSVRsp
        List<String> headers = historyDataCSVRsp.getHeader();
        int headerListSize = headers.size();
        int timeId = -1;
        int resInsId = -1;
        // Single pass over the header that records where each wanted column sits; a requested name
        // missing from the header gets no entry and so is absent from every row, while a repeated
        // header name keeps its last position.
        for (int i = 0; i < headerListSize; i++) {
            if (propertyList.contains(headers.get(i))) {
                propertyToPositionMap.put(headers.get(i), i);
            }
            if (indicatorList.contains(headers.get(i))) {
                indicatorToPositionMap.put(headers.get(i), i);
            }
            if ("time_id".equals(headers.get(i))) {
                timeId = i;
            }
            if ("res_ins_id".equals(headers.get(i))) {
                resInsId = i;
            }
        }
        List<List<String>> datas = historyDataCSVRsp.getDatas();
        int dataSize = datas.size();
        List<Result> resultSet = new ArrayList<>(dataSize);
        // Group the rows by time
        Map<Long, Result> resultMap = new HashMap<>();

        for (int i = 0; i < dataSize; i++) {
            // Every data row must have a numeric time_id cell; if the header has no time_id
            // column, timeId stays -1 and get(-1) throws.
            long timeKey = Long.parseLong(datas.get(i).get(timeId));
            // Creates the Result bucket for this time the first time it is seen, so all rows
            // sharing a time_id end up in one Result.
            putResultMap(resultMap, timeKey);
            Result result = resultMap.get(timeKey);
            // initialize Row list
            Row row = new Row();
            // res_ins_id stays null if the header has no res_ins_id column
            setRow(row, resInsId, i, datas);
            Iterator<Map.Entry<String, Integer>> it = propertyToPositionMap.entrySet().iterator();
            Map.Entry<String, Integer> e;
            while (it.hasNext()) {
                e = it.next();
                // Stores each property under its bare id, e.g. with type 7 the header r7_p3
                // becomes key 3; replaceAll treats the prefix as a regular expression.
                row.getInventory().put(e.getKey()
                    .replaceAll("r" + historyDataReq.getType() + UNDERLINE + "p", ""), datas.get(i).get(e.getValue()));
            }
            // Adds the indicator values to the row's data map, also keyed by bare id.
            checkIndicatorToPositionMap(indicatorToPositionMap, datas, i, row, historyDataReq);
            result.addRow(row);
        }

        // Results come out in HashMap iteration order, not in row or time order.
        for (Map.Entry<Long, Result> entry : resultMap.entrySet()) {
            resultSet.add(entry.getValue());
        }
        historyDataRsp.setResultSet(resultSet);
        return historyDataRsp;
    }

    /**
     * Initialize both propertyList, indicatorList which contain the prefixed properties, indicators of the request
     *
     * @param propertyList
     * @param indicatorList
     * @param historyDataReq
     */
    private static void addList(List<String> propertyList, List<String> indicatorList, HistoryDataReq historyDataReq) {
        // Example: type 7 with properties [res_ins_id, 3] gives propertyList [r7_p3], and
        // indicators [12] give indicatorList [r7_i12].
        int propertiesSize = historyDataReq.getProperties().size();
        for (int i = 0; i < propertiesSize; i++) {
            if (!"res_ins_id".equals(historyDataReq.getProperties().get(i))) {
                propertyList.add("r" + historyDataReq.getType() + UNDERLINE + "p" + historyDataReq.getProperties().get(i));
            }
        }
        int indicatorsSize = historyDataReq.getIndicators().size();
        for (int i = 0; i < indicatorsSize; i++) {
            indicatorList.add("r" + historyDataReq.getType() + UNDERLINE + "i" + historyDataReq.getIndicators().get(i));
        }
    }

    /**
     * set resource id to row.
     *
     * @param row
     * @param resInsId
     * @param index
     * @param datas
     */
    private static void setRow(Row row, int resInsId, int index, List<List<String>> datas) {
        // -1 means the header had no res_ins_id column, so the resource id is left unset.
        if (resInsId != -1) {
            row.setResId(datas.get(index).get(resInsId));
        }
    }

    /**
     * put result in to resultMap
     *
     * @param resultMap
     * @param timeKey
     */
    private static void putResultMap(Map<Long, Result> resultMap, long timeKey) {
        // Creates a Result only when none exists for the key, so an existing bucket and the rows
        // already in it are kept.
        if (null == resultMap.get(timeKey)) {
            Result tmp = new Result();
            tmp.setTime(timeKey);
            resultMap.put(timeKey, tmp);
        }
    }

    /**
     * check indicator to position map
     *
     * @param indicatorToPositionMap
     * @param datas
     * @param index
     * @param row
     * @param historyDataReq
     */
    private static void checkIndicatorToPositionMap(Map<String, Integer> indicatorToPositionMap,
                                                    List<List<String>> datas, int index, Row row,
                                                    HistoryDataReq historyDataReq) {
        // Each indicator becomes a Double or null: null when the row is shorter than the header
        // position or the cell is null, the text "null" or empty; otherwise the cell is parsed,
        // and non-numeric text makes Double.parseDouble throw NumberFormatException.
        for (Map.Entry<String, Integer> entry : indicatorToPositionMap.entrySet()) {
            if (datas.get(index).size() <= entry.getValue()) {
                row.getData().put(entry.getKey().replaceAll("r" + historyDataReq.getType() + UNDERLINE + "i", ""), null);
            } else if (entry.getValue() > -1 && null != datas.get(index).get(entry.getValue()) && !"null".equals(datas.get(index).get(entry.getValue()))
                && !"".equals(datas.get(index).get(entry.getValue()))) {
                row.getData().put(entry.getKey().replaceAll("r" + historyDataReq.getType() + UNDERLINE + "i", ""),
                    Double.parseDouble(datas.get(index).get(entry.getValue())));
            } else {
                row.getData().put(entry.getKey().replaceAll("r" + historyDataReq.getType() + UNDERLINE + "i", ""), null);
            }
        }
    }

    /**
     * Convert an AnalyzeRequest instance to HistoryDataExportTaskReq instance.
     *
     * @param historyDataReq
     * @return HistoryDataExportTaskReq
     */
    public static HistoryDataExportTaskReq historyDataReqToHistoryDataExportTaskReq(AnalyzeRequest historyDataReq) {
        HistoryDataExportTaskReq req = new HistoryDataExportTaskReq();
        req.setType(constructDatasetName(historyDataReq));
        req.setStartTime(historyDataReq.getStartTime());
        req.setEndTime(historyDataReq.getEndTime());
        req.setProperties(constructProperties(historyDataReq));
        req.setIndicators(constructIndicators(historyDataReq));
        // The stat list is non-empty only when the request has both indicators and group-bys.
        req.setStat(constructStates(historyDataReq));
        req.setFilter(constructFilter(historyDataReq));
        req.setOrder(constructOrder(historyDataReq));
        // Runs last because it reads the properties already set on req; with group-bys the
        // group-by list is the very same list object as the properties.
        req.setGroupBy(constructGroupBy(historyDataReq, req));
        return req;
    }

    /**
     * Convert an HistoryDataReq instance to HistoryDataExportTaskReq instance.
     *
     * @param historyDataReq
     * @return HistoryDataExportTaskReq
     */
    public static HistoryDataExportTaskReq historyDataReqToHistoryDataExportTaskReq(HistoryDataReq historyDataReq) {
        // Only type, period, filter, order and properties are copied; group-bys and select objects
        // are never set here, and the indicators go through the HistoryDataReq overload because
        // they are plain ids rather than Indicator objects.
        AnalyzeRequest tempAnalyzeRequest = new AnalyzeRequest();
        tempAnalyzeRequest.setType(historyDataReq.getType());
        tempAnalyzeRequest.setPeriod(historyDataReq.getPeriod());
        tempAnalyzeRequest.setFilter(historyDataReq.getFilter());
        tempAnalyzeRequest.setOrder(historyDataReq.getOrder());
        tempAnalyzeRequest.setProperties(historyDataReq.getProperties());

        HistoryDataExportTaskReq req = new HistoryDataExportTaskReq();
        req.setType(constructDatasetName(tempAnalyzeRequest));
        req.setStartTime(historyDataReq.getStartTime());
        req.setEndTime(historyDataReq.getEndTime());
        req.setProperties(constructProperties(tempAnalyzeRequest));
        req.setIndicators(constructIndicators(historyDataReq));
        req.setFilter(constructFilter(tempAnalyzeRequest));
        // No stat list is set and group-by is forced to null, so this export task carries no
        // grouping.
        req.setGroupBy(null);
        req.setOrder(constructOrder(tempAnalyzeRequest));
        return req;
    }

    /**
     * Construct the data set name.
     *
     * @param historyDataReq
     * @return the data set name
     */
    private static String constructDatasetName(AnalyzeRequest historyDataReq) {
        // Examples with type 7: period 30 gives tbl_data_res_7_30s, period 300 gives
        // tbl_data_res_7_5, period 90 gives tbl_data_res_7_1 by integer division, and period 0
        // gives tbl_data_res_7_0 through the divide branch.
        StringBuilder dataSetName = new StringBuilder(DATASET_PREFIX + historyDataReq.getType() + UNDERLINE);
        if (historyDataReq.getPeriod() > 0 && historyDataReq.getPeriod() < INTERVAL) {
            dataSetName.append(historyDataReq.getPeriod());
            dataSetName.append('s');
        } else {
            dataSetName.append(historyDataReq.getPeriod() / INTERVAL);
        }
        return dataSetName.toString();
    }

    /**
     * Construct the properties.
     *
     * @param historyDataReq
     * @return the properties
     */
    private static List<String> constructProperties(AnalyzeRequest historyDataReq) {
        // Group-bys take priority: each is copied with every R turned into r and every P into p,
        // e.g. R7_P3 becomes r7_p3, and the fixed names are not added.
        if (null != historyDataReq.getGroupBys() && !historyDataReq.getGroupBys().isEmpty()) {
            int groupBySize = historyDataReq.getGroupBys().size();
            List<String> properties = new ArrayList<>(groupBySize);
            for (int i = 0; i < groupBySize; i++) {
                properties.add(historyDataReq.getGroupBys().get(i).replace("R", "r").replace("P", "p"));
            }
            return properties;
        }

        if (null == historyDataReq.getProperties() || historyDataReq.getProperties().isEmpty()) {
            // Returns null, not an empty list, when there are neither group-bys nor properties.
            return null;
        }

        List<String> reqProperties = historyDataReq.getProperties();
        int propertiesSize = reqProperties.size();
        List<String> properties = new ArrayList<>(propertiesSize + 2);
        // The fixed names go first, then every other property as r<type>_p<id>, e.g. type 7 and
        // [time_id, 3] give [res_ins_id, time_id, r7_p3].
        properties.addAll(FIXED_PROPERTIES_OF_LJ);
        String type = historyDataReq.getType();
        for (int i = 0; i < propertiesSize; i++) {
            if (!(FIXED_PROPERTIES_OF_LJ.contains(reqProperties.get(i)))) {
                String property = "r" + type + UNDERLINE + "p" + reqProperties.get(i);
                properties.add(property);
            }
        }
        return properties;
    }

    /**
     * Construct the indicators.
     *
     * @param historyDataReq
     * @return the indicators
     */
    private static List<String> constructIndicators(AnalyzeRequest historyDataReq) {
        if (null == historyDataReq.getIndicators() || historyDataReq.getIndicators().isEmpty()) {
            return null;
        }

        List<Indicator> reqIndicators = historyDataReq.getIndicators();
        int indicatorSize = reqIndicators.size();
        List<String> indicators = new ArrayList<>(indicatorSize);
        String type = historyDataReq.getType();
        // With group-bys the result is an empty list, not null; the grouped query gets its
        // indicators through constructStates instead.
        if (null == historyDataReq.getGroupBys() || historyDataReq.getGroupBys().isEmpty()) {
            for (int i = 0; i < indicatorSize; i++) {
                String indicator = "r" + type + UNDERLINE + "i" + reqIndicators.get(i).getIndicatorId();
                indicators.add(indicator);
            }
        }

        return indicators;
    }

    /**
     * Construct the indicators.
     *
     * @param historyDataReq
     * @return the indicators
     */
    private static List<String> constructIndicators(HistoryDataReq historyDataReq) {
        // Only a null list returns null, and an empty list yields an empty result; ids are
        // prefixed as in the AnalyzeRequest overload, e.g. type 7 and [12] give [r7_i12].
        if (null == historyDataReq.getIndicators()) {
            return null;
        }

        List<String> reqIndicators = historyDataReq.getIndicators();
        int indicatorSize = reqIndicators.size();
        List<String> indicators = new ArrayList<>(indicatorSize);
        for (int i = 0; i < indicatorSize; i++) {
            indicators.add("r" + historyDataReq.getType() + UNDERLINE + "i" + reqIndicators.get(i));
        }

        return indicators;
    }

    /**
     * Construct the stats.
     *
     * @param historyDataReq
     * @return the stats
     */
    private static List<Stat> constructStates(AnalyzeRequest historyDataReq) {
        // Returns an empty list, not null, when there is nothing to aggregate.
        if (CollectionUtils.isEmpty(historyDataReq.getIndicators()) || CollectionUtils.isEmpty(historyDataReq.getGroupBys())) {
            return new ArrayList(0);
        }
        List<Indicator> reqIndicators = historyDataReq.getIndicators();
        int indicatorSize = reqIndicators.size();
        List<Stat> stats = new ArrayList<>(indicatorSize);
        String type = historyDataReq.getType();
        StringBuffer formulaBuffer = new StringBuffer();
        for (int i = 0; i < indicatorSize; i++) {
            String name = "r" + type + UNDERLINE + "i" + reqIndicators.get(i).getIndicatorId();
            Stat stat = new Stat();
            stat.setName(name);
            String aggregationValString = aggregationValue2AggregationType(reqIndicators.get(i).getAggregationType());
            // The buffer is reused across indicators, so it is cleared before each formula is
            // built.
            formulaBuffer.delete(0, formulaBuffer.length());
            formulaBuffer.append(aggregationValString).append('(').append(name).append(')');
            // AVG formulas get an extra filter on the same column, e.g. aggregation code 1 on
            // r7_i12 gives AVG(r7_i12) filter(where r7_i12 > -1879048191), while SUM, MAX and MIN
            // formulas get none.
            if ("AVG".equals(aggregationValString)) {
                formulaBuffer.append(" filter").append('(').append("where ").append(name).append(" > -1879048191").append(')');
            }
            stat.setFormula(formulaBuffer.toString());
            stats.add(stat);
        }
        // A MAX(time_id) stat is appended after the indicator stats on every grouped call, so
        // grouped rows keep a time value.
        Stat stat = new Stat();
        stat.setName("time_id");
        stat.setFormula("MAX(time_id)");
        stats.add(stat);
        return stats;
    }

    /**
     * Construct the filter.
     *
     * @param historyDataReq
     * @return the filter
     */
    private static Filter constructFilter(AnalyzeRequest historyDataReq) {
        if (null == historyDataReq.getFilter()) {
            return null;
        }
        Filter tempFilter = new Filter();
        String type = historyDataReq.getType();
        Filter reqFilter = historyDataReq.getFilter();
        //Construct properties filter condition
        Condition propertiesCondition = reqFilter.getInvFilter();
        // Inventory expression names are prefixed with p here, while data expressions below use i.
        tempFilter.setInvFilter(constructCondition(propertiesCondition, type, "p"));
        //construct filter conditions of select objs
        if (null != historyDataReq.getSelectObjs() && !historyDataReq.getSelectObjs().isEmpty()) {
            // The converted inventory condition counts as empty when it is null or has no criteria
            // text.
            boolean preInvCondEmpty = null == tempFilter.getInvFilter() || (null == tempFilter.getInvFilter().getCriteria() || tempFilter.getInvFilter().getCriteria().isEmpty());
            // The select-object restriction is added unless the existing criteria already mention
            // res_ins_id_filter, in which case the condition is left as it is.
            if (preInvCondEmpty || (null != tempFilter.getInvFilter().getCriteria() && !tempFilter.getInvFilter().getCriteria().contains("res_ins_id_filter"))) {
                Condition newInvCondition = new Condition();
                // The new expression is ANDed in front of any existing criteria, e.g. criteria "a
                // or b" becomes "res_ins_id_in and (a or b)".
                String newCriteria = preInvCondEmpty ? "res_ins_id_in" : "res_ins_id_in and (" + tempFilter.getInvFilter().getCriteria() + ")";
                newInvCondition.setCriteria(newCriteria);
                List<Expression> newExpressions = new ArrayList<>();
                Expression resIdExpression = new Expression();
                resIdExpression.setId("res_ins_id_in");
                resIdExpression.setOperator("in");
                String selectObjsText = historyDataReq.getSelectObjs().toString();
                // Turns the list's toString form into a quoted list: [x, y] loses its brackets,
                // each single quote is doubled, and each ", " separator becomes "','", giving
                // ('x','y').
                String value = "('" + selectObjsText.substring(1, selectObjsText.length() - 1)
                    .replace("'", "''").replaceAll(", ", "','") + "')";
                resIdExpression.setValue(value);
                newExpressions.add(resIdExpression);
                if (!preInvCondEmpty) {
                    // The earlier expressions are kept after the new one so the ids named in the
                    // old criteria still resolve.
                    newExpressions.addAll(tempFilter.getInvFilter().getCondList());
                }
                newInvCondition.setCondList(newExpressions);
                tempFilter.setInvFilter(newInvCondition);
            }
        }

        tempFilter.setOperator(reqFilter.getOperator());

        //Construct indicators filter condition
        Condition indicatorsCondition = reqFilter.getDataFilter();
        tempFilter.setDataFilter(constructCondition(indicatorsCondition, type, "i"));
        return tempFilter;
    }

    /**
     * Construct the condition.
     *
     * @param condition
     * @param type
     * @param typeStr 条件类型
     * @return the condition
     */
    private static Condition constructCondition(Condition condition, String type, String typeStr) {
        // Returns null when there is no condition, no criteria text or no expressions, so an empty
        // condition never reaches the export task.
        if (null == condition || StringUtils.isEmpty(condition.getCriteria()) || CollectionUtils.isEmpty(condition.getCondList())) {
            return null;
        }
        Condition newCond = new Condition();
        newCond.setCriteria(condition.getCriteria());
        List<Expression> expressions = condition.getCondList();
        if (CollectionUtils.isNotEmpty(expressions)) {
            for (Expression expression : expressions) {
                Expression tmp = new Expression();
                tmp.setId(expression.getId());
                // Numeric names get the prefix, e.g. type 7, typeStr i and name 12 give r7_i12;
                // other names such as res_ins_id pass through unchanged, and isCreatable also
                // accepts forms like 1.5 or 0x1F, which are prefixed the same way.
                if (NumberUtils.isCreatable(expression.getName())) {
                    tmp.setName("r" + type + UNDERLINE + typeStr + expression.getName());
                } else {
                    tmp.setName(expression.getName());
                }
                tmp.setOperator(expression.getOperator());
                tmp.setValue(expression.getValue());
                newCond.addCondition(tmp);
            }
        }
        return newCond;
    }

    /**
     * Construct the group by.
     *
     * @param historyDataReq
     * @param historyDataExportTaskReq
     * @return the group by
     */
    private static List<String> constructGroupBy(AnalyzeRequest historyDataReq, HistoryDataExportTaskReq historyDataExportTaskReq) {
        if (null == historyDataReq.getGroupBys() || historyDataReq.getGroupBys().isEmpty()) {
            return null;
        }
        // With group-bys present, constructProperties has already filled properties from them, so
        // the group-by list returned is that same list.
        if (null == historyDataExportTaskReq.getProperties() || historyDataExportTaskReq.getProperties().isEmpty()) {
            return null;
        }
        return historyDataExportTaskReq.getProperties();
    }

    /**
     * Construct the order.
     *
     * @param historyDataReq
     * @return the order
     */
    private static Order constructOrder(AnalyzeRequest historyDataReq) {
        // No order is built unless an order type is given; the order's column must then be
        // present, since its type and name are read without a null check.
        if (null == historyDataReq.getOrder() || null == historyDataReq.getOrder().getType() || historyDataReq.getOrder().getType().isEmpty()) {
            return null;
        }
        Order order = new Order();
        order.setType(historyDataReq.getOrder().getType());
        Column column = new Column();
        column.setType(historyDataReq.getOrder().getColumn().getType());
        // A column of type data gets the i prefix and any other type gets p, e.g. type 7 with a
        // data column named 12 gives r7_i12.
        String prefix = "data".equals(historyDataReq.getOrder().getColumn().getType()) ? "i" : "p";
        column.setName("r" + historyDataReq.getType() + UNDERLINE + prefix + historyDataReq.getOrder().getColumn().getName());
        order.setColumn(column);
        return order;
    }

    /**
     * Convert aggregationValue to a specific aggregation type.
     *
     * @param aggregationValue
     * @return aggregation type
     */
    public static String aggregationValue2AggregationType(String aggregationValue) {
        // Codes 1 and 21 map to AVG, 2 and 22 to SUM, 3 and 23 to MAX, 4 and 24 to MIN; any other
        // code falls back to AVG, and a null code throws NullPointerException from the switch.
        switch (aggregationValue) {
            case "1":
            case "21":
                return "AVG";
            case "2":
            case "22":
                return "SUM";
            case "23":
            case "3":
                return "MAX";
            case "4":
            case "24":
                return "MIN";
            default:
                return "AVG";
        }
    }

}

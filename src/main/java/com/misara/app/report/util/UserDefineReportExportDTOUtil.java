/*
 * Turns a HistoryUserDefineDataReq into a HistoryDataExportTaskReq by renaming request fields into
 * dataset column names. The dataset name is tbl_data_res_{type}_{period part}, and numeric
 * indicator or property ids become r{type}_i{id} or r{type}_p{id} in the stats, filter expressions
 * and sort column alike. Properties and group-by are fixed to res_ins_id. Each indicator becomes
 * an aggregate stat whose function comes from aggregationValue2AggregationType.
 */
package com.misara.app.report.util;

import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.model.historydata.Stat;
import com.misara.cbb.data.history.HistoryUserDefineDataReq;
import com.misara.cbb.data.history.Indicator;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class UserDefineReportExportDTOUtil {

    public static final String DATASET_PREFIX = "tbl_data_res_";
    public static final String UNDERLINE = "_";
    public static final int INTERVAL = 60;

    /**
     * This shared mutable list holds only res_ins_id. constructProperties returns this same
     * object, and the entry method also uses it as group-by, so a caller that modifies either
     * changes every later export request.
     */
    private static final List<String> FIXED_PROPERTIES_OF_LJ = new ArrayList<String>(2);

    static {
        FIXED_PROPERTIES_OF_LJ.add("res_ins_id");
    }

    public static HistoryDataExportTaskReq historyDataReqToHistoryDataExportTaskReq(HistoryUserDefineDataReq request) {
        HistoryDataExportTaskReq historyDataExportTaskReq = new HistoryDataExportTaskReq();
        historyDataExportTaskReq.setType(constructDatasetName(request));// 数据集名称
        historyDataExportTaskReq.setStartTime(request.getStartTime());
        historyDataExportTaskReq.setEndTime(request.getEndTime());
        // 属性固定为res_ins_id
        historyDataExportTaskReq.setProperties(constructProperties(request));
        // 查询指标
        historyDataExportTaskReq.setStat(constructStates(request));
        historyDataExportTaskReq.setFilter(constructFilter(request));
        // Grouping uses exactly the property list set just above, so the stats must aggregate
        // every other column.
        historyDataExportTaskReq.setGroupBy(historyDataExportTaskReq.getProperties());
        historyDataExportTaskReq.setOrder(constructOrder(request));

        return historyDataExportTaskReq;
    }

    private static Order constructOrder(HistoryUserDefineDataReq request) {
        // An absent order, or one with a null or empty type, yields no order.
        if (null == request.getOrder() || null == request.getOrder().getType()
            || request.getOrder().getType().isEmpty()) {
            return null;
        }
        Order order = new Order();
        order.setType(request.getOrder().getType());// 排序的类型升序或者降序
        Column column = new Column();
        column.setType(request.getOrder().getColumn().getType());// 排序的列的类型（指标或者属性）
        // Column type "data" maps to an indicator column and any other type to a property column:
        // type "1001" with data column "5" gives "r1001_i5", and a property column "name" gives
        // "r1001_pname".
        String prefix = "data".equals(request.getOrder().getColumn().getType()) ? "i" : "p";
        column.setName("r" + request.getType() + UNDERLINE + prefix + request.getOrder().getColumn().getName());
        order.setColumn(column);
        return order;
    }

    /**
     * 展示的属性仅为res_ins_id
     */
    private static List<String> constructProperties(HistoryUserDefineDataReq request) {
        return FIXED_PROPERTIES_OF_LJ;
    }

    private static List<Stat> constructStates(HistoryUserDefineDataReq request) {
        // With no indicators, the method returns null before adding the time_id and last-value
        // stats.
        if (null == request.getIndicators() || request.getIndicators().isEmpty()) {
            return null;
        }
        // 所有的指标
        List<Indicator> requestIndicators = request.getIndicators();
        int size = requestIndicators.size();
        List<Stat> stats = new ArrayList<Stat>(size);
        String resType = request.getType();
        String name;
        for (int i = 0; i < size; i++) {
            // For type "1001" and indicator "7" with aggregation "3", the stat is named "r1001_i7"
            // with formula "MAX(r1001_i7)".
            name = "r" + resType + UNDERLINE + "i" + requestIndicators.get(i).getIndicatorId();
            Stat stat = new Stat();
            stat.setName(name);// 指标原始名称
            String formula = aggregationValue2AggregationType(requestIndicators.get(i).getAggregationType()) + "(" +
                name + ")";
            stat.setFormula(formula);// 聚合的函数，包含max,min,avg,sum
            stats.add(stat);
        }
        // 添加TIME_ID字段
        Stat timeStat = new Stat();
        // time_id is appended after the indicator stats, so each group carries its largest
        // time_id.
        timeStat.setName("time_id");
        timeStat.setFormula("MAX(time_id)");
        stats.add(timeStat);

        // 添加属性值
        List<String> requestProperties = request.getLastColumns();// 返回前端最后一列显示的属性
        size = requestProperties.size();
        for (int i = 0; i < size; i++) {
            // 剔除固定属性
            if (!FIXED_PROPERTIES_OF_LJ.contains(requestProperties.get(i))) {
                String property = "r" + resType + UNDERLINE + "p" + requestProperties.get(i);
                Stat stat = new Stat();
                stat.setName(property);
                stat.setFormula("last_value(" + property + ")");
                stats.add(stat);
            }
        }
        return stats;
    }

    private static Filter constructFilter(HistoryUserDefineDataReq request) {
        // Without a request filter there is no filter; otherwise the combining operator is copied,
        // and each part is rebuilt, property names with prefix "p" and indicator names with "i".
        if (null == request.getFilter()) {
            return null;
        }
        Filter filter = new Filter();
        String resType = request.getType();
        Filter reqFilter = request.getFilter();
        // 属性过滤器
        Condition propertyCond = reqFilter.getInvFilter();
        filter.setInvFilter(constructCondition(propertyCond, resType, "p"));
        filter.setOperator(reqFilter.getOperator());
        // 指标过滤器
        Condition indicatorCond = reqFilter.getDataFilter();
        filter.setDataFilter(constructCondition(indicatorCond, resType, "i"));
        return filter;
    }

    private static Condition constructCondition(Condition condition, String resType, String typePrefix) {
        if (null == condition) {
            return null;
        }
        Condition newCond = new Condition();
        newCond.setCriteria(condition.getCriteria());
        List<Expression> expressions = condition.getCondList();
        if (null != expressions && !expressions.isEmpty()) {
            int size = expressions.size();
            for (int i = 0; i < size; i++) {
                Expression tmp = new Expression();
                Expression ori = expressions.get(i);
                tmp.setId(ori.getId());
                // Only all-digit names get the prefix: with type "1001" and prefix "i", "12"
                // becomes "r1001_i12", while "res_ins_id" stays unchanged. A null or empty list
                // still yields a Condition that carries the criteria.
                if (StringUtils.isNumeric(ori.getName())) {// 指标字段需要加rXXX_前缀
                    tmp.setName("r" + resType + UNDERLINE + typePrefix + ori.getName());
                } else {
                    tmp.setName(ori.getName());
                }
                tmp.setOperator(ori.getOperator());
                tmp.setValue(ori.getValue());
                newCond.addCondition(tmp);
            }
        }
        return newCond;
    }

    /**
     * 构造数据集名称：tbl_data_res_{type}_{周期}
     */
    private static String constructDatasetName(HistoryUserDefineDataReq request) {

        StringBuilder dataSetName = new StringBuilder(DATASET_PREFIX + request.getType() + UNDERLINE);
        // Periods from 1 to 59 keep their value with an "s" suffix, and any other period is
        // divided by 60 with truncation: type "1001" with period 30 gives "tbl_data_res_1001_30s",
        // 300 gives "tbl_data_res_1001_5", 90 gives "tbl_data_res_1001_1" and 0 gives
        // "tbl_data_res_1001_0".
        if (request.getPeriod() > 0 && request.getPeriod() < INTERVAL) {
            dataSetName.append(request.getPeriod());
            dataSetName.append('s');
        } else {
            dataSetName.append(request.getPeriod() / INTERVAL);
        }
        return dataSetName.toString();
    }

    // 聚合数值转功能需要的4种类型（最大，最小，均值，求和）
    public static String aggregationValue2AggregationType(String value) {
        String type;
        // Each function has two accepted codes; any unlisted code falls back to AVG, and a null
        // value makes the switch throw NullPointerException.
        switch (value) {
            case "3":
            case "23":
                type = "MAX";
                break;
            case "4":
            case "24":
                type = "MIN";
                break;
            case "1":
            case "21":
                type = "AVG";
                break;
            case "2":
            case "22":
                type = "SUM";
                break;
            default:
                type = "AVG";
                break;
        }
        return type;

    }

    private UserDefineReportExportDTOUtil() {
    }
}

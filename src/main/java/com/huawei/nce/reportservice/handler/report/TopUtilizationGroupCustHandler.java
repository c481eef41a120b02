/*
 * Builds one query that returns, for each city, the ten rows with the highest r2030_i10026 from
 * the 2030 resource table, all combined with union all under an outer select that rescales several
 * value columns. createQueryTql fills the city and base templates through replacePara, runs the
 * city lookup at once, then adds one ordered and limited subquery per city. A city name in the
 * QueryBO limits the output to that city's subquery. If it matches no returned city, the query
 * falls back to a filter on that name alone.
 */
package com.huawei.nce.reportservice.handler.report;

import com.huawei.nce.reportservice.annotation.Report;
import com.huawei.nce.reportservice.handler.AbstractHandler;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.plugins.util.CommonUtil;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 集团客户接入链路TopN利用率
 */
@Component
@Report("TopUtilizationGroupCustomer")
public class TopUtilizationGroupCustHandler extends AbstractHandler implements Serializable {
    private static final long serialVersionUID = -5735229636958433904L;
    /**
     * Export column order: the province key, the city key, then the values, as the serializers
     * read them.
     */
    private static final List<String> COLUMN_ID_INDEX = new ArrayList<String>() {
        private static final long serialVersionUID = 9202061542159290263L;

        {
            this.add("r2030_p1213");
            this.add("r2030_p1101");
            this.add("r2030_p1002");
            this.add("r2030_p1015");
            this.add("r2030_p1016");
            this.add("r2030_i10024");
            this.add("r2030_i10025");
            this.add("r2030_i10028");
            this.add("r2030_i10026");
        }
    };

    /**
     * City lookup using the same row filters as BASE_QUERY plus a non-empty city; it aliases the
     * column as city, which createQueryTql reads back by that key.
     */
    private static final String CITY_QUERY =
            "SELECT distinct r2030_p1101 as city from {0} where r2030_p1005 = 1 "
                    + " AND (r2030_p1023 LIKE '%集%' OR r2030_p1023 LIKE '%Group%')"
                    + " AND r2030_p1023 NOT LIKE '%管理%' "
                    + "AND r2030_p1037 != 1 "
                    + "AND (r2030_p1018 LIKE '%工作%' OR r2030_p1018 LIKE 'work') "
                    + "AND r2030_p1104 LIKE '%ptn%' "
                    + "AND res_ins_id != '' "
                    + "AND r2030_i10026 is NOT null "
                    + "AND r2030_p1101 != '' "
                    + "AND __time >= {1}  "
                    + "AND __time <= {2} {enhanceCondition} ";


    /**
     * Outer select that divides r2030_p1015 and r2030_p1016 by 1000 and r2030_i10024 and
     * r2030_i10025 by 1000000; it ends with an open parenthesis that createQueryTql closes at the
     * very end.
     */
    private static final String SELECT =
            "SELECT r2030_p1101,"
                    + "r2030_p1213,"
                    + "r2030_p1002,"
                    + "r2030_p1015/1000 as r2030_p1015,"
                    + "r2030_p1016/1000 as r2030_p1016,"
                    + "r2030_i10024/1000000 as r2030_i10024,"
                    + "r2030_i10025/1000/1000 as r2030_i10025,"
                    + "r2030_i10028,"
                    + "r2030_i10026 FROM (";
    /**
     * Opens one parenthesised subquery per city; a city condition and ORDER must follow it to
     * close the parenthesis.
     */
    private static final String BASE_QUERY =
            "( SELECT distinct r2030_p1101,"
                    + "r2030_p1213,"
                    + "r2030_p1002,"
                    + "r2030_p1015 as r2030_p1015,"
                    + "r2030_p1016 as r2030_p1016,"
                    + "r2030_i10024 as r2030_i10024,"
                    + "r2030_i10025 as r2030_i10025,"
                    + "r2030_i10028,"
                    + "r2030_i10026  "
                    + "FROM {0} "
                    + " WHERE r2030_p1005 = 1 "
                    + " AND (r2030_p1023 LIKE '%集%' OR r2030_p1023 LIKE '%Group%') "
                    + " AND r2030_p1023 NOT LIKE '%管理%' "
                    + " AND r2030_p1037 != 1 "
                    + " AND (r2030_p1018 LIKE '%工作%' OR r2030_p1018 LIKE 'work') "
                    + " AND r2030_p1104 LIKE '%ptn%' "
                    + " AND res_ins_id != '' "
                    + " AND r2030_i10026 is NOT null "
                    + " AND __time >= {1} AND __time <= {2} {enhanceCondition} ";
    private static final String CITY_CONDITION = " AND r2030_p1101 = '{0}' ";
    private static final String NULL_CITY = "AND r2030_p1101 IS NULL ";
    /**
     * Each subquery keeps its own top ten, so rows are ranked within a city, not across cities.
     */
    private static final String ORDER =
            "order by r2030_i10026 desc limit 10 )";
    private static final String UNION_ALL = " union all ";

    @Override
    public String createQueryTql(QueryBO queryParam) {
        String cityQueryTql = CITY_QUERY;

        // The table name replaces {0} in both templates; replacePara also fills the time window
        // and the extra condition.
        String tableName = CommonUtil.getTableName(queryParam, " tbl_data_res_2030_{0} ");
        cityQueryTql = replacePara(cityQueryTql, tableName, queryParam);

        String baseQuery = BASE_QUERY;
        baseQuery = replacePara(baseQuery, tableName, queryParam);

        StringBuilder sb = new StringBuilder();

        // The city query runs now, while the report query is being built, so building the query
        // text already costs one round trip.
        List<Map<String, Object>> cityList = QueryEngineerProxy.query(cityQueryTql);
        // With no cities, a single unfiltered top-ten subquery is returned, wrapped in the same
        // outer select.
        if (CollectionUtils.isEmpty(cityList)) {
            return sb.append(SELECT)
                    .append(baseQuery)
                    .append(ORDER) + " )";
        }
        int index = 1;
        int length = cityList.size();
        String cityName = queryParam.getCityName();
        sb.append(SELECT);
        // For cities A, B and C with no city name set, the result is SELECT ... FROM ( (A top ten)
        // union all (B top ten) union all (C top ten) ).
        for (Map<String, Object> cityMap : cityList) {
            String city = "";
            String cityCondition = CITY_CONDITION;
            Object cityObj = cityMap.get("city");
            if (cityObj != null) {
                city = String.valueOf(cityObj);
            }
            // When a city name is given, every other city is skipped and index is not advanced, so
            // no union all is written.
            if ((!StringUtils.isEmpty(cityName)) && (!city.equals(cityName))) {
                continue;
            }
            // Doubling single quotes keeps a city such as O'Brien inside one literal.
            cityCondition = cityCondition.replace("{0}", city.replace("'", "''"));
            // A null city value from the lookup is read as an empty string and gets the IS NULL
            // filter instead of an equality test.
            if (city.equals("")) {
                sb.append(baseQuery).append(NULL_CITY);
            } else {
                sb.append(baseQuery).append(cityCondition);
            }
            sb.append(ORDER);
            // The separator goes only between subqueries and only when no city name is set, so the
            // last subquery is never followed by union all.
            if (index < length && StringUtils.isEmpty(cityName)) {
                sb.append(UNION_ALL);
            }
            index++;
        }
        // Nothing was appended after SELECT only when a city name was set and matched no returned
        // city; a query filtered on that name is then added so the text stays complete.
        if (sb.length() == SELECT.length()) {
            String condition = CITY_CONDITION.replace("{0}", StringUtils.defaultString(cityName).replace("'", "''"));
            sb.append(baseQuery).append(condition).append(ORDER);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * The {enhanceCondition} placeholder is removed when AbstractHandler returns no extra
     * condition, and otherwise becomes " and " followed by it.
     */
    private String replacePara(String tql, String tableName, QueryBO queryParam) {
        String replaceTql = tql.replaceAll("\\{0}", tableName)
                .replaceAll("\\{1}", String.valueOf(queryParam.getStartTime()))
                .replaceAll("\\{2}", String.valueOf(queryParam.getEndTime()));
        String enhanceCondition = enhanceCondition(queryParam);
        if (!StringUtils.isEmpty(enhanceCondition)) {
            enhanceCondition = " and " + enhanceCondition;
        }
        replaceTql = replaceTql.replaceAll("\\{enhanceCondition}", enhanceCondition);
        return replaceTql;
    }

    @Override
    public List<String> getTQLAlias() {
        return COLUMN_ID_INDEX;
    }

}

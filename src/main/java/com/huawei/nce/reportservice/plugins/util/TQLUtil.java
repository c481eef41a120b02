/*
 * Builds query strings by filling placeholders in a template. {fields} takes the comma-joined
 * field list, {period} the period in minutes, and {startTime} and {endTime} the raw values from
 * the query. {condition} takes one " and (key value) " clause for each extra condition. Query and
 * export callers supply fields, while generateCountTQL skips the field step.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.huawei.nce.reportservice.model.QueryBO;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 生成tql工具类
 */
public final class TQLUtil {
    /**
     * 秒到分的单位转换
     */
    public static final int UNIT = 60;

    private TQLUtil() {
    }

    /**
     * 根据查询语句和查询参数生成tql语句
     *
     * @param sql        字段查询表达式
     * @param queryParam 查询条件
     * @param fields     查询字段
     * @return 生成的tql语句
     */
    public static String generateQueryTQL(final String sql, final QueryBO queryParam,
                                          final List<String> fields) {
        StringBuilder tql = generateExportTQL(sql, queryParam, fields);
        return tql.toString();
    }

    /**
     * 根据查询语句和查询参数生成tql语句
     *
     * @param sql        字段查询表达式
     * @param queryParam 查询条件
     * @param fields     查询字段
     * @return 生成的tql语句
     */
    public static StringBuilder generateExportTQL(final String sql, final QueryBO queryParam,
                                                  final List<String> fields) {

        // ["a","b"] joins to "a,b", and replace substitutes every {fields} occurrence literally.
        String field = StringUtils.join(fields, ",");
        String sqlTbl = sql.replace("{fields}", field);
        return generateTQL(queryParam, sqlTbl);
    }

    /**
     * 根据查询条件生成TQL
     *
     * @param queryParam 查询参数
     * @param sqlTbl     查询语句
     * @return 返回TQL
     */
    private static StringBuilder generateTQL(final QueryBO queryParam, final String sqlTbl) {
        long period = queryParam.getPeriod();

        // replaceAll treats its first argument as a regex, so the braces are escaped. Integer
        // division turns 300 seconds into 5 and 90 into 1.
        String sqlTmp = sqlTbl.replaceAll("\\{period}", String.valueOf(period / UNIT));

        sqlTmp = sqlTmp.replaceAll("\\{startTime}", String.valueOf(queryParam.getStartTime()))
                .replaceAll("\\{endTime}", String.valueOf(queryParam.getEndTime()));

        Map<String, Object> extraCondition = queryParam.getExtraCondition();
        StringBuilder condition = new StringBuilder();
        // Each clause is the key, a space, then the value's toString, so the value must carry the
        // operator; key "city" with value "= 'X'" gives " and (city = 'X') ". No entries give an
        // empty string.
        for (Map.Entry<String, Object> entry : extraCondition.entrySet()) {
            condition.append(" and (").append(entry.getKey()).append(" ").append(entry.getValue()).append(") ");
        }
        String tql = sqlTmp.replace("{condition}", condition.toString());
        return new StringBuilder(tql);
    }

    /**
     * 根据给定的查询条件和表名生成带参数的count语句
     *
     * @param sql     查询语句
     * @param queryBO 查询参数
     * @return count 语句
     */
    public static String generateCountTQL(String sql, QueryBO queryBO) {
        // Field substitution is skipped, so any {fields} placeholder in a count template stays as
        // written.
        return generateTQL(queryBO, sql).toString();
    }
}

/*
 * Picks the report period from the query's period in seconds and puts its name into a table-name
 * pattern, so getTableName relies on getPeriod.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.huawei.nce.reportservice.model.QueryBO;
import com.misara.app.report.datasource.Period;

import java.text.MessageFormat;

/**
 * 通用方法类
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    /**
     * 根据粒度获取表名
     *
     * @param queryParam   queryBo
     * @param orignalName  表名
     * @return 填入粒度名后的表名
     */
    public static String getTableName(QueryBO queryParam, String orignalName) {
        Period periodObj = getPeriod(queryParam);
        // The period name fills placeholder {0} in the MessageFormat pattern, and single quotes in
        // orignalName act as escapes.
        return MessageFormat.format(orignalName, periodObj.getPeriodName());
    }

    /**
     * 根据查询参数中的粒度（秒）获取对应的粒度，正值先换算为分钟
     *
     * @param queryParam queryBo
     * @return 粒度
     */
    public static Period getPeriod(QueryBO queryParam) {
        long periodNum = queryParam.getPeriod();
        // Positive seconds become whole minutes, e.g. 900 gives 15 and 90 gives 1. Zero or
        // negative values stay as they are.
        if (periodNum > 0L) {
            periodNum = periodNum / 60L;
        }
        // The lookup key is the decimal string, e.g. "15".
        return Period.getPeriodByPeriodName(periodNum + "");
    }
}

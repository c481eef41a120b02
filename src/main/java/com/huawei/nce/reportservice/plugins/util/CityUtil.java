/*
 * Builds the list of city values for a report query. A city name already set in the query
 * parameters is returned alone, and no query runs. Otherwise the given query text is run through
 * QueryEngineerProxy, and the named column is read from each returned row.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 城市工具类
 */
public final class CityUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CityUtil.class);

    private CityUtil() {
    }

    /**
     * 获取全省的area2Id列表；若查询参数中已指定城市名，则只返回该城市
     *
     * @param tql tql
     * @param area2Id 查询结果中城市所在的列名
     * @param queryParam 查询参数
     * @return 全省的area2Id列表
     */
    public static List<String> getAllCity(String tql, String area2Id, QueryBO queryParam) {
        List<String> cityList = new ArrayList<>();

        String cityName = queryParam.getCityName();
        // A non-empty city name returns a one-element list at once, so tql and area2Id are
        // ignored.
        if (StringUtils.isNotEmpty(cityName)) {
            cityList.add(cityName);
            return cityList;
        }

        // A null or empty tql skips the query and yields an empty list, never null.
        if (StringUtils.isNotEmpty(tql)) {
            List<Map<String, Object>> listMap = QueryEngineerProxy.query(tql);
            for (Map<String, Object> dataMap : listMap) {
                Object city = dataMap.get(area2Id);
                // Rows that lack the column, or hold null in it, are logged and skipped, so the
                // list can be shorter than the result; duplicate values are kept.
                if (city == null) {
                    LOGGER.warn("The incoming stock is not in the query result!");
                    continue;
                }
                cityList.add(city.toString());
            }
        }
        return cityList;
    }
}

package com.misara.app.report.datasource;

/**
 * 定义 datasource的常量
 */
public class DataSourceConst {
    // 值对应的Key值
    public static final String VALUE_KEY = "value";

    // 状态对应的Key值
    public static final String STATUS_KEY = "status";

    // 数据的key值
    public static final String DATA_KEY = "data";

    // 超过阈值的状态
    public static final String STATUS_CRITICAL = "Critical";

}

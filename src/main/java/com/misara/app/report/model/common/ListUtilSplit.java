package com.misara.app.report.model.common;

import java.util.List;

import org.apache.commons.collections4.ListUtils;

public class ListUtilSplit {
    private static ListUtilSplit instance = new ListUtilSplit();

    public static ListUtilSplit getInstance() {
        return instance;
    }

    /**
     * 将list按照指定的个数数据划分如List
     * 
     * @param datList 指定的list
     * @param page 划分的个数
     * @param <T> 泛型
     * @return 分割后的list
     */
    public <T> List<List<T>> splitList(List<T> datList, int page) {
        // Splits into consecutive chunks of page items, the last may be shorter: 10 items with
        // page 3 give 3, 3, 3, 1.
        return ListUtils.partition(datList, page);
    }
}

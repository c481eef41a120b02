package com.huawei.nce.reportservice.model;

import lombok.Data;

/**
 * Description: Query result business object: the rows, the total count of the query and the
 * start time actually queried.
 *
 * @param <T> type of the rows
 */
@Data
public class ResultBO<T> {
    /**
     * Stays null when no query ran, for example on invalid input.
     */
    private T t;

    private int total;

    private long queryDataTime;
}

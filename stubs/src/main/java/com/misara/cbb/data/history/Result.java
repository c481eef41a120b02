/*
 * Stand-in for one time point of a history data result: the time (ms) and its rows. The row list
 * stays null until a row is added.
 */
package com.misara.cbb.data.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {
    private long time;

    private List<Row> rows;

    public void addRow(Row row) {
        if (rows == null) {
            rows = new ArrayList<>();
        }
        rows.add(row);
    }
}

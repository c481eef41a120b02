/*
 * Stand-in for the resource-group answer: whether it succeeded, the total count and the rows.
 */
package com.misara.cbb.dataquery.history.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.misara.cbb.dataquery.history.resp.Row;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupResponse {
    private boolean success;

    private int total;

    private List<Row> rows;

    public void addRows(Row row) {
        if (rows == null) {
            rows = new ArrayList<>();
        }
        rows.add(row);
    }
}

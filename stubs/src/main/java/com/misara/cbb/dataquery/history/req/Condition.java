/*
 * Stand-in for the query engine's filter condition: a list of expressions and a criteria string
 * that combines their ids with and/or and parentheses, e.g. "(c1 or c2) and c3".
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Condition {
    private List<Expression> condList;

    private String criteria;

    public void addCondition(Expression expression) {
        if (condList == null) {
            condList = new ArrayList<>();
        }
        condList.add(expression);
    }

    public void addCondition(List<Expression> expressions) {
        if (condList == null) {
            condList = new ArrayList<>();
        }
        if (expressions != null) {
            condList.addAll(expressions);
        }
    }

    /**
     * ANDs the given criteria onto the present one; with none present it becomes the criteria.
     */
    public void addCriteria(String more) {
        if (more == null || more.trim().isEmpty()) {
            return;
        }
        if (criteria == null || criteria.trim().isEmpty()) {
            criteria = more;
        } else {
            criteria = criteria + " and " + more;
        }
    }
}

/*
 * Stand-in for the query engine's filter: conditions on properties (invFilter), on indicator
 * values (dataFilter) and extra ones (extFilter), joined by operator.
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Filter {
    private String operator;

    private Condition invFilter;

    private Condition dataFilter;

    private Condition extFilter;

    /**
     * Sets the property condition, or merges the given one into it (expressions appended,
     * criteria ANDed).
     */
    public void addInvFilter(Condition condition) {
        if (invFilter == null) {
            invFilter = condition;
        } else if (condition != null) {
            invFilter.addCondition(condition.getCondList());
            invFilter.addCriteria(condition.getCriteria());
        }
    }
}

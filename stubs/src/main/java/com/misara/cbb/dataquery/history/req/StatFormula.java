/*
 * Stand-in for the query engine's statistic: a result column name and its formula, e.g.
 * "max(time_id)".
 */
package com.misara.cbb.dataquery.history.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatFormula {
    private String name;

    private String formula;
}

/*
 * Stand-in for the report framework's QueryConditionDto: the query of one report, as the
 * templates' query_condition carries it (iCondition, pCondition, oCondition, gCondition,
 * pieCondition, res_obj_id, orders, date_from, date_to, resTypeId, ...) plus what the service
 * adds at run time (paging, extra parameters, session and user).
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryConditionDto {
    @JsonProperty("iCondition")
    @JsonAlias("icondition")
    private List<XCondition> icondition = new ArrayList<>();

    /**
     * Never null unless set so: callers iterate it unguarded.
     */
    @JsonProperty("pCondition")
    @JsonAlias("pcondition")
    private List<XCondition> pcondition = new ArrayList<>();

    @JsonProperty("oCondition")
    @JsonAlias("ocondition")
    private List<OCondition> ocondition;

    @JsonProperty("gCondition")
    @JsonAlias("gcondition")
    private List<GCondition> gcondition;

    /**
     * Time conditions, e.g. {"GroupBy": "day"}.
     */
    @JsonProperty("tCondition")
    @JsonAlias("tcondition")
    private Map<String, Object> tcondition;

    private PieQueryCondition pieCondition;

    @JsonProperty("res_obj_id")
    @JsonAlias("objList")
    private List<String> objList;

    private List<SortOrders> orders;

    /**
     * Period flag, e.g. "m", "h", "d".
     */
    private String period;

    @JsonProperty("date_from")
    @JsonAlias("dateFrom")
    private long dateFrom;

    @JsonProperty("date_to")
    @JsonAlias("dateTo")
    private long dateTo;

    private String resTypeId;

    private int recordNum;

    private int topN;

    private String modelType;

    private String solution;

    /**
     * "USERDEFINE" for user-defined reports.
     */
    private String queryType;

    private String groups;

    /**
     * Paging: startRow and length.
     */
    private Map<String, Object> pageDesc;

    private Map<String, Object> extParam;

    private boolean adaptive;

    private String templateId;

    private String session;

    private String userId;
}

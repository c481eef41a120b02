/*
 * Stand-in for the report framework's SortOrders: one sort key of a report query, an indicator
 * (i_id), property (p_id) or user-defined column (o_id), and the direction ("A" ascending,
 * anything else descending). The JSON keys follow the templates' namemap keys.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class SortOrders {
    @JsonProperty("i_id")
    private String iID;

    @JsonProperty("p_id")
    private String pID;

    @JsonProperty("o_id")
    private String oID;

    @JsonProperty("orderkey")
    private String orderkey;
}

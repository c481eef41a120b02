/*
 * Stand-in for the inventory service's query filter: its conditions and the criteria string
 * combining their ids.
 */
package com.misara.cbb.data.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvFilter {
    private String criteria;

    private List<InvCondition> propCondList;
}

/*
 * Stand-in for the inventory service's query request: resource specification type, the fields
 * to return, filter, order and paging (page size and the page token to start from).
 */
package com.misara.cbb.data.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvQueryRequest {
    private String resSpecType;

    private List<String> inventoryFields;

    private InvFilter filter;

    private List<InvOrder> order;

    private int pageSize;

    private String pageToken;
}

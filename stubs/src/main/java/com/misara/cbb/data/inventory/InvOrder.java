/*
 * Stand-in for the inventory service's sort order: the property and "asc" or "desc".
 */
package com.misara.cbb.data.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvOrder {
    private String invProperty;

    private String sortOrder;
}

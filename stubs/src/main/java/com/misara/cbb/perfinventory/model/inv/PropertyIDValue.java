/*
 * Stand-in for the performance inventory SDK's PropertyIDValue: one property value of an inventory
 * instance, by property id.
 */
package com.misara.cbb.perfinventory.model.inv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertyIDValue {
    private int propID;

    private String propValue;
}

/*
 * Stand-in for the performance inventory SDK's PerformanceInventory: one inventory instance, its
 * unique id and its property values (a multi-valued property has one entry per value).
 */
package com.misara.cbb.perfinventory.model.inv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PerformanceInventory {
    private long uniqueid;

    private List<PropertyIDValue> propValues;

    /**
     * The first value of the given property, or null when the instance has none.
     */
    public String propertyValueByID(int propID) {
        if (propValues == null) {
            return null;
        }
        for (PropertyIDValue value : propValues) {
            if (value != null && value.getPropID() == propID) {
                return value.getPropValue();
            }
        }
        return null;
    }
}

/*
 * Stand-in for the report framework's ObjectInfo: one object (row) of a report result, its
 * indicator values, inventory properties, threshold states and extra values.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectInfo {
    private String objID;

    private String resTypeID;

    private String area;

    private Map<String, Object> indicators;

    private Map<String, Object> properties;

    private Map<String, Object> thresStatus;

    private Map<String, Object> ext;

    private Map<String, String> keyMap;

    /**
     * Takes any map keyed by name (string-valued inventories too); the map itself is kept.
     */
    @SuppressWarnings("unchecked")
    public void setProperties(Map<String, ?> properties) {
        this.properties = (Map<String, Object>) properties;
    }
}

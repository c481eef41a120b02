package com.misara.app.report.resource.adapter.model;

import lombok.Data;

/**
 * One configuration entry of a collector service: its attribute name and value.
 */
@Data
public class KeyValueEntry {
    private String attrName;

    private String attrValue;
}

/*
 * Stand-in for one element of the platform's XML configuration: its value, its child elements
 * and its additional data (name/value pairs).
 */
package com.misara.cbb.common.xmlconfig;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class XmlConfigElementInfo {
    private String value;

    private List<XmlConfigElementInfo> children = new ArrayList<>();

    private List<XmlConfigAdditionalDataInfo> additionalData = new ArrayList<>();
}

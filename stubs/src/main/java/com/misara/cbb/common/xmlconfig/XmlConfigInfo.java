/*
 * Stand-in for the platform's XML configuration entry (as the sysconfig service returns it in
 * JSON): its value and its elements.
 */
package com.misara.cbb.common.xmlconfig;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class XmlConfigInfo {
    private String value;

    private List<XmlConfigElementInfo> elements = new ArrayList<>();
}

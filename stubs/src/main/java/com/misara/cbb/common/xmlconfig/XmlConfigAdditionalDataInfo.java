/*
 * Stand-in for one additional-data item of the platform's XML configuration: a name and a value.
 */
package com.misara.cbb.common.xmlconfig;

import lombok.Data;

@Data
public class XmlConfigAdditionalDataInfo {
    private String name;

    private String value;
}

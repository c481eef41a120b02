/*
 * Stand-in for the system configuration service's parameter: its function group, name and value.
 */
package com.misara.cbb.pubbean.para;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysCfgPara {
    private String fun;

    private String name;

    private String value;
}

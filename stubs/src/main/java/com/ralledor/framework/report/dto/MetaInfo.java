/*
 * Stand-in for the report framework's MetaInfo: one indicator or property of a resource type,
 * its label, id, data type and unit.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaInfo {
    private String name;

    private String value;

    private String datatype;

    private String dataUnit;
}

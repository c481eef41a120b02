/*
 * Stand-in for the report framework's KVPair: a display name and a value, e.g. a resource type's
 * name and id.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class KVPair {
    private String name;

    private String value;
}

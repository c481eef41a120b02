/*
 * Stand-in for the report framework's Resource: a resource type with its indicators and
 * properties.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Resource {
    private String type;

    private String name;

    private List<MetaInfo> indicators;

    private List<MetaInfo> properties;
}

/*
 * Stand-in for the report framework's DsDescDto: the data source of a report template (the
 * template's "ds" object, whose "name" is the data source name).
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DsDescDto {
    @JsonProperty("name")
    @JsonAlias("dsName")
    private String dsName;
}

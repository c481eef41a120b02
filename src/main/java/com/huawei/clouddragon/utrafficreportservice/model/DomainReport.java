package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Whether a report is shown in a domain: showbasereport "1" shows it, "0" hides it.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DomainReport {
    private String id;

    private String domain;

    private String showbasereport;

    private String extend1;
}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * The stored service mode of this service.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceInfo {
    private String serviceName;

    private String serviceMode;
}

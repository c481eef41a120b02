/*
 * Lombok JSON holder for an export task count.
 */
package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Number of export tasks.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskNumResp {
    /**
     * Reads 0 when the JSON omits it.
     */
    private int taskNum;
}

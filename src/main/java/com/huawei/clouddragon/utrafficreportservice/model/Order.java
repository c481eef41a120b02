package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Sort of a resource group query: type is "asc" or "desc".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {
    private String type;

    private Column column;

    /**
     * The column sorted on.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Column {
        private String name;

        private String type;
    }
}

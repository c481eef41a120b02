package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Asks a model's data service (at url) for the values of fields of a resource type, optionally
 * filtered by a search key on refObjectItem and by one group condition.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupConditionReq {
    private String url;

    private String resTypeId;

    private String modelType;

    private String nodeType;

    private String searchKey;

    private String refObjectItem;

    private List<String> fields;

    private Range range;

    @JsonProperty("gCondition")
    private GCondition gCondition;

    /**
     * leftOpObj op rightOpObj, for example "1002 in 'a','b'".
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GCondition {
        private String op;

        private String leftOpObj;

        private String rightOpObj;
    }
}

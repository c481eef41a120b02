/*
 * Stand-in for the history data server's answer: the total count, the paging iterator and the
 * results by time. jsonArray is a local slot the callers fill themselves; it is not part of the
 * JSON.
 */
package com.misara.cbb.data.history;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryDataRsp {
    private long total;

    private String endItr;

    private List<Result> resultSet;

    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private JsonNode jsonArray;
}

/*
 * Stand-in for the history data server's busy/idle request: a history query plus the busy and
 * idle thresholds and the working-day selector.
 */
package com.misara.cbb.data.history;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryBusyIdleReq extends HistoryDataReq {
    private float busyparam;

    private float idleparam;

    private int workingday;

    /**
     * A new plain request with this one's history query fields.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public HistoryDataReq getHistoryDataReq() {
        return plainCopy(this);
    }
}

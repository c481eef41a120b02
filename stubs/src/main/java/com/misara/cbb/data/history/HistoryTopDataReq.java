/*
 * Stand-in for the history data server's top-N request: a history query plus how to rank
 * ("TOPN" or "MAXRANGE") and N.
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
public class HistoryTopDataReq extends HistoryDataReq {
    private String showtype;

    private int showtypevalue;

    /**
     * A new plain request with this one's history query fields.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public HistoryDataReq getHistoryData() {
        return plainCopy(this);
    }
}

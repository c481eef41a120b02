/*
 * Wraps one page of traffic results with the total object count across all pages.
 */
package com.misara.app.report.model.historydata;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class LTEBaseStationTrafficRsp {
    /**
     * 总共对象数(分页用)
     */
    private int total;

    /**
     * 结果数据
     */
    private List<LTEBaseStationTrafficResult> resultList;
}

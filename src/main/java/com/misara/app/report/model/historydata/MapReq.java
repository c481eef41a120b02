/*
 * Pairs a list of period values with a MapFilter; both start non-null, so a new request can be
 * filled without null checks.
 */
package com.misara.app.report.model.historydata;

import com.misara.cbb.olap.model.MapFilter;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
public class MapReq {

    private List<Integer> resPeriodInfo = new ArrayList<>();

    private MapFilter filter = new MapFilter();
}

/*
 * Contract for turning per-indicator numeric values into display values for a resource type and
 * period.
 */
package com.misara.app.report.view.inf;

import java.util.Map;

public interface IHistoryDataDisplayer {

    Map<String,Object> toDisplay(Map<String, Double> indicatorMap, String resType, String period);

}

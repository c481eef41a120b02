/*
 * Declares one lookup of a list of indicator thresholds by resource ID.
 */
package com.misara.app.report.service.inf;

import com.misara.app.report.model.alarm.IndicatorThresholdDTO;

import java.util.List;

public interface IPerfAlarmSAO {
    List<IndicatorThresholdDTO> getIndicatorThresholds(String resourceId);
}

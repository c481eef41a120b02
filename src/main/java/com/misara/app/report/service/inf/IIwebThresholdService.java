/*
 * Declares one lookup that returns an IndicatorThresholdDTO list for a resource ID and a node IP.
 */
package com.misara.app.report.service.inf;

import com.misara.app.report.model.alarm.IndicatorThresholdDTO;

import java.util.List;

public interface IIwebThresholdService {
    List<IndicatorThresholdDTO> getThresholdsByResId(String resId, String nodeIp);
}

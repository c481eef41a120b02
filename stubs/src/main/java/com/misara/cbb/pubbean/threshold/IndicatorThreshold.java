/*
 * Stand-in for the alarm service's indicator threshold: the indicator id, the compare logic and
 * the threshold values by level (1 critical, 2 major, 3 minor, ...).
 */
package com.misara.cbb.pubbean.threshold;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndicatorThreshold {
    private int indicatorId;

    private int compareLogic;

    private Map<Integer, ThresholdValue> values;
}

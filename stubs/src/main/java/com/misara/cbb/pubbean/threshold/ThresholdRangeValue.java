/*
 * Stand-in for the alarm service's range threshold of one level: the low and high bounds (null
 * when unset).
 */
package com.misara.cbb.pubbean.threshold;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThresholdRangeValue {
    private Double lowValue;

    private Double highValue;
}

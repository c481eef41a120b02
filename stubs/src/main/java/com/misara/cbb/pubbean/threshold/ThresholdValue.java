/*
 * Stand-in for the alarm service's threshold of one level: the raise and clear values and the
 * high and low bounds (null when unset).
 */
package com.misara.cbb.pubbean.threshold;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThresholdValue {
    private Double raiseValue;

    private Double clearValue;

    private Double highValue;

    private Double lowValue;
}

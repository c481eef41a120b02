/*
 * Stand-in for the alarm service's threshold of a single resource: an indicator threshold plus
 * the resource uuid.
 */
package com.misara.cbb.pubbean.threshold;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleThreshold extends IndicatorThreshold {
    private String uuid;
}

/*
 * Holds nullable receive and transmit high and low thresholds; Lombok generates accessors,
 * equality and both constructors.
 */
package com.huawei.nce.reportservice.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OptPortThreshold {

    private Double rxHighThreshold;

    private Double rxLowThreshold;

    private Double txHighThreshold;

    private Double txLowThreshold;

}

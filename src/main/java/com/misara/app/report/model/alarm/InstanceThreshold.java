/*
 * Plain bean whose Lombok annotations generate a no-argument constructor plus a getter and setter
 * for each field.
 */
package com.misara.app.report.model.alarm;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 *  告警模版实例化后的指标门限(一个实例有很多指标门限)，即告警实例
 */
@NoArgsConstructor
@Getter
@Setter
public class InstanceThreshold {
    private String templateId;
    private String templateName;
    private int resTypeId;
    private String resId;
    private String resColumn;
    private String uuid;
    private String timeId;
    private int thresholdType;
}

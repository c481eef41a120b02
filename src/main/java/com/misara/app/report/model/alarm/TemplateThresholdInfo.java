/*
 * Threshold settings as held by an alarm template, with a status. @Data generates accessors,
 * toString, and equals and hashCode that compare every field.
 */
package com.misara.app.report.model.alarm;

import com.misara.cbb.pubbean.threshold.ThresholdRangeValue;
import com.misara.cbb.pubbean.threshold.ThresholdValue;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class TemplateThresholdInfo {

    private String templateId;
    private String templateName;
    /**
     * status and thresholdReachCount are boxed, so either may be null, and the generated equals
     * compares them without failing on null.
     */
    private Integer status;
    private int indicatorId;
    private int timePeriod;
    private int resourceTypeId;
    private int compareLogic;
    private int triggerType;
    private Integer thresholdReachCount;
    private Map<Integer, ThresholdValue> values;
    private Map<Integer, ThresholdRangeValue> rangeValues;
    private String window;
    private List<String> resIds;
}

/*
 * Carries one indicator's threshold settings, meaning its resource type, period, comparison and
 * trigger codes, keyed threshold values or ranges, reach count, window and target resources.
 * Lombok supplies the setters; the hand-written getters below replace Lombok's, because Lombok
 * skips any getter that is already declared.
 */
package com.misara.app.report.model.alarm;

import com.misara.cbb.pubbean.threshold.ThresholdRangeValue;
import com.misara.cbb.pubbean.threshold.ThresholdValue;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class IndicatorThresholdDTO {
    @Getter  @Setter
    private String indicatorId;
    @Getter  @Setter
    private String resourceTypeId;
    @Getter  @Setter
    private int timePeriod;
    @Getter  @Setter
    private int compareLogic;
    @Getter  @Setter
    private int triggerType;
    @Getter  @Setter
    private Map<Integer, ThresholdValue> values;
    /**
     * Boxed Integer, so it stays null when never set, unlike the int fields, which default to 0.
     */
    @Getter  @Setter
    private Integer thresholdReachCount;
    @Getter  @Setter
    private Map<Integer, ThresholdRangeValue> rangeValues;
    @Getter  @Setter
    private String window;
    @Getter  @Setter
    private String resName;
    @Getter  @Setter
    private List<String> resIds;

    public String getIndicatorId() {
        return indicatorId;
    }

    public String getResourceTypeId() {
        return resourceTypeId;
    }

    public int getTimePeriod() {
        return timePeriod;
    }

    public int getCompareLogic() {
        return compareLogic;
    }

    public int getTriggerType() {
        return triggerType;
    }

    /**
     * Returns the stored map itself, so changes made by a caller are seen by this DTO.
     */
    public Map<Integer, ThresholdValue> getValues() {
        return values;
    }

    public Integer getThresholdReachCount() {
        return thresholdReachCount;
    }

    public Map<Integer, ThresholdRangeValue> getRangeValues() {
        return rangeValues;
    }

    public String getWindow() {
        return window;
    }

    public String getResName() {
        return resName;
    }

    public List<String> getResIds() {
        return resIds;
    }
}

package com.misara.app.report.model.summary;

import java.util.Map;

/**
 * Data of one stacked bar: the resource type or indicator id, its time, its column type and the
 * stacked values keyed by segment.
 */
public class SummaryStackedBarIndisDataInfo {
    private String id;
    private long time;
    private String type;
    private Map<String, Object> value;

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getValue() {
        return value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(Map<String, Object> value) {
        this.value = value;
    }
}

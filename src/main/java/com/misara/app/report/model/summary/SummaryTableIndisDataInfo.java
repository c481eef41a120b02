package com.misara.app.report.model.summary;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * One summary table row: the resource type or indicator id it belongs to, its time, its column
 * type ("I" for indicator rows) and its values keyed by column.
 * <p>
 * The row is also a read-only map view of its values, so comparators over row maps (such as
 * MapComparator) can sort summary rows by a value column. JSON still carries it as an object
 * with id, time, type and value.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@JsonIgnoreProperties({"empty"})
public class SummaryTableIndisDataInfo extends AbstractMap<String, Object> {
    private String id;
    private long time;
    private String type;
    /**
     * Public because the summary filters read it directly; the getter returns the same map.
     */
    public Map<String, Object> value;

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

    /**
     * The entries of value; none while value is null.
     */
    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return value == null ? Collections.emptySet() : Collections.unmodifiableMap(value).entrySet();
    }

    @Override
    public Object get(Object key) {
        return value == null ? null : value.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return value != null && value.containsKey(key);
    }
}

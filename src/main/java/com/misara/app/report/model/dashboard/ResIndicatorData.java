/*
 * Holds one indicator reading for one resource: a display name, the resource uuid, the indicator
 * id and the value, all as strings.
 */
package com.misara.app.report.model.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResIndicatorData {
    
    /**
     * The JSON key is the all-lowercase showname. It is repeated on the setter, so input that uses
     * that key lands in this field.
     */
    @JsonProperty(value = "showname")
    String showName;
    
    String uuid;
    
    /**
     * The JSON key is indicatorID with an upper-case ID, not the field's spelling. The setter
     * carries the same name.
     */
    @JsonProperty(value = "indicatorID")
    String indicatorId;
    
    /**
     * The value is kept as a string, so any numeric use needs parsing by the caller.
     */
    String value;

    public String getShowName() {
        return showName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIndicatorId() {
        return indicatorId;
    }

    public String getValue() {
        return value;
    }
    
    @JsonProperty(value = "showname")
    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    @JsonProperty(value = "indicatorID")
    public void setIndicatorId(String indicatorId) {
        this.indicatorId = indicatorId;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
}

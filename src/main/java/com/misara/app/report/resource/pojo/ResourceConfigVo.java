/*
 * Pairs a resource type with its property and metric settings; Lombok @Setter generates the
 * setters, and the getters are written by hand.
 */
package com.misara.app.report.resource.pojo;

import lombok.Setter;

import java.util.List;

@Setter
public class ResourceConfigVo {
    private String resourceType;
    private List<PropertyConfigVo> properties;
    private List<MetricConfigVo> metrics;

    public String getResourceType() {
        return resourceType;
    }

    public List<PropertyConfigVo> getProperties() {
        return properties;
    }

    public List<MetricConfigVo> getMetrics() {
        return metrics;
    }

}

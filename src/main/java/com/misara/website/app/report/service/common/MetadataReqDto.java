/*
 * Jackson-bound request body whose single JSON property "resources" holds a list of
 * MetadataResource entries. The list starts empty, so a new instance serializes it as an empty
 * array.
 */
package com.misara.website.app.report.service.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MetadataReqDto {
    @JsonProperty("resources")
    private List<MetadataResource> resources = new ArrayList<MetadataResource>();

    public MetadataReqDto() {
        super();
    }

    public List<MetadataResource> getResources() {
        return resources;
    }

    @JsonProperty("resources")
    public void setResources(List<MetadataResource> resources) {
        this.resources = resources;
    }
}

/*
 * JSON-bound description of a resource, with its licenses string and the indicators it carries as
 * IndicatorForFunction entries. Unknown properties are ignored. Equality is by identity and the
 * hash comes from the id, as in the indicator class. A hand-written toString prints each field
 * through its getter.
 */
package com.misara.srv.dashboard.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceForFunction {
    @JsonProperty("resourceID")
    private Integer resourceID = null;

    @JsonProperty("resourceName")
    private String resourceName = null;

    @JsonProperty("licenses")
    private String licenses = null;

    /**
     * Starts as an empty mutable list, but the setter stores whatever it gets, including null, so
     * the list may be null after binding.
     */
    @JsonProperty("indicatorSpecification")
    private List<IndicatorForFunction> indicatorSpecification = new ArrayList<IndicatorForFunction>();

    /**
     * A null resourceID contributes zero to the hash. Only
     * resourceID feeds the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (resourceID == null ? 0 : resourceID.hashCode());
        result = prime * result + (resourceID == null ? 0 : resourceID.hashCode());
        return result;
    }

    /**
     * Uses Object identity, so two resources with the same resourceID stay separate entries in
     * sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public Integer getResourceID() {
        return resourceID;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getLicenses() {
        return licenses;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<IndicatorForFunction> getIndicatorSpecification() {
        return indicatorSpecification;
    }

    @JsonProperty("resourceID")
    public void setResourceID(Integer resourceID) {
        this.resourceID = resourceID;
    }

    @JsonProperty("resourceName")
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    @JsonProperty("licenses")
    public void setLicenses(String licenses) {
        this.licenses = licenses;
    }

    @JsonProperty("indicatorSpecification")
    public void setIndicatorSpecification(List<IndicatorForFunction> indicatorSpecification) {
        this.indicatorSpecification = indicatorSpecification;
    }

    @Override
    public String toString() {
        // The nested indicators print through IndicatorForFunction's toString, which that class
        // does not override, so it shows the class name and hash rather than the fields.
        return "ResourceForFunction(resourceID=" + getResourceID() + ", resourceName=" + getResourceName() + ", licenses=" + getLicenses() + ", indicatorSpecification=" + getIndicatorSpecification() + ")";
    }
}

/*
 * Four-string key (scene, featureId, domainType, regionType) with field-by-field equals and a
 * matching hashCode, so equal requests can serve as the same map or set key. The fields are
 * package-private as well as settable, and all four of this object's fields must be non-null
 * before equals or hashCode is called.
 */
package com.misara.app.report.model.regionxmlconfig;

public class ReportRegionDataReq {
    String scene;
    String featureId;
    String domainType;
    String regionType;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            ReportRegionDataReq that = (ReportRegionDataReq) o;
            // This object's fields are dereferenced directly, so a null scene, featureId,
            // domainType or regionType here throws NullPointerException instead of comparing.
            if (!scene.equals(that.scene)) {
                return false;
            }
            if (!featureId.equals(that.featureId)) {
                return false;
            }
            if (!domainType.equals(that.domainType)) {
                return false;
            }
            return regionType.equals(that.regionType);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the four hashes in field order with multiplier 31; changing a field after the
        // object is put in a hash collection changes its hash, so lookups then miss it.
        int result = scene.hashCode();
        result = 31 * result + featureId.hashCode();
        result = 31 * result + domainType.hashCode();
        result = 31 * result + regionType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ReportRegionDataReq(scene=" + getScene() + ", featureId=" + getFeatureId() + ", domainType="
                + getDomainType() + ", regionType=" + getRegionType() + ")";
    }

    public String getScene() {
        return scene;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getDomainType() {
        return domainType;
    }

    public String getRegionType() {
        return regionType;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    public void setRegionType(String regionType) {
        this.regionType = regionType;
    }
}

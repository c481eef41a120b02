package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A resource by its long id and its resource id. Equality uses the long id only, so the resource
 * id can be filled in while the object is a map key.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvID {
    @EqualsAndHashCode.Include
    private String longId;

    private String resId;
}

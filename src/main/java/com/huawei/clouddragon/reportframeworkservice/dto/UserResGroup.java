package com.huawei.clouddragon.reportframeworkservice.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A resource group as stored, with its owner; null or "1" means shared with every user.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResGroup extends ResGroup {
    private String userId;
}

package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * Shares one wall of a user with other users.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareVO {
    private String srcUserId;

    private List<String> dstUserIds;

    private String wallId;
}

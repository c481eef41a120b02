package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * A resource group: objects of one resource type (resID) from one data source and model.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResGroup {
    private String groupID;

    private String groupName;

    private String resID;

    private String resName;

    private String remark;

    private String content;

    private String dataSource;

    private String modelName;

    private int objectNum;

    private List<GroupObject> objectList;
}

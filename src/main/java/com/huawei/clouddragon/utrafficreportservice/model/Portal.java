package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * A user's dashboard: the user id (JSON "userid") and the walls.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Portal {
    private String userid;

    private List<Wall> wallList;
}

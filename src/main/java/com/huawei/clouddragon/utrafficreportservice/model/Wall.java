package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * A dashboard page (tab) and its bricks.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Wall {
    private String id;

    private String name;

    private List<Brick> brickList;
}

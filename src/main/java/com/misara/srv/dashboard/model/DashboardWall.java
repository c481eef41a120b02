/*
 * Row of a dashboard wall. Lombok @Data generates the accessors, equals, hashCode and toString,
 * and userId is read from and written to JSON as "userid".
 */
package com.misara.srv.dashboard.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class DashboardWall {
    private String appId;

    @JsonProperty("userid")
    private String userId;

    private String wallId;

    private String name;

    private int wallIndex;

    private double toptime;

    private double lct;

    private double wallgrouplct;

    private int first;
}

/*
 * Mutable holder pairing an app and user with a wall and a brick, each with its index position;
 * Lombok generates getters, setters and constructors.
 */
package com.huawei.nce.reportservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.clouddragon.utrafficreportservice.model.Brick;
import com.huawei.clouddragon.utrafficreportservice.model.Wall;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class Portal {
    private String appId;

    /**
     * Jackson reads and writes this field under the lowercase JSON key userid instead of userId.
     */
    @JsonProperty("userid")
    private String userId;

    private int wallIndex;
    private Wall wall;
    private int brickIndex;
    private Brick brick;
}

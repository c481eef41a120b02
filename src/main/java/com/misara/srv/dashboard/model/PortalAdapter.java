package com.misara.srv.dashboard.model;

import lombok.Data;

/**
 * One brick of a user's dashboard flattened with its wall into a single row, as the portal table
 * stores it.
 */
@Data
public class PortalAdapter {
    private String appId;

    private String userId;

    private String wallId;

    /**
     * Name of the wall.
     */
    private String name;

    private int wallIndex;

    private String brickId;

    /**
     * Description of the brick.
     */
    private String descpt;

    private String title;

    private String flag;

    private String url;

    private String extendJumpUrl;

    private String extendUrl;

    private String filter;

    private String height;

    private String iconPath;

    private String jumpTarget;

    private String jumpUrl;

    private String reserved;

    private String width;

    private int brickIndex;

    private String instance;

    private String period;
}

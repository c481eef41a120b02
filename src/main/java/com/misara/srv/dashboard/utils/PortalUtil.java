/*
 * Supplies file locations for portal JSON files under the environment's var path. It also flattens
 * a Portal, whose wall and brick are nested objects, into a single PortalAdapter carrying the app
 * and user ids, the wall and brick fields and both indices.
 */
package com.misara.srv.dashboard.utils;

import com.huawei.clouddragon.utrafficreportservice.model.Brick;
import com.huawei.clouddragon.utrafficreportservice.model.Wall;
import com.huawei.nce.reportservice.model.Portal;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.srv.dashboard.model.PortalAdapter;

import java.io.File;

public final class PortalUtil {
    /**
     * Computed once at class load from SysEnvironment.getVarPath(); a var path of /opt/var gives
     * /opt/var/data/portal.json where the separator is a slash, and the two paths below follow the
     * same pattern.
     */
    public static final String PORTAL_PATH =
            SysEnvironment.getVarPath() + File.separator + "data" + File.separator + "portal.json";

    public static final String MOBILECARRIER_PORTAL_PATH = SysEnvironment.getVarPath() + File.separator + "data"
            + File.separator + "mobilecarrier_portal.json";

    public static final String METRO_PORTAL_PATH =
            SysEnvironment.getVarPath() + File.separator + "data" + File.separator + "metro_portal.json";

    private PortalUtil() {
    }

    /**
     * Requires the portal, its wall and its brick to be non-null; if any of them is null this
     * throws NullPointerException before an adapter is returned.
     */
    public static PortalAdapter transformPortal(Portal portal) {
        String appID = portal.getAppId();
        String userid = portal.getUserId();
        int wallIndex = portal.getWallIndex();
        Wall wall = portal.getWall();
        int brickIndex = portal.getBrickIndex();
        Brick brick = portal.getBrick();
        PortalAdapter portalAdapter = new PortalAdapter();
        portalAdapter.setAppId(appID);
        portalAdapter.setUserId(userid);
        // wall
        portalAdapter.setWallId(wall.getId());
        portalAdapter.setName(wall.getName());
        // brick
        portalAdapter.setBrickId(brick.getId());
        portalAdapter.setDescpt(brick.getDesc());
        portalAdapter.setTitle(brick.getTitle());
        portalAdapter.setFlag(brick.getFlag());
        portalAdapter.setUrl(brick.getUrl());
        portalAdapter.setExtendJumpUrl(brick.getExtendJumpUrl());
        portalAdapter.setExtendUrl(brick.getExtendUrl());
        portalAdapter.setFlag(brick.getFlag());
        portalAdapter.setFilter(brick.getFilter());
        portalAdapter.setHeight(brick.getHeight());
        portalAdapter.setIconPath(brick.getIconPath());
        portalAdapter.setJumpTarget(brick.getJumpTarget());
        portalAdapter.setJumpUrl(brick.getJumpUrl());
        portalAdapter.setReserved(brick.getReserved());
        portalAdapter.setWidth(brick.getWidth());
        portalAdapter.setWallIndex(wallIndex);
        portalAdapter.setBrickIndex(brickIndex);
        // defaults when instance or period is unset
        portalAdapter.setInstance(brick.getInstance() == null ? "0" : brick.getInstance());
        portalAdapter.setPeriod(brick.getPeriod() == null ? "m" : brick.getPeriod());
        return portalAdapter;
    }
}

/*
 * Assembles a DashletGroup from an id, a name, a customer flag and a dashlet list; the list goes
 * to setBrickList, so the group's bricks are exactly the dashlets passed in.
 */
package com.misara.srv.dashboard.utils;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;
import com.huawei.clouddragon.utrafficreportservice.model.DashletGroup;

import java.util.List;

public final class DashletlUtil {
    private DashletlUtil() {

    }

    public static DashletGroup formDashletGroup(String id, String name, int isCustomer, List<Dashlet> dashlets)
            throws ServiceException {
        DashletGroup dashletGroup = new DashletGroup();
        dashletGroup.setId(id);
        dashletGroup.setName(name);
        dashletGroup.setIsCustomer(isCustomer);
        dashletGroup.setBrickList(dashlets);
        return dashletGroup;
    }

}

/*
 * Narrows a dashlet list to what the current deployment supports, and does so only for two
 * solution types. preFilterDashlets first gets the allowed dashlet ids from getSupportDashletIds.
 * That method maps the solution flag to domains and collects each domain's resources for one fixed
 * feature id. preFilterDashlets then asks EnvinfoQryUtil whether this node is a province or a city
 * node. Dashlets outside the id set or the region are removed from the caller's list, and the ones
 * kept have their license key and sign cleared.
 */
package com.misara.srv.dashboard.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.Dashlet;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.srv.dashboard.model.ResourceForFunction;
import com.misara.srv.dashboard.setting.RegionType;
import com.misara.srv.dashboard.setting.SolutionType;
import com.misara.srv.dashboard.utils.EnvinfoQryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class SolutionDashletService extends AbstractDashletService {
    protected static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(SolutionDashletService.class);

    /**
     * Feature id sent with every domain resource query; the resource ids returned under it form
     * the set of supported dashlet ids.
     */
    private static final String DASHBOARD_FEATUREID = "1110";

    @Override
    public void preFilterDashlets(SolutionType appType, List<Dashlet> dashlets) throws ServiceException {// NOSONAR

        // Any other SolutionType returns at once and leaves the list untouched.
        if (appType == SolutionType.MOBILECARRIER || appType == SolutionType.CLOUD_U2020_STD) {
            LOGGER.warn("[Commoninfo]: mobilecarrier scene!");
            // filter by domain and feature, region
            Set<String> supportDashlets = getSupportDashletIds(appType.getFlag());
            // Resolved once before the loop because isProvince makes a remote call; if it throws
            // ServiceException, filtering stops before any dashlet is removed.
            String region = (EnvinfoQryUtil.isProvince() ? RegionType.PROVINCE : RegionType.CITY);
            // An explicit Iterator lets entries be removed during the walk without
            // ConcurrentModificationException; the caller's list must therefore support removal.
            for (Iterator<Dashlet> dashletIterator = dashlets.iterator(); dashletIterator.hasNext();) {
                Dashlet curdashlet = dashletIterator.next();
                // A dashlet is kept only if its id is supported and its region is null, empty or
                // contains the current region; on a city node a dashlet whose region holds only
                // province is dropped, while one with no region stays.
                if (!supportDashlets.contains(curdashlet.getId()) || !(curdashlet.getRegion() == null
                        || curdashlet.getRegion().isEmpty() || curdashlet.getRegion().contains(region))) {
                    dashletIterator.remove();
                } else {
                    curdashlet.setLicenseKey(null);
                    curdashlet.setSign(null);
                }
            }

        }

    }

    /**
     * Makes one remote call for the flag's domains plus one per domain; an empty domain list gives
     * an empty set, and preFilterDashlets then removes every dashlet.
     */
    protected Set<String> getSupportDashletIds(String solutionType) throws ServiceException {
        LOGGER.warn("[Begin], getDashboardIdList solutionType {}", solutionType);

        List<String> domainIds = EnvinfoQryUtil.getDomainsBySolutionType(solutionType);

        LOGGER.warn("print domainIds: {}", domainIds);
        if (domainIds == null) {
            return Collections.emptySet();
        }
        List<ResourceForFunction> resources = new ArrayList<>();
        for (String domainId : domainIds) {
            resources.addAll(EnvinfoQryUtil.getResourcesByDomainAndFeature(domainId, DASHBOARD_FEATUREID));
        }

        Set<String> dashletIds = new HashSet<>(resources.size());
        for (ResourceForFunction resource : resources) {
            dashletIds.add(String.valueOf(resource.getResourceID()));
        }
        return dashletIds;
    }
}

/*
 * Stand-in for the platform's domain information: the domains licensed for an application and the
 * install's current scenes, from the stand-ins' settings (domains.<appId> and scenes, each a
 * comma-separated list).
 */
package com.misara.cbb.common.domain.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stub.StubSettings;

public final class DomainInfoUtil {
    private DomainInfoUtil() {
    }

    public static List<String> getAllDomainsByAppId(String appId) {
        return split(StubSettings.get("domains." + appId));
    }

    public static Set<String> getCurrentScenes() {
        return new LinkedHashSet<>(split(StubSettings.get("scenes")));
    }

    private static List<String> split(String value) {
        List<String> items = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}

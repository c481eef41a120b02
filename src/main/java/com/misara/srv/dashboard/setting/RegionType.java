/*
 * Names the two region strings; preFilterDashlets picks one per node, and isProvince compares
 * against PROVINCE ignoring case.
 */
package com.misara.srv.dashboard.setting;

public class RegionType {
    public static final String PROVINCE = "province";

    public static final String CITY = "city";
}

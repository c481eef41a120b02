/*
 * Holds numeric-looking codes as String constants, so they compare as text rather than as numbers;
 * the private constructor blocks instantiation.
 */
package com.misara.app.report.service.constant;

public final class StringConstants {
    /**
     * 站点唯一数 1004
     */
    public static final String UUID = "1004";

    public static final String SITE_NAME = "1214";


    /**
     *最大客流量
     */
    public static final String PEAK_RATE = "10011";

    /**
     *城市
     */
    public static final String CITY_INV = "1101";

    private StringConstants() {

    }
}

/*
 * Enumerates solution types, each with a lowercase flag and an int value; the flag is what
 * SolutionDashletService sends when it looks up domains.
 */
package com.misara.srv.dashboard.setting;

public enum SolutionType {
    MOBILECARRIER("mobilecarrier", 1),

    METRO("metro", 4),

    RRPLUS("rrplus", 3),

    CLOUD_U2020_STD("cloud_u2020_std", 16),

    CUSTOMER("customer", 5),

    /**
     * default value
     */
    DEFAULT("default", 5);

    private String flag;

    private int value;

    /**
     * Matches the flag ignoring case, so METRO and metro both give METRO, while null or an unknown
     * flag gives MOBILECARRIER, not DEFAULT.
     */
    public static SolutionType create(String flag) {
        if (flag == null) {
            return MOBILECARRIER;
        }
        for (SolutionType apptype : values()) {
            if (apptype.getFlag().equalsIgnoreCase(flag)) {
                return apptype;
            }
        }
        return MOBILECARRIER;
    }

    SolutionType(String flag, int value) {
        this.flag = flag;
        this.value = value;
    }

    public String getFlag() {
        return flag;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Two-valued on/off switch, with OFF first and ON second.
 */
package com.huawei.nce.reportservice.enums;

public enum SwitchType {
    /**
     * off
     */
    OFF,

    /**
     * on
     */
    ON
}

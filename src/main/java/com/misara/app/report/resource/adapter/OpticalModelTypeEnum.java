/*
 * Maps optical module type codes, held as strings, to display names for OpticalModelUtil.
 */
package com.misara.app.report.resource.adapter;

/**
 * OpticalModelTypeEnum
 */
public enum OpticalModelTypeEnum {
    GPON("1", "GPON"),
    EPON("2", "EPON"),
    EPON_10G("3", "10G EPON"),
    GPON_10G("4", "10G GPON"),
    WDM_PON("5", "WDM PON"),
    HYBRID_GPON("6", "hybrid PON"),
    GPON_EPON("7", "GPON/EPON"),
    UNKNOWN("8", "Unknown"),
    XGS_PON("9", "XGS-PON"),
    GPON_XG_PON("10", "GPON+XG-PON"),
    GPON_XGS_PON("11", "GPON+XGS-PON"),
    TWDM_PON("15", "TWDM-PON"),
    NONE("-1", "--");


    private String name;

    private String code;

    OpticalModelTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


    /**
     * getNameByCode
     *
     * @param typeId 类型编码
     * @return 类型名称，未匹配时返回原编码
     */
    public static String getNameByCode(String typeId) {
        // Exact string match: "8" gives "Unknown", while an unlisted code such as "12" is returned
        // as it is.
        OpticalModelTypeEnum[] values = values();
        for (OpticalModelTypeEnum value : values) {
            if (value.code.equals(typeId)) {
                return value.name;
            }
        }
        return typeId;
    }
}

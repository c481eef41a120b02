/*
 * Maps optical module subtype codes, held as strings, to display names. OpticalModelUtil calls
 * getNameByCode when ONT properties are translated rather than kept as codes.
 */
package com.misara.app.report.resource.adapter;

/**
 * OpticalModelSubTypeEnum
 */
public enum OpticalModelSubTypeEnum {

    CLASS_B_PLUS("1", "CLASS B+"),
    CLASS_C_PLUS("2", "CLASS C+"),
    CLASS_B("3", "CLASS B"),
    CLASS_C_PLUS2("4", "CLASS C++"),
    CLASS_D("5", "CLASS D"),
    N2A("33", "N2a"),
    N2B("34", "N2b"),
    N1("35", "N1"),
    E1("36", "E1"),
    E2A("37", "E2a"),
    E2B("38", "E2b"),
    N1_N2A_E1_E2A("39", "N1/N2a/E1/E2a"),
    D1("40", "D1"),
    D2("41", "D2"),
    N2("42", "N2"),
    E2("43", "E2"),
    PX20("65", "PX20"),
    PX20_PLUS("66", "PX20+"),
    PX20_PLUS2("67", "PX20++"),
    PR30("97", "PR30"),
    PR20("98", "PR20"),
    PRX30("99", "PRX30"),
    PRX20("100", "PRX20"),
    PRX40("101", "PRX40"),
    PR40("102", "PR40"),
    PRX30_E("103", "PRX30-E"),
    PRX40_E("104", "PRX40-E"),
    PR30_PLUS("105", "PR30+"),
    GPON_EPON_PLUS("129", "GPON CLASS B+/EPON PX20+"),
    GPON_EPON("130", "GPON CLASS B/EPON PX20"),
    UNKNOWN("145", "Unknown"),
    /**
     * "-1" maps to "--", the same text as the placeholder used by the adapters.
     */
    NONE("-1", "--");


    /**
     * The constructor takes the code first and the name second, the reverse of the order these
     * fields are declared.
     */
    private String name;

    private String code;

    OpticalModelSubTypeEnum(String code, String name) {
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
        // Linear scan with exact string equality. "1" gives "CLASS B+", but "1.0", " 1" or an
        // unknown code such as "200" matches nothing and is returned unchanged.
        OpticalModelSubTypeEnum[] values = values();
        for (OpticalModelSubTypeEnum value : values) {
            if (value.code.equals(typeId)) {
                return value.name;
            }
        }
        return typeId;
    }
}

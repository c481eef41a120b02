/*
 * Translates optical module type and subtype codes in a properties map into display names. Each
 * handler leaves an absent key alone and writes "--" for a null, blank or "--" value. Any other
 * value is replaced by the matching enum name for its string form, or by that string itself when
 * no code matches.
 */
package com.misara.app.report.resource.adapter;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * OpticalModelUtil
 */
public final class OpticalModelUtil {
    private OpticalModelUtil() {
    }

    /**
     * handleOpticalModelType
     *
     * @param properties properties
     * @param enumName   enumName
     */
    static void handleOpticalModelType(Map<String, Object> properties, String enumName) {
        if (!properties.containsKey(enumName)) {
            return;
        }

        Object typeId = properties.get(enumName);
        if (typeId == null) {
            properties.put(enumName, DataAdapterUtil.NO_DATA);
            return;
        }
        // The value is converted with toString before lookup, so Integer 4 gives "4" and then "10G
        // GPON", while Double 4.0 gives "4.0", which matches no code and is stored as "4.0".
        String strType = getOpticalModelTypeById(typeId.toString());

        properties.put(enumName, strType);
    }

    /**
     * handleOpticalModelSubType
     *
     * @param properties properties
     * @param enumName   enumName
     */
    static void handleOpticalModelSubType(Map<String, Object> properties, String enumName) {
        if (!properties.containsKey(enumName)) {
            return;
        }

        Object typeId = properties.get(enumName);
        if (typeId == null) {
            properties.put(enumName, DataAdapterUtil.NO_DATA);
            return;
        }

        // The subtype lookup works the same way, for example "65" becomes "PX20".
        String strType = getOpticalModelSubTypeById(typeId.toString());

        properties.put(enumName, strType);
    }


    /**
     * getOpticalModelTypeById
     *
     * @param typeId 类型编码
     * @return 类型名称
     */
    private static String getOpticalModelTypeById(String typeId) {
        // Blank text and an existing "--" both end as "--" without reaching the enum.
        if (StringUtils.isBlank(typeId) || typeId.equals(DataAdapterUtil.NO_DATA)) {
            return DataAdapterUtil.NO_DATA;
        }
        return OpticalModelTypeEnum.getNameByCode(typeId);
    }

    /**
     * getOpticalModelSubTypeById
     *
     * @param typeId 子类型编码
     * @return 子类型名称
     */
    private static String getOpticalModelSubTypeById(String typeId) {
        if (StringUtils.isBlank(typeId) || typeId.equals(DataAdapterUtil.NO_DATA)) {
            return DataAdapterUtil.NO_DATA;
        }
        return OpticalModelSubTypeEnum.getNameByCode(typeId);
    }
}

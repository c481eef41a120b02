/*
 * Static helpers for group reports: tests of field names against six fixed names, a null-aware
 * maximum, a check for a non-null, non-negative value, and rounding of bandwidth sums to two
 * decimals.
 */
package com.huawei.nce.report.service.impl.groupreport;

import java.math.BigDecimal;

/**
 * 集客报表辅助处理类
 */
public final class GroupReportDataUtil {
    private static final int BW_SUM_FLOAT = 2;

    private GroupReportDataUtil() {
    }
    
    static boolean isRingData(String fieldName) {
        return isAccessRingData(fieldName) || isAggrRingData(fieldName) || isCoreRingData(fieldName);
    }
    
    private static boolean isCoreRingData(String fieldName) {
        return ("RaccessDayBusyAvgUtilisation".equals(fieldName)
                || "RaccessDayBusyMaxUtilisation".equals(fieldName));
    }
    
    private static boolean isAggrRingData(String fieldName) {
        return ("AaccessDayBusyAvgUtilisation".equals(fieldName)
                || "AaccessDayBusyMaxUtilisation".equals(fieldName));
    }
    
    private static boolean isAccessRingData(final String fieldName) {
        return ("CaccessDayBusyAvgUtilisation".equals(fieldName)
                || "CaccessDayBusyMaxUtilisation".equals(fieldName));
    }

    /**
     * Zero counts as valid; null and negative values do not.
     */
    static boolean isDoubleNumberValid(final Double result) {
        return result != null && result >= 0;
    }
    
    /**
     * Null means no value yet, so if either side is null the other is returned, and two nulls give
     * null. Otherwise the larger value wins, so 3.0 and 5.0 give 5.0.
     */
    static Double getIndiMaxValue(final Double lastMaxVal, final Double currIndiValue) {
        if (lastMaxVal == null) {
            return currIndiValue;
        }

        if (currIndiValue == null) {
            return lastMaxVal;
        }

        return lastMaxVal > currIndiValue ? lastMaxVal : currIndiValue;
    }
    
    /**
     * Going through Double.toString keeps the decimal text, so 1.235 rounds half up to 1.24. A
     * null sumOfBW throws NullPointerException when it is unboxed.
     */
    static Double getSumOfBW(final Double sumOfBW) {
        return new BigDecimal(Double.toString(sumOfBW)).setScale(BW_SUM_FLOAT, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}

/*
 * Cleans report query results in place. dataProcess reads the resource type of the first object in
 * each result and hands the whole result to the matching adapter. The package-level helpers, which
 * those adapters call key by key, then rewrite single map entries: missing, blank, non-numeric or
 * out-of-range values become the "--" placeholder, and sensitive strings are masked. Every helper
 * changes the passed map and returns nothing, and each one leaves an absent key absent instead of
 * adding it.
 */
package com.misara.app.report.resource.adapter;

import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataAdapterUtil {

    /**
     * Placeholder written in place of any missing or rejected value; it is package-visible so
     * OpticalModelUtil can write the same text.
     */
    static final String NO_DATA = "--";

    private static final Logger LOGGER = LoggerFactory.getLogger(DataAdapterUtil.class);

    //资源类型定义
    private static final String PON = "8004";

    /**
     * These ids, with PON above and USERAPP_KPI below, are the case labels in dataProcess and are
     * compared against the first object's resource type id.
     */
    private static final String ONT = "8017";

    private static final String ETH = "8003";

    private static final String USERAPP_KPI = "USERAPP_KPI";

    /**
     * Returned by getRestTypeId when a result has no objects; it matches no case, so such a result
     * is only logged.
     */
    private static final String EMPTY = "EMPTY";

    private static final String STAR = "***";

    /**
     * Plain decimal with an optional minus and optional fraction: "12" and "-3.5" match, but "+1",
     * ".5" and "1." do not.
     */
    private static final String NUMBER_PATTERN = "-?[0-9]+(\\.[0-9]+)?";

    /**
     * Scientific form with a mandatory exponent, for example "1.5E3" or "-2e-4".
     */
    private static final String NUMBER_PATTERN_2 = "-?[0-9]+(\\.[0-9]+)?[Ee]{1}-?[0-9]+";

    //字段长度6以上的配置
    private static final int LONG_FIELD_LENGTH = 6;

    //字段长度6以下的配置
    private static final int SHORT_FIELD_LENGTH = 3;

    /**
     * Bounds for the invalid-number checks; a value exactly equal to a bound is kept.
     */
    private static final BigDecimal INVALID_VALUE = new BigDecimal("-999999");

    private static final BigDecimal MAX_INVALID_VALUE = new BigDecimal("999999");

    private DataAdapterUtil() {
    }

    /**
     * 数据结果处理
     *
     * @param list  list
     * @param query query
     */
    public static void dataProcess(List<QueryResultDto> list, boolean query) {
        // A null or empty list leaves nothing to process.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (QueryResultDto dto : list) {
            // The first object's type decides the adapter for the whole result, so every object in
            // the same list goes through that adapter.
            String resTypeId = getRestTypeId(dto);
            LOGGER.warn(resTypeId);
            // A new adapter is created for each result. The USERAPP_KPI adapter is called without
            // the query flag.
            switch (resTypeId) {
                case PON:
                    PonAdapter ponAdapter = new PonAdapter();
                    ponAdapter.processing(dto, query);
                    break;
                case ONT:
                    OntAdapter ontAdapter = new OntAdapter();
                    ontAdapter.processing(dto, query);
                    break;
                case ETH:
                    EthAdapter ethAdapter = new EthAdapter();
                    ethAdapter.processing(dto, query);
                    break;
                case USERAPP_KPI:
                    UserAppKpiAdapter userAppKpiAdapter = new UserAppKpiAdapter();
                    userAppKpiAdapter.processing(dto);
                    break;
                default:
                    LOGGER.warn("resTypeId is not correct.{}", resTypeId);
            }
        }
    }

    /**
     * 枚举类型数据处理
     *
     * @param properties properties
     * @param enumName   enumName
     */
    static void handleEnumType(Map<String, Object> properties, String enumName) {
        // An absent key stays absent rather than receiving the placeholder.
        if (!properties.containsKey(enumName)) {
            return;
        }

        Object typeId = properties.get(enumName);
        if (typeId == null) {
            properties.put(enumName, NO_DATA);
            return;
        }

        // Any other non-null value is replaced by its string form, so Integer 3 becomes "3".
        String strType = typeId.toString();
        if ((StringUtils.isBlank(strType) || strType.equals(NO_DATA))) {
            properties.put(enumName, NO_DATA);
            return;
        }

        properties.put(enumName, strType);
    }

    /**
     * 敏感信息脱敏
     *
     * @param properties properties
     * @param enumNames  enumNames
     */
    static void handleHexSensitiveInfo(Map<String, Object> properties, String... enumNames) {
        for (String enumName : enumNames) {
            if (!properties.containsKey(enumName)) {
                continue;
            }

            Object typeId = properties.get(enumName);

            // Only String values are masked; null, or any other type such as a number, becomes
            // "--".
            if (null == typeId) {
                properties.put(enumName, NO_DATA);
            } else if (!(typeId instanceof String)) {
                properties.put(enumName, NO_DATA);
            } else {
                String value = anonymize((String) typeId);
                properties.put(enumName, value);
            }
        }
    }

    /**
     * 性能指标处理,小于0转为--
     *
     * @param indicators indicators
     * @param key        key
     */
    static void lessThanZeroNumToNoData(Map<String, Object> indicators, String key) {
        // The check is strictly negative: "-0.5" becomes "--" while "0" is kept.
        invalidNumToNoData(indicators, key, BigDecimal.ZERO, true);
    }

    /**
     * 性能指标处理,小于-999999
     *
     * @param indicators indicators
     * @param key        key
     */
    static void lessThanInvalidNumToNoData(Map<String, Object> indicators, String key) {
        // "-1000000" becomes "--", while "-999999" is kept.
        invalidNumToNoData(indicators, key, INVALID_VALUE, true);
    }

    /**
     * 性能指标处理,大于999999
     *
     * @param indicators indicators
     * @param key        key
     */
    static void largerThanInvalidNumToNoData(Map<String, Object> indicators, String key) {
        // "1000000" becomes "--", while "999999" is kept.
        invalidNumToNoData(indicators, key, MAX_INVALID_VALUE, false);
    }


    /**
     * 属性数据处理，空字符串或"null"转为--
     *
     * @param properties properties
     * @param key        key
     */
    static void nullToNoData(Map<String, Object> properties, String key) {
        // Unlike the other helpers, this one leaves a null value (or an absent key) untouched
        // instead of writing "--".
        Object obj = properties.get(key);
        if (obj == null) {
            return;
        }

        String value = obj.toString();
        //判空
        if (StringUtils.isEmpty(value) || value.toLowerCase(Locale.ENGLISH).equals("null")) {
            // The comparison ignores case, so "NULL" and "Null" are replaced too. A non-empty
            // blank string such as " " is kept.
            properties.put(key, NO_DATA);
        }
    }

    /**
     * 脱敏
     *
     * @param anonymousObject 待脱敏字符串
     * @return object
     */
    private static String anonymize(String anonymousObject) {
        // Empty input gives an empty string, and "--" passes through unchanged so the placeholder
        // is never masked.
        if (StringUtils.isEmpty(anonymousObject)) {
            return "";
        }
        if (StringUtils.equals(anonymousObject, "--")) {
            return anonymousObject;
        }

        // Strings of one or two characters are replaced entirely by "***".
        if (anonymousObject.length() < SHORT_FIELD_LENGTH || StringUtils.isBlank(anonymousObject)) {
            return STAR;
        }

        //字段长度大于6
        if (anonymousObject.length() > LONG_FIELD_LENGTH) {
            // Longer than six characters keeps three characters at each end: "abcdefgh" becomes
            // "abc***fgh".
            String userName1 = anonymousObject.substring(0, SHORT_FIELD_LENGTH);
            String userName2 = anonymousObject.substring(anonymousObject.length() - SHORT_FIELD_LENGTH);
            return userName1.concat(STAR).concat(userName2);
        } else {
            // 3 <= 字段长度 <= 6
            // 原字符串长度/3取整获取到前后需要展示的字符串个数，中间以***代替
            int userAccountLength = (int) Math.floor(anonymousObject.length() / 3.0);
            // For three to six characters, length/3 characters are kept at each end: "abcde" keeps
            // 1 and gives "a***e", and "abcdef" keeps 2 and gives "ab***ef".
            String userName1 = anonymousObject.substring(0, userAccountLength);
            String userName2 = anonymousObject.substring(anonymousObject.length() - userAccountLength);
            return userName1.concat(STAR).concat(userName2);
        }
    }

    /**
     * Shared check for the three public variants. With numDiff true, values below invalidNum are
     * rejected; with numDiff false, values above it are rejected.
     */
    private static void invalidNumToNoData(Map<String, Object> indicators, String key, BigDecimal invalidNum, boolean
            numDiff) {
        if (!indicators.containsKey(key)) {
            return;
        }

        Object numObj = indicators.get(key);

        //字段为null转为--
        if (numObj == null) {
            indicators.put(key, NO_DATA);
            return;
        }

        String numStr = numObj.toString();
        //字段为空白或--转为--
        if ((StringUtils.isBlank(numStr) || numObj.equals(NO_DATA))) {
            indicators.put(key, NO_DATA);
            return;
        }

        //字段不是数字转为--
        if (!isNumeric(numStr)) {
            indicators.put(key, NO_DATA);
            return;
        }

        // Only strings that passed isNumeric reach this point; "1.5E3" parses as 1500.
        BigDecimal value = new BigDecimal(numStr);

        // Example with the lower bound: "-1000000" compares below -999999 and is replaced. A value
        // that passes is left as its original object, so "1.5E3" stays the string "1.5E3".
        if ((numDiff && value.compareTo(invalidNum) < 0) || (!numDiff && value.compareTo(invalidNum) > 0)) {
            LOGGER.info("invalid num data, trans to NO_DATA");
            indicators.put(key, NO_DATA);
        }
    }

    /**
     * 获取类型
     *
     * @param resultDto resultDto
     * @return resTypeId
     */
    private static String getRestTypeId(QueryResultDto resultDto) {
        // Only the first object's id is read. A null or empty data list falls through to EMPTY.
        List<ObjectInfo> data = resultDto.getData();
        if (data != null && !data.isEmpty()) {
            return data.get(0).getResTypeID();
        } else {
            LOGGER.info("type data is empty");
        }

        return EMPTY;
    }

    /**
     * Tries the plain pattern first and then the scientific one. Both must match the whole string,
     * so a value with spaces around it is treated as non-numeric and becomes "--".
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile(NUMBER_PATTERN);
        Matcher matchNumber = pattern.matcher(str);
        if (matchNumber.matches()) {
            return true;
        }
        pattern = Pattern.compile(NUMBER_PATTERN_2);
        Matcher matchNumber2 = pattern.matcher(str);
        return matchNumber2.matches();
    }
}

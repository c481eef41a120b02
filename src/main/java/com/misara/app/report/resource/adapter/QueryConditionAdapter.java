/*
 * Turns a report query condition into UTF-8 JSON bytes, rewriting the SN filter of ONU queries by
 * replacing its value with two colon-separated variants joined by ||. handleQueryCondition routes
 * only resource type 8017 to handleOnuQueryCondition, and every other case returns defaultJson
 * unchanged. The ONU path edits the first matching condition in place, then serializes the whole
 * QueryConditionDto with Jackson, falling back to defaultJson if that fails. castLinkHashMap
 * copies the untyped left operand into a typed map so that its right_op_obj value can be read and
 * replaced.
 */
package com.misara.app.report.resource.adapter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.XCondition;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询条件基础 JOSN 过滤信息适配
 *
 */
public final class QueryConditionAdapter {
    private static final String ONU_RESOURCE = "8017";

    private static final String ONU_RESOURCE_SN = "1214";

    private static final int ONU_RESOURCE_SN_SPLIT_SIZE = 2;

    private static final int ONU_RESOURCE_SN_LAST_INDEX = 2;

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryConditionAdapter.class);

    private QueryConditionAdapter() {
    }

    /**
     * Identify and process different query conditions of resources
     *
     * @param queryCondition query condition
     * @param defaultJson default condition json
     * @return Result of application query condition filtering, the default json bytes if not processed
     */
    public static byte[] handleQueryCondition(QueryConditionDto queryCondition, String defaultJson) {
        // defaultJson is encoded on every path that returns it, so it must be non-null even when
        // queryCondition is null.
        if (queryCondition == null) {
            return defaultJson.getBytes(StandardCharsets.UTF_8);
        }

        String resTypeId = queryCondition.getResTypeId();
        // ONT resource filter
        if (ONU_RESOURCE.equals(resTypeId)) {
            return handleOnuQueryCondition(queryCondition, defaultJson);
        }

        return defaultJson.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Only the first condition named 1214 is rewritten; later ones keep their values. The rewrite
     * changes queryCondition itself, so the caller's object stays modified even when serialization
     * fails and defaultJson is returned.
     */
    private static byte[] handleOnuQueryCondition(QueryConditionDto queryCondition, String defaultJson) {
        List<XCondition> pcondition = queryCondition.getPcondition();
        // find sn condition
        for (XCondition condition : pcondition) {
            if (ONU_RESOURCE_SN.equals(condition.getName())) {
                handleOnuSn(condition.getCondition());
                break;
            }
        }

        // 重新生成json
        try {
            ObjectMapper mapper = new ObjectMapper();
            String newJson = mapper.writeValueAsString(queryCondition);
            return newJson.getBytes(StandardCharsets.UTF_8);
        } catch (JsonProcessingException e) {
            LOGGER.error("[handleOnuQueryCondition] parse json fail , use default condition ");
        }

        return defaultJson.getBytes(StandardCharsets.UTF_8);
    }

    private static void handleOnuSn(ConditionDto condition) {
        if (condition == null) {
            return;
        }
        Object leftOpObject = condition.getLeftOpObject();
        // castLinkHashMap returns a copy, which is empty when the left operand is not a
        // LinkedHashMap. In that case right_op_obj is null and the condition is left exactly as it
        // was.
        Map<String, String> map = castLinkHashMap(leftOpObject, String.class, String.class);
        String snCondition = map.get("right_op_obj");
        if (StringUtils.isNotEmpty(snCondition)) {
            // The condition becomes an OR of two parts. The left operand keeps its other entries
            // but gets the variant built with isSingular false, and a new like operand gets the
            // isSingular true variant. Because map is a copy, setLeftOpObject is what makes the
            // edited left operand take effect.
            condition.setOperator("||");
            map.put("right_op_obj", handleOnuSn(snCondition, false));
            Map<String, String> rightMap = new LinkedHashMap<>();
            rightMap.put("op", "like");
            rightMap.put("left_op_obj", null);
            rightMap.put("right_op_obj", handleOnuSn(snCondition, true));
            condition.setRightOpObject(rightMap);
            condition.setLeftOpObject(map);
        }
    }

    /**
     * Only values of the form %alnum% are split; anything else, such as a value lacking either
     * percent sign, is returned as given. A matching value is lowercased, and a colon follows each
     * inner character at an odd index (isSingular true) or an even index (false), counting the
     * leading % as index 0. For %ABCDE%, true gives %a:bc:de% and false gives %ab:cd:e%.
     */
    private static String handleOnuSn(String snCondition, boolean isSingular) {
        // 校验 SN 查询条件是否符合要求
        Pattern pattern = Pattern.compile("^%[a-zA-Z0-9]+%$");
        Matcher matcher = pattern.matcher(snCondition);
        if (!matcher.matches()) {
            LOGGER.info("sn condition not match pattern, used default condition");
            return snCondition;
        }
        StringBuilder sb = new StringBuilder();
        char[] chars = snCondition.toLowerCase(Locale.ENGLISH).toCharArray();
        sb.append(chars[0]);
        for (int i = 1; i < chars.length - 1; i++) {
            sb.append(chars[i]);
            // chars.length - 2 is the last inner character; skipping it keeps a colon from landing
            // just before the closing %.
            if (i != chars.length - ONU_RESOURCE_SN_LAST_INDEX) {
                if (isSingular && i % ONU_RESOURCE_SN_SPLIT_SIZE != 0) {
                    sb.append(':');
                    continue;
                }

                if (!isSingular && i % ONU_RESOURCE_SN_SPLIT_SIZE == 0) {
                    sb.append(':');
                }
            }
        }
        sb.append(chars[chars.length - 1]);
        return sb.toString();
    }

    /**
     * Copies the entries of a LinkedHashMap into a typed map, empty if obj is not a LinkedHashMap
     *
     * @param obj        source object
     * @param keyClass   key type
     * @param valueClass value type
     * @param <K>        key type
     * @param <V>        value type
     * @return typed map
     */
    public static <K, V> Map<K, V> castLinkHashMap(Object obj, Class<K> keyClass, Class<V> valueClass) {
        // Class.cast throws ClassCastException if any key or value is not of the requested type; a
        // null value is copied as null.
        LinkedHashMap<K, V> result = new LinkedHashMap<>();
        if (obj instanceof LinkedHashMap<?, ?>) {
            for (Object o : ((LinkedHashMap<?, ?>) obj).keySet()) {
                result.put(keyClass.cast(o), valueClass.cast(((LinkedHashMap<?, ?>) obj).get(o)));
            }
        }
        return result;
    }
}

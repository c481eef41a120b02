/*
 * Turns numeric indicator values into display values. Nulls and the listed sentinel numbers become
 * a placeholder string, and for some period/resource-type pairs chosen indicators are replaced by
 * a message looked up from a key prefix plus the value. The format table is filled once at class
 * load and is only read after that. setNonValidSybol should run before toDisplay, or the
 * placeholder stays null.
 */
package com.misara.app.report.view;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.app.report.view.inf.IHistoryDataDisplayer;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultDataDisplayer implements IHistoryDataDisplayer {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(DefaultDataDisplayer.class);

    /**
     * The check uses List.contains, so Double.equals compares boxed values exactly; any other
     * value is shown unchanged.
     */
    private static  final List<Double> NON_VALID_VALUES = Arrays.asList(-1879048191.0d,-1879048190.0d, -1879048189.0d,
            -1879048188.0d, -1879048187.0d, -1879048192.0d);


    /**
     * The outer key is period + "." + resType and the inner key is the indicator key; the value is
     * a message-key prefix.
     */
    private static final Map<String, Map<String, String>> CUSTOMER_VALUE_FORMAT=new HashMap<>();

    static {
        Map<String, String> indFormatMatcher = new HashMap<>(1);
        indFormatMatcher.put("10050","link.doublehigh.");
        CUSTOMER_VALUE_FORMAT.put("5m.12000", indFormatMatcher);

        Map<String, String> trunkIndFormatter = new HashMap<>(4);
        trunkIndFormatter.put("10001","link.isEvenness.");
        trunkIndFormatter.put("10002","link.isEvenness.");
        trunkIndFormatter.put("10005","link.doublehigh.");
        trunkIndFormatter.put("10006","link.doublehigh.");
        CUSTOMER_VALUE_FORMAT.put("5m.11999", trunkIndFormatter);
    }

    private String nonValidSybol;

    @Override
    public Map<String, Object> toDisplay(Map<String, Double> indicatorMap,String resType,String period) {
        Map<String, Object> indicatorDspMap = new HashMap<>();
        // Example: period "5m" and resType "11999" give "5m.11999". Without a match,
        // customerFormat is null and every value passes through unformatted.
        Map<String, String> customerFormat = CUSTOMER_VALUE_FORMAT.get(period + "." + resType);
        for (Map.Entry<String, Double> indicatorEntry : indicatorMap.entrySet()) {
            Object value = indicatorEntry.getValue();
            if (NON_VALID_VALUES.contains(value) || null==value) {
                value = nonValidSybol;
            }
            //自定定制的值的格式化，国际化
            if (customerFormat!=null) {
                String formatter = customerFormat.get(indicatorEntry.getKey());
                if (formatter!=null) {
                    // The value is appended as text: prefix "link.doublehigh." with 2.0 gives
                    // "link.doublehigh.2.0", and a placeholder "-" gives "link.doublehigh.-".
                    value = ResourceUtil.getMessage(formatter + value);
                }
            }
            indicatorDspMap.put(indicatorEntry.getKey(), value);
        }
        return indicatorDspMap;

    }


    public void setNonValidSybol(String nonValidSybol) {
        this.nonValidSybol = nonValidSybol;
    }
}

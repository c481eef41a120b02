/*
 * Looks up a translated message for a key in English or Chinese. Each language's map is loaded
 * from the register service's i18n resource on first use, and the key itself is returned when no
 * translation exists.
 */
package com.misara.app.report.register.util;

import com.misara.app.report.register.impl.ReportRegisterService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.Map;

public class RegistI18nUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(RegistI18nUtil.class);

    private ReportRegisterService registerService = new ReportRegisterService();

    private Map<?, ?> enI18nMap;

    private Map<?, ?> zhI18nMap;

    /**
     * Only "en_US" and "zh_CN" are matched, exactly and case-sensitively; any other lang,
     * including null, logs a warning and returns the key unchanged.
     */
    public String getI18nMsg(String key, String lang, String dataSource) {
        if ("en_US".equals(lang)) {
            // The map is fetched again whenever it is null or empty, so an empty resource causes a
            // fetch on every call; dataSource only matters during such a load, and later calls
            // reuse the cached map even for another dataSource.
            if (null == enI18nMap || enI18nMap.isEmpty()) {
                String i18nJson = registerService.getI18nResource("en", dataSource);
                enI18nMap = JsonUtil.fromJson(i18nJson, Map.class);
            }
            return null == enI18nMap.get(key) ? key : (String) enI18nMap.get(key);
        } else if ("zh_CN".equals(lang)) {
            if (null == zhI18nMap || zhI18nMap.isEmpty()) {
                String i18nJson = registerService.getI18nResource("zh", dataSource);
                zhI18nMap = JsonUtil.fromJson(i18nJson, Map.class);
            }
            return null == zhI18nMap.get(key) ? key : (String) zhI18nMap.get(key);
        } else {
            LOGGER.warn("get i18n from pub file is empty");
        }
        return key;
    }
}

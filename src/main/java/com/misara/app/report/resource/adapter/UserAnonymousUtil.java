/*
 * Reads the userAnonymous setting from a REST configuration service and reports whether
 * anonymization is on. isUserAnonymous asks getSingleConfig for that one key and scans the
 * returned key-value entries. getSingleConfig builds the request, picks one of two endpoints by
 * key, and turns any ServiceException, including one thrown for a non-200 status, into an empty
 * list. Missing or failed configuration therefore counts as anonymized.
 */
package com.misara.app.report.resource.adapter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.app.report.resource.adapter.model.KeyValueEntry;
import com.misara.cbb.common.resthelper.RestfulProxy;
import com.misara.cbb.common.util.JsonUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户匿名化
 *
 */
public final class UserAnonymousUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(UserAnonymousUtil.class);

    private static final String USER_ANONYMOUS = "userAnonymous";

    private static final String FAULT_THRESHOLDS = "faultThresholds";

    private static final String KEY = "key";

    private static final String KEY_LIST = "keyList";

    private static final String ANONYMOUS_TRUE = "1";

    private static final String REST_APPLICATION_CONFIG = "/rest/applicationcollectorservice/v1/config";

    private static final String REST_VIDE_CONFIG = "/rest/videoexpanalyseservice/v1/config";

    private UserAnonymousUtil() {
    }

    /**
     * Returns true unless an entry named userAnonymous is found with a value other than "1", and
     * only the first such entry counts. An empty list from a failed call also yields true, as does
     * a list with no userAnonymous entry.
     */
    static boolean isUserAnonymous() {
        List<KeyValueEntry> config = getSingleConfig(USER_ANONYMOUS, null);
        if (config.isEmpty()) {
            return true;
        }
        for (KeyValueEntry entry : config) {
            if (USER_ANONYMOUS.equals(entry.getAttrName())) {
                return ANONYMOUS_TRUE.equals(entry.getAttrValue());
            }
        }
        return true;
    }

    /**
     * A key1 of faultThresholds is sent as key to the video config endpoint. Any other key1 and
     * key2 go to the application config endpoint, each added as a parameter only when non-empty. A
     * status other than 200 is thrown and caught below, so callers get an empty list rather than
     * an exception.
     */
    private static List<KeyValueEntry> getSingleConfig(String key1, String key2) {
        RestfulParametes restParametes = new RestfulParametes();
        restParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        try {
            RestfulOptions options = new RestfulOptions();
            RestfulResponse res;
            if (FAULT_THRESHOLDS.equals(key1)) {
                restParametes.put(KEY, key1);
                res = RestfulProxy.get(REST_VIDE_CONFIG, restParametes, options);
            } else {
                if (StringUtils.isNotEmpty(key1)) {
                    restParametes.put(KEY, key1);
                }

                if (StringUtils.isNotEmpty(key2)) {
                    restParametes.put(KEY_LIST, key2);
                }
                res = RestfulProxy.get(REST_APPLICATION_CONFIG, restParametes, options);
            }
            if (res.getStatus() != 200) {
                LOGGER.error("[getConfigByKey]query response status: {}", res.getStatus());
                throw new ServiceException("getResourceInfo response is null, app error");
            }
            return JsonUtil.jsonToList(res.getResponseContent(), KeyValueEntry.class);
        } catch (ServiceException e) {
            LOGGER.error("[getConfigByKey]query failed.");
            return Collections.emptyList();
        }
    }
}

/*
 * Passes the sn, password and loid properties of each report row to
 * DataAdapterUtil.handleHexSensitiveInfo, but only when UserAnonymousUtil reports anonymization as
 * on.
 */
package com.misara.app.report.resource.adapter;

import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;
import java.util.Map;

/**
 * 用户-软件
 *
 */
public class UserAppKpiAdapter {
    private static final String[] KEYS = new String[]{"sn", "password", "loid"};

    protected void processing(QueryResultDto dto) {
        List<ObjectInfo> dtoData = dto.getData();
        // The setting is fetched once, before the loop, so every row in a batch sees the same
        // value and only one config request is made per call.
        boolean userAnonymous = UserAnonymousUtil.isUserAnonymous();
        for (ObjectInfo data : dtoData) {
            handleProperties(data, userAnonymous);
        }
    }

    private void handleProperties(ObjectInfo data, boolean userAnonymous) {
        Map<String, Object> properties = data.getProperties();
        // Rows with null or empty properties are skipped.
        if (properties == null || properties.isEmpty()) {
            return;
        }

        if (userAnonymous) {
            DataAdapterUtil.handleHexSensitiveInfo(properties, KEYS);
        }
    }
}

/*
 * Post-processes each row of a PON report query result by rewriting selected entries of its
 * properties map and its indicators map in place, through DataAdapterUtil and OpticalModelUtil
 * helpers. processing walks the row list and, for every ObjectInfo, runs the properties pass and
 * then the indicators pass. The two passes touch separate maps and share no state. The numeric
 * string constants are the map keys each helper call receives, and queryFlag only decides which
 * helper handles the two optical-module keys.
 */
package com.misara.app.report.resource.adapter;

import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;
import java.util.Map;

/**
 * Pon
 *
 */
public class PonAdapter {
    /**
     * Keys from PORT_SPEED through AREA_3 are looked up in a row's properties map; the five-digit
     * keys from CURRENT onward are looked up in its indicators map.
     */
    private static final String PORT_SPEED = "1021";

    private static final String OPTICAL_MODULE_TYPE = "1045";

    private static final String OPTICAL_MODULE_SUB_TYPE = "1034";

    private static final String AREA_2 = "1101";

    private static final String AREA_3 = "1102";

    private static final String CURRENT = "10003";

    private static final String TEMPERATURE = "10006";

    private static final String DOWNSTREAM_PEAK_RATE = "10007";

    private static final String UPSTREAM_PEAK_RATE = "10008";

    private static final String VOLTAGE = "10010";

    private static final String ACTUAL_MAX_RATE_WITHIN_UPSTREAM_CHANNEL1 = "10018";

    private static final String ACTUAL_MAX_RATE_WITHIN_DOWNSTREAM_CHANNEL1 = "10019";

    private static final String MAX_RATE_WITHIN_UPSTREAM_CHANNEL1 = "10022";

    private static final String MAX_RATE_WITHIN_DOWNSTREAM_CHANNEL1 = "10023";

    private static final String ACTUAL_MAX_RATE_WITHIN_UPSTREAM_CHANNEL2 = "10026";

    private static final String ACTUAL_MAX_RATE_WITHIN_DOWNSTREAM_CHANNEL2 = "10027";

    private static final String MAX_RATE_WITHIN_UPSTREAM_CHANNEL2 = "10030";

    private static final String MAX_RATE_WITHIN_DOWNSTREAM_CHANNEL2 = "10031";

    private static final String BUSY_AVERAGE_TRANSMIT_RATE_PEAK_RATE = "10060";

    private static final String BUSY_AVERAGE_RECEIVE_RATE_PEAK_RATE = "10061";

    private static final String RSSI_TUNNEL1 = "10108";

    private static final String RSSI_TUNNEL2 = "10109";

    private static final String AVG_UPSTREAM_UTILIZATION_TUNNEL1 = "10120";

    private static final String AVG_DOWNSTREAM_UTILIZATION_TUNNEL1 = "10121";

    private static final String ERROR_PACKET_RATIO_TUNNEL1 = "10122";

    private static final String AVG_UPSTREAM_UTILIZATION_TUNNEL2 = "10123";

    private static final String AVG_DOWNSTREAM_UTILIZATION_TUNNEL2 = "10124";

    private static final String ERROR_PACKET_RATIO_TUNNEL2 = "10125";

    private static final String MAX_PON_PORT_TX_USAGE = "10004";

    private static final String TX_POWER = "10005";

    private static final String AVG_PON_PORT_RX_USAGE = "10009";

    private static final String MAX_PON_PORT_RX_USAGE = "10099";

    private static final String AVG_PON_PORT_TX_USAGE = "10100";

    private static final String AVG_MULTICAST_DOWNSTREAM_SPEED = "10105";

    private static final String MAX_MULTICAST_DOWNSTREAM_SPEED = "10104";

    /**
     * dto.getData() is iterated without a null check, so callers must supply a non-null list. Rows
     * are changed in place and nothing is returned, and queryFlag reaches only the properties
     * pass.
     */
    protected void processing(QueryResultDto dto, boolean queryFlag) {
        List<ObjectInfo> dtoData = dto.getData();
        for (ObjectInfo data : dtoData) {
            // For each row, properties are handled before indicators, but neither pass reads the
            // map the other one edits.
            handleProperties(data, queryFlag);
            handleIndecators(data);
        }
    }

    /**
     * Returns early for a null or empty properties map, so rows without properties are left
     * untouched and no helper is handed an empty map.
     */
    private void handleProperties(ObjectInfo data, boolean queryFlag) {
        Map<String, Object> properties = data.getProperties();
        if (properties == null || properties.isEmpty()) {
            return;
        }

        // With queryFlag true, both optical-module keys go through DataAdapterUtil.handleEnumType;
        // with false, they go through the separate OpticalModelUtil type and sub-type handlers.
        // The calls after this branch run in either case.
        if (queryFlag) {
            DataAdapterUtil.handleEnumType(properties, OPTICAL_MODULE_TYPE);
            DataAdapterUtil.handleEnumType(properties, OPTICAL_MODULE_SUB_TYPE);
        } else {
            OpticalModelUtil.handleOpticalModelType(properties, OPTICAL_MODULE_TYPE);
            OpticalModelUtil.handleOpticalModelSubType(properties, OPTICAL_MODULE_SUB_TYPE);
        }

        // PORT_SPEED goes through the invalid-number check, while the two area keys go through the
        // null check.
        DataAdapterUtil.lessThanInvalidNumToNoData(properties, PORT_SPEED);

        DataAdapterUtil.nullToNoData(properties, AREA_2);
        DataAdapterUtil.nullToNoData(properties, AREA_3);
    }

    /**
     * Same early return as the properties pass: a row with null or empty indicators is skipped
     * entirely.
     */
    private void handleIndecators(ObjectInfo data) {
        Map<String, Object> indicators = data.getIndicators();
        if (indicators == null || indicators.isEmpty()) {
            return;
        }

        // Only TEMPERATURE, CURRENT and VOLTAGE go through lessThanZeroNumToNoData; every other
        // indicator key below uses lessThanInvalidNumToNoData. Each call names exactly one key, so
        // a new indicator needs its own constant and its own call here, or it is passed through
        // unchanged.
        DataAdapterUtil.lessThanZeroNumToNoData(indicators, TEMPERATURE);
        DataAdapterUtil.lessThanZeroNumToNoData(indicators, CURRENT);
        DataAdapterUtil.lessThanZeroNumToNoData(indicators, VOLTAGE);

        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, RSSI_TUNNEL1);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, RSSI_TUNNEL2);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, AVG_UPSTREAM_UTILIZATION_TUNNEL1);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, AVG_DOWNSTREAM_UTILIZATION_TUNNEL1);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, ERROR_PACKET_RATIO_TUNNEL1);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, AVG_UPSTREAM_UTILIZATION_TUNNEL2);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, AVG_DOWNSTREAM_UTILIZATION_TUNNEL2);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, ERROR_PACKET_RATIO_TUNNEL2);

        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, TX_POWER);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, AVG_PON_PORT_RX_USAGE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, MAX_PON_PORT_RX_USAGE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, AVG_PON_PORT_TX_USAGE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, MAX_PON_PORT_TX_USAGE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, AVG_MULTICAST_DOWNSTREAM_SPEED);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, MAX_MULTICAST_DOWNSTREAM_SPEED);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, DOWNSTREAM_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, UPSTREAM_PEAK_RATE);

        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, BUSY_AVERAGE_TRANSMIT_RATE_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, BUSY_AVERAGE_RECEIVE_RATE_PEAK_RATE);

        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, ACTUAL_MAX_RATE_WITHIN_UPSTREAM_CHANNEL1);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, ACTUAL_MAX_RATE_WITHIN_DOWNSTREAM_CHANNEL1);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, MAX_RATE_WITHIN_UPSTREAM_CHANNEL1);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, MAX_RATE_WITHIN_DOWNSTREAM_CHANNEL1);

        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, ACTUAL_MAX_RATE_WITHIN_UPSTREAM_CHANNEL2);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, ACTUAL_MAX_RATE_WITHIN_DOWNSTREAM_CHANNEL2);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, MAX_RATE_WITHIN_UPSTREAM_CHANNEL2);
        DataAdapterUtil.lessThanInvalidNumToNoData(indicators, MAX_RATE_WITHIN_DOWNSTREAM_CHANNEL2);
    }
}

/*
 * Normalizes Ethernet-port results in place. For each object, the negotiated port speed property
 * and fourteen indicator keys are passed through DataAdapterUtil.lessThanInvalidNumToNoData. After
 * that, values below -999999, as well as null, blank or non-numeric ones, read "--". Properties
 * and indicators are handled independently, so an object missing one of the two maps still has the
 * other cleaned.
 */
package com.misara.app.report.resource.adapter;

import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;
import java.util.Map;

public class EthAdapter {

    /**
     * Looked up in the properties map; every other key below is looked up in the indicators map.
     */
    private static final String PORT_SPEED = "1008";//端口协商速率

    //当前
    private static final String TX_POWER = "10008";//当前发送光功率

    private static final String RX_POWER = "10009";//当前接收光功率

    //峰值指标
    private static final String PEAK_ETHERNET_PORT_RX_USEAGE = "10010";//峰值以太网端口接收带宽利用率

    private static final String PEAK_ETHERNET_PORT_TX_USEAGE = "10011";//以太网端口峰值发送带宽利用率

    private static final String DOWNSTREAM_PEAK_RATE = "10012";//下行峰值速率

    private static final String UPSTREAM_PEAK_RATE = "10013";//上行峰值速率

    private static final String DOWNSTREAM_AVERAGE_RATE = "10016";//下行平均速率

    private static final String UPSTREAM_AVERAGE_RATE = "10017";//上行平均速率

    private static final String ETHERNET_PORT_STATUS_CHANGE_TIMES = "10052";//以太网端口物理状态改变次数

    //忙时平均
    private static final String BUSY_AVERAGE_TRANSMIT_RATE_PEAK_RATE = "10060";//忙时平均发送速率峰值

    private static final String BUSY_AVERAGE_RECEIVE_RATE_PEAK_RATE = "10061";//忙时平均接收速率峰值

    //平均值
    private static final String AVE_ETHERNET_PORT_RX_USEAGE = "11027";//平均接收带宽利用率

    private static final String AVE_ETHERNET_PORT_TX_USEAGE = "11028";//平均发送带宽利用率

    private static final String PER_PEAK_RATE = "11032";//3秒峰值速率

    /**
     * 数据转换处理
     *
     * @param dto dto
     * @param query query
     */
    protected void processing(QueryResultDto dto,boolean query) {
        // Each object is cleaned in place; the DTO and its list are not replaced.
        List<ObjectInfo> dtoData = dto.getData();
        for (ObjectInfo data : dtoData) {
            handleProperies(data);
            handleIndecators(data);
        }
    }

    private void handleProperies(ObjectInfo data) {
        Map<String, Object> properties = data.getProperties();
        // A null or empty properties map leaves this object's properties as they are; its
        // indicators are still processed afterwards.
        if (properties == null || properties.isEmpty()) {
            return;
        }
        DataAdapterUtil.lessThanInvalidNumToNoData(properties, PORT_SPEED);
    }

    private void handleIndecators(ObjectInfo data) {
        Map<String, Object> indecators = data.getIndicators();
        if (indecators == null || indecators.isEmpty()) {
            return;
        }
        // All indicators share the -999999 lower bound. Each call touches only its own key, so the
        // order of these calls does not change the result.
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, PER_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, RX_POWER);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, TX_POWER);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, PEAK_ETHERNET_PORT_RX_USEAGE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, AVE_ETHERNET_PORT_RX_USEAGE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, PEAK_ETHERNET_PORT_TX_USEAGE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, AVE_ETHERNET_PORT_TX_USEAGE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, ETHERNET_PORT_STATUS_CHANGE_TIMES);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, DOWNSTREAM_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, BUSY_AVERAGE_TRANSMIT_RATE_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, BUSY_AVERAGE_RECEIVE_RATE_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, DOWNSTREAM_AVERAGE_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_AVERAGE_RATE);
    }
}

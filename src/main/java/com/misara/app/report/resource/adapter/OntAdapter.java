/*
 * Normalizes ONT results in place. processing reads the anonymization switch once per result, then
 * cleans each object's properties and indicators. Properties covered are optical module type and
 * subtype, the serial number, port speed and CIR. Indicators covered are temperature, current,
 * voltage and distance (which must not be negative), power and error counters bounded below, and
 * online state and offline cause. The query flag decides how the enumerated fields appear: when
 * true they stay as code strings through DataAdapterUtil.handleEnumType, and when false they are
 * translated to names by the optical model enums or to message texts.
 */
package com.misara.app.report.resource.adapter;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OntAdapter {

    private static final String PORT_SPEED = "1036";//端口协商速率

    private static final String CIR = "1037";//CIR

    private static final String OPTICAL_MODULE_TYPE = "1062";//光模块物理类型

    private static final String OPTICAL_MODULE_SUB_TYPE = "1063";//光模块物理子类型

    private static final String SN = "1214";//SN

    private static final String CURRENT = "10001";//当前电流

    private static final String DOWNSTREAM_ATTENUATION = "10004";//OLT下行光功率衰减

    private static final String UPSTREAM_OLT_RX_POWER = "10005";//上话OLT接收光功率

    private static final String DOWNSTREAM_ONU_RX_POWER = "10006";//当前接收光功率

    private static final String UPSTREAM_ONU_RX_POWER = "10008";//ONU上行光功率衰减

    private static final String UPSTREAM_ATTENUATION = "10009";//当前发送光功率

    //峰值指标
    private static final String AVG_DOWNSTREAM_PEAK_RATE = "10010";//平均下行峰值速率

    private static final String DOWNSTREAM_PEAK_RATE = "10011";//下行峰值速率

    private static final String AVG_UPSTREAM_PEAK_RATE = "10013";//平均上行峰值速率

    private static final String UPSTREAM_PEAK_RATE = "10014";//上行峰值速率

    private static final String TEMPERATURE = "10023";//当前温度

    private static final String VOLTAGE = "10024";//当前电压

    private static final String UPSTREAM_FEC_UNCORRECTED_ERRORS = "10042";//上行方向FEC不可纠正错误帧数

    private static final String UPSTREAM_HEC_BIT_ERRORS = "10043";//上行方向HEC错误字节数

    private static final String UPSTREAM_BIP_BIT_ERRORS = "10044";//上行方向BIP出错比特数

    private static final String DOWNSTREAM_BIP_BIT_ERRORS = "10045";//下行方向BIP出错比特数

    private static final String BUSY_AVERAGE_TRANSMIT_RATE_PEAK_RATE = "10060";//忙时平均发送速率峰值

    private static final String BUSY_AVERAGE_RECEIVE_RATE_PEAK_RATE = "10061";//忙时平均接收速率峰值

    private static final String ONU_OFFLINE_CAUSE = "10068";//ONU离线原因

    private static final String ONU_ONLINE_STATE = "10070";//ONU在线状态

    private static final String UPSTREAM_FEC_CORRECTED_ERRORS = "10071";//上行方向FEC可纠正错误帧数

    private static final String DOWNSTREAM_FEC_UNCORRECTED_ERRORS = "10072";//下行方向FEC不可纠正错误帧数

    private static final String DOWNSTREAM_FEC_CORRECTED_ERRORS = "10073";//下行方向FEC可纠正错误帧数

    //<0转为'--'
    private static final String DISTANCE = "10002";//距离

    /**
     * Same text as DataAdapterUtil.NO_DATA, kept as a separate constant here.
     */
    private static final String NO_DATA = "--";

    /**
     * 数据转换处理
     *
     * @param dto dto
     * @param query query
     */
    protected void processing(QueryResultDto dto,boolean query) {
        List<ObjectInfo> dtoData = dto.getData();
        // Read once and applied to every object of this result.
        boolean userAnonymous = UserAnonymousUtil.isUserAnonymous();
        for (ObjectInfo data : dtoData) {
            handleProperties(data,userAnonymous,query);
            handleIndecators(data,query);
        }
    }

    private void handleProperties(ObjectInfo data,boolean userAnonymous,boolean query) {
        Map<String, Object> properties = data.getProperties();
        if (properties == null || properties.isEmpty()) {
            return;
        }
        //光模块物理类型/光模块物理子类型
        if(query){
            // Query mode keeps the raw codes as strings; the else branch turns them into names,
            // such as "1" into "GPON".
            DataAdapterUtil.handleEnumType(properties, OPTICAL_MODULE_TYPE);
            DataAdapterUtil.handleEnumType(properties, OPTICAL_MODULE_SUB_TYPE);
        }else{
            OpticalModelUtil.handleOpticalModelType(properties, OPTICAL_MODULE_TYPE);
            OpticalModelUtil.handleOpticalModelSubType(properties, OPTICAL_MODULE_SUB_TYPE);
        }

        //SN格式转换及脱敏
        handleSn(properties, SN);
        // The serial number is normalized before masking, so masking sees the colon-free uppercase
        // form: "48:57:54:43:01:02:03:04" becomes "4857544301020304", which is then masked to
        // "485***304".
        if (userAnonymous) {
            DataAdapterUtil.handleHexSensitiveInfo(properties, SN);
        }

        //端口协商速率/CIR小于-999999
        DataAdapterUtil.lessThanInvalidNumToNoData(properties, PORT_SPEED);
        // CIR gets the same -999999 lower bound as the negotiated port speed.
        DataAdapterUtil.lessThanInvalidNumToNoData(properties, CIR);
    }


    /**
     * A null or non-String serial number becomes "--"; any String is run through convertSN.
     */
    private void handleSn(Map<String, Object> properties, String enumName) {
        if (!properties.containsKey(enumName)) {
            return;
        }

        Object typeId = properties.get(enumName);
        if (typeId == null) {
            properties.put(enumName, NO_DATA);
            return;
        }
        if (!(typeId instanceof String)) {
            properties.put(enumName, NO_DATA);
            return;
        }

        if (StringUtils.isBlank(String.valueOf(typeId))) {
            properties.put(enumName, typeId);
        }

        // Every String reaches this point, including blank ones; an empty string stays empty.
        properties.put(enumName, convertSN(String.valueOf(typeId)));
    }

    /**
     *  方法说明：转换为SN
     *
     * @param sn sn
     * @return 转换后的sn
     */
    public String convertSN(String sn) {

        // Uppercasing uses the ENGLISH locale so the result does not depend on the default locale.
        // Then every colon is dropped, so "ab:cd:ef" becomes "ABCDEF".
        char[] snArr = sn.toUpperCase(Locale.ENGLISH).toCharArray();

        StringBuilder sb = new StringBuilder();

        for (char c : snArr) {
            if (c != ':') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void handleIndecators(ObjectInfo data,boolean query) {
        Map<String, Object> indecators = data.getIndicators();
        if (indecators == null || indecators.isEmpty()) {
            return;
        }
        // Zero is valid for these four values; only strictly negative values are replaced.
        DataAdapterUtil.lessThanZeroNumToNoData(indecators, TEMPERATURE);
        DataAdapterUtil.lessThanZeroNumToNoData(indecators, CURRENT);
        DataAdapterUtil.lessThanZeroNumToNoData(indecators, VOLTAGE);
        DataAdapterUtil.lessThanZeroNumToNoData(indecators, DISTANCE);

        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_ATTENUATION);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, DOWNSTREAM_ATTENUATION);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, DOWNSTREAM_ONU_RX_POWER);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_ONU_RX_POWER);
        // Together with the next call, this keeps this power value only within -999999 to 999999
        // inclusive. If this call already wrote "--", the upper check sees "--" and leaves it.
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_OLT_RX_POWER);
        DataAdapterUtil.largerThanInvalidNumToNoData(indecators, UPSTREAM_OLT_RX_POWER);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, AVG_UPSTREAM_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, DOWNSTREAM_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, AVG_DOWNSTREAM_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_FEC_CORRECTED_ERRORS);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_FEC_UNCORRECTED_ERRORS);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, DOWNSTREAM_FEC_CORRECTED_ERRORS);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, DOWNSTREAM_FEC_UNCORRECTED_ERRORS);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_BIP_BIT_ERRORS);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, DOWNSTREAM_BIP_BIT_ERRORS);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, UPSTREAM_HEC_BIT_ERRORS);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, BUSY_AVERAGE_TRANSMIT_RATE_PEAK_RATE);
        DataAdapterUtil.lessThanInvalidNumToNoData(indecators, BUSY_AVERAGE_RECEIVE_RATE_PEAK_RATE);


        // Query mode keeps the state and cause codes as strings; otherwise they are replaced by
        // message texts looked up by code.
        if(query){
            DataAdapterUtil.handleEnumType(indecators, ONU_ONLINE_STATE);
            DataAdapterUtil.handleEnumType(indecators, ONU_OFFLINE_CAUSE);
        }else{
            handleOnuStatus(indecators, ONU_ONLINE_STATE);
            handleOnuOfflineReason(indecators, ONU_OFFLINE_CAUSE);
        }
    }


    /**
     * This method and handleOnuOfflineReason differ only in the message prefix. The map passed in
     * is the indicators map, despite the parameter name.
     */
    private static void handleOnuStatus(Map<String, Object> properties, String enumName) {
        if (!properties.containsKey(enumName)) {
            return;
        }

        Object typeId = properties.get(enumName);
        if (typeId == null) {
            properties.put(enumName, NO_DATA);
            return;
        }

        String strType = getDataDetailById("report.onu.online.status.", typeId.toString());

        properties.put(enumName, strType);
    }

    private static void handleOnuOfflineReason(Map<String, Object> properties, String enumName) {
        if (!properties.containsKey(enumName)) {
            return;
        }

        Object typeId = properties.get(enumName);
        if (typeId == null) {
            properties.put(enumName, NO_DATA);
            return;
        }

        String strType = getDataDetailById("report.onu.offline.cause.", typeId.toString());

        properties.put(enumName, strType);
    }


    /**
     * Blank or "--" short-circuits to "--". Otherwise the value is parsed as a double and
     * truncated, so "2" and "2.0" both give prefix plus "2", and "2.7" also gives "2". Non-numeric
     * text makes Double.parseDouble throw NumberFormatException, which is not caught here.
     */
    private static String getDataDetailById(String messagePrefix, String typeId) {
        if (StringUtils.isBlank(typeId) || typeId.equals(NO_DATA)) {
            return NO_DATA;
        }
        Double valueDouble = Double.parseDouble(typeId);
        return ResourceUtil.getMessage(messagePrefix + valueDouble.intValue());
    }
}

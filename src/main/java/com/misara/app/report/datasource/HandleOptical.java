/*
 * Caches optical-port threshold properties per object and applies them to performance data for one
 * resource type. initOTNPowerport empties the cache. saveOTNPowerportInv then stores the threshold
 * properties of each matching inventory row under its object id. setOTNPowerport later reads that
 * cache to write the thresholds into a QueryThresholdDto as indicator values.
 * setOTNPowerportThreshold does not use the cache: it parses thresholds from the inventory map it
 * is given and marks tx or rx power indicator values in setIndMap as Critical when they fall
 * outside their limits.
 */
package com.misara.app.report.datasource;

import com.huawei.baize.base.math.DigitFloatUtils;
import com.huawei.nce.reportservice.model.OptPortThreshold;
import com.ralledor.framework.report.dto.QueryThresholdDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能描述：为OTN功率光口查询设置数据
 */
public class HandleOptical {
	private static final String OTN_POWERPORT_RESTYPE_ID = "7026";
	private static final String OTN_POWERPORT_TXHIGH_ID = "1014";
    private static final String OTN_POWERPORT_TXLOW_ID = "1015";
    private static final String OTN_POWERPORT_RXHIGH_ID = "1016";
    private static final String OTN_POWERPORT_RXLOW_ID = "1017";

    private static final String OTN_POWERPORT_TXPOWER_MAX_INDICATOR_ID = "10005";
    private static final String OTN_POWERPORT_TXPOWER_MIN_INDICATOR_ID = "10006";
    private static final String OTN_POWERPORT_TXPOWER_CURRENT_INDICATOR_ID = "10007";
    private static final String OTN_POWERPORT_RXPOWER_MAX_INDICATOR_ID = "10008";
    private static final String OTN_POWERPORT_RXPOWER_MIN_INDICATOR_ID = "10009";
    private static final String OTN_POWERPORT_RXPOWER_CURRENT_INDICATOR_ID ="10010";
    
	/**
	 * Maps object id to a map of threshold property id to raw string value; setOTNPowerport only
	 * finds what saveOTNPowerportInv stored for the same objID.
	 */
	private Map<String, Map<String, String>> otnPowerportMap=new HashMap<String, Map<String, String>>();

	/**
	 * 初始化otnPowerportMap
	 * 
	 */
	void initOTNPowerport(){
		// Emptying the map before a new batch of saves means objects from an earlier batch no
		// longer answer setOTNPowerport lookups.
		if(null == otnPowerportMap){
			otnPowerportMap = new HashMap<String, Map<String, String>>();
		}else{
			otnPowerportMap.clear(); //保证数据的唯一性
		}
	}
	
	/**
	 * 保存OTN功率光口对象
	 * 
	 * @param ivnentoryMap 资源表的对象
	 * @param resType 资源类型编号
	 * @param objID 资源表对象ID
	 */
	protected void saveOTNPowerportInv(Map<String, String> ivnentoryMap, String resType, String objID) {
		// Rows of any other resource type are ignored; a null resType throws NullPointerException
		// because equals is called on it.
		if (!resType.equals(OTN_POWERPORT_RESTYPE_ID)) {// 过滤光口的数据
			return;
		}
		// Only non-null threshold properties are copied, so the stored map holds zero to four
		// entries; saving the same objID twice keeps only the last map.
		Map<String, String> invOTNMap=new HashMap<String, String>();
		if(null != ivnentoryMap.get(OTN_POWERPORT_TXHIGH_ID)){
			invOTNMap.put(OTN_POWERPORT_TXHIGH_ID,ivnentoryMap.get(OTN_POWERPORT_TXHIGH_ID));
		}
		if(null != ivnentoryMap.get(OTN_POWERPORT_TXLOW_ID)){
			invOTNMap.put(OTN_POWERPORT_TXLOW_ID,ivnentoryMap.get(OTN_POWERPORT_TXLOW_ID));
		}
		if(null != ivnentoryMap.get(OTN_POWERPORT_RXHIGH_ID)){
			invOTNMap.put(OTN_POWERPORT_RXHIGH_ID,ivnentoryMap.get(OTN_POWERPORT_RXHIGH_ID));
		}
		if(null != ivnentoryMap.get(OTN_POWERPORT_RXLOW_ID)){
			invOTNMap.put(OTN_POWERPORT_RXLOW_ID,ivnentoryMap.get(OTN_POWERPORT_RXLOW_ID));
		}
		otnPowerportMap.put(objID, invOTNMap);
	}
	
	/**
     * 为OTN功率查询光口设置指标映射后的对象表
     * @param indicatorMap 性能表
     * @param inventoryMap 资源表的对象
     * @param resType 资源类型编号
     * @param setIndMap 待返回的映射后的指标对象表
     */
    void setOTNPowerportThreshold(Map<String, Double> indicatorMap, Map<String, String> inventoryMap, 
    		String resType, Map<String, Object> setIndMap) {
        // Nothing is written for another resource type or a null inventory map.
        if (resType.equals(OTN_POWERPORT_RESTYPE_ID) && inventoryMap != null) {
            Double txHighThreshold = null;
            Double txLowThreshold = null;
            Double rxHighThreshold = null;
            Double rxLowThreshold = null;
            OptPortThreshold optPortThreshold = new OptPortThreshold();
            // A limit is set only when its string passes DigitFloatUtils.isReal; otherwise it
            // stays null and setIndMap skips that direction.
            if (DigitFloatUtils.isReal(inventoryMap.get(OTN_POWERPORT_TXHIGH_ID))) {
                txHighThreshold = Double.valueOf(inventoryMap.get(OTN_POWERPORT_TXHIGH_ID));
                optPortThreshold.setTxHighThreshold(txHighThreshold);
            }
            if (DigitFloatUtils.isReal(inventoryMap.get(OTN_POWERPORT_TXLOW_ID))) {
                txLowThreshold = Double.valueOf(inventoryMap.get(OTN_POWERPORT_TXLOW_ID));
                optPortThreshold.setTxLowThreshold(txLowThreshold);
            }
            
            if (DigitFloatUtils.isReal(inventoryMap.get(OTN_POWERPORT_RXHIGH_ID))) {
                rxHighThreshold = Double.valueOf(inventoryMap.get(OTN_POWERPORT_RXHIGH_ID));
                optPortThreshold.setRxHighThreshold(rxHighThreshold);
            }
            if (DigitFloatUtils.isReal(inventoryMap.get(OTN_POWERPORT_RXLOW_ID))) {
                rxLowThreshold = Double.valueOf(inventoryMap.get(OTN_POWERPORT_RXLOW_ID));
                optPortThreshold.setRxLowThreshold(rxLowThreshold);
            }
            setIndMap(indicatorMap, setIndMap, optPortThreshold);
        }
    }
    
    /**
     * 为OTN功率查询光口设置指标映射后的对象表
     * @param indicatorMap 性能表的待映射对象
     * @param setIndMap 待返回的映射后的指标对象表
     */
    private void setIndMap(Map<String, Double> indicatorMap, Map<String, Object> setIndMap, OptPortThreshold optPortThreshold) {
        // The three tx power ids use the tx limits and the three rx power ids use the rx limits.
        // An entry is written only when the indicator is one of the six and both limits of its
        // direction are present; other indicators are left untouched.
        for (Map.Entry<String, Double> indEntry : indicatorMap.entrySet()) {
            String indicator = indEntry.getKey();
            Double thValue = indEntry.getValue();
            if (indicator == null) {
                continue;
            }
            String [] idList = new String [] {OTN_POWERPORT_RXPOWER_CURRENT_INDICATOR_ID, OTN_POWERPORT_RXPOWER_MIN_INDICATOR_ID, 
            		OTN_POWERPORT_RXPOWER_MAX_INDICATOR_ID, OTN_POWERPORT_TXPOWER_CURRENT_INDICATOR_ID, 
                    OTN_POWERPORT_TXPOWER_MIN_INDICATOR_ID, OTN_POWERPORT_TXPOWER_MAX_INDICATOR_ID};
            for (String id : idList) {
                boolean txOrRx = OTN_POWERPORT_TXPOWER_CURRENT_INDICATOR_ID.equals(indicator)
                        || OTN_POWERPORT_TXPOWER_MIN_INDICATOR_ID.equals(indicator)
                        || OTN_POWERPORT_TXPOWER_MAX_INDICATOR_ID.equals(indicator);
                Double highThreshold = txOrRx ? optPortThreshold.getTxHighThreshold() :
                    	optPortThreshold.getRxHighThreshold();
                Double lowThreshold = txOrRx ? optPortThreshold.getTxLowThreshold() :
                	optPortThreshold.getRxLowThreshold();
                if (id.equals(indicator) && highThreshold != null && lowThreshold != null) {
                    // Critical only when the value is strictly above high or strictly below low;
                    // e.g. with low -10.0 and high -1.0, a value of 0.5 gives Critical, while
                    // -5.0, -1.0 or a null value give null.
                    String value = (thValue != null 
                    && (thValue.doubleValue() > highThreshold.doubleValue()
                    || thValue.doubleValue() < lowThreshold.doubleValue())) ? DataSourceConst.STATUS_CRITICAL : null;
                    // A null status is still put, so an in-range indicator ends up present with a
                    // null value.
                    setIndMap.put(indicator, value);
                }
            }
        }
    }

	/**
	 * 设置OTN功率光口模板指标值
	 * 
	 * @param objID（资源表对象ID），resTypeId（资源类型ID），
	 *            queryDto（报表数据）
	 */
	protected void setOTNPowerport(String objID, String resTypeId, QueryThresholdDto queryDto) {
		// An objID with no saved entry leaves both lists empty, yet all six indicator keys are
		// still written below.
		Map<String, String> inventoryMap = otnPowerportMap.get(objID);
		List<Object> rxValueList = new ArrayList<Object>();
		List<Object> txValueList = new ArrayList<Object>();
		Map<String, Object> rxLowThresholdMap = new HashMap<String, Object>();
		Map<String, Object> rxHighThresholdMap = new HashMap<String, Object>();
		Map<String, Object> txLowThresholdMap = new HashMap<String, Object>();
		Map<String, Object> txHighThresholdMap = new HashMap<String, Object>();
		if (inventoryMap != null) {
			// Each threshold becomes its own map of value plus Critical status; the order of
			// entries in a list follows HashMap iteration, not high-before-low.
			for (Map.Entry<String, String> propEntry : inventoryMap.entrySet()) {
				String propertyIDKey = propEntry.getKey();
				if (OTN_POWERPORT_TXHIGH_ID.equals(propertyIDKey)) {
					// Stored values must parse as doubles, or Double.valueOf throws
					// NumberFormatException.
					txHighThresholdMap.put(DataSourceConst.VALUE_KEY, Double
							.valueOf(propEntry.getValue()));
					txHighThresholdMap.put(DataSourceConst.STATUS_KEY,
							DataSourceConst.STATUS_CRITICAL);
					txValueList.add(txHighThresholdMap);
				}
				if (OTN_POWERPORT_TXLOW_ID.equals(propertyIDKey)) {
					txLowThresholdMap.put(DataSourceConst.VALUE_KEY, Double
							.valueOf(propEntry.getValue()));
					txLowThresholdMap.put(DataSourceConst.STATUS_KEY,
							DataSourceConst.STATUS_CRITICAL);
					txValueList.add(txLowThresholdMap);
				}
				if (OTN_POWERPORT_RXHIGH_ID.equals(propertyIDKey)) {
					rxHighThresholdMap.put(DataSourceConst.VALUE_KEY, Double
							.valueOf(propEntry.getValue()));
					rxHighThresholdMap.put(DataSourceConst.STATUS_KEY,
							DataSourceConst.STATUS_CRITICAL);
					rxValueList.add(rxHighThresholdMap);
				}
				if (OTN_POWERPORT_RXLOW_ID.equals(propertyIDKey)) {
					rxLowThresholdMap.put(DataSourceConst.VALUE_KEY, Double
							.valueOf(propEntry.getValue()));
					rxLowThresholdMap.put(DataSourceConst.STATUS_KEY,
							DataSourceConst.STATUS_CRITICAL);
					rxValueList.add(rxLowThresholdMap);
				}
			}
		}

		// Indicator entries already in the dto under other keys are kept; only the six power ids
		// are overwritten.
		Map<String, List<Object>> indMap = queryDto.getIndicators();
		if (null == indMap) {
			indMap = new HashMap<String, List<Object>>();
		}
		// The same tx list instance sits under all three tx ids, and the same rx list under all
		// three rx ids, so changing one key's list changes the other two.
		indMap.put(String.valueOf(OTN_POWERPORT_TXPOWER_MAX_INDICATOR_ID),txValueList);
		indMap.put(String.valueOf(OTN_POWERPORT_TXPOWER_MIN_INDICATOR_ID),txValueList);
		indMap.put(String.valueOf(OTN_POWERPORT_TXPOWER_CURRENT_INDICATOR_ID),txValueList);
		indMap.put(String.valueOf(OTN_POWERPORT_RXPOWER_MAX_INDICATOR_ID),rxValueList);
		indMap.put(String.valueOf(OTN_POWERPORT_RXPOWER_MIN_INDICATOR_ID),rxValueList);
		indMap.put(String.valueOf(OTN_POWERPORT_RXPOWER_CURRENT_INDICATOR_ID),rxValueList);
		queryDto.setIndicators(indMap);
		queryDto.setObjID(objID);
		queryDto.setResTypeID(resTypeId);

	}
}

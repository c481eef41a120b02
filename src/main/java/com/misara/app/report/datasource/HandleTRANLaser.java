/*
 * Caches per-object laser threshold properties for one resource type and turns them into report
 * data. initMSTPTRANLaser empties the cache. saveMSTPTRANLaserInv fills it from matching inventory
 * rows, and setTRANLaser reads it back by object id to put the limits into a QueryThresholdDto
 * under six indicator ids. setTRANLaserThreshold marks indicator values outside a parsed tx or rx
 * range as Critical. isHighOrLowThreshold tells whether a requested indicator list includes any of
 * those six ids.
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
 * @功能描述：为MSTP链路制备功能查询设置数据,链路制备功能要包含在MSTP相关的数据表中才有数据
 */
public class HandleTRANLaser {
	private static final String MSTP_TRAN_LASER_RESTYPE_ID = "9006";
    private static final String MSTP_TRAN_LASER_TXHIGH_ID = "1014";
    private static final String MSTP_TRAN_LASER_TXLOW_ID = "1015";
    private static final String MSTP_TRAN_LASER_TPLMIN_INDICATOR_ID = "10001";
    private static final String MSTP_TRAN_LASER_TPLMAX_INDICATOR_ID = "10002";
    private static final String MSTP_TRAN_LASER_TPLCUR_INDICATOR_ID = "10003";
    private static final String MSTP_TRAN_LASER_RXHIGH_ID = "1011";
    private static final String MSTP_TRAN_LASER_RXLOW_ID = "1012";
    private static final String MSTP_TRAN_LASER_RPLMIN_INDICATOR_ID = "10007";
    private static final String MSTP_TRAN_LASER_RPLMAX_INDICATOR_ID = "10008";
    private static final String MSTP_TRAN_LASER_RPLCUR_INDICATOR_ID = "10009";
    
	/**
	 * Maps object id to a map of threshold property id to raw string value; it is written by
	 * saveMSTPTRANLaserInv and read by setTRANLaser, so a save must come first for the same objID.
	 */
	private Map<String, Map<String, String>> mstpTRANLaserMap=new HashMap<String, Map<String, String>>();

	/**
	 * 初始化mstpTRANLaserMap
	 * 
	 */
	void initMSTPTRANLaser(){
		// Emptying the map before a new batch means entries saved in an earlier batch are no
		// longer found by setTRANLaser.
		if(null == mstpTRANLaserMap){
			mstpTRANLaserMap = new HashMap<String, Map<String, String>>();
		}else{
			mstpTRANLaserMap.clear(); //保证数据的唯一性
		}
	}
	private static final int SIZE = 6; 
	/**
	 * Static list of the six indicator ids, filled once at class load and read only by
	 * isHighOrLowThreshold; SIZE is only its initial capacity.
	 */
	private static List<String> indicators = new ArrayList<String>(SIZE); 
	
	static {
		indicators.add(MSTP_TRAN_LASER_TPLMIN_INDICATOR_ID);
		indicators.add(MSTP_TRAN_LASER_TPLMAX_INDICATOR_ID);
		indicators.add(MSTP_TRAN_LASER_TPLCUR_INDICATOR_ID);
		indicators.add(MSTP_TRAN_LASER_RPLMIN_INDICATOR_ID);
		indicators.add(MSTP_TRAN_LASER_RPLMAX_INDICATOR_ID);
		indicators.add(MSTP_TRAN_LASER_RPLCUR_INDICATOR_ID);
	}

	/**
	 * 保存链路制备功能查询设置对象
	 * 
	 * @param ivnentoryMap 资源表的对象
	 * @param resType 资源类型编号
	 * @param objID 资源表对象ID
	 */
	protected void saveMSTPTRANLaserInv(Map<String, String> ivnentoryMap, String resType, String objID) {
		// Rows of other resource types are skipped; a null resType throws NullPointerException
		// because equals is called on it.
		if (!resType.equals(MSTP_TRAN_LASER_RESTYPE_ID)) {// 过滤链路制备的数据
			return;
		}
		// Only non-null threshold properties are copied, so an object may hold from none to all
		// four; saving the same objID again replaces its map.
		Map<String, String> invMSTPTRANLaserMap=new HashMap<String, String>();
		if(null != ivnentoryMap.get(MSTP_TRAN_LASER_TXHIGH_ID)){
			invMSTPTRANLaserMap.put(MSTP_TRAN_LASER_TXHIGH_ID,ivnentoryMap.get(MSTP_TRAN_LASER_TXHIGH_ID));
		}
		if(null != ivnentoryMap.get(MSTP_TRAN_LASER_TXLOW_ID)){
			invMSTPTRANLaserMap.put(MSTP_TRAN_LASER_TXLOW_ID,ivnentoryMap.get(MSTP_TRAN_LASER_TXLOW_ID));
		}
		if(null != ivnentoryMap.get(MSTP_TRAN_LASER_RXHIGH_ID)){
			invMSTPTRANLaserMap.put(MSTP_TRAN_LASER_RXHIGH_ID,ivnentoryMap.get(MSTP_TRAN_LASER_RXHIGH_ID));
		}
		if(null != ivnentoryMap.get(MSTP_TRAN_LASER_RXLOW_ID)){
			invMSTPTRANLaserMap.put(MSTP_TRAN_LASER_RXLOW_ID,ivnentoryMap.get(MSTP_TRAN_LASER_RXLOW_ID));
		}
		mstpTRANLaserMap.put(objID, invMSTPTRANLaserMap);
	}
	
	/**
     * 为MSTP链路制备功能查询设置指标映射后的对象表
     * @param indicatorMap 性能表
     * @param inventoryMap 资源表的对象
     * @param resType 资源类型编号
     * @param setIndMap 待返回的映射后的指标对象表
     */
    void setTRANLaserThreshold(Map<String, Double> indicatorMap, Map<String, String> inventoryMap, 
    		String resType, Map<String, Object> setIndMap) {
        // A different resource type or a null inventory map leaves setIndMap untouched.
        if (resType.equals(MSTP_TRAN_LASER_RESTYPE_ID) && inventoryMap != null) {
            Double txHighThreshold = null;
            Double txLowThreshold = null;
            Double rxHighThreshold = null;
            Double rxLowThreshold = null;
            OptPortThreshold optPortThreshold = new OptPortThreshold();
            // Each limit is filled only when its string passes DigitFloatUtils.isReal; an
            // unparsable or absent limit stays null, which later suppresses its whole direction.
            if (DigitFloatUtils.isReal(inventoryMap.get(MSTP_TRAN_LASER_TXHIGH_ID))) {
                txHighThreshold = Double.valueOf(inventoryMap.get(MSTP_TRAN_LASER_TXHIGH_ID));
                optPortThreshold.setTxHighThreshold(txHighThreshold);
            }
            if (DigitFloatUtils.isReal(inventoryMap.get(MSTP_TRAN_LASER_TXLOW_ID))) {
                txLowThreshold = Double.valueOf(inventoryMap.get(MSTP_TRAN_LASER_TXLOW_ID));
                optPortThreshold.setTxLowThreshold(txLowThreshold);
            }
            
            if (DigitFloatUtils.isReal(inventoryMap.get(MSTP_TRAN_LASER_RXHIGH_ID))) {
                rxHighThreshold = Double.valueOf(inventoryMap.get(MSTP_TRAN_LASER_RXHIGH_ID));
                optPortThreshold.setRxHighThreshold(rxHighThreshold);
            }
            if (DigitFloatUtils.isReal(inventoryMap.get(MSTP_TRAN_LASER_RXLOW_ID))) {
                rxLowThreshold = Double.valueOf(inventoryMap.get(MSTP_TRAN_LASER_RXLOW_ID));
                optPortThreshold.setRxLowThreshold(rxLowThreshold);
            }
            setIndMap(indicatorMap, setIndMap, optPortThreshold);
        }
    }
    
    /**
     * 为MSTP链路制备功能查询设置指标映射后的对象表
     * @param indicatorMap 性能表的待映射对象
     * @param setIndMap 待返回的映射后的指标对象表
     */
    private void setIndMap(Map<String, Double> indicatorMap, Map<String, Object> setIndMap, OptPortThreshold optPortThreshold) {
        // Transmit indicator ids are judged against the tx limits and the three receive ids
        // against the rx limits. An indicator is written only when it is one of the six and both
        // limits of its direction exist, so unrelated keys are never added.
        for (Map.Entry<String, Double> indEntry : indicatorMap.entrySet()) {
            String indicator = indEntry.getKey();
            Double thValue = indEntry.getValue();
            if (indicator == null) {
                continue;
            }
            String [] tranLasers = new String [] {MSTP_TRAN_LASER_RPLMIN_INDICATOR_ID, MSTP_TRAN_LASER_RPLMAX_INDICATOR_ID, 
            		MSTP_TRAN_LASER_RPLCUR_INDICATOR_ID, MSTP_TRAN_LASER_TPLMIN_INDICATOR_ID, 
            		MSTP_TRAN_LASER_TPLMAX_INDICATOR_ID, MSTP_TRAN_LASER_TPLCUR_INDICATOR_ID};
            for (String tranLaser : tranLasers) {
                boolean txOrRx = MSTP_TRAN_LASER_TPLMIN_INDICATOR_ID.equals(indicator)
                        || MSTP_TRAN_LASER_TPLMAX_INDICATOR_ID.equals(indicator)
                        || MSTP_TRAN_LASER_TPLCUR_INDICATOR_ID.equals(indicator);
                Double highThreshold = txOrRx ? optPortThreshold.getTxHighThreshold() :
                    	optPortThreshold.getRxHighThreshold();
                Double lowThreshold = txOrRx ? optPortThreshold.getTxLowThreshold() :
                	optPortThreshold.getRxLowThreshold();
                if (tranLaser.equals(indicator) && highThreshold != null && lowThreshold != null) {
                    // Bounds are exclusive; e.g. with low -8.0 and high 2.0, a reading of 3.5 is
                    // Critical, while -8.0, 0.0 or a null reading yield null.
                    String value = (thValue != null 
                    && (thValue.doubleValue() > highThreshold.doubleValue()
                    || thValue.doubleValue() < lowThreshold.doubleValue())) ? DataSourceConst.STATUS_CRITICAL : null;
                    // A null status is put as well, so an in-range indicator is present in
                    // setIndMap with a null value.
                    setIndMap.put(indicator, value);
                }
            }
        }
    }

	/**
	 * 设置链路制备功能查询模板指标值
	 * 
	 * @param objID（资源表对象ID），
	 *            resTypeId（资源类型ID），
	 *            queryDto（报表数据）
	 * 
	 */
	protected void setTRANLaser(String objID, String resTypeId, QueryThresholdDto queryDto) {
		// An unknown objID yields empty tx and rx lists, but the six indicator keys are still set
		// on the dto.
		Map<String, String> inventoryMap = mstpTRANLaserMap.get(objID);
		List<Object> rxValueList = new ArrayList<Object>();
		List<Object> txValueList = new ArrayList<Object>();
		Map<String, Object> rxLowThresholdMap = new HashMap<String, Object>();
		Map<String, Object> rxHighThresholdMap = new HashMap<String, Object>();
		Map<String, Object> txLowThresholdMap = new HashMap<String, Object>();
		Map<String, Object> txHighThresholdMap = new HashMap<String, Object>();
		if (inventoryMap != null) {
			// Every threshold gets a separate value-and-status map, and the list order follows
			// HashMap iteration order.
			for (Map.Entry<String, String> propEntry : inventoryMap.entrySet()) {
				String propertyIDKey = propEntry.getKey();
				if (MSTP_TRAN_LASER_TXHIGH_ID.equals(propertyIDKey)) {
					// The cached string must parse as a double, or Double.valueOf throws
					// NumberFormatException.
					txHighThresholdMap.put(DataSourceConst.VALUE_KEY, Double
							.valueOf(propEntry.getValue()));
					txHighThresholdMap.put(DataSourceConst.STATUS_KEY,
							DataSourceConst.STATUS_CRITICAL);
					txValueList.add(txHighThresholdMap);
				}
				if (MSTP_TRAN_LASER_TXLOW_ID.equals(propertyIDKey)) {
					txLowThresholdMap.put(DataSourceConst.VALUE_KEY, Double
							.valueOf(propEntry.getValue()));
					txLowThresholdMap.put(DataSourceConst.STATUS_KEY,
							DataSourceConst.STATUS_CRITICAL);
					txValueList.add(txLowThresholdMap);
				}
				if (MSTP_TRAN_LASER_RXHIGH_ID.equals(propertyIDKey)) {
					rxHighThresholdMap.put(DataSourceConst.VALUE_KEY, Double
							.valueOf(propEntry.getValue()));
					rxHighThresholdMap.put(DataSourceConst.STATUS_KEY,
							DataSourceConst.STATUS_CRITICAL);
					rxValueList.add(rxHighThresholdMap);
				}
				if (MSTP_TRAN_LASER_RXLOW_ID.equals(propertyIDKey)) {
					rxLowThresholdMap.put(DataSourceConst.VALUE_KEY, Double
							.valueOf(propEntry.getValue()));
					rxLowThresholdMap.put(DataSourceConst.STATUS_KEY,
							DataSourceConst.STATUS_CRITICAL);
					rxValueList.add(rxLowThresholdMap);
				}
			}
		}

		// The dto's existing indicator entries are reused, so only the six laser ids are replaced.
		Map<String, List<Object>> indMap = queryDto.getIndicators();
		if (null == indMap) {
			indMap = new HashMap<String, List<Object>>();
		}
		// One tx list instance backs all three transmit ids and one rx list backs all three
		// receive ids, so a change through any key shows under its siblings.
		indMap.put(String.valueOf(MSTP_TRAN_LASER_TPLMIN_INDICATOR_ID),txValueList);
		indMap.put(String.valueOf(MSTP_TRAN_LASER_TPLMAX_INDICATOR_ID),txValueList);
		indMap.put(String.valueOf(MSTP_TRAN_LASER_TPLCUR_INDICATOR_ID),txValueList);
		indMap.put(String.valueOf(MSTP_TRAN_LASER_RPLMIN_INDICATOR_ID),rxValueList);
		indMap.put(String.valueOf(MSTP_TRAN_LASER_RPLMAX_INDICATOR_ID),rxValueList);
		indMap.put(String.valueOf(MSTP_TRAN_LASER_RPLCUR_INDICATOR_ID),rxValueList);
		queryDto.setIndicators(indMap);
		queryDto.setObjID(objID);
		queryDto.setResTypeID(resTypeId);
	}
	
	/**
	 * 返回传过来的指标中是否包含需要处理的指标
	 * 
	 * @param conditionIndicators 传过来的指标
	 * 
	 */
	public boolean isHighOrLowThreshold(List<String> conditionIndicators) {
	    // Returns true at the first requested indicator found among the six ids. An empty list
	    // gives false, and a null list throws NullPointerException in the for-each.
	    for (String indicator : conditionIndicators) {
	        if (indicators.contains(indicator)) {
	            return true;
	        }
	    }
	    return false;
	}
	
}

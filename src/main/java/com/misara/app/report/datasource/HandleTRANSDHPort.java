/*
 * Caches per-object optical threshold properties for SDH ports of resource type 9007 and turns
 * them into report data. saveMSTPTRANSDHPortInv fills the shared mstpTRANSDHPortMap cache, which
 * initMSTPTRANSDHPort empties. setTRANSDHPort later reads that cache to fill a QueryThresholdDto
 * with transmit and receive threshold lists under the six power indicator IDs.
 * setTRANSDHPortThreshold works on a supplied inventory map instead, marking each measured power
 * value Critical when it lies outside its high/low pair. isHighOrLowThreshold tells whether a
 * condition list touches any of the six indicators.
 */
package com.misara.app.report.datasource;

import com.huawei.baize.base.math.DigitFloatUtils;
import com.huawei.nce.reportservice.model.OptPortThreshold;
import com.ralledor.framework.report.dto.QueryThresholdDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandleTRANSDHPort {
   
    private static final String MSTP_TRAN_SDHPORT_RESTYPE_ID="9007";
    
    private static final String MSTP_TRAN_SDHPORT_TXHIGH_ID="1020";
                                           
    private static final String MSTP_TRAN_SDHPORT_TXLOW_ID="1021";
    
    private static final String MSTP_TRAN_SDHPORT_TXPOWER_MIN_INDICATOR_ID="10007";
    
    private static final String MSTP_TRAN_SDHPORT_TXPOWER_MAX_INDICATOR_ID="10008";
    
    private static final String MSTP_TRAN_SDHPORT_TXPOWER_CUR_INDICATOR_ID="10009";
    
    private static final String MSTP_TRAN_SDHPORT_RXHIGH_ID="1017";
    
    private static final String MSTP_TRAN_SDHPORT_RXLOW_ID="1018";
    
    private static final String MSTP_TRAN_SDHPORT_RXPOWER_MIN_INDICATOR_ID="10010";
    
    private static final String MSTP_TRAN_SDHPORT_RXPOWER_MAX_INDICATOR_ID="10011";
    
    private static final String MSTP_TRAN_SDHPORT_RXPOWER_CUR_INDICATOR_ID="10012";

    
    private static final int SIZE = 6;
    
    /**
     * Static list of the six power indicator IDs, read only by isHighOrLowThreshold; setIndMap
     * keeps its own array of the same IDs.
     */
    private static List<String> indicators = new ArrayList<>(SIZE);
    
    static {
        indicators.add(MSTP_TRAN_SDHPORT_TXPOWER_MIN_INDICATOR_ID);
        indicators.add(MSTP_TRAN_SDHPORT_TXPOWER_MAX_INDICATOR_ID);
        indicators.add(MSTP_TRAN_SDHPORT_TXPOWER_CUR_INDICATOR_ID);
        indicators.add(MSTP_TRAN_SDHPORT_RXPOWER_MIN_INDICATOR_ID);
        indicators.add(MSTP_TRAN_SDHPORT_RXPOWER_MAX_INDICATOR_ID);
        indicators.add(MSTP_TRAN_SDHPORT_RXPOWER_CUR_INDICATOR_ID);
    }

    // Threshold inventory per object ID
    private Map<String, Map<String, String>> mstpTRANSDHPortMap = new HashMap<String, Map<String, String>>();
    
    /**
     * Resets the cache before a new batch of saveMSTPTRANSDHPortInv calls, so objects from an
     * earlier batch are not picked up by setTRANSDHPort; it also recreates the map if it is null.
     */
    void initMSTPTRANSDHPort() {
        if (null == mstpTRANSDHPortMap) {
            mstpTRANSDHPortMap = new HashMap<String, Map<String, String>>();
        } else
            mstpTRANSDHPortMap.clear();
        
    }
    
    /**
     * Ignores every resource type except 9007. Copies only those of the four threshold properties
     * (1020, 1021, 1017, 1018) whose values are non-null, so the cached map may hold zero to four
     * entries; saving the same objID again replaces the earlier entry.
     */
    protected void saveMSTPTRANSDHPortInv(Map<String, String> ivnentoryMap, String resType, String objID){
        if(!resType.equals(MSTP_TRAN_SDHPORT_RESTYPE_ID)){
            return;
        }
        Map<String, String> invMSTPTRANSDHPortMap = new HashMap<String, String>();
        if (null != ivnentoryMap.get(MSTP_TRAN_SDHPORT_TXHIGH_ID))
            invMSTPTRANSDHPortMap.put(MSTP_TRAN_SDHPORT_TXHIGH_ID, ivnentoryMap.get(MSTP_TRAN_SDHPORT_TXHIGH_ID));
        if (null != ivnentoryMap.get(MSTP_TRAN_SDHPORT_TXLOW_ID))
            invMSTPTRANSDHPortMap.put(MSTP_TRAN_SDHPORT_TXLOW_ID, ivnentoryMap.get(MSTP_TRAN_SDHPORT_TXLOW_ID));
        if (null != ivnentoryMap.get(MSTP_TRAN_SDHPORT_RXHIGH_ID))
            invMSTPTRANSDHPortMap.put(MSTP_TRAN_SDHPORT_RXHIGH_ID, ivnentoryMap.get(MSTP_TRAN_SDHPORT_RXHIGH_ID));
        if (null != ivnentoryMap.get(MSTP_TRAN_SDHPORT_RXLOW_ID))
            invMSTPTRANSDHPortMap.put(MSTP_TRAN_SDHPORT_RXLOW_ID, ivnentoryMap.get(MSTP_TRAN_SDHPORT_RXLOW_ID));
        mstpTRANSDHPortMap.put(objID, invMSTPTRANSDHPortMap);
    }
    
    /**
     * Returns without touching setIndMap for other resource types or a null inventoryMap. Only
     * values accepted by DigitFloatUtils.isReal are parsed, so a missing or non-numeric property
     * leaves that threshold null.
     */
    void setTRANSDHPortThreshold(Map<String, Double> indicatorMap, Map<String, String> inventoryMap, String resType,
            Map<String, Object> setIndMap) {
        if(!resType.equals(MSTP_TRAN_SDHPORT_RESTYPE_ID))
            return;
        if (inventoryMap != null) {
            Double txHighThreshold = null;
            Double txLowThreshold = null;
            Double rxHighThreshold = null;
            Double rxLowThreshold = null;
            
            OptPortThreshold optPortThreshold = new OptPortThreshold();
            
            // Properties 1020/1021 go into the receive fields and 1017/1018 into the transmit
            // fields; setIndMap reads them back with the same crossing, so transmit indicators end
            // up judged against 1020/1021 and receive indicators against 1017/1018.
            if ( DigitFloatUtils.isReal(inventoryMap.get(MSTP_TRAN_SDHPORT_TXHIGH_ID))) {
                rxHighThreshold = Double.valueOf(inventoryMap.get(MSTP_TRAN_SDHPORT_TXHIGH_ID));
                optPortThreshold.setRxHighThreshold(rxHighThreshold);
            }
            
            if (DigitFloatUtils.isReal(inventoryMap.get(MSTP_TRAN_SDHPORT_TXLOW_ID))) {
                rxLowThreshold = Double.valueOf(inventoryMap.get(MSTP_TRAN_SDHPORT_TXLOW_ID));
                optPortThreshold.setRxLowThreshold(rxLowThreshold);
            }
                
            if (DigitFloatUtils.isReal(inventoryMap.get(MSTP_TRAN_SDHPORT_RXHIGH_ID))) {
                txHighThreshold = Double.valueOf(inventoryMap.get(MSTP_TRAN_SDHPORT_RXHIGH_ID));
                optPortThreshold.setTxHighThreshold(txHighThreshold);
            }
                
            if (DigitFloatUtils.isReal(inventoryMap.get(MSTP_TRAN_SDHPORT_RXLOW_ID))) {
                txLowThreshold = Double.valueOf(inventoryMap.get(MSTP_TRAN_SDHPORT_RXLOW_ID));
                optPortThreshold.setTxLowThreshold(txLowThreshold);
            }
               

            setIndMap(indicatorMap, setIndMap, optPortThreshold);

        }
    }
    
    /**
     * Writes one entry for each indicator that is one of the six power IDs and has both a high and
     * a low threshold; null keys, other indicators and indicators with a missing bound are left
     * out. For example, with 1020 = 2.0 and 1021 = -8.0, indicator 10009 at 3.5 is put as
     * Critical, while at -5.0 or with a null value it is put with a null value.
     */
    private void setIndMap(Map<String, Double> indicatorMap, Map<String, Object> setIndMap, OptPortThreshold optPortThreshold) {
        for (Map.Entry<String, Double> indEntry : indicatorMap.entrySet()) {
            String indicator = indEntry.getKey();
            Double thValue = indEntry.getValue();
            if (indicator == null) {
                continue;
            }
            String[] idList = {MSTP_TRAN_SDHPORT_TXPOWER_MIN_INDICATOR_ID, MSTP_TRAN_SDHPORT_TXPOWER_MAX_INDICATOR_ID,
                    MSTP_TRAN_SDHPORT_TXPOWER_CUR_INDICATOR_ID, MSTP_TRAN_SDHPORT_RXPOWER_MIN_INDICATOR_ID,
                    MSTP_TRAN_SDHPORT_RXPOWER_MAX_INDICATOR_ID,  MSTP_TRAN_SDHPORT_RXPOWER_CUR_INDICATOR_ID};
            for (String id : idList) {
                // True for the three receive indicators (10010 to 10012), which take their bounds
                // from the fields filled by 1017/1018.
                boolean txOrRx = MSTP_TRAN_SDHPORT_RXPOWER_MIN_INDICATOR_ID.equals(indicator) || MSTP_TRAN_SDHPORT_RXPOWER_MAX_INDICATOR_ID.equals(indicator) || MSTP_TRAN_SDHPORT_RXPOWER_CUR_INDICATOR_ID.equals(indicator);
                Double highThreshold = txOrRx?optPortThreshold.getTxHighThreshold():optPortThreshold.getRxHighThreshold();
                Double lowThreshold = txOrRx?optPortThreshold.getTxLowThreshold():optPortThreshold.getRxLowThreshold();
                // Only one id can equal the indicator, so each indicator is written at most once
                // per call.
                if (id.equals(indicator) && null!=highThreshold && null!=lowThreshold) {
                    String value = thValue != null && (thValue.doubleValue() > highThreshold.doubleValue() 
                            || thValue.doubleValue() < lowThreshold.doubleValue())? "Critical" : null;
                    setIndMap.put(indicator, value);
                }

            }
        }
    }
    
    /**
     * Reads the cache filled by saveMSTPTRANSDHPortInv; an unknown objID yields empty lists. Each
     * numeric threshold becomes a map holding its value and the status Critical. Values from
     * 1020/1021 go to the transmit list and values from 1017/1018 to the receive list, in the
     * cache map's iteration order.
     */
    protected void setTRANSDHPort(String objID, String resTypeId,
            QueryThresholdDto queryDto) {
        
         Map<String, String> inventoryMap = mstpTRANSDHPortMap.get(objID);
         List<Object> rxValueList = new ArrayList<Object>();
         List<Object> txValueList = new ArrayList<Object>();

         Map<String,Object> rxLowThresholdMap = new HashMap<String, Object>();
         Map<String,Object> rxHighThresholdMap = new HashMap<String, Object>();
         Map<String,Object> txLowThresholdMap = new HashMap<String, Object>();
         Map<String,Object> txHighThresholdMap = new HashMap<String, Object>();

         if(inventoryMap != null) {
             for(Map.Entry<String,String> propEntry:inventoryMap.entrySet()){
                 String propertyIDKey = propEntry.getKey();
                 if (!DigitFloatUtils.isReal(propEntry.getValue())) {
                     continue;
                 }
                 if(MSTP_TRAN_SDHPORT_TXHIGH_ID.equals(propertyIDKey)){
                     txHighThresholdMap.put("value",
                             Double.valueOf(propEntry.getValue()));
                     txHighThresholdMap.put("status", "Critical");
                     txValueList.add(txHighThresholdMap);
                 }
                 if(MSTP_TRAN_SDHPORT_TXLOW_ID.equals(propertyIDKey)){
                     txLowThresholdMap.put("value",
                             Double.valueOf(propEntry.getValue()));
                     txLowThresholdMap.put("status", "Critical");
                     txValueList.add(txLowThresholdMap);
                 }
                 if(MSTP_TRAN_SDHPORT_RXHIGH_ID.equals(propertyIDKey)){
                     rxHighThresholdMap.put("value",
                             Double.valueOf(propEntry.getValue()));
                     rxHighThresholdMap.put("status", "Critical");
                     rxValueList.add(rxHighThresholdMap);
                 }
                 if(MSTP_TRAN_SDHPORT_RXLOW_ID.equals(propertyIDKey)){
                     rxLowThresholdMap.put("value",
                             Double.valueOf(propEntry.getValue()));
                     rxLowThresholdMap.put("status", "Critical");
                     rxValueList.add(rxLowThresholdMap);
                 }
             }
 
         }
         
        // Existing indicator lists in the DTO are kept, except under the six power IDs, which are
        // overwritten. The three transmit IDs share one list instance and the three receive IDs
        // share another, so changing a list through one key changes it for the others.
        Map<String, List<Object>> indMap = queryDto.getIndicators();
        if(null == indMap)
            indMap = new HashMap<String, List<Object>>();
        indMap.put(String.valueOf(MSTP_TRAN_SDHPORT_TXPOWER_MIN_INDICATOR_ID), txValueList);
        indMap.put(String.valueOf(MSTP_TRAN_SDHPORT_TXPOWER_MAX_INDICATOR_ID), txValueList);
        indMap.put(String.valueOf(MSTP_TRAN_SDHPORT_TXPOWER_CUR_INDICATOR_ID), txValueList);
        indMap.put(String.valueOf(MSTP_TRAN_SDHPORT_RXPOWER_MIN_INDICATOR_ID), rxValueList);
        indMap.put(String.valueOf(MSTP_TRAN_SDHPORT_RXPOWER_MAX_INDICATOR_ID), rxValueList);
        indMap.put(String.valueOf(MSTP_TRAN_SDHPORT_RXPOWER_CUR_INDICATOR_ID), rxValueList);
        
        queryDto.setIndicators(indMap);

        queryDto.setObjID(objID);
        queryDto.setResTypeID(resTypeId);
    }

    /**
     * Returns true as soon as any condition indicator is one of the six power IDs; an empty list
     * gives false.
     */
    public boolean isHighOrLowThreshold(List<String> conditionIndicators){
        for (String indicator : conditionIndicators)
        {
            if (indicators.contains(indicator))
                return true;
        }
        return false;
    }
}

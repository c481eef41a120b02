/*
 * Lookup store for one set of report values. Value names and formulas each map to a number and,
 * separately, to text. The add methods fill the maps. addFormulaValMap copies a value name's
 * number into the formula map, so the numbers must be added first. The package-private getters
 * return 0, null or "" for missing names instead of failing.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import java.util.HashMap;
import java.util.Map;

public class ValName2ValStore {

    /**
     * Formula text to its computed number.
     */
    private final Map<String,Double> mMapFormulaVal;       //公式name 和val
    /**
     * Value name to its number; filled by addNameValMap and addValNameVal.
     */
    private final Map<String,Double> mValName2ValMap;      
    /**
     * Value name to its text form, for values read as strings.
     */
    private Map<String,String> mValName2StrValMap;      
    private Map<String,String> mMapFormula2StrValMap;   
    
    public  ValName2ValStore( ) 
    { 
        mMapFormulaVal = new HashMap<String,Double>();
        mValName2ValMap =  new HashMap<String,Double>();
        mValName2StrValMap =  new HashMap<String,String>();
        mMapFormula2StrValMap =  new HashMap<String, String>();
    }
    
    public void addFormulaValMap( RptUsrCustomVal customVal2Fomula )
    {
        // Only copies when the value name is already stored; otherwise the formula gets no entry
        // and getValByFomulaName later returns 0.
        if( this.mValName2ValMap.containsKey(customVal2Fomula.getStrValName()))
        {
            this.mMapFormulaVal.put( customVal2Fomula.getStrValFomula() , 
                    this.mValName2ValMap.get(customVal2Fomula.getStrValName()) );
        }
    }

    public Map<String, String> getmValName2StrValMap() {
        return mValName2StrValMap;
    }
    public void setmValName2StrValMap(Map<String, String> mValName2StrValMap) {
        this.mValName2StrValMap = mValName2StrValMap;
    }
    
    public Map<String, String> getmMapFormula2StrValMap() {
        return mMapFormula2StrValMap;
    }
    public void setmMapFormula2StrValMap(Map<String, String> mMapFormula2StrValMap) {
        this.mMapFormula2StrValMap = mMapFormula2StrValMap;
    }
    
    public void addNameValMap( Map<String,Double> tmpMap )
    {
        this.mValName2ValMap.putAll(tmpMap);
    }
    
    public  void  addFomulaVal( String fomulaName , double val )
    {
        this.mMapFormulaVal.put( fomulaName, val   );
    }
    public  void  addFomulaStrVal( String fomulaName , String fomulaVal )
    {
        this.mMapFormula2StrValMap.put(fomulaName, fomulaVal);
    }
    public  void  addValNameVal( String valName , double val)
    {
        this.mValName2ValMap.put( valName, val  );
    }
    public  void  addValName2StrVal( String valName , String strVal)
    {
        this.mValName2StrValMap.put( valName, strVal );
    }
    /**
     * Missing formulas read as 0, which cannot be told apart from a real zero.
     */
    double getValByFomulaName( String strName )
    {
        if( this.mMapFormulaVal.containsKey( strName ))
        {
            return this.mMapFormulaVal.get(strName);
        }
        return 0;
    }
    
    double getValByValName( String strName )
    {
        if( this.mValName2ValMap.containsKey( strName ))
        {
            return this.mValName2ValMap.get(strName);
        }
        return 0;
    }
    
    /**
     * Returns null for a missing name so callers can tell "absent" from 0, unlike getValByValName.
     */
    Double getValDataByValName( String strName )
    {
        if( this.mValName2ValMap.containsKey( strName ))
        {
            return this.mValName2ValMap.get(strName);
        }
        return null;
    }
    
    String getValStrByValName( String strName )
    {
        if( this.mValName2StrValMap.containsKey( strName ))
        {
            return this.mValName2StrValMap.get(strName);
        }
        // Empty string doubles as "not found", so a value stored as "" looks missing.
        return "";
    }
   
}

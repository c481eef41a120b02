/*
 * Holds the value stores that make up one grouped result row, together with a time label. It
 * offers lookups that scan every store in list order. Numeric lookups fall back to each store's
 * text values.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.sdk.check.SecurityCheck;

import java.util.ArrayList;
import java.util.List;

public class ValName2ValStoreGrpByOneRow {
	
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(ValName2ValStoreGrpByOneRow.class);
	
	String strTime;
	private List<ValName2ValStore> dataOneRowAfterGrpBy;
	
	public ValName2ValStoreGrpByOneRow() {
	    this.strTime = "";
		this.dataOneRowAfterGrpBy = new ArrayList<ValName2ValStore>();
	}
	
	/**
	 * Scans stores in order. A stored number returns at once. Otherwise the text form decides.
	 * Empty text sets the result to null. Numeric text that parses to a non-zero number returns
	 * it, while zero keeps searching. Other text sets the result to -0.1. The last store examined
	 * sets the result, so text "0" in the first store and nothing in the second gives null. An
	 * empty list gives 0.0.
	 */
	public Double findValByValName(String valName) {
		Double rst = 0.0;
		for (ValName2ValStore tmpValStore : dataOneRowAfterGrpBy) {
			Double tmpValRst = tmpValStore.getValDataByValName(valName);
			if (tmpValRst != null) {
				rst = tmpValRst;
				break;
			} else {
				String tmpStr = tmpValStore.getValStrByValName(valName);
				if ("".equals(tmpStr)) {
					rst = null;
					continue;
				} else if (SecurityCheck.isNumber(tmpStr)
						|| SecurityCheck.isDigits(tmpStr)) {

					try {
						rst = new Double(tmpStr);
					} catch (NumberFormatException e) {
						LOGGER.error("[ServiceException]: NumberFormatException e {}" , e.getMessage());
						continue;
					}
					// A parsed zero does not end the search, so a later store can supply a
					// non-zero value.
					if (rst != 0) {
						break;
					}
				} else {
					// Non-numeric text sets -0.1 and the search continues.
					rst = -0.1;
				}
			}
		}
		
		return rst;
	}
	/**
     * 
     * @param totalValFomula 公式
     * @return 是否存在值为0的数据
     */
    public boolean isZeroNum(String totalValFomula) {
    	if ("".equals(totalValFomula)) {
    		return false;
    	}
        for (ValName2ValStore tmpValStore : dataOneRowAfterGrpBy) {
            if (null != tmpValStore.getValDataByValName(totalValFomula)) {
                Double valData = tmpValStore.getValDataByValName(totalValFomula);
                // True as soon as any store holds exactly 0 under this name; text values are not
                // consulted.
                if (valData != null && valData == 0) {
                    return true;
                }
            }
            
        }
        return false;
    }
	
	
	/**
	 * Returns the first non-empty text across the stores, or "" if none has one.
	 */
	public String findStrValByValName( String valName )
	{
		String rst = "";
		for(ValName2ValStore tmpValStore: dataOneRowAfterGrpBy )
		{
			String  tmpValRst = tmpValStore.getValStrByValName(valName);
			if( !"".equals(tmpValRst ))
			{
				rst = tmpValRst;
				break;
			}
		}
		return rst;
	}
	public String getStrTime() {
		return strTime;
	}
	public List<ValName2ValStore> getDataOneRowAfterGrpBy() {
		return dataOneRowAfterGrpBy;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
	public void setDataOneRowAfterGrpBy(
			List<ValName2ValStore> dataOneRowAfterGrpBy) {
		this.dataOneRowAfterGrpBy = dataOneRowAfterGrpBy;
	}
	
}
